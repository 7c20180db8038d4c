/*
 * Hosts the premium offer layout in a dialog and wires its buttons through bindOffers, which the
 * offer activity also calls, passing its own finish as the paid callback. Each button starts
 * Billing.purchase for one product; the result either records premium and runs the callback, or
 * puts a not-completed message in the layout's status text.
 */
package premium;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Data.BaseValues;

import billing.Billing;
import healthy.smoothie.recipes.R;

/**
 * The premium offers: a monthly or six-month subscription, or the full app. A paid purchase sets
 * its flag and refreshes the list behind the dialog; an unpaid one says so.
 */
public class PremiumDialog extends Dialog {

    private final RecyclerView recyclerView;
    private final Activity activity;

    public PremiumDialog(Context context, RecyclerView recyclerView, Activity activity) {
        super(context);
        this.recyclerView = recyclerView;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_offers);
        bindOffers(findViewById(android.R.id.content), activity, () -> {
            // The dialog may be built with no list, or with one that has no adapter; otherwise its
            // rows are redrawn after the purchase.
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            dismiss();
        });
    }

    /**
     * Wires the offer buttons of a premium_offers layout to the billing service.
     */
    public static void bindOffers(View root, Activity activity, Runnable onPaid) {
        TextView status = root.findViewById(R.id.purchaseStatus);
        int[] buttons = {R.id.buyMonthly, R.id.buySixMonths, R.id.buyFullApp};
        // Parallel to buttons: index 0 buys "monthlySubscribed", 1 "sixMonthSubscribed", 2
        // "purchased".
        String[] products = {"monthlySubscribed", "sixMonthSubscribed", "purchased"};
        for (int i = 0; i < buttons.length; i++) {
            // Copied on each pass so that every click listener captures its own product.
            String product = products[i];
            root.findViewById(buttons[i]).setOnClickListener(v -> Billing.purchase(activity, product, (bought, paid) -> {
                if (paid) {
                    BaseValues.premium = true;
                    // The preference key is the first value Billing passes back, not the requested
                    // product string.
                    root.getContext().getSharedPreferences(root.getContext().getPackageName(), Context.MODE_PRIVATE)
                            .edit().putBoolean(bought, true).apply();
                    onPaid.run();
                } else {
                    status.setText(R.string.purchase_not_completed);
                }
            }));
        }
    }
}
