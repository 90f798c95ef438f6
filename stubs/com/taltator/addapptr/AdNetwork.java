// Stand-in for the ad SDK's list of ad networks, which no registry serves: only the network the
// app enables.
package com.taltator.addapptr;

public enum AdNetwork {
    SMARTAD
}
