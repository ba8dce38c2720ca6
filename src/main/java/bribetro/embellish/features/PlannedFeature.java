/*
 * Represents a feature registered without an implementation: its stability is always PLANNED, and
 * it stores a description and a roadmap note that the API reads back through the two overrides.
 */
package bribetro.embellish.features;

import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;

/**
 * A feature registered before it has an implementation, with a description
 * and an optional roadmap note.
 */
public final class PlannedFeature extends Feature {

    private final String description;
    private final String note;

    public PlannedFeature(String id, FeatureCategory category, String description) {
        // Delegates with an empty note, so roadmapNote() returns "" rather than null for this
        // form.
        this(id, category, description, "");
    }

    public PlannedFeature(String id, FeatureCategory category, String description, String note) {
        super(id, category, Stability.PLANNED);
        this.description = description;
        this.note = note;
    }

    @Override
    public String description() {
        return description;
    }

    @Override
    public String roadmapNote() {
        return note;
    }
}
