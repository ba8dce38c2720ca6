package bribetro.embellishapi.core.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A module's features, in the order they were registered. */
public final class FeatureRegistry {

    /** The module the features belong to. */
    private final String owner;
    private final List<Feature> features = new ArrayList<>();

    public FeatureRegistry(String owner) {
        this.owner = owner;
    }

    public void register(Feature feature) {
        features.add(feature);
    }

    public List<Feature> all() {
        return Collections.unmodifiableList(features);
    }

    public int count() {
        return features.size();
    }
}
