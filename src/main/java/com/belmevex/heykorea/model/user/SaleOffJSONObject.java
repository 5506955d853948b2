/*
 * Models a sale payload as a wrapper around one Sale, whose fields Gson's SerializedName
 * annotations map to JSON keys. Gson writes fields directly by reflection, so parsing does not go
 * through the setters, and a key missing from the JSON leaves its field null. ImageSaleOff and
 * PercentSale are separate nested types. Neither the wrapper nor Sale refers to them, and they
 * carry no annotations, so any Gson mapping would use their field names as keys.
 */
package com.belmevex.heykorea.model.user;

import com.google.gson.annotations.SerializedName;

public final class SaleOffJSONObject {

    /**
     * The SerializedName value is written separately from the field name, so renaming the field leaves this
     * string untouched.
     */
    @SerializedName("Sale")
    private Sale sale;

    /**
     * Returns null until setSale is called or a parsed payload supplies a "Sale" key.
     */
    public final Sale getSale() {
        return sale;
    }

    public final void setSale(Sale sale) {
        this.sale = sale;
    }

    /**
     * action is fixed at construction, while name and link can be replaced through their setters;
     * none of the three is null-checked.
     */
    public static final class ImageSaleOff {
        private final String action;
        private String name;
        private String link;

        public ImageSaleOff(String action, String name, String link) {
            this.action = action;
            this.name = name;
            this.link = link;
        }

        public final String getAction() {
            return this.action;
        }

        public final String getLink() {
            return this.link;
        }

        public final String getName() {
            return this.name;
        }

        public final void setLink(String link) {
            this.link = link;
        }

        public final void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Both values are strings and both can be replaced; percent is never parsed, so a value such
     * as "30" stays text until a caller converts it.
     */
    public static final class PercentSale {
        private String premium;
        private String percent;

        public PercentSale(String premium, String percent) {
            this.premium = premium;
            this.percent = percent;
        }

        public final String getPercent() {
            return this.percent;
        }

        public final String getPremium() {
            return this.premium;
        }

        public final void setPercent(String percent) {
            this.percent = percent;
        }

        public final void setPremium(String premium) {
            this.premium = premium;
        }
    }

    /**
     * Sale declares no constructor, so it has the default no-argument one and every field starts
     * null.
     */
    public static final class Sale {

        /**
         * active is a boxed Integer, not a boolean, so a missing key leaves it null and unboxing
         * it then throws NullPointerException.
         */
        @SerializedName("active")
        private Integer active;

        /**
         * Each SerializedName string is the field name in snake_case, for example descriptionAndroid paired
         * with description_android.
         */
        @SerializedName("description_android")
        private String descriptionAndroid;

        /**
         * endAndroid and startAndroid are raw strings; nothing here parses them or checks that one
         * comes before the other.
         */
        @SerializedName("end_android")
        private String endAndroid;

        @SerializedName("link_android")
        private String linkAndroid;

        /**
         * A single String, not a list; any splitting into several images is left to the code that
         * reads it.
         */
        @SerializedName("list_image_android")
        private String listImageAndroid;

        /**
         * Kept as a String like the other Android fields, so any numeric use must parse it.
         */
        @SerializedName("sale_android")
        private String saleAndroid;

        @SerializedName("start_android")
        private String startAndroid;

        @SerializedName("title_android")
        private String titleAndroid;

        public final Integer getActive() {
            return this.active;
        }

        public final String getDescriptionAndroid() {
            return this.descriptionAndroid;
        }

        public final String getEndAndroid() {
            return this.endAndroid;
        }

        public final String getLinkAndroid() {
            return this.linkAndroid;
        }

        public final String getListImageAndroid() {
            return this.listImageAndroid;
        }

        public final String getSaleAndroid() {
            return this.saleAndroid;
        }

        public final String getStartAndroid() {
            return this.startAndroid;
        }

        public final String getTitleAndroid() {
            return this.titleAndroid;
        }

        public final void setActive(Integer active) {
            this.active = active;
        }

        public final void setDescriptionAndroid(String descriptionAndroid) {
            this.descriptionAndroid = descriptionAndroid;
        }

        public final void setEndAndroid(String endAndroid) {
            this.endAndroid = endAndroid;
        }

        public final void setLinkAndroid(String linkAndroid) {
            this.linkAndroid = linkAndroid;
        }

        public final void setListImageAndroid(String listImageAndroid) {
            this.listImageAndroid = listImageAndroid;
        }

        public final void setSaleAndroid(String saleAndroid) {
            this.saleAndroid = saleAndroid;
        }

        public final void setStartAndroid(String startAndroid) {
            this.startAndroid = startAndroid;
        }

        public final void setTitleAndroid(String titleAndroid) {
            this.titleAndroid = titleAndroid;
        }
    }
}
