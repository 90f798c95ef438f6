/*
 * Loads one native ad through the MNGAds SDK and exposes it through the NativeAd base class. load
 * parses the ad unit id, builds a factory with native and click listeners, and starts the request;
 * the SDK later calls the native listener, which copies text assets and a badge image, stores the
 * native object and reports success or failure. attachToLayout then registers the caller's views
 * with that object, and unloadInternal frees the factory and object so isReady turns false again.
 */
package com.taltator.addapptr.ad.nativeads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.ad.networkhelpers.BluestackHelper;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.mngads.MNGAdsFactory;
import com.mngads.MNGNativeObject;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGNativeListener;
import com.mngads.util.MNGPreference;
import com.mngads.views.MAdvertiseNativeContainer;

public class BluestackNativeAd extends NativeAd {
    private MNGAdsFactory mngAdsNativeAdsFactory;
    private MNGNativeObject mngNativeObject;
    private ImageView brandingLogo;

    /**
     * On a click the listener is told to pause for the ad first and only then told of the click.
     */
    private MNGClickListener createMngClickListener() {
        return new MNGClickListener() {

            @Override
            public void onAdClicked() {
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }
        };
    }

    private MNGNativeListener createMngNativeListener() {
        return new MNGNativeListener() {

            @Override
            public void nativeObjectDidFail(Exception exception) {
                notifyListenerThatAdFailedToLoad(exception.getLocalizedMessage());
            }

            @Override
            public void nativeObjectDidLoad(MNGNativeObject object) {
                setAsset("headline", object.getTitle());
                setAsset("description", object.getBody());
                setAsset("cta", object.getCallToAction());
                setAsset("advertiser", object.getSocialContext());
                // The badge bitmap is wrapped in a new ImageView, which getBrandingLogo returns.
                brandingLogo = new ImageView(getActivity());
                brandingLogo.setImageBitmap(object.getBadge());
                // Assets and the object are stored before success is reported, so isReady already
                // returns true when the listener hears of the load.
                mngNativeObject = object;
                notifyListenerThatAdWasLoaded();
            }

        };
    }

    @Override
    public void attachToLayout(ViewGroup wrapper, View view, View imageView, View textView) {
        super.attachToLayout(wrapper, view, imageView, textView);

        // The SDK needs a MAdvertiseNativeContainer wrapper, a ViewGroup ad view and an ImageView;
        // any other mix is logged and nothing is registered. The stored native object must exist,
        // so this only works after a successful load.
        if (!(wrapper instanceof MAdvertiseNativeContainer && view instanceof ViewGroup && imageView instanceof ImageView)) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Failed to attach Bluestack Native Ad to layout. Passed views do not match Bluestack requirements.");
            }
            return;
        }

        mngNativeObject.registerViewForInteraction((MAdvertiseNativeContainer)wrapper, (ViewGroup)view, (ImageView)imageView, textView);
    }

    @Override
    public View getBrandingLogo() {
        return brandingLogo;
    }

    @Override
    public boolean isReady() {
        return mngNativeObject != null;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public boolean load(Activity activity, String adUnitId, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, adUnitId, bannerSize, targetingInformation);

        // The id must hold publisher id and placement name separated by a colon; parts after the
        // second are ignored. For example "1234:home" gives the placement "/1234/home".
        String[] argumentList = adUnitId.split(":");
        if (argumentList.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackNativeAd.class, "Not enough arguments for Bluestack config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts");
            return false;
        }

        String publisherId = argumentList[0];
        String placementName = argumentList[1];

        try {
            BluestackHelper.initialize(activity, publisherId);

            String placementId = String.format("/%s/%s", publisherId, placementName);

            mngAdsNativeAdsFactory = new MNGAdsFactory(activity);
            mngAdsNativeAdsFactory.setPlacementId(placementId);
            mngAdsNativeAdsFactory.setNativeListener(createMngNativeListener());
            mngAdsNativeAdsFactory.setClickListener(createMngClickListener());
            MNGPreference mngPreference = BluestackHelper.createMngPreference(activity, targetingInformation);
            mngAdsNativeAdsFactory.loadNative(mngPreference);
            // True only means the request was started; the outcome arrives later through the
            // native listener.
            return true;
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }
    }

    @Override
    public void unloadInternal() {
        super.unloadInternal();
        // The null checks make a second unload, or one before any load, do nothing for these
        // fields.
        if (mngAdsNativeAdsFactory != null) {
            mngAdsNativeAdsFactory.releaseMemory();
            mngAdsNativeAdsFactory = null;
        }
        if (mngNativeObject != null) {
            mngNativeObject.destroy();
            mngNativeObject = null;
        }
        brandingLogo = null;
    }
}
