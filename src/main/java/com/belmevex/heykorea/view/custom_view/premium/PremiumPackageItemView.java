/*
 * Renders one purchasable premium package card: its name, its price, and, when a sale applies, a
 * percent badge with the higher pre-sale price. setSkuType picks the package and its title, and
 * updatePrice then works out the sale percent from the new-user flag and the in-house ad JSON held
 * in preferences. That percent is passed to the preference helper to get the price text and value.
 * The percent is kept in percentSale, so the purchase button reports the SKU and the percent last
 * computed, or last set, through PurchaseClickListener. setSelect toggles the highlighted border
 * that marks the chosen card.
 */
package com.belmevex.heykorea.view.custom_view.premium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.ads_inhouse.AdsInhouseObject;
import com.google.gson.Gson;

import com.belmevex.heykorea.databinding.ItemViewPremiumPackageBinding;

import p5.DrawableUtils;
import p5.GlobalHelper;
import p5.PreferenceHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PremiumPackageItemView extends FrameLayout {

    /**
     * A percent of 0 means no sale. It is the fallback whenever no sale entry matches or an
     * entry's percent can't be parsed, and it hides the badge and the original price.
     */
    public static final int DEFAULT_PERCENT = 0;
    public final ItemViewPremiumPackageBinding binding;
    public final Lazy preferenceHelperLazy;
    public final Lazy globalHelperLazy;
    public String skuType;
    public int percentSale;
    public PurchaseClickListener purchaseClickListener;

    public PremiumPackageItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        View view = LayoutInflater.from(context).inflate(R.layout.item_view_premium_package, this, false);
        addView(view);
        FrameLayout vgMain = (FrameLayout) view;

        TextView tvPackageName = requireView(view, R.id.tv_package_name);
        TextView tvPercent = requireView(view, R.id.tv_percent);
        TextView tvPrice = requireView(view, R.id.tv_price);
        TextView tvPriceOrigin = requireView(view, R.id.tv_price_origin);

        View viewCenter = requireView(view, R.id.view_center);

        FrameLayout viewChoose = requireView(view, R.id.view_choose);
        View viewChooseChild = requireView(view, R.id.view_choose_child);
        View viewLine = requireView(view, R.id.view_line);
        ImageView viewPercent = requireView(view, R.id.view_percent);
        RelativeLayout viewPriceOrigin = requireView(view, R.id.view_price_origin);
        CardView viewPurchase = requireView(view, R.id.view_purchase);

        this.binding = ItemViewPremiumPackageBinding.bind(view);

        // Both helpers are built lazily on first use. The night-mode check just below creates the
        // preference helper during construction.
        this.preferenceHelperLazy = LazyKt.lazy((Function0<PreferenceHelper>) () -> {
            return new PreferenceHelper(context, null);
        });

        this.globalHelperLazy = LazyKt.lazy((Function0<GlobalHelper>) () -> {
            return new GlobalHelper();
        });

        // The selection frame gets a rounded fill in the theme's child-background color with a
        // primary-colored 1-unit border. Its inner child gets a 2-unit primary stroke, both with
        // radius 12.
        viewChoose.setBackground(DrawableUtils.createRoundedDrawable(
                context,
                getPreferenceHelper().isNightMode() ? R.color.colorBackgroundChild_Night : R.color.colorBackgroundChild_Day,
                R.color.colorPrimary,
                1.0F,
                12.0F)
        );
        viewChooseChild.setBackground(DrawableUtils.createStrokeDrawable(
                context,
                R.color.colorPrimary,
                2.0F,
                12.0F)
        );
        // The card itself takes the theme's dark fill at night, so the name reads in white.
        if (getPreferenceHelper().isNightMode()) tvPackageName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        // skuType and percentSale are read when the click happens, so the listener gets whatever
        // setSkuType and updatePrice left last. With no listener set, clicks do nothing.
        viewPurchase.setOnClickListener(v -> {
            if (purchaseClickListener != null) {
                purchaseClickListener.onSkuSelected(skuType, percentSale);
            }
        });

        // skuType is set last, after the listeners and the backgrounds are in place.
        this.skuType = "";
    }

    // finds a child of the inflated layout, failing with the resource name of a missing id
    private static <T extends View> T requireView(View root, int id) {
        T child = ViewBindings.findChildViewById(root, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return child;
    }

    private final GlobalHelper getGlobalHelper() {
        return (GlobalHelper) globalHelperLazy.getValue();
    }

    /**
     * Chooses the sale percent for the current SKU. For a new user, lifetime is fixed at 70 and
     * 6-month uses the ad entry whose premium is "pre6months". Otherwise lifetime uses
     * "preforevermonths" and 6-month uses "pre6months". Any other SKU gets 0.
     */
    private final int getPercentSaleValue() {
        AdsInhouseObject commingsoon = getPreferenceHelper().getAdsInhouseJson().length() > 0 ?
                new Gson().fromJson(getPreferenceHelper().getAdsInhouseJson(), AdsInhouseObject.class) :
                null;
        if (getPreferenceHelper().isNewUserOffer()) {
            // The new-user lifetime discount is fixed and does not depend on whether any ad data
            // exists.
            if (Intrinsics.areEqual(skuType, "heyk_preforever")) {
                return 70;
            } else if (Intrinsics.areEqual(skuType, "heyk_pre6months") && commingsoon != null) {
                if (commingsoon.getAds() != null && commingsoon.getAds().getSale_android() != null) {
                    try {
                        // Null entries are skipped, and the first entry with a matching premium
                        // key decides the result. Later duplicates are ignored.
                        for (AdsInhouseObject.SaleAndroid saleAndroid : commingsoon.getAds().getSale_android()) {
                            if (Intrinsics.areEqual(saleAndroid != null ? saleAndroid.getPremium() : null, "pre6months")) {
                                return Integer.parseInt(saleAndroid.getPercent());
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A percent string that is not an integer gives 0 (no sale) instead of an
                        // exception.
                        return DEFAULT_PERCENT;
                    }
                }
            }
        } else {
            if (Intrinsics.areEqual(skuType, "heyk_preforever")) {
                if (commingsoon != null) {
                    if (commingsoon.getAds() != null && commingsoon.getAds().getSale_android() != null) {
                        try {
                            for (AdsInhouseObject.SaleAndroid saleAndroid : commingsoon.getAds().getSale_android()) {
                                if (Intrinsics.areEqual(saleAndroid != null ? saleAndroid.getPremium() : null, "preforevermonths")) {
                                    return Integer.parseInt(saleAndroid.getPercent());
                                }
                            }
                        } catch (NumberFormatException e) {
                            return DEFAULT_PERCENT;
                        }
                    }
                }
            } else if (Intrinsics.areEqual(skuType, "heyk_pre6months") && commingsoon != null) {
                if (commingsoon.getAds() != null && commingsoon.getAds().getSale_android() != null) {
                    try {
                        for (AdsInhouseObject.SaleAndroid saleAndroid : commingsoon.getAds().getSale_android()) {
                            if (Intrinsics.areEqual(saleAndroid != null ? saleAndroid.getPremium() : null, "pre6months")) {
                                return Integer.parseInt(saleAndroid.getPercent());
                            }
                        }
                    } catch (NumberFormatException e) {
                        return DEFAULT_PERCENT;
                    }
                }
            }
        }
        // This is reached when the ad data is missing, when no entry matches, or for an unknown
        // SKU.
        return DEFAULT_PERCENT;
    }

    private final PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) preferenceHelperLazy.getValue();
    }

    public final int getPercentSale() {
        return percentSale;
    }

    public final PurchaseClickListener getPurchaseClickListener() {
        return purchaseClickListener;
    }

    public final String getSkuType() {
        return skuType;
    }

    /**
     * Any value set here is replaced the next time updatePrice runs.
     */
    public final void setPercentSale(int percent) {
        this.percentSale = percent;
    }

    public final void setPurchaseClickListener(PurchaseClickListener purchaseClickListener) {
        this.purchaseClickListener = purchaseClickListener;
    }

    public final void setSelect(boolean isSelect) {
        binding.viewChoose.setVisibility(isSelect ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the two known SKUs change the title; any other value keeps the old text. The price is
     * not refreshed here, so updatePrice must be called after this.
     */
    public final void setSkuType(String skuType) {
        this.skuType = skuType;
        if (Intrinsics.areEqual(skuType, "heyk_preforever")) {
            binding.tvPackageName.setText(getContext().getString(R.string.lifetime));
        } else if (Intrinsics.areEqual(skuType, "heyk_pre6months")) {
            binding.tvPackageName.setText(getContext().getString(R.string.month_6));
        }
    }

    public final void updatePrice() {
        int percentSaleValue = getPercentSaleValue();
        binding.tvPrice.setText(getPreferenceHelper().getPriceText(skuType, percentSaleValue));
        // The computed percent is stored so that the purchase click reports the same discount that
        // is shown.
        percentSale = percentSaleValue;
        if (percentSaleValue == DEFAULT_PERCENT) {
            binding.viewPercent.setVisibility(View.GONE);
            binding.tvPercent.setVisibility(View.GONE);
            binding.viewPriceOrigin.setVisibility(View.GONE);
        } else {
            binding.viewPercent.setVisibility(View.VISIBLE);
            binding.tvPercent.setVisibility(View.VISIBLE);
            binding.viewPriceOrigin.setVisibility(View.VISIBLE);
            // The lifetime package gets the "best choice" badge image, and all other discounted
            // packages get the plain sale image.
            if (Intrinsics.areEqual(skuType, "heyk_preforever")) {
                binding.viewPercent.setImageResource(R.drawable.img_percent_sale_best_choice);
            } else {
                binding.viewPercent.setImageResource(R.drawable.img_percent_sale);
            }
            binding.tvPercent.setText(percentSaleValue + "%");
            // The price value for this percent is scaled by 100/(100 − percent), using integer
            // division. For example, 30 percent and a value of 70000 give 7,000,000 / 70 = 100000,
            // and 99999 gives 142855 once the fraction is truncated.
            long priceOrigin = (getPreferenceHelper().getPriceValue(skuType, percentSaleValue) * 100) / (100 - percentSaleValue);
            // When the currency symbol is "₫" it follows the formatted number after a space. Any
            // other symbol comes before it.
            binding.tvPriceOrigin.setText((Intrinsics.areEqual(getPreferenceHelper().getCurrencySymbol(), "₫"))
                    ? getGlobalHelper().formatNumber(priceOrigin) + " ₫"
                    : getPreferenceHelper().getCurrencySymbol() + " " + getGlobalHelper().formatNumber((priceOrigin)));
        }
    }

    /**
     * Receives the SKU id and the percent that was applied when its card's purchase button is
     * tapped.
     */
    public static interface PurchaseClickListener {
        void onSkuSelected(String skuType, int percentSale);
    }
}
