/*
 * Checks the consent library's GDPR, CCPA and TCF layer deciders on their own, without starting
 * the app. Each test builds a decider from the quiet shared logger and, where a decider needs one,
 * a DeviceStorage from decidedAt that holds fixed decision times. It then asserts which CmpLayer,
 * or which implicit acceptance, comes back for given settings and flags. Times are counted back
 * from System.currentTimeMillis at the moment of the call. Each reshow case therefore sits a day,
 * or several seconds, away from its limit, so the expected answer holds however long the test
 * runs.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.usercentrics.sdk.consent.layer.CcpaLayerDeciderImpl;
import com.usercentrics.sdk.consent.layer.GdprLayerDeciderImpl;
import com.usercentrics.sdk.consent.layer.TcfLayerDeciderImpl;
import com.usercentrics.sdk.log.DefaultLogger;
import com.usercentrics.sdk.log.LogWriter;
import com.usercentrics.sdk.log.Logger;
import com.usercentrics.sdk.models.common.CmpLayer;
import com.usercentrics.sdk.models.common.LoggerLevel;
import com.usercentrics.sdk.models.settings.ConsentSettings;
import com.usercentrics.sdk.services.storage.DeviceStorage;
import com.usercentrics.sdk.v2.settings.data.CCPASettings;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

/** The layer decision rules of the consent code's deciders: first visit, reshow time, settings version change, outside the EU. */
public class ConsentLayerTest {

    /**
     * Set to LoggerLevel.NONE and shared by every decider the tests build.
     */
    private static final Logger LOGGER = new DefaultLogger(LoggerLevel.NONE, new LogWriter());

    /** The stored decision times, in epoch milliseconds; null: none stored. */
    private static DeviceStorage decidedAt(final Long gdpr, final Long ccpa) {
        // Overrides only the two timestamp getters; each one answers its captured argument for as
        // long as the storage lives.
        return new DeviceStorage() {
            @Override
            public Long getCcpaTimestamp() {
                return ccpa;
            }

            @Override
            public Long getGdprConsentTimestamp() {
                return gdpr;
            }
        };
    }

    /**
     * Example: daysAgo(366) is the current time minus 366 × 86,400,000 = 31,622,400,000 ms.
     */
    private static long daysAgo(int days) {
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    @Test
    public void firstVisitShowsTheFirstLayerUntilDecided() {
        ConsentSettings settings = new ConsentSettings(false, 365);
        GdprLayerDeciderImpl firstVisit = new GdprLayerDeciderImpl(LOGGER, decidedAt(null, null));
        assertTrue(firstVisit.isFirstInitialization());
        // With no GDPR time stored, the decider reports a first initialization and shows the first
        // layer even when the settings version is unchanged.
        assertEquals(CmpLayer.FIRST_LAYER, firstVisit.decideLayer(settings, false, true));
        // Null settings on a first visit still give the first layer.
        assertEquals(CmpLayer.FIRST_LAYER, firstVisit.decideLayer(null, false, true));
        // A decision stored one day ago, with a 365-day reshow time and no version change, shows
        // nothing.
        assertEquals(CmpLayer.NONE, new GdprLayerDeciderImpl(LOGGER, decidedAt(daysAgo(1), null)).decideLayer(settings, false, true));

        // CCPA: only when the settings ask for it on the first visit
        CcpaLayerDeciderImpl ccpa = new CcpaLayerDeciderImpl(LOGGER, decidedAt(null, null));
        // Both calls pass true as the first flag, so only the second flag decides between the
        // first layer and NONE.
        assertEquals(CmpLayer.FIRST_LAYER, ccpa.decideLayer(new CCPASettings(true, true), false));
        assertEquals(CmpLayer.NONE, ccpa.decideLayer(new CCPASettings(true, false), false));
    }

    @Test
    public void reshowTimeShowsTheFirstLayerAgainOnceElapsed() {
        ConsentSettings reshowAfterYear = new ConsentSettings(false, 365);
        // 366 days is past the 365-day reshow time, so the first layer returns; 364 days is inside
        // it, so nothing shows; a null reshow time never reshows, even after 3000 days.
        assertEquals(CmpLayer.FIRST_LAYER, new GdprLayerDeciderImpl(LOGGER, decidedAt(daysAgo(366), null)).decideLayer(reshowAfterYear, false, true));
        assertEquals(CmpLayer.NONE, new GdprLayerDeciderImpl(LOGGER, decidedAt(daysAgo(364), null)).decideLayer(reshowAfterYear, false, true));
        assertEquals(CmpLayer.NONE, new GdprLayerDeciderImpl(LOGGER, decidedAt(daysAgo(3000), null)).decideLayer(new ConsentSettings(false, null), false, true));

        // CCPA counts the reshow time in milliseconds
        long decided = System.currentTimeMillis() - 10_000;
        CcpaLayerDeciderImpl ccpa = new CcpaLayerDeciderImpl(LOGGER, decidedAt(null, decided));
        assertEquals(CmpLayer.FIRST_LAYER, ccpa.decideLayer(new CCPASettings(true, false, 5_000), false));
        assertEquals(CmpLayer.NONE, ccpa.decideLayer(new CCPASettings(true, false, 60_000), false));
    }

    @Test
    public void settingsVersionChangeShowsTheFirstLayer() {
        // The decision is only a day old, so only the version-changed flag (the second argument)
        // can bring the first layer back.
        GdprLayerDeciderImpl decided = new GdprLayerDeciderImpl(LOGGER, decidedAt(daysAgo(1), null));
        assertEquals(CmpLayer.FIRST_LAYER, decided.decideLayer(new ConsentSettings(false, 365), true, true));
        assertEquals(CmpLayer.FIRST_LAYER, new CcpaLayerDeciderImpl(LOGGER, decidedAt(null, daysAgo(1))).decideLayer(new CCPASettings(true, false), true));
        // The TCF decider takes no storage; these two calls differ only in their second flag, and
        // that flag alone turns NONE into FIRST_LAYER.
        assertEquals(CmpLayer.FIRST_LAYER, new TcfLayerDeciderImpl(LOGGER).decideLayer(false, true, false));
        assertEquals(CmpLayer.NONE, new TcfLayerDeciderImpl(LOGGER).decideLayer(false, false, false));
    }

    @Test
    public void outsideTheEuEuOnlySettingsShowNothingAndAcceptImplicitly() {
        ConsentSettings euOnly = new ConsentSettings(true, 365);
        GdprLayerDeciderImpl firstVisit = new GdprLayerDeciderImpl(LOGGER, decidedAt(null, null));
        // Outside the EU (third argument false), EU-only settings show nothing even though the
        // version-changed flag is true, and all services count as accepted.
        assertEquals(CmpLayer.NONE, firstVisit.decideLayer(euOnly, true, false));
        assertTrue(firstVisit.acceptAllForNonEu(euOnly, false));

        // The same EU-only settings inside the EU show the first layer and accept nothing
        // implicitly.
        assertEquals(CmpLayer.FIRST_LAYER, firstVisit.decideLayer(euOnly, false, true));
        assertFalse(firstVisit.acceptAllForNonEu(euOnly, true));
        // Settings that are not EU-only still show the first layer outside the EU, with no
        // implicit acceptance.
        assertEquals(CmpLayer.FIRST_LAYER, firstVisit.decideLayer(new ConsentSettings(false, 365), false, false));
        assertFalse(firstVisit.acceptAllForNonEu(new ConsentSettings(false, 365), false));
        assertTrue(new TcfLayerDeciderImpl(LOGGER).acceptAllNonIabServices(false));
    }
}
