/*
 * The two TCF layers, each tagged with its numeric level.
 */
package com.usercentrics.sdk.tcf

enum class TcfLayer(val layerLevel: Int) {
    FIRST_LAYER(layerLevel = 1),
    SECOND_LAYER(layerLevel = 2);

}
