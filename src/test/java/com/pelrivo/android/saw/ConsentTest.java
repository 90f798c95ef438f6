/*
 * Drives the whole app under Robolectric through the consent banner, the consent settings layer,
 * the stream URL and a start without the consent server. Screens are read by walking the view tree
 * under user_centrics_view for texts, and clicks go to the nearest clickable ancestor of a label.
 * After each action the tests wait with settle and then check several results. These are the
 * consents the consent server saved, the preferences written for the ad code, the session data for
 * web pages and the URL the player service received. consentServerUp reads the running test's
 * name, so a method's name alone decides whether the consent server is up for that test.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.interfaces.UserCentricsInterceptInterface;
import com.pelrivo.android.saw.library.interfaces.UserCentricsInterface;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;


/**
 * The consent layers: the first layer at the first start and a decision, the second layer from the settings tab and
 * a change, the decision in the stream URL, and the start with the consent settings server down.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends AppTestBase {

    /**
     * JUnit fills this with the running method's name before the test body runs; consentServerUp
     * depends on it.
     */
    @Rule
    public TestName name = new TestName();

    /** The consent settings server runs before the app starts, except for the tests of it being down. */
    @Override
    protected boolean consentServerUp() {
        // Renaming a test to or from the "serverDown" prefix changes its setup.
        return !name.getMethodName().startsWith("serverDown");
    }

    @Test
    public void firstLayerAtFirstStartAndDecisionIsKept() {
        MainActivity activity = startApp();
        ViewGroup consentView = activity.findViewById(R.id.user_centrics_view);
        List<String> banner = texts(consentView);
        // The banner must show its German title and all three buttons; the failure message lists
        // every text that was shown.
        assertTrue(banner.toString(), banner.containsAll(Arrays.asList("Ihre Privatsphäre", "Ablehnen", "Alle akzeptieren", "Einstellungen")));

        // Rejecting everything; the wait of one second gives the decision time to be saved and the
        // banner time to close.
        click(consentView, "Ablehnen");
        settle(1000);
        assertTrue(texts(consentView).isEmpty());
        assertFalse(((UserCentricsInterface) Application.getInstance()).shouldShowCMP());
        // Index 0 is the first save, this denial: the stream ads are denied while the consent
        // storage service stays on.
        String saved = consentServer.getSavedConsents().get(0);
        assertTrue(saved, saved.contains("\"action\":\"DENY_ALL_SERVICES\",\"consentStatus\":false,\"consentTemplateId\":\"stream-ads\""));
        assertTrue(saved, saved.contains("\"consentStatus\":true,\"consentTemplateId\":\"consent-storage\""));
        // the ad SDK's consent and the web pages' session data
        assertFalse(SettingsHelper.getBoolean(activity, "aatkit.usercentrics.consent", true));
        String session = new UserCentricsInterceptInterface().getUserSessionData();
        assertTrue(session, session.contains("{\"templateId\":\"app-ads\",\"status\":false}"));

        // the next start does not ask again
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        assertTrue(texts(controller.get().findViewById(R.id.user_centrics_view)).isEmpty());
    }

    @Test
    public void secondLayerFromSettingsSavesAChange() {
        MainActivity activity = startApp();
        ViewGroup consentView = activity.findViewById(R.id.user_centrics_view);
        // Accepting everything first, so the second layer later shows its switches already on.
        click(consentView, "Alle akzeptieren");
        settle(500);

        activity.getTabManagerHelper().tabManager.openTab("settings");
        settle(1000);
        // The settings tab's content lives in tab_content; the entry with the
        // settings_show_user_centrics label opens the second layer.
        click(activity.findViewById(R.id.tab_content), activity.getString(R.string.settings_show_user_centrics));
        settle(500);
        List<String> layer = texts(consentView);
        assertTrue(layer.toString(), layer.containsAll(Arrays.asList("Dienste und Einwilligungen", "Einwilligungsspeicher",
                "Werbung im Stream", "Werbebanner in der App", "Auswahl speichern")));
        // The consent storage switch is disabled, so the user cannot turn that service off.
        assertFalse(switchOf(consentView, "Einwilligungsspeicher").isEnabled());
        CompoundButton streamAds = switchOf(consentView, "Werbung im Stream");
        assertTrue(streamAds.isChecked());

        // Turning off only the stream-ads switch, then saving the selection.
        streamAds.performClick();
        click(consentView, "Auswahl speichern");
        settle(1000);
        assertTrue(texts(consentView).isEmpty());
        List<String> saved = consentServer.getSavedConsents();
        // Two saves are expected, the accept-all and then this update; in the second, stream ads
        // are off and app ads are still on.
        assertEquals(saved.toString(), 2, saved.size());
        assertTrue(saved.get(1), saved.get(1).contains("\"action\":\"UPDATE_SERVICES\",\"consentStatus\":false,\"consentTemplateId\":\"stream-ads\""));
        assertTrue(saved.get(1), saved.get(1).contains("\"consentStatus\":true,\"consentTemplateId\":\"app-ads\""));
        // Each preference default is the opposite of the expected value, so a missing key fails
        // the check.
        assertFalse(SettingsHelper.getBoolean(activity, "pref_adswizz_consent", true));
        assertTrue(SettingsHelper.getBoolean(activity, "aatkit.usercentrics.consent", false));
    }

    @Test
    public void decisionReachesTheStreamUrl() {
        MainActivity activity = startApp();
        // Tracking is switched on before any decision, yet the URL carries no consent parameters
        // until one is made.
        SettingsHelper.set(activity, "TRACKING_ENABLED", true);
        StreamDataObject stream = Application.getInstance().getStreamList().get(0);
        assertFalse(playedUrl(stream), playedUrl(stream).contains("aw_0_req"));

        click(activity.findViewById(R.id.user_centrics_view), "Alle akzeptieren");
        settle(500);
        String url = playedUrl(stream);
        // After accepting everything, the parameters carry an empty userConsent and gdpr=true.
        assertTrue(url, url.contains("?aw_0_req.userConsent=&aw_0_req.gdpr=true"));
    }

    @Test
    public void serverDownAppStartsWithoutConsentLayer() {
        // With the consent server down, the app still opens on the player tab with no layer, and
        // shouldShowCMP stays true because no decision exists.
        MainActivity activity = startApp();
        assertEquals("player", activity.getTabManagerHelper().tabManager.getCurrentTabName());
        ViewGroup consentView = activity.findViewById(R.id.user_centrics_view);
        assertTrue(texts(consentView).isEmpty());
        assertTrue(((UserCentricsInterface) Application.getInstance()).shouldShowCMP());
        assertNull(new UserCentricsInterceptInterface().getUserSessionData());

        // the settings entry asks again and stays without a layer
        activity.getTabManagerHelper().tabManager.openTab("settings");
        settle(1000);
        click(activity.findViewById(R.id.tab_content), activity.getString(R.string.settings_show_user_centrics));
        settle(1000);
        assertTrue(texts(consentView).isEmpty());
        SettingsHelper.set(activity, "TRACKING_ENABLED", true);
        String url = playedUrl(Application.getInstance().getStreamList().get(0));
        // Without a decision, tracking being on adds no consent parameters to the URL.
        assertFalse(url, url.contains("aw_0_req"));
    }

    /** Plays the stream and answers the URL the player service was given. */
    private String playedUrl(StreamDataObject stream) {
        // Stops playback after reading the URL, so each call starts the stream fresh.
        stream.play(Application.getInstance());
        settle(500);
        String url = Player.getInstance().getService().getCurrentMediaInfos().getMediaUrl();
        Player.getInstance().stop();
        settle(200);
        return url;
    }

    /** Clicks the view showing the text, or the nearest parent that takes clicks. */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        // Climbs from the label to the first ancestor with a click listener; if it reaches the
        // root without finding one, it clicks the root.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The switch in the row showing the text. */
    private static CompoundButton switchOf(View root, String text) {
        // Assumes the label and its switch share a parent row and returns the first CompoundButton
        // in that row.
        ViewGroup row = (ViewGroup) find(root, text).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CompoundButton) {
                return (CompoundButton) row.getChildAt(i);
            }
        }
        throw new AssertionError("no switch for " + text);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly,
     * or null when there is none.
     */
    private static View find(View view, String text) {
        // contentEquals compares against the CharSequence itself, so styled text matches as well
        // as plain strings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
