/*
 * Models a user-profile payload as plain objects: an outer holder with an error part and a user
 * part, where the user may carry a premium record. All values are boxed or reference types, so any
 * field can be null when a source omits it. The outer error and the user's identity fields (id,
 * email, avatar, language, access token) are fixed at construction. The outer user reference and
 * the user's profile details (name, country, birth date parts, sex, premium flag and record) can
 * be replaced through setters, so code holding the same UserObject sees edits made elsewhere.
 */
package com.belmevex.heykorea.model.user;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UserProfileJSONObject {
    /**
     * Set once by the constructor and, unlike User, it has no setter, so a holder keeps the same
     * error for its whole life.
     */
    private final Error Err;
    private UserObject User;

    /**
     * Carries a status code and a message; both are plain references that may be null, and nothing
     * here checks them.
     */
    public static final class Error {
        private final Integer statusCode;
        private final String message;

        public Error(Integer statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }

        public final Integer getStatusCode() {
            return this.statusCode;
        }


        public final String getMessage() {
            return this.message;
        }
    }

    /**
     * Immutable premium record; the getters return exactly what the constructor was given, without
     * parsing the date string or converting the expiry number.
     */
    public static final class Premium {
        private final String product_id;
        private final String purchase_date;
        private final Long time_expired;

        public Premium(String product_id, String purchase_date, Long time_expired) {
            this.product_id = product_id;
            this.purchase_date = purchase_date;
            this.time_expired = time_expired;
        }

        public final String getProduct_id() {
            return this.product_id;
        }

        public final String getPurchase_date() {
            return this.purchase_date;
        }

        public final Long getTime_expired() {
            return this.time_expired;
        }
    }

    /**
     * Five fields are final and the other eight can be changed by the setters below; nothing
     * validates the values, so for example day_of_birth may be null or outside 1 to 31.
     */
    public static final class UserObject {
        private final String accessToken;
        private final String avatar;
        private String country;
        private Integer day_of_birth;
        private final String email;
        private final Integer id;
        private Boolean is_premium;
        private final String language;
        private Integer month_of_birth;
        private String name;
        private Premium premium;
        private Integer sex;
        private Integer year_of_birth;

        public UserObject(Integer id, String email, String name, String avatar, Boolean is_premium, Premium premium, String country, String language, String accessToken, Integer day_of_birth, Integer month_of_birth, Integer year_of_birth, Integer sex) {
            this.id = id;
            this.email = email;
            this.name = name;
            this.avatar = avatar;
            this.is_premium = is_premium;
            this.premium = premium;
            this.country = country;
            this.language = language;
            this.accessToken = accessToken;
            this.day_of_birth = day_of_birth;
            this.month_of_birth = month_of_birth;
            this.year_of_birth = year_of_birth;
            this.sex = sex;
        }

        // Default-argument constructor: bit 0x1000 of the mask leaves sex unset
        public /* synthetic */ UserObject(Integer id, String email, String name, String avatar, Boolean is_premium, Premium premium, String country, String language, String accessToken, Integer day_of_birth, Integer month_of_birth, Integer year_of_birth, Integer sex, int mask, DefaultConstructorMarker marker) {
            // Only bit 0x1000 of mask is tested, and the other bits and marker are ignored: with
            // mask 0x1000 a passed sex of 2 becomes null, while with mask 0 it stays 2.
            this(
                    id, email, name, avatar, is_premium, premium, country, language, accessToken,
                    day_of_birth, month_of_birth, year_of_birth,
                    ((mask & 0x1000) != 0) ? null : sex);
        }

        public final String getAccessToken() {
            return this.accessToken;
        }

        public final String getAvatar() {
            return this.avatar;
        }

        public final String getCountry() {
            return this.country;
        }

        public final Integer getDay_of_birth() {
            return this.day_of_birth;
        }

        public final String getEmail() {
            return this.email;
        }

        public final Integer getId() {
            return this.id;
        }

        public final String getLanguage() {
            return this.language;
        }

        public final Integer getMonth_of_birth() {
            return this.month_of_birth;
        }

        public final String getName() {
            return this.name;
        }

        public final Premium getPremium() {
            return this.premium;
        }

        public final Integer getSex() {
            return this.sex;
        }

        public final Integer getYear_of_birth() {
            return this.year_of_birth;
        }

        /**
         * Read side of is_premium, whose write side is set_premium below; neither it nor
         * setPremium updates the other field, so the flag and the premium record can disagree.
         */
        public final Boolean is_premium() {
            return this.is_premium;
        }

        public final void setCountry(String country) {
            this.country = country;
        }

        public final void setDay_of_birth(Integer day_of_birth) {
            this.day_of_birth = day_of_birth;
        }

        public final void setMonth_of_birth(Integer month_of_birth) {
            this.month_of_birth = month_of_birth;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setPremium(Premium premium) {
            this.premium = premium;
        }

        public final void setSex(Integer sex) {
            this.sex = sex;
        }

        public final void setYear_of_birth(Integer year_of_birth) {
            this.year_of_birth = year_of_birth;
        }

        public final void set_premium(Boolean isPremium) {
            this.is_premium = isPremium;
        }
    }

    /**
     * Stores both references as given; either may be null, and nothing ties the presence of an
     * error to the absence of a user.
     */
    public UserProfileJSONObject(Error err, UserObject user) {
        this.Err = err;
        this.User = user;
    }

    public final Error getErr() {
        return this.Err;
    }

    public final UserObject getUser() {
        return this.User;
    }

    /**
     * Replaces the whole user object, while the error part stays as constructed.
     */
    public final void setUser(UserObject user) {
        this.User = user;
    }
}
