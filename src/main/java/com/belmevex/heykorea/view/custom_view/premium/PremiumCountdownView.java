/*
 * Shows a countdown card for one of two time-limited offers, counting down to a stored end time in
 * seconds. updateVisibility must run first: it picks the offer window, stores endTime and shows or
 * hides the inflated root, keeping the visible flag in step with that root. setTimeServer is then
 * fed the current server time, and it redraws days, hours, minutes and seconds only while the card
 * is visible. In night mode the digits and unit labels are drawn in white.
 */
package com.belmevex.heykorea.view.custom_view.premium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.ads_inhouse.AdsInhouseObject;
import com.google.gson.Gson;

import com.belmevex.heykorea.databinding.ItemViewPremiumCountdownBinding;

import p5.PreferenceHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class PremiumCountdownView extends ConstraintLayout {
    public final ItemViewPremiumCountdownBinding binding;
    public final Lazy preferenceHelperLazy;
    public boolean visible;
    public long serverTime;          // current time server
    public long endTime;             // endTime countdown, seconds

    public PremiumCountdownView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The layout is inflated unattached and then added, so it becomes the single child of this
        // ConstraintLayout, and the binding wraps that child.
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_premium_countdown, this, false);
        addView(view);
        ConstraintLayout vgMain = (ConstraintLayout) view;

        // Each lookup throws if the inflated layout lacks that id, so a layout without any of
        // these views fails here in the constructor rather than at first use.
        TextView tvDay = requireView(view, R.id.tv_day);
        TextView tvHour = requireView(view, R.id.tv_hour);
        TextView tvMin = requireView(view, R.id.tv_min);
        TextView tvOffer = requireView(view, R.id.tv_offer);
        TextView tvOfferHeyKorea = requireView(view, R.id.tv_offer_hey_korea);
        TextView tvSecond = requireView(view, R.id.tv_second);
        TextView txDay = requireView(view, R.id.tx_day);
        TextView txHour = requireView(view, R.id.tx_hour);
        TextView txMin = requireView(view, R.id.tx_min);
        TextView txSecond = requireView(view, R.id.tx_second);

        View viewCenter = requireView(view, R.id.view_center);

        CardView viewDay = requireView(view, R.id.view_day);
        CardView viewHour = requireView(view, R.id.view_hour);
        CardView viewMinute = requireView(view, R.id.view_minute);
        CardView viewSecond = requireView(view, R.id.view_second);

        this.binding = ItemViewPremiumCountdownBinding.bind(view);

        // The preference helper is created on first access and then reused; the night-mode check
        // just below is that first access.
        this.preferenceHelperLazy = LazyKt.lazy((Function0<PreferenceHelper>) () -> {
            return new PreferenceHelper(context, null);
        });
        // At night the cards take the theme's dark fill: the time reads in white on them.
        if (getPreferenceHelper().isNightMode()) {
            for (TextView text : new TextView[]{tvDay, txDay, tvHour, txHour, tvMin, txMin, tvSecond, txSecond}) {
                text.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
        }
    }

    // finds a child of the inflated layout, failing with the resource name of a missing id
    private static <T extends View> T requireView(View root, int id) {
        T child = ViewBindings.findChildViewById(root, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return child;
    }

    private final PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) preferenceHelperLazy.getValue();
    }

    public final long getTimeServer() {
        return this.serverTime;
    }

    public final void setTimeServer(long seconds) {
        this.serverTime = seconds;

        // Nothing is drawn while hidden or when the time is 0. The time is still stored, so a
        // later updateVisibility can use it.
        if (this.visible && seconds != 0) {
            // Once the server time reaches endTime the offer is over: the card hides itself and
            // keeps its last digits.
            if (endTime <= seconds) {
                if (visible) {
                    visible = false;
                    binding.getRoot().setVisibility(View.GONE);
                }
                return;
            }
            // The remaining seconds are split by successive division and remainder. For example,
            // 90061 gives 1 day and 3661 left, which gives 1 hour and 61 left, which gives 1
            // minute and 1 second, shown as 01/01/01/01.
            int countDown = (int) (this.endTime - seconds);
            int days = countDown / (24 * 3600);
            countDown %= (24 * 3600);
            int hour = countDown / 3600;
            countDown %= 3600;
            int minutes = countDown / 60;
            countDown %= 60;
            int second = countDown;
            binding.tvDay.setText(days < 10 ? "0" + days : String.valueOf(days));
            // A value of 0 or 1 takes the singular label and 2 or more takes the plural, so 1 day
            // reads "day" and 3 days reads "days".
            binding.txDay.setText(getContext().getString(days < 2 ? R.string.day : R.string.days));
            binding.tvHour.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
            binding.txHour.setText(getContext().getString(hour < 2 ? R.string.hour : R.string.hours));
            binding.tvMin.setText(minutes < 10 ? "0" + minutes : String.valueOf(minutes));
            binding.txMin.setText(getContext().getString(minutes < 2 ? R.string.min : R.string.mins));
            binding.tvSecond.setText(second < 10 ? "0" + second : String.valueOf(second));
            binding.txSecond.setText(getContext().getString(second < 2 ? R.string.second : R.string.seconds));
        }
    }

    public final void updateVisibility() {
        // A server time of 0 means none has been pushed yet, so the value kept in preferences is
        // used instead.
        long timeServer = this.serverTime != 0 ? this.serverTime : getPreferenceHelper().getServerCurrentTime();

        // The new-user offer lasts 24 hours: its end is the stored first-open time divided by
        // 1000, plus 86,400 seconds. Under this offer the in-house ad data is never read.
        if (getPreferenceHelper().isNewUserOffer()) {
            long endTime = (getPreferenceHelper().getFirstOpenTime() / 1000) + (24 * 3600);
            if (timeServer < endTime) {
                this.endTime = endTime;
                if (!visible) {
                    visible = true;
                    binding.getRoot().setVisibility(View.VISIBLE);
                }
            } else {
                if (visible) {
                    visible = false;
                    binding.getRoot().setVisibility(View.GONE);
                }
            }
        } else {
            // The in-house ad JSON is read from preferences and parsed again on each call. An
            // empty string gives no ad object.
            AdsInhouseObject commingsoon = getPreferenceHelper().getAdsInhouseJson().length() > 0 ?
                    new Gson().fromJson(getPreferenceHelper().getAdsInhouseJson(), AdsInhouseObject.class) :
                    null;
            if (!getPreferenceHelper().isPremium() && commingsoon != null) {
                Integer startTime = commingsoon.getAds() != null ? commingsoon.getAds().getStart_android() : null;
                Integer endTime = commingsoon.getAds() != null ? commingsoon.getAds().getEnd_android() : null;
                if (startTime != null && endTime != null) {
                    // The window runs from one second after the start up to, but not including,
                    // the end. With start 1000 and end 2000, the card shows for times 1001 to 1999
                    // and hides at 1000 and at 2000.
                    if (startTime + 1 <= timeServer && timeServer < endTime) {
                        this.endTime = endTime;
                        if (!visible) {
                            visible = true;
                            binding.getRoot().setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (visible) {
                            visible = false;
                            binding.getRoot().setVisibility(View.GONE);
                        }
                    }
                } else {
                    // When the ad has no start or end time, the root is set to GONE on every call,
                    // even if the flag already said hidden.
                    if (visible) {
                        visible = false;
                    }
                    binding.getRoot().setVisibility(View.GONE);
                }
            } else {
                // Premium users, and users with no ad data, never see the card.
                if (visible) {
                    visible = false;
                    binding.getRoot().setVisibility(View.GONE);
                }
            }
        }
    }
}
