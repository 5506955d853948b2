/*
 * Holds a data string and a signature string as an immutable pair; nothing here parses data or
 * checks the signature against it.
 */
package com.belmevex.heykorea.model.unit;

import kotlin.jvm.internal.Intrinsics;

public final class PremiumSyncObject {
    private final String data;
    private final String signature;

    /**
     * Both values go through Intrinsics.checkNotNullParameter and are then held in final fields.
     */
    public PremiumSyncObject(String data, String signature) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(signature, "signature");
        this.data = data;
        this.signature = signature;
    }

    public final String getData() {
        return data;
    }

    public final String getSignature() {
        return signature;
    }
}
