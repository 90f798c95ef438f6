// Stand-in for the Bluestack (com.mngads) network's loaded native ad, which no registry serves.
// The stand-in factory never loads an ad, so no instance is ever made; the members are the ones
// the app reads.
package com.mngads;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mngads.views.MAdvertiseNativeContainer;

public abstract class MNGNativeObject {
    public abstract String getTitle();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getSocialContext();

    public abstract Bitmap getBadge();

    public abstract void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup contentView, ImageView imageView, View callToActionView);

    public abstract void destroy();
}
