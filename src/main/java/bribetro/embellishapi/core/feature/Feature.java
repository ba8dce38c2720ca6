package bribetro.embellishapi.core.feature;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.event.EventBus;
import bribetro.embellishapi.core.platform.Hook;

/**
 * One switchable feature of a module. The bridge hands an enabled feature the client ticks and
 * frames, and, through the interfaces in this package, the HUD, the hands and the camera.
 */
public abstract class Feature {

    private final String id;
    /** Where the feature belongs in the catalog. */
    private final FeatureCategory category;
    private final Stability stability;
    /** Null until {@link #defineOptions} runs, which it never does for a planned feature. */
    private Option.BoolOption enabled;

    protected Feature(String id, FeatureCategory category, Stability stability) {
        this.id = id;
        this.category = category;
        this.stability = stability;
    }

    public String id() {
        return id;
    }

    public Stability stability() {
        return stability;
    }

    public abstract String description();

    /** What stands in the way of a planned feature; empty when nothing is noted. */
    public String roadmapNote() {
        return "";
    }

    /** Stable features start on, the others off. */
    protected boolean enabledByDefault() {
        return stability == Stability.STABLE;
    }

    /** Defines the feature's options; this base defines its on/off switch, {@code <id>.enabled}. */
    public void defineOptions(ConfigSpec.Category category) {
        this.enabled = category.bool(id + ".enabled", enabledByDefault(), description());
    }

    /** Called once, after the options are defined, to subscribe to events. */
    public void onRegister(EventBus bus) {}

    /** Returns the feature's state to how it starts, when a player enters a world. */
    public void reset() {}

    /** Each client tick while a player is in a world. */
    public void onClientTick(EmbContext ctx) {}

    /** Each rendered frame; {@code deltaTicks} is the frame's length in ticks. */
    public void onClientFrame(EmbContext ctx, double partialTicks, double deltaTicks) {}

    public boolean isEnabled() {
        return enabled != null && enabled.isTrue();
    }

    /** The game hook the feature draws through, beyond the usual ones; null when none. */
    public Hook requiredHook() {
        return null;
    }
}
