/*
 * Connects the app to the consent library and keeps the user's decision in that library's storage.
 * init builds the library objects, hands any stored decision to the listener and starts one load
 * of settings and location. Until onLoaded has run on the main thread, requests to show a layer
 * wait as tasks. Once loaded, the tasks map the layers, put a banner into the target view and bind
 * its buttons. Every button that decides goes through decide, which updates the settings store,
 * sends the consents mutation, stores the decision and tells the listener. init must run before
 * any other method, because the library fields are null until then.
 */
package com.pelrivo.android.saw;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.usercentrics.sdk.BannerLayout;
import com.usercentrics.sdk.UpdatedConsentEvent;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.consent.layer.GdprLayerDeciderImpl;
import com.usercentrics.sdk.core.application.MainApplication;
import com.usercentrics.sdk.domain.storage.LocalStorage;
import com.usercentrics.sdk.models.api.GraphQLConsent;
import com.usercentrics.sdk.models.api.GraphQLQueryMutation;
import com.usercentrics.sdk.models.api.SaveConsentsVariables;
import com.usercentrics.sdk.models.common.CmpLayer;
import com.usercentrics.sdk.models.common.LoggerLevel;
import com.usercentrics.sdk.models.common.NetworkMode;
import com.usercentrics.sdk.models.dataFacade.DataTransferObject;
import com.usercentrics.sdk.models.dataFacade.DataTransferObjectService;
import com.usercentrics.sdk.models.settings.ButtonSettings;
import com.usercentrics.sdk.models.settings.ButtonType;
import com.usercentrics.sdk.models.settings.ConsentAction;
import com.usercentrics.sdk.models.settings.ConsentSettings;
import com.usercentrics.sdk.models.settings.ConsentType;
import com.usercentrics.sdk.models.settings.CustomizationSettings;
import com.usercentrics.sdk.models.settings.LegacyExtendedSettings;
import com.usercentrics.sdk.models.settings.SecondLayer;
import com.usercentrics.sdk.models.settings.SectionItem;
import com.usercentrics.sdk.models.settings.ServiceConsent;
import com.usercentrics.sdk.models.settings.ServiceItemView;
import com.usercentrics.sdk.models.settings.ServiceList;
import com.usercentrics.sdk.models.settings.ServiceModel;
import com.usercentrics.sdk.models.settings.SettingsSection;
import com.usercentrics.sdk.models.settings.ToggleSettings;
import com.usercentrics.sdk.models.settings.UiSettings;
import com.usercentrics.sdk.services.storage.DeviceStorage;
import com.usercentrics.sdk.settings.SettingsStoreImpl;
import com.usercentrics.sdk.settings.mapping.ConsentSettingsMapper;
import com.usercentrics.sdk.ui.banner.BannerContainerView;
import com.usercentrics.sdk.ui.banner.BannerLayerView;
import com.usercentrics.sdk.ui.components.buttons.LabelAction;
import com.usercentrics.sdk.ui.components.sections.ActionSection;
import com.usercentrics.sdk.ui.components.sections.Section;
import com.usercentrics.sdk.ui.firstlayer.FirstLayerViewModel;
import com.usercentrics.sdk.ui.secondlayer.SecondLayerToggle;
import com.usercentrics.sdk.ui.secondlayer.SecondLayerViewModel;
import com.usercentrics.sdk.ui.settings.ThemeConfig;
import com.usercentrics.sdk.ui.theme.ThemeColorPalette;
import com.usercentrics.sdk.ui.theme.ThemeData;
import com.usercentrics.sdk.ui.toggle.ToggleGroupImpl;
import com.usercentrics.sdk.ui.util.ColorUtils;
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings;
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

/**
 * The app's join to the consent code (com.usercentrics.sdk): builds its MainApplication, loads the mapped settings
 * and the user's location through it, asks the GDPR layer decider whether the first layer is due, shows the first
 * and second layer in the banner views, and saves the user's decision (consent storage, consents mutation to the
 * settings server) before handing it to the app.
 */
class UserCentricsConsent {

    /** Told of the decision at start (when one is stored) and whenever the user decides. */
    interface Listener {
        /**
         * @param consents    every service's consent by template id
         * @param sessionData the decision as the consent code's consent event (JSON), for web pages
         */
        void onConsent(Map<String, Boolean> consents, String sessionData);
    }

    private static final String TAG = UserCentricsConsent.class.getSimpleName();
    /**
     * Passed as the version to every loadSettings call. The version compared in
     * settingsVersionChanged comes from the loaded settings, not from this constant.
     */
    private static final String SETTINGS_VERSION = "latest";
    /**
     * GraphQL text sent by decide together with its variables. The operation name passed with it
     * there is "saveConsents", the same name used in this text.
     */
    private static final String SAVE_CONSENTS_QUERY = "mutation saveConsents($consents: [ConsentInput]) { saveConsents(consents: $consents) { status } }";
    /* the decision in the consent code's storage */
    private static final String KEY_CONSENT_TIMESTAMP = "gdpr_consent_timestamp";
    /**
     * The loaded settings version at the last decision. settingsVersionChanged splits it on dots
     * and compares it with the current version.
     */
    private static final String KEY_SETTINGS_VERSION = "consent_settings_version";
    /**
     * Written on every decision but read back first, so the id of the first decision is kept for
     * all later ones.
     */
    private static final String KEY_CONTROLLER_ID = "controller_id";
    /**
     * The encoded UpdatedConsentEvent. storedDecision treats its presence as an existing decision,
     * both at init and when the settings load.
     */
    private static final String KEY_SESSION_DATA = "session_data";
    /**
     * Country codes counted as EU once the location is known. Any other code makes euUser false,
     * which is the only case in which acceptAllForNonEu can lead to an implicit decision.
     */
    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK",
            "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"));

    private final Context context;
    private final String settingsId;
    private final String language;
    private final Listener listener;
    /**
     * Brings the load callbacks back to the main thread, because loading and whenLoaded must only
     * be touched there.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The four fields below are set once in init and used by nearly every other method.
     */
    private MainApplication app;
    private LocalStorage storage;
    private SettingsStoreImpl settingsStore;
    private GdprLayerDeciderImpl decider;

    /** the loaded settings as the server sent them; null until loaded */
    private volatile UsercentricsSettings apiSettings;
    /** null while the location is unknown */
    private volatile Boolean euUser;
    /* main thread only */
    private boolean loading;
    /**
     * Show requests queued while the settings are missing. onLoaded runs them once; a failed load
     * drops them.
     */
    private final List<Runnable> whenLoaded = new ArrayList<>();
    /**
     * The banner now attached to a target. open replaces it, and close detaches it and sets this
     * back to null.
     */
    private BannerLayerView shownLayer;

    /**
     * Only stores its arguments; nothing is built or loaded until init.
     */
    UserCentricsConsent(Context context, String settingsId, String language, Listener listener) {
        this.context = context;
        this.settingsId = settingsId;
        this.language = language;
        this.listener = listener;
    }

    /** Builds the consent code, hands a stored decision on and starts loading the settings. */
    void init() {
        // The options are the settings id, the EU network mode and warning-level logging.
        app = new MainApplication(new UsercentricsOptions(settingsId, NetworkMode.EU, 10_000L, LoggerLevel.WARNING), context);
        storage = app.getStorage().getValue();
        // The decider reads the GDPR consent timestamp through this storage view. The CCPA
        // timestamp is always reported as absent.
        decider = new GdprLayerDeciderImpl(app.getLogger(), new DeviceStorage() {
            @Override
            public Long getCcpaTimestamp() {
                return null;
            }

            @Override
            public Long getGdprConsentTimestamp() {
                // decide writes this value as milliseconds since the epoch; it stays null until
                // the first decision is stored.
                String stored = storage.getString(KEY_CONSENT_TIMESTAMP);
                return stored != null ? Long.valueOf(stored) : null;
            }
        });
        settingsStore = new SettingsStoreImpl(app.getSettingsFacade());
        app.initialize();
        UpdatedConsentEvent stored = storedDecision();
        // A stored decision reaches the listener at once, before any settings have loaded.
        if (stored != null) {
            listener.onConsent(toMap(stored), storage.getString(KEY_SESSION_DATA));
        }
        // Loading starts here so the settings are usually ready by the time a layer is first asked
        // for.
        load();
    }

    /** What the GDPR layer decider says about the first layer; before the settings are loaded it decides without them. */
    boolean shouldShowFirstLayer() {
        // The store is only read once apiSettings is set, and onLoaded sets it after the store has
        // loaded. Before that the decider gets null GDPR settings and no version change.
        LegacyExtendedSettings mapped = apiSettings != null ? settingsStore.getSettings() : null;
        ConsentSettings gdpr = mapped != null ? mapped.getGdpr() : null;
        // An unknown location (null) counts as EU, so a missing country code never skips the first
        // layer.
        return decider.decideLayer(gdpr, settingsVersionChanged(mapped), euUser == null || euUser) == CmpLayer.FIRST_LAYER;
    }

    /** Shows the first layer in the target once the settings are loaded, if it is still due then. */
    void showFirstLayer(final ViewGroup target) {
        whenLoaded(() -> {
            // Checked again when the task runs, because onLoaded may have stored the implicit
            // non-EU decision after the request was queued.
            if (!shouldShowFirstLayer()) {
                return;
            }
            ConsentSettings layers = mapLayers();
            if (layers == null || layers.getFirstLayer() == null) {
                return;
            }
            BannerContainerView container = open(target, layers);
            List<LabelAction> buttons = new ArrayList<>();
            // Button rows are flattened into one list in row order. No toggle map is passed, since
            // the first layer has no service switches.
            for (List<ButtonSettings> group : layers.getFirstLayer().getButtons().getFirstLayerButtons()) {
                for (ButtonSettings button : group) {
                    buttons.add(action(button, layers, container, null));
                }
            }
            container.bindLayout(new FirstLayerViewModel(layers.getFirstLayer().getLayerTexts().getTitle(),
                    layers.getFirstLayer().getLayerTexts().getDescription(), buttons), BannerLayout.Rounded.INSTANCE, null, null);
        });
    }

    /** Shows the second layer (services and their toggles) in the target once the settings are loaded. */
    void showSecondLayer(final ViewGroup target) {
        whenLoaded(() -> {
            ConsentSettings layers = mapLayers();
            if (layers != null && layers.getSecondLayer() != null) {
                showPreferences(open(target, layers), layers);
            }
        });
    }

    /**
     * Runs the task at once when the settings are loaded. Otherwise it queues the task and calls
     * load, which does nothing while a load is running; after a failed load, the next request
     * starts a new one.
     */
    private void whenLoaded(Runnable task) {
        if (apiSettings != null) {
            task.run();
            return;
        }
        whenLoaded.add(task);
        load();
    }

    /** Loads the settings and services through the settings store, then the location; a failure drops the waiting tasks. */
    private void load() {
        // Only one load runs at a time; both callbacks reset the flag on the main thread.
        if (loading) {
            return;
        }
        loading = true;
        // After success, the settings are read back from the library's settings sync; the loaded
        // object is not taken from the callback.
        settingsStore.loadSettings(settingsId, SETTINGS_VERSION, language, null, () -> {
            UsercentricsSettings loaded = app.getSettingsSync().current().getSettings();
            Boolean eu = null;
            try {
                // Example: a country code of "FR" gives true and "US" gives false. Any exception
                // during the lookup leaves eu null, which later counts as EU.
                eu = EU_COUNTRIES.contains(app.getLocationStore().getLocation().getCountryCode());
            } catch (Exception e) {
                Log.w(TAG, "location unknown: " + e.getMessage());
            }
            final Boolean inEu = eu;
            // Both results are published only in onLoaded, on the main thread.
            main.post(() -> onLoaded(loaded, inEu));
            return Unit.INSTANCE;
        }, error -> {
            Log.w(TAG, "consent settings not loaded: " + error.getMessage());
            // Pending show requests are dropped rather than kept; a later whenLoaded call tries
            // again.
            main.post(() -> {
                loading = false;
                whenLoaded.clear();
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Always reached through main.post, so it runs on the main thread.
     */
    private void onLoaded(UsercentricsSettings loaded, Boolean inEu) {
        euUser = inEu;
        UpdatedConsentEvent stored = storedDecision();
        if (stored != null) {
            // the loaded services start with their defaults: give them the stored decision
            Map<String, Boolean> consents = toMap(stored);
            List<ServiceModel> services = new ArrayList<>();
            // A service missing from the stored map keeps its loaded default. Example: stored
            // {a=false}, with services a and b both defaulting to true, gives a=false and b=true.
            for (ServiceModel service : settingsStore.getServices()) {
                Boolean status = consents.get(service.getId());
                services.add(withStatus(service, status != null ? status : service.getConsent().getStatus()));
            }
            // The store's categories are replaced with the result of updating its services, so
            // later layer mapping shows these statuses.
            settingsStore.setCategories(settingsStore.updateServices(services));
        }
        // Set only after the stored statuses are restored, so no waiting task sees the defaults.
        apiSettings = loaded;
        loading = false;
        ConsentSettings gdpr = settingsStore.getSettings().getGdpr();
        // The implicit accept-all runs only on a first initialization and only when the decider
        // allows it for this user. An unknown location counts as EU here too.
        if (decider.isFirstInitialization() && decider.acceptAllForNonEu(gdpr, euUser == null || euUser)) {
            decide(ConsentAction.NON_EU_REGION, ConsentType.IMPLICIT, null);
        }
        // Copied and cleared before any task runs, so the list is already empty while the tasks
        // run.
        List<Runnable> tasks = new ArrayList<>(whenLoaded);
        whenLoaded.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /** True when the settings changed since the decision at a version level the settings name. */
    private boolean settingsVersionChanged(LegacyExtendedSettings mapped) {
        // With no stored version, meaning no decision yet, or with settings not yet loaded,
        // nothing counts as changed.
        String decided = storage.getString(KEY_SETTINGS_VERSION);
        if (mapped == null || decided == null) {
            return false;
        }
        // Example: a stored version of "3.2.1", a current version of "3.4.0" and levels [0, 1]
        // compare "3" with "3" and then "2" with "4", so the result is true.
        String[] before = decided.split("\\.");
        String[] now = apiSettings.getVersion().split("\\.");
        // Negative levels are skipped. A level past the end of either version reads as "0", so "3"
        // and "3.0" are equal at level 1.
        for (int level : mapped.getShowFirstLayerOnVersionChange()) {
            if (level >= 0 && !versionPart(before, level).equals(versionPart(now, level))) {
                return true;
            }
        }
        return false;
    }

    private static String versionPart(String[] parts, int level) {
        return level < parts.length ? parts[level] : "0";
    }

    /** The first and second layer as the consent code maps them from the loaded settings; null for TCF settings. */
    private ConsentSettings mapLayers() {
        LegacyExtendedSettings mapped = settingsStore.getSettings();
        ThemeConfig ui = mapped.getUi();
        if (ui == null) {
            Log.w(TAG, "no layers for TCF settings");
            return null;
        }
        // Uses the stored controller id when there is one, so the layers show the same id that is
        // saved with each decision.
        return new ConsentSettingsMapper(apiSettings, ui.getCustomization(), ui.getLabels(), new LegalBasisLocalization(),
                controllerId(), mapped.getCategories(), settingsStore.getServices()).build();
    }

    /** Puts a banner into the target, in place of one shown before. */
    private BannerContainerView open(ViewGroup target, ConsentSettings layers) {
        // The previous banner is closed first, so at most one banner is shown.
        close();
        ThemeData theme = theme(layers.getCustomization());
        BannerContainerView container = new BannerContainerView(context, theme);
        shownLayer = new BannerLayerView(context, theme, null, container, false);
        target.addView(shownLayer.getView());
        shownLayer.show();
        return container;
    }

    private void close() {
        // The field is cleared before dismissing, so a second close does not dismiss the same
        // layer again. The view is removed from its parent only in the dismiss callback.
        final BannerLayerView layer = shownLayer;
        shownLayer = null;
        if (layer != null) {
            layer.dismiss(() -> {
                // The view may already have been detached by the time the dismiss finishes.
                if (layer.getView().getParent() != null) {
                    ((ViewGroup) layer.getView().getParent()).removeView(layer.getView());
                }
                return Unit.INSTANCE;
            });
        }
    }

    private static ThemeData theme(CustomizationSettings customization) {
        UiSettings ui = customization.getUiSettings();
        // Colors come from the mapped UI settings. The overlay color gets its opacity applied
        // before it is parsed.
        ThemeColorPalette palette = new ThemeColorPalette(
                ColorUtils.INSTANCE.deserializeColor(ui.getLayerBackgroundColor()),
                ColorUtils.INSTANCE.deserializeColor(ColorUtils.INSTANCE.applyAlpha(ui.getOverlayColor(), ui.getOverlayOpacity())),
                ColorUtils.INSTANCE.deserializeColor(ui.getAccentColor()),
                ColorUtils.INSTANCE.deserializeColor(ui.getFontColor()),
                null,
                Color.LTGRAY);
        return new ThemeData(palette, customization.getCornerRadius());
    }

    /** The services of the mapped second layer, each with a toggle group for its switch, and the layer's buttons. */
    private void showPreferences(BannerContainerView container, ConsentSettings layers) {
        SecondLayer second = layers.getSecondLayer();
        // Keyed by service id and read by decide when UPDATE_SERVICES runs. If an id appears in
        // two sections, both rows are shown but only the later group is kept in this map.
        Map<String, ToggleGroupImpl> toggles = new LinkedHashMap<>();
        List<SecondLayerToggle> rows = new ArrayList<>();
        for (SectionItem section : second.getSections()) {
            // Only service lists produce rows; sections of any other kind are skipped.
            if (!(section.getChildren() instanceof ServiceList)) {
                continue;
            }
            for (SettingsSection list : ((ServiceList) section.getChildren()).getSections()) {
                for (ToggleSettings toggle : list.getItems()) {
                    ServiceModel service = (ServiceModel) toggle.getModel();
                    // Each switch starts at the service's current status, so reopening the layer
                    // shows the last decision.
                    ToggleGroupImpl group = new ToggleGroupImpl(service.getConsent().getStatus());
                    toggles.put(service.getId(), group);
                    rows.add(new SecondLayerToggle(((ServiceItemView) toggle.getView()).getItem().getTitle(),
                            ((ServiceItemView) toggle.getView()).getItem().getShowToggle(), group));
                }
            }
        }
        List<LabelAction> buttons = new ArrayList<>();
        for (List<ButtonSettings> group : second.getButtons().getSecondLayerButtons()) {
            for (ButtonSettings button : group) {
                buttons.add(action(button, layers, container, toggles));
            }
        }
        // All second-layer buttons go into one action section.
        List<Section> sections = Collections.singletonList(new ActionSection(buttons));
        container.showPreferences(new SecondLayerViewModel(second.getLayerTexts().getTitle(), sections, null, rows));
    }

    /**
     * toggles is null for first-layer buttons and is the service-id map for second-layer buttons.
     */
    private LabelAction action(ButtonSettings button, ConsentSettings layers, BannerContainerView container,
                               Map<String, ToggleGroupImpl> toggles) {
        return new LabelAction(button.getLabel(), () -> {
            ButtonType type = button.getType();
            // Switches the same container to the second layer without deciding or closing. The
            // second layer builds its own toggle map.
            if (type == ButtonType.MANAGE_SETTINGS) {
                showPreferences(container, layers);
                return Unit.INSTANCE;
            }
            if (type == ButtonType.ACCEPT_ALL) {
                decide(ConsentAction.ACCEPT_ALL_SERVICES, ConsentType.EXPLICIT, null);
            } else if (type == ButtonType.DENY_ALL) {
                decide(ConsentAction.DENY_ALL_SERVICES, ConsentType.EXPLICIT, null);
            } else {
                // Every other button type saves the switch states. A service without a switch
                // counts as accepted.
                decide(ConsentAction.UPDATE_SERVICES, ConsentType.EXPLICIT, toggles);
            }
            // The banner closes only after the decision is stored and reported.
            close();
            return Unit.INSTANCE;
        });
    }

    /**
     * Saves a decision: all services accepted, all but the essential ones denied, or each service as its toggle is.
     * The settings store keeps it, the consents go to the server and the decision is stored for the decider.
     */
    private void decide(ConsentAction action, ConsentType type, Map<String, ToggleGroupImpl> toggles) {
        List<ServiceModel> services = new ArrayList<>();
        for (ServiceModel service : settingsStore.getServices()) {
            ToggleGroupImpl toggle = toggles != null ? toggles.get(service.getId()) : null;
            // Essential services are always true. Otherwise the service's switch wins, and without
            // a switch every action except DENY_ALL_SERVICES gives true. Example: deny-all with
            // essential service A and other service B gives A=true and B=false.
            boolean status = service.isEssential() || (toggle != null ? toggle.getCurrentState() : action != ConsentAction.DENY_ALL_SERVICES);
            services.add(withStatus(service, status));
        }
        // The store is updated first, so later layer mapping shows these statuses.
        settingsStore.setCategories(settingsStore.updateServices(services));

        String controllerId = controllerId();
        // The record takes the settings id and version from apiSettings. decide is only reached
        // from onLoaded or from buttons bound after loading, so apiSettings is set here.
        DataTransferObject record = DataTransferObject.Companion.create(apiSettings, controllerId, services, action, type, null, null);
        List<GraphQLConsent> consents = new ArrayList<>();
        List<UsercentricsServiceConsent> serviceConsents = new ArrayList<>();
        for (DataTransferObjectService service : record.getServices()) {
            // The action is sent as its enum constant name, with one entry per service in the
            // record.
            consents.add(new GraphQLConsent(record.getConsent().getAction().name(), service.getStatus(), service.getId(),
                    service.getVersion(), record.getSettings().getSettingsId(), record.getSettings().getSettingsVersion()));
            serviceConsents.add(new UsercentricsServiceConsent(service.getId(), service.getStatus()));
        }
        app.getConsentService().getValue().saveConsents(new GraphQLQueryMutation("saveConsents", SAVE_CONSENTS_QUERY,
                new SaveConsentsVariables(consents, null)));

        // The same service list becomes the event that is stored as session data and later decoded
        // by storedDecision.
        UpdatedConsentEvent event = new UpdatedConsentEvent(serviceConsents, controllerId, null, null);
        String sessionData = app.getJsonParser().encode(UpdatedConsentEvent.Companion.serializer(), event);
        // Four values are stored: the controller id (kept from the first decision), the version
        // for settingsVersionChanged, the session data for storedDecision and the timestamp for
        // the decider.
        storage.put(KEY_CONTROLLER_ID, controllerId);
        storage.put(KEY_SETTINGS_VERSION, apiSettings.getVersion());
        storage.put(KEY_SESSION_DATA, sessionData);
        storage.put(KEY_CONSENT_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // The listener gets the same kind of map and JSON as it does from init.
        listener.onConsent(toMap(event), sessionData);
    }

    /** The controller id of the first decision, else the one the settings mapping made. */
    private String controllerId() {
        // Falls back to the id from the settings mapping until a decision has stored one.
        String stored = storage.getString(KEY_CONTROLLER_ID);
        return stored != null ? stored : settingsStore.getSettings().getControllerId();
    }

    private UpdatedConsentEvent storedDecision() {
        String stored = storage.getString(KEY_SESSION_DATA);
        return stored != null ? app.getJsonParser().decode(UpdatedConsentEvent.Companion.serializer(), stored) : null;
    }

    /**
     * Keyed by template id in event order; if an id repeats, its last status wins.
     */
    private static Map<String, Boolean> toMap(UpdatedConsentEvent event) {
        Map<String, Boolean> consents = new LinkedHashMap<>();
        for (UsercentricsServiceConsent consent : event.getConsents()) {
            consents.put(consent.getTemplateId(), consent.getStatus());
        }
        return consents;
    }

    /**
     * Copies every field except the consent, which is rebuilt with the given status.
     */
    private static ServiceModel withStatus(ServiceModel service, boolean status) {
        return new ServiceModel(service.getId(), service.getName(), service.getVersion(), service.getProcessorId(),
                new ServiceConsent(status), service.getDescription(), service.isEssential());
    }
}
