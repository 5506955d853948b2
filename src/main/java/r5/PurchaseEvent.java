/*
 * Carries one purchase-panel action through EventBus as an int type code plus the package sku and
 * the selected value, all fixed at construction.
 */
package r5;

/**
 * An EventBus event of the premium purchase panel, handled by the premium tab. type: BUY a package
 * (sku, with selected percent off), RESTORE the purchases the store holds, SALE the banner of the
 * direct-payment discount.
 */
public class PurchaseEvent {
    /**
     * The three type codes that a handler uses to tell the actions apart.
     */
    public static final int BUY = 1;
    public static final int RESTORE = 2;
    public static final int SALE = 3;

    public final int type;
    public final String sku;
    public final int selected;

    public PurchaseEvent(int type, String sku, int selected) {
        this.type = type;
        this.sku = sku;
        this.selected = selected;
    }
}
