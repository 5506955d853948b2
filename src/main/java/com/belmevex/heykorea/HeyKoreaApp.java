package com.belmevex.heykorea;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import p5.LocaleHelper;

public final class HeyKoreaApp extends MultiDexApplication {

    @Override
    public void attachBaseContext(Context base) {
        // The context returned by LocaleHelper.wrap, not base itself, becomes this application's base
        // context, so every later getBaseContext call sees that object.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
