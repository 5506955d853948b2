package com.belmevex.heykorea.model.my_ads;

import rd.b_2;

/**
 * This class declares no constructor or setters, so nothing in it assigns these fields.
 */
public final class FullAdsIntervalObject {

    private Integer id;

    @b_2("action")
    private String action;

    @b_2("package")
    private String packageString;

    @b_2("image_name_en")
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
