/*
 * Creates a new PreferenceHelper for the stored context each time it is invoked, so a Kotlin lazy
 * delegate can build the helper on first use rather than at construction.
 */
package com.belmevex.heykorea.view.custom_view.premium;

import android.content.Context;

import p5.PreferenceHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PreferenceHelperFactory extends Lambda implements Function0 {
    public final Context context;

    public PreferenceHelperFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public Object invoke() {
        return new PreferenceHelper(context, null);
    }
}
