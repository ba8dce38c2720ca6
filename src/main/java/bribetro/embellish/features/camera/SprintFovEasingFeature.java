/*
 * Eases the field of view toward the value the game asks for, taking one spring step per call to
 * modifyFov. The first call after construction or reset snaps the spring to the requested value
 * and returns it unchanged, so easing begins from the second call. The spring and the initialised
 * flag are the shared state, and reset clears only the flag.
 */
package bribetro.embellish.features.camera;

import bribetro.embellishapi.core.anim.Spring;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.FovAnimation;
import bribetro.embellishapi.core.feature.Stability;

/**
 * Smooths the FOV change when the sprint modifier kicks in, using a spring
 * instead of snapping instantly.
 */
public final class SprintFovEasingFeature extends Feature implements FovAnimation {

    private Option.DoubleOption smoothing;

    private final Spring fov = Spring.critical(1.0);
    private boolean initialised;

    public SprintFovEasingFeature() {
        super("sprint_fov_easing", FeatureCategory.CAMERA, Stability.STABLE);
    }

    public String description() {
        return "The sprint FOV change eases smoothly instead of snapping.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        smoothing = c.decimal("sprint_fov_easing.smoothing", 0.35, 0.05, 1.0,
                "Lower is smoother and slower. High values approach vanilla behaviour.");
    }

    public void reset() {
        initialised = false;
    }

    public double modifyFov(double constant, EmbContext ctx, double partialTick) {
        // Without this snap the spring would start from 1.0 and swing toward the real FOV on the
        // first frame.
        if (!initialised) {
            fov.snapTo(constant);
            initialised = true;
            return constant;
        }

        double s = smoothing.asDouble();
        // Stiffness grows with the smoothing value; damping stays critical so it never overshoots.
        double stiffness = s * 0.5;
        fov.configure(stiffness, Spring.criticalDampingFor(stiffness));
        fov.setTarget(constant);
        // A negative tick delta is clamped to zero so the spring never steps backward.
        fov.update(Math.max(0.0, ctx.deltaTicks()));
        return fov.value();
    }
}
