// Stand-in for the ad SDK's placement sizes, which no registry serves: only the size the app uses.
package com.taltator.addapptr;

public enum PlacementSize {
    Banner320x53
}
