// Stand-in for the ads SDK's NativeAd type (com.google.android.gms:play-services-ads), which is not
// part of this build. The app only uses it as a field type, so it has no members.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
