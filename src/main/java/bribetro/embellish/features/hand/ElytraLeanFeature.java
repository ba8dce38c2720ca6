package bribetro.embellish.features.hand;

import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.anim.Spring;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.CameraAnimation;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HandAnimation;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.EmbMath;

/**
 * Gliding with elytra stops looking like walking.
 *
 * <p>Gliding sweeps the arms back proportionally to airspeed, and the view banks into turns with
 * a spring-damped roll. The turn rate is measured from yaw changes taken at the client tick, so
 * tight turns tilt more and straight flight stays level.
 */
public final class ElytraLeanFeature extends Feature implements HandAnimation, CameraAnimation {

    private Option.DoubleOption lean;
    private Option.DoubleOption bank;

    /**
     * Bank amount between -1 and 1, driven toward its target each tick and advanced each frame.
     */
    private final Spring bankSpring = Spring.critical(0.0);

    private double lastYaw;
    /**
     * False means the next gliding tick only records the yaw, so a yaw from before the glide never
     * reads as a turn.
     */
    private boolean haveYaw;

    public ElytraLeanFeature() {
        super("elytra_lean", FeatureCategory.ANIMATION, Stability.STABLE);
    }

    public String description() {
        return "Gliding sweeps the hands back and banks the view into turns.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category category) {
        super.defineOptions(category);
        this.lean = category.intensity("elytra_lean.hand_lean",
                "How far the hands sweep back while gliding.");
        this.bank = category.decimal("elytra_lean.bank", 1.0, 0.0, 2.0,
                "How far the view banks into a turn. 0 keeps the camera level.");
    }

    public void reset() {
        this.bankSpring.snapTo(0.0);
        this.haveYaw = false;
    }

    public void onClientTick(EmbContext ctx) {
        PlayerSnapshot player = ctx.player();
        if (!player.elytraFlying()) {
            // The target is set rather than snapped, so the bank eases back to level after gliding
            // ends.
            this.bankSpring.setTarget(0.0);
            this.haveYaw = false;
            return;
        }
        if (!haveYaw) {
            this.lastYaw = player.yaw();
            this.haveYaw = true;
            return;
        }
        // Turn rate in degrees per tick; 6 degrees per tick or more banks fully, scaled by airspeed.
        double turn = wrapDegrees(player.yaw() - lastYaw);
        this.lastYaw = player.yaw();
        // Bank needs airspeed 0.4 and is full at 1.6, while the hand sweep starts earlier, at 0.3.
        double speed = EmbMath.remap(player.velocity().length(), 0.4, 1.6, 0.0, 1.0);
        // Example: a 3°/tick turn at airspeed 1.0 gives 0.5 × 0.5 = 0.25 of full bank.
        this.bankSpring.setTarget(EmbMath.clamp(turn / 6.0, -1.0, 1.0) * speed);
    }

    public void onClientFrame(EmbContext ctx, double partialTick, double frameDelta) {
        // The spring is advanced every frame, so the bank stays smooth between tick-rate target
        // changes.
        this.bankSpring.update(frameDelta);
    }

    public void applyHand(HandState state, HandTransform transform, EmbContext ctx) {
        PlayerSnapshot player = ctx.player();
        if (player == null || !player.elytraFlying()) {
            return;
        }
        // No sweep below a minimum airspeed.
        double speed = EmbMath.remap(player.velocity().length(), 0.3, 1.6, 0.0, 1.0);
        if (speed <= 0.0) {
            return;
        }
        double amount = speed * lean.asDouble();
        transform.translate(amount * 0.035, -amount * 0.030, -amount * 0.055);
        transform.rotate(-amount * 20.0, amount * 12.0, amount * 8.0);

        double roll = bankSpring.value() * bank.asDouble();
        transform.rotate(0.0, roll * 6.0, roll * 10.0);
    }

    public double cameraRoll(EmbContext ctx, double partialTick) {
        PlayerSnapshot player = ctx.player();
        // Once gliding ends the spring's target is 0, so the view eases back to level.
        if (player == null) {
            return 0.0;
        }
        // Full bank at bank setting 1 gives a camera roll of 9, on top of the hand's own roll.
        return bankSpring.value() * bank.asDouble() * 9.0;
    }

    private static double wrapDegrees(double degrees) {
        // Java % keeps the sign of the dividend, so -370 gives -10. The result lies in [-180,
        // 180).
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) {
            wrapped -= 360.0;
        }
        if (wrapped < -180.0) {
            wrapped += 360.0;
        }
        return wrapped;
    }
}
