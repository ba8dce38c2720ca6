/*
 * Defines the single Embellish module object that the shared API drives: install() hands this one
 * instance to the API, onBootstrap() fills its feature registry from the EmbellishFeatures
 * catalog, and onReady() prints a tally of active and planned features. The registry and config
 * spec are built once with the display name and handed out by reference through features() and
 * config().
 */
package bribetro.embellish;

import bribetro.embellish.features.EmbellishFeatures;
import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.EmbellishModule;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.feature.FeatureRegistry;
import bribetro.embellishapi.core.feature.Stability;

/**
 * The Embellish module: feature registration and lifecycle.
 *
 * Features are registered through {@link EmbellishFeatures#registerAll};
 * features without an implementation register as planned.
 */
public final class Embellish implements EmbellishModule {

    public static final String MOD_ID = "embellish";
    public static final String NAME = "Embellish";

    /**
     * Created eagerly, and the constructor is private, so get() and install() always hand out this
     * same object.
     */
    private static final Embellish INSTANCE = new Embellish();

    private final FeatureRegistry features = new FeatureRegistry(NAME);
    private final ConfigSpec config = new ConfigSpec(NAME);

    private Embellish() {}

    public static Embellish get() {
        return INSTANCE;
    }

    /** Registers the module against the API. */
    public static void install() {
        EmbellishApi.registerModule(INSTANCE);
    }

    @Override
    public String modId() {
        return MOD_ID;
    }

    @Override
    public String displayName() {
        return NAME;
    }

    @Override
    public FeatureRegistry features() {
        return features;
    }

    @Override
    public ConfigSpec config() {
        return config;
    }

    @Override
    public void onBootstrap() {
        EmbellishFeatures.registerAll(features);
    }

    @Override
    public void onReady() {
        // Planned entries are counted by their stability, and everything else in the registry
        // counts as active. For example, with 90 registered and 53 planned, the line reads "37
        // feature(s) active, 53 planned".
        long planned = features.all().stream()
                .filter((f) -> f.stability() == Stability.PLANNED)
                .count();
        System.out.println("[" + NAME + "] "
                + (features.count() - planned) + " feature(s) active, " + planned + " planned");
    }
}
