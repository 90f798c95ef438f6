// Stand-in for the ad SDK's banner size type, which no registry serves. The app only passes it
// through (NativeAd.load), so it has no members.
package com.taltator.addapptr;

public final class BannerSize {
}
