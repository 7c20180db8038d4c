/*
 * Shows a swipeable walkthrough whose pages pair the string at each index of fork_tutorial_pages
 * with the drawable at the same index of fork_tutorial_images. A ViewPager2 adapter inflates
 * tutorial_page for each position, and a page-change callback relabels the button. The button's
 * click moves one page on, or closes the activity when the last page is showing.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import healthy.smoothie.recipes.R;

/**
 * The fork tutorial: swipeable pages, and a button that goes to the next one and closes the
 * tutorial after the last.
 */
public class Tutorial_Slider extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_slider);
        // The page count comes from this array alone; the image array is read at the same
        // positions, so it must be at least as long.
        String[] texts = getResources().getStringArray(R.array.fork_tutorial_pages);
        TypedArray images = getResources().obtainTypedArray(R.array.fork_tutorial_images);
        ViewPager2 pager = findViewById(R.id.tutorialPager);
        Button next = findViewById(R.id.tutorialNext);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass; binding finds the
                // views on itemView each time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tutorial_page, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.tutorialText)).setText(texts[position]);
                ((ImageView) holder.itemView.findViewById(R.id.tutorialImage)).setImageResource(images.getResourceId(position, 0));
            }

            @Override
            public int getItemCount() {
                return texts.length;
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Only the last index, texts.length - 1, gets the done label; with three pages
                // that is position 2.
                next.setText(position == texts.length - 1 ? R.string.done_label : R.string.next);
            }
        });
        next.setOnClickListener(v -> {
            if (pager.getCurrentItem() == texts.length - 1) {
                finish();
            } else {
                // Moving the pager fires onPageSelected, which keeps the button label in step with
                // the new page.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
    }
}
