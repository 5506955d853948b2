/*
 * Data model for an in-house ad payload. AdsInhouseObject wraps one AdsObject, which holds ids, a
 * country and a language, int and Integer settings, and nested SaleAndroid, SubAndroid,
 * Top1Android, Top2Android and Top3Android values, some single and some in lists. Every value
 * arrives through a constructor, and lists are stored and returned by reference, not copied. Only
 * Top1Android and SubAndroid can change after construction, through setters for title and
 * description. Since package is a reserved word in Java, each entry class stores that value in
 * package_ and exposes it through getPackage.
 */
package com.belmevex.heykorea.model.ads_inhouse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds exactly one AdsObject, fixed at construction.
 */
public final class AdsInhouseObject {

    /**
     * The constructor stores the argument without a null check, so getAds can return null.
     */
    private final AdsObject Ads;

    public AdsInhouseObject(AdsObject adsObj) {
        Ads = adsObj;
    }

    public final AdsObject getAds() {
        return Ads;
    }

    /**
     * All fields are final. Primitive ints always hold a value, while the Integer and reference
     * fields may be null, except country and language, which the constructor checks.
     */
    public static final class AdsObject {

        private final int ad_id;

        private final int ad_group_id;

        private final String country;

        private final String language;

        private final int daily;

        /**
         * end_android and start_android are boxed Integers, unlike the int fields, so callers must
         * handle null before unboxing.
         */
        private final Integer end_android;

        private final List<SaleAndroid> sale_android;

        private final int timeServer;

        private final Integer start_android;

        private final SubAndroid sub_android;

        /**
         * sub_android and top_1_android hold a single entry, and sub_list_android and
         * top_1_list_android hold lists of the same types.
         */
        private final List<SubAndroid> sub_list_android;

        private final Top1Android top_1_android;

        private final List<Top1Android> top_1_list_android;

        private final List<Top2Android> top_2_android;

        private final List<Top3Android> top_3_android;

        /**
         * The parameter order differs from the field order. The fifteen parameters run ad_id,
         * ad_group_id, country, language, daily, the seven sale/sub/top values, then end_android
         * (13th), start_android (14th) and timeServer (15th). Adjacent parameters of the same
         * type, such as the two Integers, compile when swapped, so callers must follow this exact
         * order.
         */
        public AdsObject(int ad_id, int ad_group_id, String country,
                         String language, int daily, List<SaleAndroid> sale_android,
                         SubAndroid sub_android, List<SubAndroid> sub_list_android,
                         Top1Android top_1_android, List<Top1Android> top_1_list_android, List<Top2Android> top_2_android,
                         List<Top3Android> top_3_android, Integer end_android,
                         Integer start_android, int timeServer) {
            // Only country and language go through Intrinsics.checkNotNullParameter, and both calls run before any field is
            // assigned. Every other reference is stored as passed, null included.
            Intrinsics.checkNotNullParameter(country, "country");
            Intrinsics.checkNotNullParameter(language, "language");
            this.ad_id = ad_id;
            this.ad_group_id = ad_group_id;
            this.country = country;
            this.language = language;
            this.daily = daily;
            this.sale_android = sale_android;
            this.sub_android = sub_android;
            this.sub_list_android = sub_list_android;
            this.top_1_android = top_1_android;
            this.top_1_list_android = top_1_list_android;
            this.top_2_android = top_2_android;
            this.top_3_android = top_3_android;
            this.end_android = end_android;
            this.start_android = start_android;
            this.timeServer = timeServer;
        }

        public final int getAd_group_id() {
            return ad_group_id;
        }

        public final int getAd_id() {
            return ad_id;
        }

        public final String getCountry() {
            return country;
        }

        public final int getDaily() {
            return daily;
        }

        public final Integer getEnd_android() {
            return end_android;
        }

        public final String getLanguage() {
            return language;
        }

        public final List<SaleAndroid> getSale_android() {
            return sale_android;
        }

        public final Integer getStart_android() {
            return start_android;
        }

        public final SubAndroid getSub_android() {
            return sub_android;
        }

        public final List<SubAndroid> getSub_list_android() {
            return sub_list_android;
        }

        public final int getTimeServer() {
            return timeServer;
        }

        public final Top1Android getTop_1_android() {
            return top_1_android;
        }

        public final List<Top1Android> getTop_1_list_android() {
            return top_1_list_android;
        }

        public final List<Top2Android> getTop_2_android() {
            return top_2_android;
        }

        public final List<Top3Android> getTop_3_android() {
            return top_3_android;
        }
    }

    /**
     * Unlike Top2Android and Top3Android, title and description here are non-final, so they can be
     * replaced after construction.
     */
    public static final class Top1Android {

        private final String action;

        private final String button;

        /**
         * description and title are the only mutable fields, changed through setDescription and
         * setTitle.
         */
        private String description;

        private final String image;

        private final String link;

        private final String name;

        private final String package_;

        private String title;

        /**
         * Eight String parameters in the order action, name, image, link, title, description,
         * button, package_. Top2Android and Top3Android take link before image, so arguments
         * written for one class and reused for another compile but land in the wrong fields.
         */
        public Top1Android(String action, String name, String image,
                           String link, String title,
                           String description, String button,
                           String package_) {
            this.action = action;
            this.name = name;
            this.image = image;
            this.link = link;
            this.title = title;
            this.description = description;
            this.button = button;
            this.package_ = package_;
        }

        public final String getAction() {
            return action;
        }

        public final String getButton() {
            return button;
        }

        public final String getDescription() {
            return description;
        }

        public final String getImage() {
            return image;
        }

        public final String getLink() {
            return link;
        }

        public final String getName() {
            return name;
        }

        public final String getPackage() {
            return package_;
        }

        public final String getTitle() {
            return title;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Same eight String fields as Top1Android, but every one is final and there are no setters.
     */
    public static final class Top2Android {

    private final String action;

    private final String button;

    private final String description;

    private final String image;

    private final String link;

    private final String name;

    private final String package_;

    private final String title;

    /**
     * Order is action, name, link, image, title, description, button, package_. No argument is
     * null-checked.
     */
    public Top2Android(String action, String name, String link
            , String image, String title, String description,
                   String button, String package_) {

        this.action = action;
        this.name = name;
        this.link = link;
        this.image = image;
        this.title = title;
        this.description = description;
        this.button = button;
        this.package_ = package_;
    }

    public final String getAction() {
        return action;
    }

    public final String getButton() {
        return button;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImage() {
        return image;
    }

    public final String getLink() {
        return link;
    }

    public final String getName() {
        return name;
    }

    public final String getPackage() {
        return package_;
    }

    public final String getTitle() {
        return title;
    }
}

    /**
     * All fields are final. Like Top2Android, it is read-only after construction.
     */
    public static final class Top3Android {

        private final String action;

        private final String button;

        private final String description;

        private final String image;

        private final String link;

        private final String name;

        private final String package_;

        private final String title;

        /**
         * package_ is the fourth parameter here, directly after link. In Top1Android and
         * Top2Android it is last, so positional arguments do not carry over between the two.
         */
        public Top3Android(String action, String name, String link,
                           String package_, String image,
                           String title, String description,
                           String button) {

            this.action = action;
            this.name = name;
            this.link = link;
            this.package_ = package_;
            this.image = image;
            this.title = title;
            this.description = description;
            this.button = button;
        }

        public final String getAction() {
            return action;
        }

        public final String getButton() {
            return button;
        }

        public final String getDescription() {
            return description;
        }

        public final String getImage() {
            return image;
        }

        public final String getLink() {
            return link;
        }

        public final String getName() {
            return name;
        }

        public final String getPackage() {
            return package_;
        }

        public final String getTitle() {
            return title;
        }
    }

    /**
     * The only type in this file whose constructor null-checks every parameter.
     */
    public static final class SaleAndroid {

        private final String premium;

        private final String percent;

        /**
         * premium and percent are both Strings passed to Intrinsics.checkNotNullParameter before assignment, and percent is
         * kept only in that String form.
         */
        public SaleAndroid(String premium, String percent) {
            Intrinsics.checkNotNullParameter(premium, "premium");
            Intrinsics.checkNotNullParameter(percent, "percent");
            this.premium = premium;
            this.percent = percent;
        }

        public final String getPercent() {
            return percent;
        }

        public final String getPremium() {
            return premium;
        }
    }

    /**
     * Title and description are mutable here, as in Top1Android.
     */
    public static final class SubAndroid {

        private final String action;

        private final String button;

        private final String image;

        private final String link;

        private final String name;

        private final String package_;

        private String description;

        private String title;

        /**
         * The order action, package_, name, image, link, description, title, button puts package_
         * second and description before title. This differs from every other entry class, so
         * argument order must be checked against this signature.
         */
        public SubAndroid(String action, String package_, String name,
                          String image, String link,
                          String description, String title,
                          String button) {
            this.action = action;
            this.package_ = package_;
            this.name = name;
            this.image = image;
            this.link = link;
            this.description = description;
            this.title = title;
            this.button = button;
        }

        public final String getAction() {
            return action;
        }

        public final String getButton() {
            return button;
        }

        public final String getDescription() {
            return description;
        }

        public final String getImage() {
            return image;
        }

        public final String getLink() {
            return link;
        }

        public final String getName() {
            return name;
        }

        public final String getPackage() {
            return package_;
        }

        public final String getTitle() {
            return title;
        }

        /**
         * Replaces description in place. Every holder of this same instance, including lists from
         * getSub_list_android, sees the new value.
         */
        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }
}
