/*
 * Wraps a single country code string, set once in the constructor and never changed.
 */
package com.belmevex.heykorea.model.user;

public final class CountryJSONObject {
    private final String countryCode;

    public CountryJSONObject(final String countryCode) {
        this.countryCode = countryCode;
    }

    public final String getCountryCode() {
        return countryCode;
    }
}
