// Stand-in for the ad SDK's entry class (AATKit), which no registry serves. It holds only the
// members the app calls. It never loads or shows an ad: it keeps the configuration and consent it
// is given, hands out placement ids and one plain empty view per placement, and answers every
// auto-reload start with the delegate's "no ad" callback on the main looper.
package com.taltator.addapptr;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.taltator.addapptr.ad.VASTAdData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class AATKit {

    /**
     * Callbacks the SDK sends to the app. The stand-in only ever calls aatkitNoAd.
     */
    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitShowingEmpty(int placementId);

        void aatkitUserEarnedIncentive(int placementId, AATKitReward reward);

        void aatkitObtainedAdRules(boolean adRulesFound);

        void aatkitHaveVASTAd(int placementId, VASTAdData vastAdData);

        void aatkitUnknownBundleId();

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout layout);
    }

    private static final class Placement {
        final String name;
        final PlacementSize size;
        View view;
        boolean autoReload;

        Placement(String name, PlacementSize size) {
            this.name = name;
            this.size = size;
        }
    }

    private static final Object LOCK = new Object();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Placement ids are indexes into this list. */
    private static final List<Placement> placements = new ArrayList<>();
    private static final Set<AdNetwork> enabledNetworks = EnumSet.noneOf(AdNetwork.class);
    private static AATKitConfiguration configuration;
    private static AATKitRuntimeConfiguration runtimeConfiguration;

    private AATKit() {
    }

    public static void init(AATKitConfiguration config) {
        synchronized (LOCK) {
            configuration = config;
        }
    }

    /** Keeps the new consent; the configuration given to init stays as it was. */
    public static void reconfigure(AATKitRuntimeConfiguration config) {
        synchronized (LOCK) {
            runtimeConfiguration = config;
        }
    }

    public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        synchronized (LOCK) {
            if (enabled) {
                enabledNetworks.add(network);
            } else {
                enabledNetworks.remove(network);
            }
        }
    }

    /** Returns the new placement's id (0, 1, 2 ... in creation order). */
    public static int createPlacement(String name, PlacementSize size) {
        synchronized (LOCK) {
            placements.add(new Placement(name, size));
            return placements.size() - 1;
        }
    }

    /** Returns the id of the first placement created under this name, or -1 when there is none. */
    public static int getPlacmentIdForName(String name) {
        synchronized (LOCK) {
            for (int i = 0; i < placements.size(); i++) {
                String placementName = placements.get(i).name;
                if (placementName == null ? name == null : placementName.equals(name)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Returns the placement's view: one plain empty view per placement, made on first request
     * with the Application given to init. Returns null for an unknown id or before init.
     */
    public static View getPlacementView(int placementId) {
        synchronized (LOCK) {
            Placement placement = placement(placementId);
            if (placement == null) {
                return null;
            }
            if (placement.view == null) {
                Application application = configuration != null ? configuration.application : null;
                if (application == null) {
                    return null;
                }
                placement.view = new View(application);
            }
            return placement.view;
        }
    }

    /**
     * Marks the placement as reloading and tells the delegate, on the main looper, that no ad is
     * available (unless the placement is stopped first).
     */
    public static void startPlacementAutoReload(final int placementId) {
        final AATKit.Delegate delegate;
        final Placement placement;
        synchronized (LOCK) {
            placement = placement(placementId);
            if (placement == null) {
                return;
            }
            placement.autoReload = true;
            delegate = configuration != null ? configuration.delegate : null;
        }
        if (delegate != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // A placement stopped before this runs hears nothing.
                    synchronized (LOCK) {
                        if (!placement.autoReload) {
                            return;
                        }
                    }
                    delegate.aatkitNoAd(placementId);
                }
            });
        }
    }

    public static void stopPlacementAutoReload(int placementId) {
        synchronized (LOCK) {
            Placement placement = placement(placementId);
            if (placement != null) {
                placement.autoReload = false;
            }
        }
    }

    private static Placement placement(int placementId) {
        return placementId >= 0 && placementId < placements.size() ? placements.get(placementId) : null;
    }
}
