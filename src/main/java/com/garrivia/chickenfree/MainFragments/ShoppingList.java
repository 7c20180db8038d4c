/*
 * Reads every row from CommentsDataSource once, when the view is created, and shows each as a
 * two-line row of ingredient over recipe. The screen takes its title from
 * BaseValues.shoppingListTitle on resume.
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
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import healthy.smoothie.recipes.R;

/**
 * The shopping list: every ingredient added on a recipe, with its recipe.
 */
public class ShoppingList extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommentsDataSource shoppingList = new CommentsDataSource(getActivity());
        // Opened and closed within this method; the rows are copied into maps first, so the list
        // needs no open source.
        shoppingList.open();
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (String[] item : shoppingList.getAllComments()) {
            Map<String, String> row = new HashMap<>();
            // The first string of each row is shown as the ingredient and the second as its
            // recipe.
            row.put("ingredient", item[0]);
            row.put("recipe", item[1]);
            rows.add(row);
        }
        shoppingList.close();
        ListView list = view.findViewById(R.id.list);
        // Shows the empty text when nothing has been added.
        list.setEmptyView(view.findViewById(R.id.emptyText));
        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"ingredient", "recipe"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A static title shared through BaseValues rather than an argument, so this screen needs
        // no bundle.
        getActivity().setTitle(BaseValues.shoppingListTitle);
        ((MainActivity) getActivity()).updateToolbarState(true, true, true);
    }
}
