/*
 * Sizes the dialog window to the pixel width given at construction and wires a buy button and a
 * close button. The buy button starts a Billing purchase. A paid result stores a true flag under
 * the reported product name and dismisses the dialog. An unpaid result leaves the dialog open with
 * a status message.
 */
package assistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import billing.Billing;
import healthy.smoothie.recipes.R;

/**
 * The recipe assistant's premium offer, as wide as the given width. A paid purchase sets
 * "assistantNewPremium" and closes it; however it closes, the listener hears of it.
 */
public class AssistantPremiumDialog extends Dialog {

    public interface DismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final int width;

    public AssistantPremiumDialog(Context context, Activity activity, int width, DismissListener listener) {
        super(context);
        this.activity = activity;
        this.width = width;
        // Registered in the constructor, so the purchase path, the close button and a cancel all
        // reach the listener through the same dismissal.
        setOnDismissListener(dialog -> listener.onDismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_premium);
        // The width is the caller's value in pixels, and the height wraps the inflated content.
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView status = findViewById(R.id.purchaseStatus);
        findViewById(R.id.buyAssistant).setOnClickListener(v -> Billing.purchase(activity, "assistantNewPremium", (product, paid) -> {
            if (paid) {
                // The key is the product name the callback reports. It is written to the
                // preferences file named after the package, the same file BaseValues.prefs opens.
                getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE)
                        .edit().putBoolean(product, true).apply();
                dismiss();
            } else {
                status.setText(R.string.purchase_not_completed);
            }
        }));
        findViewById(R.id.closeOffer).setOnClickListener(v -> dismiss());
    }
}
