// Stand-in for the ad SDK's banner layout type, which no registry serves. The app only names the
// type in a delegate callback the stand-in never sends.
package com.taltator.addapptr;

public final class BannerPlacementLayout {
}
