/*
 * Inflates a premium purchase panel, checks that each required child view exists, and wires its
 * taps so that restore, sale and package choice each post a PurchaseEvent on the default EventBus,
 * while the continue button calls the ad-closed callback. A PreferenceHelper is built lazily from
 * the context and supplies the language, subscription and saved-SKU state. updateVisibility hides
 * the panel once the user is subscribed. Otherwise it shows the panel, gives the shared
 * purchaseClickListener to both package items and refreshes their prices. This class attaches that
 * listener only in updateVisibility, so package taps are routed here only after that call.
 */
package com.belmevex.heykorea.view.custom_view.premium;

import kotlin.LazyKt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belmevex.heykorea.R;

import org.greenrobot.eventbus.EventBus;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import androidx.viewbinding.ViewBindings;

import k5.OnAdClosedCallback;

import androidx.core.text.HtmlCompat;

import m5.ContactActionListener;


import p5.PreferenceHelper;

import com.belmevex.heykorea.databinding.ItemViewPremiumPurchaseBinding;

import r5.PurchaseEvent;


import kotlin.Lazy;

public final class PremiumPurchaseView extends FrameLayout {

    public static final int DEFAULT_STATE = 0;
    /**
     * Shared by both package items: a tap selects the item whose SKU matches, clears the other,
     * marks the SKU as saved and posts a BUY event with the SKU and the selected value.
     */
    public final PremiumPackageItemView.PurchaseClickListener purchaseClickListener;
    /**
     * Holds the PreferenceHelper; the first getValue call builds it through
     * PurchasePreferenceHelperInitializer, and later calls return the same instance.
     */
    public final Lazy preferenceHelperLazy;
    /**
     * Called when "continue learning" is tapped; while it is null the tap does nothing.
     */
    public OnAdClosedCallback voidCallback;
    /**
     * Mirrors whether the root layout is visible, so updateVisibility changes visibility only on a
     * real transition.
     */
    public boolean showingSection;
    public final ItemViewPremiumPurchaseBinding binding;
    public ContactActionListener homeListener;
    public boolean bottomSheet;

    /**
     * Both arguments must be non-null, or the Kotlin intrinsic check throws before inflation. The
     * layout is inflated unattached and then added as this frame's single child.
     */
    public PremiumPurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        View root = LayoutInflater.from(context).inflate(R.layout.item_view_premium_purchase, this, false);
        addView(root);
        // Each lookup first stores its id here, so if the chain falls through, the id names the
        // first missing view; for example, a missing tv_discount leaves missingId at
        // R.id.tv_discount.
        int missingId = R.id.btn_restore;
        LinearLayout btnRestore = ViewBindings.findChildViewById(root, R.id.btn_restore);
        if (btnRestore != null) {
            missingId = R.id.item_6months;
            PremiumPackageItemView item6Months = ViewBindings.findChildViewById(root, R.id.item_6months);
            if (item6Months != null) {
                missingId = R.id.item_forever;
                PremiumPackageItemView itemForever = ViewBindings.findChildViewById(root, R.id.item_forever);
                if (itemForever != null) {
                    ConstraintLayout rootView = (ConstraintLayout) root;
                    missingId = R.id.iv_discount;
                    ImageView ivDiscount = ViewBindings.findChildViewById(root, R.id.iv_discount);
                    if (ivDiscount != null) {
                        missingId = R.id.relative_sale_10;
                        RelativeLayout relativeSale10 = ViewBindings.findChildViewById(root, R.id.relative_sale_10);
                        if (relativeSale10 != null) {
                            missingId = R.id.tv_continue_learning;
                            TextView tvContinueLearning = ViewBindings.findChildViewById(root, R.id.tv_continue_learning);
                            if (tvContinueLearning != null) {
                                missingId = R.id.tv_des_subscription;
                                TextView tvDesSubscription = ViewBindings.findChildViewById(root, R.id.tv_des_subscription);
                                if (tvDesSubscription != null) {
                                    missingId = R.id.tv_discount;
                                    TextView tvDiscount = ViewBindings.findChildViewById(root, R.id.tv_discount);
                                    if (tvDiscount != null) {
                                        missingId = R.id.tv_restore;
                                        TextView tvRestore = ViewBindings.findChildViewById(root, R.id.tv_restore);
                                        if (tvRestore != null) {
                                            // The binding is created only after every lookup
                                            // succeeded, so bind works on a layout known to hold
                                            // these views.
                                            this.binding = ItemViewPremiumPurchaseBinding.bind(root);
                                            // Must be assigned before getPreferenceHelper is
                                            // called on the next lines, or the lazy field would
                                            // still be null there.
                                            this.preferenceHelperLazy = LazyKt.lazy(new PurchasePreferenceHelperInitializer(context));
                                            // The restore label is underlined by wrapping the
                                            // localized string in u tags and parsing it in compact
                                            // HTML mode.
                                            tvRestore.setText(HtmlCompat.fromHtml("<u>" + context.getString(R.string.restore_payment) + "</u>", HtmlCompat.FROM_HTML_MODE_COMPACT));
                                            // A restore carries no SKU, so the event uses an empty
                                            // SKU and 0.
                                            btnRestore.setOnClickListener(v -> EventBus.getDefault().post(new PurchaseEvent(PurchaseEvent.RESTORE, "", 0)));
                                            // The sale banner is shown and clickable only when the
                                            // stored language code is "vn" or "id"; for any other
                                            // code it is hidden and gets no listener.
                                            if (Intrinsics.areEqual(PremiumPurchaseView.this.getPreferenceHelper().getLanguage(), "vn") || Intrinsics.areEqual(PremiumPurchaseView.this.getPreferenceHelper().getLanguage(), "id")) {
                                                relativeSale10.setVisibility(View.VISIBLE);
                                                relativeSale10.setOnClickListener(v -> EventBus.getDefault().post(new PurchaseEvent(PurchaseEvent.SALE, "", 0)));
                                            } else {
                                                relativeSale10.setVisibility(View.GONE);
                                            }
                                            // ✅ Đặt listener cho nút "Tiếp tục học"
                                            tvContinueLearning.setOnClickListener(v -> { if (voidCallback != null) voidCallback.onAdClosed(); });
                                            // The lifetime package starts selected and the
                                            // six-month package does not, so one package is
                                            // selected before any tap.
                                            itemForever.setSkuType("heyk_preforever");
                                            itemForever.setSelect(true);
                                            item6Months.setSkuType("heyk_pre6months");
                                            // Matches the root's initial visible state, so a first
                                            // updateVisibility for a subscribed user hides the
                                            // panel.
                                            showingSection = true;
                                            purchaseClickListener = new PremiumPackageItemView.PurchaseClickListener() {
                                                @Override
                                                public void onSkuSelected(String skuType, int selected) {
                                                    Intrinsics.checkNotNullParameter(skuType, "skuType");
                                                    // Example: skuType "heyk_pre6months" gives
                                                    // itemForever false and item6months true; a SKU that
                                                    // matches neither clears both.
                                                    PremiumPurchaseView.this.binding.itemForever.setSelect(Intrinsics.areEqual(skuType, "heyk_preforever"));
                                                    PremiumPurchaseView.this.binding.item6months.setSelect(Intrinsics.areEqual(skuType, "heyk_pre6months"));
                                                    // The saved flag is written only on the first
                                                    // selection; later taps leave it true.
                                                    if (!PremiumPurchaseView.this.getPreferenceHelper().isSkuSaved()) {
                                                        PremiumPurchaseView.this.getPreferenceHelper().setSkuSaved(true);
                                                    }
                                                    // The event is posted after selection and saving,
                                                    // whatever the SKU value.
                                                    EventBus.getDefault().post(new PurchaseEvent(PurchaseEvent.BUY, skuType, selected));
                                                }
                                            };
                                            // Returning here skips the throw; this path alone
                                            // assigns the final fields.
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null; the full resource name is put in the message
        // of the NullPointerException.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


    /**
     * Forces the lazy on first use; PreferenceHelper is created no earlier than the first call.
     */
    private final PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) this.preferenceHelperLazy.getValue();
    }

    /**
     * Zero-argument Kotlin function that supplies the lazy's value from the captured context.
     */
    final class PurchasePreferenceHelperInitializer extends Lambda implements Function0 {
        private final Context context;

        PurchasePreferenceHelperInitializer(Context context) {
            super(0);
            this.context = context;
        }
        @Override
        public Object invoke() {
            // The helper is built from the view's context with null as its second argument.
            return new PreferenceHelper(this.context, null);
        }
    }
    public final ContactActionListener getHomeListener() {
        return this.homeListener;
    }
    public final OnAdClosedCallback getVoidCallback() {
        return this.voidCallback;
    }
    public final void setBottomSheet(boolean bottomSheet) {
        this.bottomSheet = bottomSheet;
    }
    public final void setHomeListener(ContactActionListener homeListener) {
        this.homeListener = homeListener;
    }
    public final void setVoidCallback(OnAdClosedCallback voidCallback) {
        this.voidCallback = voidCallback;
    }
    /**
     * Reads the subscription state again on every call, so it can be called repeatedly as that
     * state changes.
     */
    public final void updateVisibility() {

        // When subscribed, only the visibility can change; listeners and prices are left as they
        // are.
        if(getPreferenceHelper().isSubscribed()) {
            if (showingSection) {
                showingSection = false;

                ((ConstraintLayout) binding.getRoot()).setVisibility(View.GONE);
            }

        } else {
            // When not subscribed, listeners are set again and prices refreshed on every call,
            // even if the panel was already visible.
            if (!showingSection) {
                showingSection = true;
                ((ConstraintLayout) binding.getRoot()).setVisibility(View.VISIBLE);

            }
            ((PremiumPackageItemView) this.binding.itemForever).setPurchaseClickListener(this.purchaseClickListener);
            ((PremiumPackageItemView) this.binding.itemForever).updatePrice();
            ((PremiumPackageItemView) this.binding.item6months).setPurchaseClickListener(this.purchaseClickListener);
            ((PremiumPackageItemView) this.binding.item6months).updatePrice();
        }

    }
}
