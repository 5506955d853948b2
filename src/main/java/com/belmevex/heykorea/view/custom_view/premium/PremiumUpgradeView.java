/*
 * Shows a card describing the user's premium plan, backed by a lazily created PreferenceHelper
 * that supplies the premium flag, plan type, purchase times, current time and night-mode setting.
 * The constructor inflates and checks the layout, then styles the card background by theme;
 * callers then invoke refreshState to bring the card in line with stored state. refreshState hides
 * the card when premium is off. Otherwise it labels the plan and prints its end date; if the plan
 * has expired, it clears the premium values in preferences and posts a LessonEvent on the default
 * EventBus.
 */
package com.belmevex.heykorea.view.custom_view.premium;

import kotlin.LazyKt;

import ad.DimensionUtils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import com.belmevex.heykorea.R;

import com.belmevex.heykorea.databinding.ItemViewPremiumUpgradeBinding;

import event.LessonEvent;

import p5.DrawableUtils;
import p5.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Lazy;

import org.greenrobot.eventbus.EventBus;

public final class PremiumUpgradeView extends FrameLayout {

    /**
     * View binding over the inflated card, assigned only after all three required text views have
     * been found.
     */
    public final ItemViewPremiumUpgradeBinding binding;
    /**
     * Holds a lazy backed by PreferenceHelperFactory, so the PreferenceHelper is created on the
     * first getPreferenceHelper call and reused afterwards.
     */
    public final Lazy preferenceHelperLazy;
    /**
     * Last visibility this view applied to the card; it starts false and lets refreshState skip
     * setVisibility when the state has not changed.
     */
    public boolean visible;

    public PremiumUpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with attachToRoot false and then added by hand, so the card
        // becomes a child of this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_premium_upgrade, this, false);
        addView(view);

        // missingId is advanced just before each lookup, so when a lookup returns null the
        // exception below names that exact view; for example, if tv_expiry is found but
        // tv_package_name is not, the message names tv_package_name.
        int missingId = R.id.tv_expiry;
        TextView tvExpiry = ViewBindings.findChildViewById(view, R.id.tv_expiry);
        if (tvExpiry != null) {
            missingId = R.id.tv_package_name;
            TextView tvName = ViewBindings.findChildViewById(view, R.id.tv_package_name);
            if (tvName != null) {
                missingId = R.id.tv_upgrade;
                TextView tvUpgrade = ViewBindings.findChildViewById(view, R.id.tv_upgrade);
                if (tvUpgrade != null) {
                    // The layout's root is cast to CardView, so the inflated layout must have a
                    // CardView root or this throws ClassCastException.
                    CardView rootView = (CardView) view;
                    binding = ItemViewPremiumUpgradeBinding.bind(view);
                    // The lazy must be assigned before the night-mode check on the next line,
                    // because getPreferenceHelper reads this field.
                    preferenceHelperLazy = LazyKt.lazy(new PreferenceHelperFactory(context));
                    GradientDrawable drawable;
                    // In night mode the background comes from DrawableUtils with the night child
                    // background and accent colours; in day mode the branch below builds a plain
                    // GradientDrawable by hand.
                    if (getPreferenceHelper().isNightMode()) {
                        drawable = DrawableUtils.createRoundedDrawable(context, R.color.colorBackgroundChild_Night,
                                R.color.colorAccent, 1.0F, 12.0F);
                    } else {
                        Number color = ContextCompat.getColor(context, R.color.colorBackgroundChild_Day);
                        // Corner radius of 12 dp, converted to pixels for the current display.
                        Number cornerRadius = DimensionUtils.dpToPx(12.0F, context);
                        drawable = new GradientDrawable();
                        // always resolves to a rectangle
                        drawable.setShape(!"RECTANGLE".equals("RECTANGLE") && "RECTANGLE".equals("OVAL")
                                ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
                        // Each property is applied only when its value is non-null; a null leaves
                        // the GradientDrawable's default for that property.
                        if (color != null) {
                            drawable.setColor(color.intValue());
                        }
                        if (cornerRadius != null) {
                            drawable.setCornerRadius(cornerRadius.floatValue());
                        }
                    }
                    rootView.setBackground(drawable);
                    return;
                }
            }
        }
        // Reached only when one of the three lookups returned null; getResourceName gives the
        // package:type/name form of the missing ID for the error message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Forces the lazy on its first call; each later call returns the same PreferenceHelper
     * instance.
     */
    private final PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) preferenceHelperLazy.getValue();
    }

    /**
     * Brings card visibility, plan label, expiry text and upgrade-text style in line with the
     * stored premium state. It also writes to preferences when a timed plan has expired, so
     * calling it has side effects.
     */
    public final void refreshState() {
        // A non-premium user only gets the card hidden; no plan or expiry fields are touched on
        // this path.
        if (!getPreferenceHelper().isPremium()) {
            if (visible) {
                visible = false;
                binding.cardView.setVisibility(GONE);
            }
            return;
        }
        if (!visible) {
            visible = true;
            binding.cardView.setVisibility(VISIBLE);
        }

        // Times are in seconds; each plan's length is added to its purchase time.
        // On expiry the premium state is cleared and an event is posted.
        switch (getPreferenceHelper().getPremiumType()) {
            // A type that matches no case, such as the empty string set on expiry, skips the
            // switch and leaves the labels as previously set before the styling below.
            case "heyk_precustom": {
                binding.tvPackageName.setVisibility(View.GONE);
                // for the custom plan the stored value is the expiry time itself
                final long time = getPreferenceHelper().getPurchaseTime("heyk_precustom");
                // A stored time of zero or less is treated as unknown: no expiry check runs and
                // the expiry line is hidden, so the premium values are left as they are.
                if(time > 0) {
                    // The comparison is strict, so the plan is still active at the exact expiry
                    // second and expires one second later.
                    if (getPreferenceHelper().getCurrentTime() > time) {
                        getPreferenceHelper().setPremium(false);
                        getPreferenceHelper().setSubscribed(false);
                        getPreferenceHelper().setPremiumType("");
                        EventBus.getDefault().post(new LessonEvent(10));
                        // This early return also skips the upgrade-text styling at the end of the
                        // method for this call.
                        return;
                    }
                    // The seconds are multiplied by 1000 to give the milliseconds Date expects.
                    final Date date = new Date(time * 1000);
                    // SimpleDateFormat uses the device's default time zone, so the printed day
                    // follows local time; the English locale keeps the digits ASCII.
                    final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    final String dateString = format.format(date);
                    binding.tvExpiry.setVisibility(View.VISIBLE);
                    // The formatted date fills the format specifier in the expires_on string
                    // resource.
                    binding.tvExpiry.setText(String.format(binding.tvExpiry.getContext().getString(R.string.expires_on), dateString));
                } else {
                    binding.tvExpiry.setVisibility(View.GONE);
                }
                break;
            }
            // Each timed plan follows the same steps: show the plan label, add the plan length in
            // seconds to its purchase time, then either expire the plan or print the end date.
            case "heyk_pre3days": {
                binding.tvPackageName.setVisibility(View.VISIBLE);
                binding.tvPackageName.setText(getContext().getString(R.string.day_3));
                final long time0 = getPreferenceHelper().getPurchaseTime("heyk_pre3days");
                if(time0 > 0) {
                    // 259200 is 3 × 86400 seconds; for a purchase time of 1,000,000 the plan ends
                    // at 1,259,200, so a current time of 1,259,201 expires it.
                    if (getPreferenceHelper().getCurrentTime() > time0 + 259200) {
                        getPreferenceHelper().setPremium(false);
                        getPreferenceHelper().setSubscribed(false);
                        getPreferenceHelper().setPremiumType("");
                        EventBus.getDefault().post(new LessonEvent(10));
                        return;
                    }
                    // The printed date is the end of the plan, not the purchase date; with the
                    // example above, Date receives 1,259,200,000 ms.
                    final Date expiryDate = new Date((time0 + 259200) * 1000);
                    final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    final String dateString = format.format(expiryDate);
                    binding.tvExpiry.setVisibility(View.VISIBLE);
                    binding.tvExpiry.setText(String.format(binding.tvExpiry.getContext().getString(R.string.expires_on), dateString));
                } else {
                    binding.tvExpiry.setVisibility(View.GONE);
                }
                break;
            }
            case "heyk_pre5days": {
                binding.tvPackageName.setVisibility(View.VISIBLE);
                binding.tvPackageName.setText(getContext().getString(R.string.day_5));
                final long time1 = getPreferenceHelper().getPurchaseTime("heyk_pre5days");
                if(time1 > 0) {
                    // 432000 is 5 × 86400 seconds.
                    if (getPreferenceHelper().getCurrentTime() > time1 + 432000) {
                        getPreferenceHelper().setPremium(false);
                        getPreferenceHelper().setSubscribed(false);
                        getPreferenceHelper().setPremiumType("");
                        EventBus.getDefault().post(new LessonEvent(10));
                        return;
                    }
                    final Date expiryDate = new Date((time1 + 432000) * 1000);
                    final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    final String dateString = format.format(expiryDate);
                    binding.tvExpiry.setVisibility(View.VISIBLE);
                    binding.tvExpiry.setText(String.format(binding.tvExpiry.getContext().getString(R.string.expires_on), dateString));
                } else {
                    binding.tvExpiry.setVisibility(View.GONE);
                }
                break;
            }
            case "heyk_pre7days": {
                binding.tvPackageName.setVisibility(View.VISIBLE);
                binding.tvPackageName.setText(getContext().getString(R.string.day_7));
                final long time2 = getPreferenceHelper().getPurchaseTime("heyk_pre7days");
                if(time2 > 0) {
                    // 604800 is 7 × 86400 seconds, one week.
                    if (getPreferenceHelper().getCurrentTime() > time2 + 604800) {
                        getPreferenceHelper().setPremium(false);
                        getPreferenceHelper().setSubscribed(false);
                        getPreferenceHelper().setPremiumType("");
                        EventBus.getDefault().post(new LessonEvent(10));
                        return;
                    }
                    final Date expiryDate = new Date((time2 + 604800) * 1000);
                    final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    final String dateString = format.format(expiryDate);
                    binding.tvExpiry.setVisibility(View.VISIBLE);
                    binding.tvExpiry.setText(String.format(binding.tvExpiry.getContext().getString(R.string.expires_on), dateString));
                } else {
                    binding.tvExpiry.setVisibility(View.GONE);
                }
                break;
            }
            case "heyk_pre1months": {
                binding.tvPackageName.setVisibility(View.VISIBLE);
                binding.tvPackageName.setText(getContext().getString(R.string.month_1));
                final long time3 = getPreferenceHelper().getPurchaseTime("heyk_pre1months");
                if(time3 > 0) {
                    // 2592000 is 30 × 86400 seconds, so one month here is always 30 days whatever
                    // the calendar month.
                    if (getPreferenceHelper().getCurrentTime() > time3 + 2592000) {
                        getPreferenceHelper().setPremium(false);
                        getPreferenceHelper().setSubscribed(false);
                        getPreferenceHelper().setPremiumType("");
                        EventBus.getDefault().post(new LessonEvent(10));
                        return;
                    }
                    final Date expiryDate = new Date((time3 + 2592000) * 1000);
                    final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    final String dateString = format.format(expiryDate);
                    binding.tvExpiry.setVisibility(View.VISIBLE);
                    binding.tvExpiry.setText(String.format(binding.tvExpiry.getContext().getString(R.string.expires_on), dateString));
                } else {
                    binding.tvExpiry.setVisibility(View.GONE);
                }
                break;
            }
            case "heyk_pre3months": {
                binding.tvPackageName.setVisibility(View.VISIBLE);
                binding.tvPackageName.setText(getContext().getString(R.string.month_3));
                final long time6 = getPreferenceHelper().getPurchaseTime("heyk_pre3months");
                if(time6 > 0) {
                    // 7776000 is 90 days, that is 3 × 30 × 86400 seconds.
                    if (getPreferenceHelper().getCurrentTime() > time6 + 7776000) {
                        getPreferenceHelper().setPremium(false);
                        getPreferenceHelper().setSubscribed(false);
                        getPreferenceHelper().setPremiumType("");
                        EventBus.getDefault().post(new LessonEvent(10));
                        return;
                    }
                    final Date expiryDate = new Date((time6 + 7776000) * 1000);
                    final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    final String dateString = format.format(expiryDate);
                    binding.tvExpiry.setVisibility(View.VISIBLE);
                    binding.tvExpiry.setText(String.format(binding.tvExpiry.getContext().getString(R.string.expires_on), dateString));
                } else {
                    binding.tvExpiry.setVisibility(View.GONE);
                }
                break;
            }
            case "heyk_pre6months": {
                binding.tvPackageName.setVisibility(View.VISIBLE);
                binding.tvPackageName.setText(getContext().getString(R.string.month_6));
                final long time7 = getPreferenceHelper().getPurchaseTime("heyk_pre6months");
                if(time7 > 0) {
                    // 15552000 is 180 days, that is 6 × 30 × 86400 seconds.
                    if (getPreferenceHelper().getCurrentTime() > time7 + 15552000) {
                        getPreferenceHelper().setPremium(false);
                        getPreferenceHelper().setSubscribed(false);
                        getPreferenceHelper().setPremiumType("");
                        EventBus.getDefault().post(new LessonEvent(10));
                        return;
                    }
                    final Date expiryDate = new Date((time7 + 15552000) * 1000);
                    final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    final String dateString = format.format(expiryDate);
                    binding.tvExpiry.setVisibility(View.VISIBLE);
                    binding.tvExpiry.setText(String.format(binding.tvExpiry.getContext().getString(R.string.expires_on), dateString));
                } else {
                    binding.tvExpiry.setVisibility(View.GONE);
                }
                break;
            }
            case "heyk_pre12months": {
                binding.tvPackageName.setVisibility(View.VISIBLE);
                binding.tvPackageName.setText(getContext().getString(R.string.month_12));
                final long time8 = getPreferenceHelper().getPurchaseTime("heyk_pre12months");
                if(time8 > 0) {
                    // 31104000 is 360 days, that is 12 × 30 × 86400 seconds, matching the 30-day
                    // month used above.
                    if (getPreferenceHelper().getCurrentTime() > time8 + 31104000) {
                        getPreferenceHelper().setPremium(false);
                        getPreferenceHelper().setSubscribed(false);
                        getPreferenceHelper().setPremiumType("");
                        EventBus.getDefault().post(new LessonEvent(10));
                        return;
                    }
                    final Date expiryDate = new Date((time8 + 31104000) * 1000);
                    final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    final String dateString = format.format(expiryDate);
                    binding.tvExpiry.setVisibility(View.VISIBLE);
                    binding.tvExpiry.setText(String.format(binding.tvExpiry.getContext().getString(R.string.expires_on), dateString));
                } else {
                    binding.tvExpiry.setVisibility(View.GONE);
                }
                break;
            }
            // The lifetime plan has no purchase-time lookup or expiry check, so it never expires
            // through this method.
            case "heyk_preforever":
                binding.tvPackageName.setVisibility(View.VISIBLE);
                binding.tvPackageName.setText(getContext().getString(R.string.lifetime));
                binding.tvExpiry.setVisibility(View.GONE);
                break;
        }

        // The upgrade text is restyled on every refresh that reaches this point, since its size
        // and colour depend on whether the plan is custom and on night mode.
        final TextView tv = binding.tvUpgrade;
        float textSize = 15;
        // The plan type is read again rather than reusing the switch value. On every path that
        // reaches here it is unchanged, because each write to it in this method is followed by a
        // return.
        if (getPreferenceHelper().getPremiumType().equals("heyk_precustom")) {
            textSize = 18;
            tv.setTextColor(ContextCompat.getColor(tv.getContext(), getPreferenceHelper().isNightMode() ?
                    R.color.colorAccent : R.color.colorText_Green));
        } else {
            tv.setTextColor(ContextCompat.getColor(tv.getContext(), getPreferenceHelper().isNightMode() ?
                    R.color.colorText_Night : R.color.colorText_Day));
        }
        // setTextSize(float) takes scaled pixels, so the 15 or 18 sp size follows the user's
        // font-size setting.
        tv.setTextSize(textSize);
    }
}
