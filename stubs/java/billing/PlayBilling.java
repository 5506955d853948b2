// Stand-in for Google Play Billing (the store Premium is sold through; not in the first commit and not
// served here). It lists the store's packages with their prices and takes no payment: a purchase ends
// without one and the store holds no purchase to restore. Only a test may give it one (setOwned).
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PlayBilling {
    private PlayBilling() {
    }

    /** A package of the store: its product id and full price, in units of the currency. */
    public static final class Product {
        public final String sku;
        public final long price;
        public final String currencySymbol;

        Product(String sku, long price, String currencySymbol) {
            this.sku = sku;
            this.price = price;
            this.currencySymbol = currencySymbol;
        }
    }

    /** A purchase the store holds: the product and when it was bought, in seconds. */
    public static final class Purchase {
        public final String sku;
        public final long purchaseTime;

        public Purchase(String sku, long purchaseTime) {
            this.sku = sku;
            this.purchaseTime = purchaseTime;
        }
    }

    public interface ProductsListener {
        void onProducts(List<Product> products);
    }

    public interface PurchasesListener {
        void onPurchases(List<Purchase> purchases);
    }

    private static final List<Product> PRODUCTS = Arrays.asList(
            new Product("heyk_preforever", 1499000, "₫"),
            new Product("heyk_pre6months", 599000, "₫"));
    private static volatile List<Purchase> owned = Collections.emptyList();

    public static void queryProducts(ProductsListener listener) {
        answer(() -> listener.onProducts(PRODUCTS));
    }

    /** Buys a package: no payment is taken, so no purchase comes of it. */
    public static void purchase(Activity activity, String sku, PurchasesListener listener) {
        // Ignores activity and sku and shows no screen, whereas Google Play Billing launches its
        // purchase flow for the product on the given activity.
        answer(() -> listener.onPurchases(Collections.emptyList()));
    }

    /** The purchases the store holds for this user. */
    public static void queryPurchases(PurchasesListener listener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        answer(() -> listener.onPurchases(purchases));
    }

    /** For tests: the purchases the store holds from now on. */
    public static void setOwned(Purchase... purchases) {
        owned = Arrays.asList(purchases);
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
