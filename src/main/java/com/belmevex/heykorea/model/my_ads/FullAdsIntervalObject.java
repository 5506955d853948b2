/*
 * Has no constructor and no setters, so its four fields can only be filled from outside, such as
 * by Gson. The SerializedName keys name the JSON entries for action, package and image_name_en.
 */
package com.belmevex.heykorea.model.my_ads;

import com.google.gson.annotations.SerializedName;

public final class FullAdsIntervalObject {

    private Integer id;

    @SerializedName("action")
    private String action;

    /**
     * Mapped to the JSON key package, which is a reserved word in Java and so cannot itself be a
     * field name.
     */
    @SerializedName("package")
    private String packageString;

    @SerializedName("image_name_en")
    private String imageNameEn;

    public final String getAction() {
        return action;
    }

    public final Integer getId() {
        return id;
    }

    public final String getImageNameEn() {
        return imageNameEn;
    }

    public final String getPackageString() {
        return packageString;
    }
}
