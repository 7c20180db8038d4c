package billing;

import android.app.Activity;

/**
 * STAND-IN for the app store's billing service, which is not rebuilt here. Every purchase answers
 * unpaid; only a test's own call to completeNextPurchaseForTest lets the next purchase of that
 * product complete.
 */
public final class Billing {

    public interface PurchaseListener {
        void onPurchaseResult(String product, boolean paid);
    }

    private static String completingProduct;

    private Billing() {
    }

    public static void completeNextPurchaseForTest(String product) {
        completingProduct = product;
    }

    public static void purchase(Activity activity, String product, PurchaseListener listener) {
        boolean paid = product.equals(completingProduct);
        completingProduct = null;
        listener.onPurchaseResult(product, paid);
    }
}
