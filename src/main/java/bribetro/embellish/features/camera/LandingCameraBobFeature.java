/*
 * Turns impact events into a brief camera dip. onImpact, reached through the event bus, gives a
 * spring an impulse sized from the impact magnitude. onClientFrame pulls the spring's target back
 * to zero and steps it each frame. cameraPitch and cameraRoll read the spring's current value and
 * scale it by the strength option, so pitch and roll always move together. The spring is the only
 * state these calls share, and reset snaps it to rest.
 */
package bribetro.embellish.features.camera;

import bribetro.embellishapi.core.anim.Spring;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.event.EventBus;
import bribetro.embellishapi.core.event.events.ImpactEvent;
import bribetro.embellishapi.core.feature.CameraAnimation;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.EmbMath;

/**
 * A spring that dips the camera on an impact, with the kick scaled to the
 * impact's magnitude. By default only the player's own landings react.
 */
public final class LandingCameraBobFeature extends Feature implements CameraAnimation {

    private Option.DoubleOption strength;
    private Option.BoolOption landingsOnly;

    private final Spring bob = Spring.snappy(0.0);

    public LandingCameraBobFeature() {
        super("landing_camera_bob", FeatureCategory.CAMERA, Stability.STABLE);
    }

    public String description() {
        return "The camera dips on landing, scaled to the force of the impact.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        strength = c.intensity("landing_camera_bob.strength", "How far the camera dips. 0 disables the motion.");
        landingsOnly = c.bool("landing_camera_bob.landings_only", true,
                "Only dip for your own landings, not for every impact on the bus.");
    }

    @Override
    public void onRegister(EventBus bus) {
        super.onRegister(bus);
        // Without this subscription onImpact is never called and the spring never leaves rest.
        bus.subscribe(ImpactEvent.class, 1000, this::onImpact);
    }

    public void reset() {
        bob.snapTo(0.0);
    }

    private void onImpact(ImpactEvent e) {
        // Disabled features and cancelled impacts leave the spring untouched.
        if (!isEnabled() || e.isCancelled()) return;
        if (landingsOnly.isTrue() && e.source() != ImpactEvent.Source.LANDING) return;

        // Impacts at or below 0.15 give no kick; 1.0 maps to a full kick.
        double kick = EmbMath.remap(e.magnitude(), 0.15, 1.0, 0.0, 1.0);
        // Example: a magnitude of 0.575 remaps to 0.5, so the impulse below is 0.45. The guard
        // drops any result at or below zero.
        if (kick <= 0.0) return;
        bob.impulse(kick * 0.9);
    }

    public void onClientFrame(EmbContext ctx, double partialTicks, double frameDelta) {
        // The target is reset every frame, so each impulse decays back to a level camera instead
        // of settling at an offset.
        bob.setTarget(0.0);
        bob.update(frameDelta);
    }

    public double cameraPitch(EmbContext ctx, double partialTick) {
        // A strength of 0 zeroes both angles even while the spring is still moving. Pitch gets 5.5
        // per unit of spring value and roll gets 1.2.
        return bob.value() * strength.asDouble() * 5.5;
    }

    public double cameraRoll(EmbContext ctx, double partialTick) {
        return bob.value() * strength.asDouble() * 1.2;
    }
}
