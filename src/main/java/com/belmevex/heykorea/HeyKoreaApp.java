package com.belmevex.heykorea;

import android.content.Context;

import b1.b_2;

import p5.q1_2;

public final class HeyKoreaApp extends b_2 {

    @Override
    public void attachBaseContext(Context base) {
        // The context returned by q1_2.d, not base itself, becomes this application's base
        // context, so every later getBaseContext call sees that object.
        super.attachBaseContext(q1_2.d(base));
    }
}
