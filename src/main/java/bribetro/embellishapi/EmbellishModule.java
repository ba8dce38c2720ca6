package bribetro.embellishapi;

import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.feature.FeatureRegistry;

/** A mod built on the library: its features and settings, registered through {@link EmbellishApi}. */
public interface EmbellishModule {

    /** Names the settings file, {@code config/<modId>.properties}. */
    String modId();

    String displayName();

    FeatureRegistry features();

    ConfigSpec config();

    /** Fills the feature registry. */
    void onBootstrap();

    /** Called once the features are registered and the settings are read. */
    void onReady();
}
