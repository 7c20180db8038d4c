package app.recipe.adapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    boolean stateFlag = false;
    boolean directionsLoaded;
    int counter = 0;
    String label;
    ArrayList<Boolean> ingredientChecked;
    String description;
    Activity activity;
    Boolean boxedFlag;
    Boolean inShoppingList;
    Context context;
    boolean extraFlag;
    boolean exploreLoaded;
    final Recipe recipe;
    final ArrayList<String> ingredientIds;
    private ImageLoader imageLoader;

    private static PdfDocument buildRecipePdf(String title, String duration, String servings, String url, Bitmap bm, ArrayList<String> ings, ArrayList<String> directions, Context context) {
        // Below API 23 nothing is built and null is returned, so callers must handle a null
        // document.
        if (Build.VERSION.SDK_INT >= 23) {
            // A null or "-" value is replaced by a single space so that drawText never gets null
            // and no placeholder dash is printed.
            if (servings == null || servings.equals("-")) servings = " ";
            if (duration == null || duration.equals("-")) duration = " ";
            PrintAttributes printAttrs = new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                    setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                    setResolution(new PrintAttributes.Resolution("ExamplePrint", Context.PRINT_SERVICE, 300, 300)).
                    setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

            PrintedPdfDocument pdf = new PrintedPdfDocument(context, printAttrs);
            // Integer division runs before the multiply, so A4 (8268 x 11693 mils) gives 8 * 72 =
            // 576 by 11 * 72 = 792 points instead of about 595 by 842; the break thresholds and
            // footer positions below are tuned to the 792-point page height.
            int pageHeight = printAttrs.getMediaSize().getHeightMils() / 1000 * 72;
            int pageWidth = printAttrs.getMediaSize().getWidthMils() / 1000 * 72;
            PdfDocument.PageInfo.Builder pageInfoBuilder = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1);
            PdfDocument.PageInfo pageInfo = pageInfoBuilder.create();
            PdfDocument.Page pager = pdf.startPage(pageInfo);
            Canvas canvas = pager.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            int y = 80;
            if (bm != null) {
                Bitmap bm2;
                // crop the image to a centred square
                if (bm.getWidth() >= bm.getHeight())
                    bm2 = Bitmap.createBitmap(bm,
                            bm.getWidth() / 2 - bm.getHeight() / 2,
                            0,
                            bm.getHeight(),
                            bm.getHeight()
                    );
                else bm2 = Bitmap.createBitmap(bm,
                        0,
                        bm.getHeight() / 2 - bm.getWidth() / 2,
                        bm.getWidth(),
                        bm.getWidth()
                );
                // With an image, the title starts at y = 280, below the image drawn into the rect
                // from (50,20) to (500,360). Without an image it starts at y = 80.
                y = y + 200;
                Rect r = new Rect(50, 0, 800, 400);
                r.set(50, 20, 500, 360);
                canvas.drawBitmap(bm2, null, r, paint);
            }

            paint.setTextSize(18);
            canvas.drawText(title, 50, y, paint);
            y = y + 40;
            paint.setTextSize(14);
            canvas.drawText("Duration - ", 50, y, paint);
            paint.setTextSize(14);
            canvas.drawText(duration, 120, y, paint);
            paint.setTextSize(14);
            y = y + 30;
            canvas.drawText("Serves   - ", 50, y, paint);
            paint.setTextSize(12);
            canvas.drawText(servings, 120, y, paint);


            paint.setTextSize(16);
            y = y + 40;
            canvas.drawText("Ingredients required", 50, y, paint);
            ArrayList<String> textArray = new ArrayList<String>();
            textArray.addAll(ings);
            textArray.add("Directions for Preparation");
            textArray.addAll(directions);

            y = y + 10;
            int side = 50;

            // Each entry is drawn inside its own try, so a failing entry is skipped silently and
            // the rest of the list is still drawn.
            for (int i = 0; i < textArray.size(); i++)
                try {
                    // A page break happens once y passes 690, or already past 635 when this is the
                    // last entry, which keeps the final line clear of the icon at 690-750 and the
                    // url at 770. The directions heading never triggers a break itself.
                    if (!textArray.get(i).equals("Directions for Preparation") && (y > 690 || (y > 635 && textArray.size() == i + 1))) {
                        // start a new page when the current one is full
                        pdf.finishPage(pager);
                        pager = pdf.startPage(pageInfo);

                        canvas = pager.getCanvas();

                        y = 30;
                    }
                    // The directions heading is matched by its text, so an ingredient or step with
                    // exactly this text is drawn as a heading too.
                    if (textArray.get(i).equals("Directions for Preparation")) {
                        paint.setTextSize(16);
                        y = y + 44;
                        canvas.drawText("Directions for Preparation", side, y, paint);
                        y = y + 10;
                    } else {
                        int l = 70;
                        if (textArray.get(i).length() > 70) {
                            // wrap long lines into pieces of 70 characters
                            int pieces = (textArray.get(i).length() / 70) + 1;
                            int substart = 0;
                            for (int t = 0; t < pieces; ) {
                                if (t == 0) {
                                    y = y + 28;
                                } else {
                                    y = y + 20;
                                }
                                t++;
                                if (t != pieces) {
                                    String substring = textArray.get(i).substring(substart, l);
                                    substring += "-";
                                    paint.setTextSize(14);
                                    canvas.drawText(substring, side, y, paint);
                                } else {
                                    paint.setTextSize(14);
                                    canvas.drawText(textArray.get(i).substring(substart), side, y, paint);
                                }
                                substart = substart + 70;
                                l = l + 70;
                            }
                        } else {
                            y = y + 28;

                            paint.setTextSize(14);
                            canvas.drawText(textArray.get(i), side, y, paint);
                        }
                    }
                } catch (Exception e) {
                }

            // footer
            paint.setTextSize(14);
            canvas.drawText(url, 155, 770, paint);
            Bitmap icon;
            try {
                icon = BitmapFactory.decodeResource(context.getResources(),
                        com.foodsearchx.R.mipmap.ic_launcher);
                canvas.drawBitmap(icon, null, new Rect(260, 690, 320, 750), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The last page is always finished here, so the caller owns an unclosed document and
            // must write and close it; savePdf does both.
            pdf.finishPage(pager);
            return pdf;
        }
        return null;
    }

    private static void setTabLabel(TabLayout.Tab tab, int position) {
        // Tab labels are one-based, so position 0 is shown as "1".
        tab.setText(String.valueOf(position + 1));
    }

    public void openPdf() {
        if (Build.VERSION.SDK_INT >= 23)
        try {
            // The file name must match the one used by savePdf and by printRecipe's onWrite, so
            // this opens the file those methods work with.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
            // The authority must match the FileProvider declared under the package name plus
            // ".provider", or getUriForFile throws and the outer catch swallows the error.
            Uri path = FileProvider.getUriForFile(context,context.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            try {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Read access is granted to every activity that can handle the intent, on top of
                // the grant flag set on the intent.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setFlags replaces every flag set so far, including FLAG_GRANT_READ_URI_PERMISSION,
            // so the viewer only gets access through the explicit grants above.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);

        } catch (Exception e) {

        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printRecipe(Context context, String name) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PrintManager printManager = (PrintManager) context
                        .getSystemService(Context.PRINT_SERVICE);

                String jobName = context.getString(com.foodsearchx.R.string.app_name) + " " + name;

                printManager.print(jobName, new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes1, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
                        if (cancellationSignal.isCanceled()) {
                            layoutResultCallback.onLayoutCancelled();
                            return;
                        }
                        // The layout step reports no page count. Content comes from a PDF that
                        // already exists on disk and is not re-rendered for the chosen attributes.
                        String pdfName = "Name of file";
                        PrintDocumentInfo info = new PrintDocumentInfo.Builder(pdfName)
                                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                .build();
                        layoutResultCallback.onLayoutFinished(info, true);
                    }

                    @Override
                    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
                        InputStream input = null;
                        OutputStream output = null;

                        try {

                            // This reads the file that savePdf wrote under the same name. If that
                            // file is missing, the FileNotFoundException is swallowed and no write
                            // callback is called.
                            File file = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name + ".pdf");
                            input = new FileInputStream(file);
                            output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                            byte[] buf = new byte[1024];
                            int bytesRead;

                            while ((bytesRead = input.read(buf)) > 0) {
                                output.write(buf, 0, bytesRead);
                            }

                            // The whole file is always reported as written, whatever page ranges
                            // were asked for.
                            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                        } catch (FileNotFoundException ee) {

                        } catch (Exception e) {

                        } finally {
                            try {
                                // If the file is missing, input is still null here, so close()
                                // throws a NullPointerException that this IOException catch does
                                // not handle.
                                input.close();
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null);
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    public boolean savePdf(String recipe, PdfDocument pdf) {
        if (Build.VERSION.SDK_INT >= 23)
        try {
            Log.d("RecipeRecyclerAdapter", "saving to disc");
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe + ".pdf");
            // The output stream is not closed here. The document is closed only on success, so
            // after a failed write it stays open.
            pdf.writeTo(new FileOutputStream(file));
            pdf.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void shareRecipe() {
        try {
            Resources resources = context.getResources();
            String url = "http://cookbook.example/recipe/" + recipe.getShortCode();
            String emailText = recipe.getRecipeName() + " \n" + context.getString(healthy.smoothie.recipes.R.string.share_recipe_message) + " " + context.getString(com.foodsearchx.R.string.app_name) + " \n" + url + " \n #cookbookapp";
            // English users get a shorter message. Every other language keeps the localized share
            // text built above.
            if (BaseValues.selected_language.equals("en"))
                emailText = "Enjoy '" + recipe.getRecipeName() + "' from " + context.getString(com.foodsearchx.R.string.app_name) + ".  #cookbookapp \n" + url;
            String subject = recipe.getRecipeName() + " " + context.getString(com.foodsearchx.R.string.app_name) + " #cookbookapp";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            final PackageManager packageManager = context.getPackageManager();

            final List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(intent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            try {
                // The result of this lookup is not used. Any failure here is logged, and sharing
                // goes on.
                DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache());
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < resolvedActivities.size(); i++) {
                ResolveInfo ri = resolvedActivities.get(i);
                String packageName = ri.activityInfo.packageName;

                // Packages whose names contain these words are left out of the share targets.
                if (!(packageName.contains("garrivia") || packageName.contains("translate") || packageName.contains("nfc"))) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    sharingIntent.setAction(android.content.Intent.ACTION_SEND);

                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
                    } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, emailText);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        sharingIntent.setType("message/rfc822");
                    } else {
                        try {
                            sharingIntent.setType("text/plain");
                        } catch (Exception ec) {
                            sharingIntent.setType("text/plain");
                            ec.printStackTrace();
                        }
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, emailText);
                    }

                    // bluetooth goes first, messengers right after the first entry
                    if (packageName.contains("bluetooth")) {
                        intentList.add(0, new LabeledIntent(sharingIntent, packageName, ri.loadLabel(packageManager), ri.icon));
                    } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk")
                            || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger")
                            || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip")
                            || packageName.contains("com.tencent.mm") || packageName.contains("line.android")
                            || packageName.contains(".android.talk"))
                    )
                        intentList.add(1, new LabeledIntent(sharingIntent, packageName, ri.loadLabel(packageManager), ri.icon));
                    else
                        intentList.add(new LabeledIntent(sharingIntent, packageName, ri.loadLabel(packageManager), ri.icon));
                }
            }

            // convert intentList to array
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(healthy.smoothie.recipes.R.string.share_Recipe));
            intentList.remove(0);
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            context.startActivity(openInChooser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showIngredientsDialog() {
        try {
            final Dialog dialog = new Dialog(context);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(true);

            dialog.setContentView(healthy.smoothie.recipes.R.layout.converter_chooser_list);
            TextView colorona;
            try {
                colorona = dialog.findViewById(healthy.smoothie.recipes.R.id.catHeading);
            } catch (Exception e) {
                e.printStackTrace();

            }

            ListView listView = dialog.findViewById(healthy.smoothie.recipes.R.id.listView_ingredients);
            StringListAdapter listViewAdapter;

            listViewAdapter = new StringListAdapter(context, 1, recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(), dialog);
            listView.setAdapter(listViewAdapter);
            dialog.show();
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    public void showWatchNotificationDialog() {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(healthy.smoothie.recipes.R.string.open_on_watch))
                    .setMessage(context.getString(healthy.smoothie.recipes.R.string.watch_tutorial))
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(healthy.smoothie.recipes.R.string.continueButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                BaseValues.firstWearNotification = false;
                                // Sharing to the watch needs the notification permission and the
                                // "push_toggle" preference, which counts as on when it is unset.
                                // The first-run flag is cleared even when neither holds.
                                if (ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                                    if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true))
                                        shareToWatch();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(healthy.smoothie.recipes.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception ec) {
                                ec.printStackTrace();
                            }
                        }
                    })
                    .setIcon(2131231339)
                    .show();
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Every position gets its own view type, so no view holder is reused across positions.
        return position ;
    }

    @Override
    public int getItemCount() {
        // The item count follows ingredientIds, not the recipe's ingredient list.
        return ingredientIds.size();
    }
}
