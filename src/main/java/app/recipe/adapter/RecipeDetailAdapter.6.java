package app.recipe.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import cz.msebera.android.httpclient.Header;
import healthy.smoothie.recipes.R;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;
import org.json.JSONObject;

// Recipe detail list adapter, with nested adapters and tasks for related categories,
// equipment, unit conversion, PDF export and servings updates.
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final Recipe recipe;
    public boolean converted = false;
    ArrayList<Collection> collections = new ArrayList<>();
    int count = 0;
    Boolean inShoppingList;
    Context context;
    String selectedTitle;
    int count2;
    NavController navController;
    String[] ingredientLines = new String[100];
    String[] directionNames = new String[100];
    boolean dirty = false;
    ArrayList<Boolean> ingredientChecked;
    private final CommentsDataSource commentsDataSource;
    private final FragmentManager fragmentManager;
    DB_Sqlite_Operations dbOperations;
    private final BaseValues baseValues;

    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    private int lastPosition = 0;

    private ImageLoader imageLoader;

    public class RelatedCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<Category> categories;

        public RelatedCategoryAdapter(ArrayList<Category> categories1) {
            this.categories = categories1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            CategoryViewHolder vh = null;


            try {
                LayoutInflater inflater =
                        LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.new_grid_card_explore, parent, false);
                vh = new CategoryViewHolder(v);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

            try {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                final int position = pos;
                categoryViewHolder.favouriteLayout.setVisibility(View.VISIBLE);
                try {
                    if (categories.get(pos).getImgUrl() != null && !categories.get(pos).getImgUrl().isEmpty()) {
                        imageLoader.displayImage(categories.get(pos).getImgUrl(), categoryViewHolder.image);
                    } else
                        categoryViewHolder.image.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    categoryViewHolder.countLabel.setText(categories.get(pos).getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                categoryViewHolder.favouriteLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (categories.get(position).getDbname()
                                            .contains("recipehub.example")) {
                                        ((MainActivity) outerAdapter().context)
                                                .openCategoryLink(categories.get(position).getDbname(),
                                                        categories.get(position).getName(), false,
                                                        navController);
                                        return;
                                    }
                                    if (BaseValues.newTransition) {
                                        Bundle args = new Bundle();
                                        Category category = categories.get(position);
                                        Log.d("itemcat", "mcategory: " + category.getDbname());
                                        Log.d("itemcat", "mcategory: " + category.getName());
                                        args.putSerializable("category", category);
                                        args.putString("type", "category");
                                        navController
                                                .navigate(R.id.gridFragmentDestination, args,
                                                        new NavOptions.Builder()
                                                                .setEnterAnim(
                                                                        android.R.anim.fade_in)
                                                                .setExitAnim(
                                                                        android.R.anim.fade_out)
                                                                .build());
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    FragmentTransaction ft =
                                            fragmentManager.beginTransaction();
                                    Fragment fragment = null;
                                    fragment = new GridFragment();
                                    try {
                                        ft.setCustomAnimations(
                                                android.R.anim.slide_in_left,
                                                android.R.anim.slide_out_right);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Bundle args = new Bundle();
                                    Category category = categories.get(position);
                                    args.putSerializable("category", category);
                                    args.putString("type", "category");
                                    fragment.setArguments(args);
                                    ft.replace(R.id.frame_container, fragment);
                                    ft.addToBackStack(category.getName());
                                    try {
                                        BaseValues.logAnalytics("Recipe interactions",
                                                "Related category loaded", "Language- "
                                                        + BaseValues.selected_language + " country- "
                                                        + BaseValues.simcountry, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    ft.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            try {
                return categories.size();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {

            final TextView countLabel;
            final ImageView image;
            final CardView favouriteLayout;

            public CategoryViewHolder(View v) {
                super(v);
                countLabel = v.findViewById(R.id.recipe_count_label);
                image = v.findViewById(R.id.recipe_img);
                favouriteLayout = v.findViewById(R.id.favourite_button_layout);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        final RecipeDetailAdapter outerAdapter() {
            return RecipeDetailAdapter.this;
        }

    }

    public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<String> equipments;

        public EquipmentAdapter(ArrayList<String> equipments) {
            Log.d("equipments", equipments.size() + " is total  size");

            this.equipments = equipments;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            EquipmentViewHolder vh = null;
            try {
                // create a new view
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cocktail_equip_content,
                        parent, false);
                vh = new EquipmentViewHolder(layoutView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Setting the contents of the elements of each column of RecyclerView.
            ((EquipmentViewHolder) holder).equipmentText.setText(equipments.get(position));

        }

        @Override
        public int getItemCount() {
            return equipments.size();
        }

        class EquipmentViewHolder extends RecyclerView.ViewHolder {
            final TextView equipmentText;

            public EquipmentViewHolder(View v) {
                super(v);
                equipmentText = (TextView) v.findViewById(R.id.cocktailEquipText);
            }

        }


    }

    public class PdfExportTask extends AsyncTask<Void, Void, Void> {
        PdfDocument document;
        String action;
        boolean success = false;

        public PdfExportTask(String action) {
            this.action = action;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Bitmap bitmap = null;
                if (action.equals("save1")) {
                    try {
                        bitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(),
                                ImageLoader.getInstance().getMemoryCache()).get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                document = buildRecipePdf(recipe.getRecipeName(), recipe.getDuration(),
                        recipe.getServings(), "http://recipehub.example/recipe/" + recipe.getShortCode(),
                        bitmap, recipe.getIngredientsArrayList(), recipe.getDirectionsArrayList(), context);

                if (document != null) {
                    try {
                        success = savePdf(recipe.getRecipeName(), document);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (success) {
                    if (action.equals("print")) {
                        printRecipe(context, recipe.getRecipeName());
                    } else if (action.equals("save")) {
                        showOpenFileDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ConverterDialogAdapter extends ArrayAdapter<String> {
        final int maxCount;
        ArrayList<String> ingredients;
        Dialog dialog;

        public ConverterDialogAdapter(Context context, int laylist, ArrayList<String> list, int max,
                Dialog dialog2) {
            super(context, laylist, list);
            maxCount = max;
            ingredients = list;
            dialog = dialog2;

        }

        @Override
        public int getCount() {
            return maxCount;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = new View(context);
            vi = mInflater.inflate(R.layout.converter_text_layout, null);
            try {
                final String n = ingredients.get(position);
                TextView img = vi.findViewById(R.id.ingretextPOP);

                try {
                    View v = vi.findViewById(R.id.imagePlus);
                    v.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                img.setText(n);
                if (position % 2 == 0) {
                    // Set the background color for alternate row/item
                    vi.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.cancel();//close at first
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", new String(Base64.decode(
                                        "aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=",
                                        Base64.DEFAULT))
                                        + "&ing=" + URLEncoder.encode(n, "UTF-8")
                                        + "&code=" + recipe.getShortCode()
                                        + baseValues.append_UrlParameters());
                                bundle.putString("title",
                                        context.getString(R.string.convert));
                                navController
                                        .navigate(R.id.webViewFragmentDestination, bundle,
                                                new NavOptions.Builder()
                                                        .setEnterAnim(
                                                                android.R.anim.fade_in)
                                                        .setExitAnim(
                                                                android.R.anim.fade_out)
                                                        .build());
                            } else {
                                Fragment fragment = null;
                                fragment = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", new String(Base64.decode(
                                        "aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=",
                                        Base64.DEFAULT))
                                        + "&ing=" + URLEncoder.encode(n, "UTF-8")
                                        + "&code=" + recipe.getShortCode()
                                        + baseValues.append_UrlParameters());
                                bundle.putString("title",
                                        context.getString(R.string.convert));
                                fragment.setArguments(bundle);
                                FragmentTransaction ft =
                                        fragmentManager.beginTransaction();
                                ft.setCustomAnimations(android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);
                                ft.replace(R.id.frame_container, fragment, "Convert");
                                ft.addToBackStack("Convert");
                                ft.commit();
                                Log.e("fragmenttransaction", "fragmenttransaction");

                            }
                            converted = true;
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Convert", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return vi;
        }
    }

    public class ServingsUpdateTask extends AsyncTask<Void, Void, Void> {
        int adjustment;
        boolean updated = false;

        public ServingsUpdateTask(int adjustment) {
            this.adjustment = adjustment;

        }

        @Override
        protected void onPreExecute() {
            try {
                ((MainActivity) context)
                        .showMessage(context.getString(R.string.calculating), false, null, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                baseValues.get_syncObj().get(new String(Base64.decode(
                        "aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==",
                        Base64.DEFAULT))
                        + "&adjust=" + adjustment
                        + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject json = null;
                            String responseString = new String(responseBody);
                            json = new JSONObject(responseString);

                            updated = outerAdapter().recipe
                                    .setNewIngredientsServing(json.getString("ingredients"),
                                            adjustment);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                String message = context.getString(R.string.serves_changed);
                try {
                    if (updated) {
                        commentsDataSource.open();
                        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
                        commentsDataSource.close();
                        try {
                            baseValues.db_sqlite_operations.openWritable();
                            baseValues.db_sqlite_operations.updateIngredientsServings(recipe.getIngredients(), recipe.getServings(), recipe.getShortCode());
                            baseValues.db_sqlite_operations.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (inShoppingList) {
                            try {
                                message += " , " + context.getString(R.string.shoplist_updated);
                                commentsDataSource.open();
                                try {
                                    commentsDataSource.deleteAllComments(recipe.getRecipeName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int z = 0;
                                for (String raw : recipe.getIngredientsArrayList()) {
                                    if (ingredientChecked.get(z)) {
                                        String num = APOSTROPHE_PATTERN.matcher(raw).replaceAll("");
                                        commentsDataSource.createComment(num, recipe.getRecipeName(), recipe.getShortCode());
                                    }
                                    z++;
                                }
                                commentsDataSource.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ((MainActivity) context).showMessage(message, false, null, "", "");
                    } else ((MainActivity) context).showMessage("Sorry, Failed to update servings", false, null, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        final RecipeDetailAdapter outerAdapter() {
            return RecipeDetailAdapter.this;
        }
    }


}
