/*
 * Lists the collections read from MainActivity's collection store as two-line rows of name and
 * recipe count. The rows are filled once, when the view is created, and the screen takes its title
 * from the "category" argument on resume.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import healthy.smoothie.recipes.R;

/**
 * The user's collections with their recipe counts, newest first.
 */
public class CollectionsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        // Assumes the host activity is MainActivity; each Collection becomes one row.
        for (Collection collection : ((MainActivity) getActivity()).baseValues.db_sqlite_operations_collections.readAllCollections(true, null)) {
            Map<String, String> row = new HashMap<>();
            row.put("name", collection.getName());
            // Picks the plural form for the count and inserts the number, e.g. 1 gives the
            // singular text and 5 the plural one, as the recipe_count resource defines them.
            row.put("count", getResources().getQuantityString(R.plurals.recipe_count, collection.getRecipeCount(), collection.getRecipeCount()));
            rows.add(row);
        }
        ListView list = view.findViewById(R.id.list);
        // Shown instead of the list when there is no collection.
        list.setEmptyView(view.findViewById(R.id.emptyText));
        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "count"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the arguments to carry a Category under "category".
        getActivity().setTitle(((Category) getArguments().getSerializable("category")).getName());
        ((MainActivity) getActivity()).updateToolbarState(true, true, true);
    }
}
