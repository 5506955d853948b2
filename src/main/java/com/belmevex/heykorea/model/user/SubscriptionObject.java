package com.belmevex.heykorea.model.user;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable. id goes through Intrinsics.checkNotNullParameter first, while purchaseTime is a primitive long and cannot be
 * null.
 */
public final class SubscriptionObject {
    private final String id;
    private final long purchaseTime;

    public SubscriptionObject(String id, long purchaseTime) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.purchaseTime = purchaseTime;
    }

    public final String getId() {
        return this.id;
    }

    public final long getPurchaseTime() {
        return this.purchaseTime;
    }
}
