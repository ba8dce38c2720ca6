package bribetro.embellish.features.hand;

import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.anim.Spring;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.event.EventBus;
import bribetro.embellishapi.core.event.events.ImpactEvent;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HandAnimation;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.EmbMath;

/**
 * <h2>Hand sway</h2>
 * <p><b>Behavior.</b> The hand trails the motion of the camera: a quick turn swings it against the turn, a pitch
 * change raises or drops it late, strafing rolls the wrist, rising and falling move it, and a landing drives it down
 * before a spring brings it back. Stride adds a bob on top of vanilla's, and standing still lets it drift. None of it
 * moves the model -- it all lives in {@link HandTransform}.</p>
 * <p><b>Approach.</b> View rates are computed per frame and fed through damped springs. Inputs are clamped before they
 * reach the springs so a single large mouse sample cannot produce an extreme swing.</p>
 * <p><b>Tuning.</b> Every effect has its own slider, and the sway can be scaled by a rough weight class of the held
 * item.</p>
 */
public final class HandSwayFeature extends Feature implements HandAnimation {

    /** Turn rate that maps to full sway; faster turns are clamped. */
    private static final double MAX_TURN_RATE = 14.0;

    /** Half-life of the input smoothing. */
    private static final double TURN_HALF_LIFE = 0.8;

    /**
     * The stride divides the phase rate. Phase grows by π for each stride's worth of horizontal
     * speed × dt, so sin(walkPhase) cycles once every two strides and the vertical term once per
     * stride. The longer sprint stride slows the bob relative to speed.
     */
    private static final double WALK_STRIDE = 0.92;
    private static final double SPRINT_STRIDE = 1.34;

    private Option.DoubleOption inertia;
    private Option.DoubleOption bob;
    private Option.DoubleOption idleDrift;
    private Option.DoubleOption strafeRoll;
    private Option.DoubleOption vertical;
    private Option.DoubleOption landPunch;
    private Option.BoolOption weightByItem;

    // Two lags per axis: a tight one that supplies the rotation, and a looser one that supplies the travel.
    private final Spring yawRotLag = new Spring(0.0, 0.22, 0.8);
    private final Spring pitchRotLag = new Spring(0.0, 0.22, 0.8);
    private final Spring yawPosLag = new Spring(0.0, 0.42, 0.95);
    private final Spring pitchPosLag = new Spring(0.0, 0.42, 0.95);

    private final Spring strafe = Spring.critical(0.0);
    private final Spring rise = Spring.snappy(0.0);
    private final Spring land = Spring.snappy(0.0);

    private double lastYaw;
    private double lastPitch;
    private boolean haveLastAngles;

    private double walkPhase;
    private double idlePhase;

    public HandSwayFeature() {
        super("hand_sway", FeatureCategory.ANIMATION, Stability.STABLE);
    }

    public String description() {
        return "The held item has weight: it trails turns, rolls into strafes, reacts to jumps and landings, "
                + "bobs with your stride and drifts when you stand still.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        inertia = c.decimal("hand_sway.inertia", 1.0, 0.0, 2.0,
                "How far the item trails behind the camera when you turn. The main one.");
        strafeRoll = c.decimal("hand_sway.strafe_roll", 1.0, 0.0, 2.0,
                "How far the wrist rolls when you move sideways.");
        vertical = c.decimal("hand_sway.vertical", 1.0, 0.0, 2.0,
                "How much the hand reacts to rising and falling.");
        landPunch = c.decimal("hand_sway.land_punch", 1.0, 0.0, 2.0,
                "How hard landing drives the hand down.");
        bob = c.decimal("hand_sway.walk_bob", 1.0, 0.0, 2.0,
                "Extra hand bob while walking and sprinting, on top of vanilla's.");
        idleDrift = c.decimal("hand_sway.idle_drift", 1.0, 0.0, 2.0,
                "A slow breath while standing still. 0 freezes the hand completely.");
        weightByItem = c.bool("hand_sway.weight_by_item", true,
                "Heavier items swing more slowly than light ones.");
    }

    @Override
    public void onRegister(EventBus events) {
        super.onRegister(events);
        events.subscribe(ImpactEvent.class, 1000, this::onImpact);
    }

    /**
     * Returns every spring to rest, forces the next frame to re-read the angles, and restarts both
     * phases.
     */
    public void reset() {
        yawRotLag.snapTo(0.0);
        pitchRotLag.snapTo(0.0);
        yawPosLag.snapTo(0.0);
        pitchPosLag.snapTo(0.0);
        strafe.snapTo(0.0);
        rise.snapTo(0.0);
        land.snapTo(0.0);
        haveLastAngles = false;
        walkPhase = 0.0;
        idlePhase = 0.0;
    }

    private void onImpact(ImpactEvent e) {
        // A disabled feature or a cancelled event leaves the spring untouched.
        if (!isEnabled() || e.isCancelled()) {
            return;
        }
        if (e.source() == ImpactEvent.Source.LANDING) {
            // Magnitudes from 0.1 to 1.0 map linearly onto 0 to 1: 0.55 becomes 0.5, giving an
            // impulse of -0.55. Anything that maps to 0 or below adds nothing.
            double magnitude = EmbMath.remap(e.magnitude(), 0.1, 1.0, 0.0, 1.0);
            if (magnitude > 0.0) {
                // Negative so the hand dips first; the spring carries it back up.
                land.impulse(-magnitude * 1.1);
            }
        }
    }

    public void onClientTick(EmbContext ctx) {
        PlayerSnapshot player = ctx.player();
        // Strafe is read from the sideways velocity rather than the key, so it tracks the player's actual motion.
        double side = player.velocity().withY(0.0).dot(player.right());
        // A sideways speed of 0.22 saturates the roll target, and 0.11 gives 0.5. Targets are set
        // per tick, while the springs are stepped per frame.
        strafe.setTarget(EmbMath.clamp(side / 0.22, -1.0, 1.0));
        // Vertical speed is normalized the same way and saturates at ±0.45.
        rise.setTarget(EmbMath.clamp(player.velocity().y() / 0.45, -1.0, 1.0));
    }

    public void onClientFrame(EmbContext ctx, double partialTicks, double dt) {
        PlayerSnapshot player = ctx.player();

        // Phase only advances on the ground, so the bob pauses mid-air and resumes where it left
        // off.
        if (player != null && player.onGround()) {
            double stride = player.sprinting() ? SPRINT_STRIDE : WALK_STRIDE;
            walkPhase += player.horizontalSpeed() * (Math.PI / stride) * dt;
        }
        idlePhase += dt;

        // Rates are computed per frame against the frame delta, so the sway is continuous between ticks.
        double yawRate = 0.0;
        double pitchRate = 0.0;
        // The floor on dt keeps the rate division finite when a frame reports a dt of 0.
        double clampedDt = Math.max(0.0001, dt);
        if (ctx.haveFrameAngles()) {
            // The first frame with angles, including the first after reset, only records them, so
            // no rate is ever computed against stale angles.
            if (!haveLastAngles) {
                lastYaw = ctx.frameYaw();
                lastPitch = ctx.framePitch();
                haveLastAngles = true;
            } else {
                // Yaw crosses the ±180 seam, so its delta is wrapped: going from 359 to 1 gives
                // -358, which wraps to 2. The pitch delta is used unwrapped.
                double yawDelta = wrapDegrees(ctx.frameYaw() - lastYaw);
                double pitchDelta = ctx.framePitch() - lastPitch;
                lastYaw = ctx.frameYaw();
                lastPitch = ctx.framePitch();
                // Rates are divided by MAX_TURN_RATE and clamped to ±1. For example, a 7-degree
                // turn over dt 0.25 is 28 per unit of dt, which is 2.0 after dividing and clamps
                // to 1.
                yawRate = EmbMath.clamp((yawDelta / clampedDt) / MAX_TURN_RATE, -1.0, 1.0);
                pitchRate = EmbMath.clamp((pitchDelta / clampedDt) / MAX_TURN_RATE, -1.0, 1.0);
            }
        }

        double smoothing = EmbMath.smoothingFactor(TURN_HALF_LIFE, clampedDt);
        // Targets are eased toward the new rate rather than set, so a single spiky sample moves
        // the springs only part of the way.
        yawRotLag.setTarget(approach(yawRotLag.target(), yawRate, smoothing));
        pitchRotLag.setTarget(approach(pitchRotLag.target(), pitchRate, smoothing));
        yawPosLag.setTarget(approach(yawPosLag.target(), yawRate, smoothing));
        pitchPosLag.setTarget(approach(pitchPosLag.target(), pitchRate, smoothing));

        yawRotLag.update(dt);
        pitchRotLag.update(dt);
        yawPosLag.update(dt);
        pitchPosLag.update(dt);
        strafe.update(dt);
        rise.update(dt);

        // The target is pinned to 0 every frame so an impulse from onImpact always decays back to
        // rest.
        land.setTarget(0.0);
        land.update(dt);
    }

    public void applyHand(HandState hand, HandTransform transform, EmbContext ctx) {
        PlayerSnapshot player = ctx.player();
        if (player == null) {
            return;
        }
        // Item weight scales inertia, strafe, vertical and landing, but not walk bob or idle
        // drift.
        double weight = weightByItem.isTrue() ? weightOf(hand.itemId()) : 1.0;

        applyInertia(transform, weight);
        applyStrafeRoll(transform, weight);
        applyVertical(transform, weight);
        applyLandPunch(transform, weight);
        applyWalkBob(transform, player);
        applyIdleDrift(transform, player);
    }

    private void applyInertia(HandTransform transform, double weight) {
        double amount = inertia.asDouble();
        if (amount <= 0.0) {
            return;
        }
        // Signs are negated so the hand moves against the direction of the turn.
        double yawRot = yawRotLag.value() * amount * weight;
        double pitchRot = pitchRotLag.value() * amount * weight;
        double yawPos = yawPosLag.value() * amount * weight;
        double pitchPos = pitchPosLag.value() * amount * weight;

        // Travel first, then the rotation that accompanies it, so the swing arcs about the travelled position.
        transform.translate(-yawPos * 0.07, -pitchPos * 0.05, 0.0);
        transform.rotate(-pitchRot * 13.0, -yawRot * 17.0, -yawRot * 9.0);
    }

    private void applyStrafeRoll(HandTransform transform, double weight) {
        double amount = strafe.value() * strafeRoll.asDouble() * weight;
        // Skips when the option is off or the spring has settled to a negligible value.
        if (strafeRoll.asDouble() <= 0.0 || Math.abs(amount) < 1.0e-4) {
            return;
        }
        transform.rotate(0.0, amount * 3.0, amount * 9.0);
        transform.translate(amount * 0.02, 0.0, 0.0);
    }

    private void applyVertical(HandTransform transform, double weight) {
        double amount = rise.value() * vertical.asDouble() * weight;
        if (vertical.asDouble() <= 0.0 || Math.abs(amount) < 1.0e-4) {
            return;
        }
        transform.translate(0.0, -amount * 0.055, 0.0);
        transform.rotate(amount * 7.0, 0.0, 0.0);
    }

    private void applyLandPunch(HandTransform transform, double weight) {
        double amount = land.value() * landPunch.asDouble() * weight;
        if (landPunch.asDouble() <= 0.0 || Math.abs(amount) < 1.0e-4) {
            return;
        }
        // land is negative right after an impulse, so this term lowers the hand and tips its pitch
        // positive. The signs reverse during any overshoot.
        transform.translate(0.0, amount * 0.09, amount * 0.02);
        transform.rotate(-amount * 16.0, 0.0, amount * 4.0);
    }

    private void applyWalkBob(HandTransform transform, PlayerSnapshot player) {
        if (bob.asDouble() <= 0.0 || !player.onGround()) {
            return;
        }
        // Below speed 0.02 there is no bob; 0.28 and above gives the full bob.
        double activity = EmbMath.remap(player.horizontalSpeed(), 0.02, 0.28, 0.0, 1.0);
        if (activity <= 0.0) {
            return;
        }
        // The 0.6 power lifts slow walking: an activity of 0.5 gives about 0.66.
        double amount = Math.pow(activity, 0.6) * bob.asDouble();

        // A figure eight: sideways at the stride rate, vertical at twice it.
        double side = Math.sin(walkPhase) * 0.022 * amount;
        double vert = Math.sin(walkPhase * 2.0) * 0.015 * amount;
        transform.translate(side, vert, 0.0);
        transform.rotate(Math.sin(walkPhase * 2.0) * 2.0 * amount, Math.sin(walkPhase) * 2.6 * amount,
                Math.sin(walkPhase) * 1.5 * amount);
    }

    private void applyIdleDrift(HandTransform transform, PlayerSnapshot player) {
        if (idleDrift.asDouble() <= 0.0) {
            return;
        }
        // Stillness is full at a standstill and fades out by speed 0.08: a speed of 0.04 gives
        // 0.5.
        double stillness = 1.0 - EmbMath.remap(player.horizontalSpeed(), 0.0, 0.08, 0.0, 1.0);
        if (stillness <= 0.0) {
            return;
        }
        double amount = stillness * idleDrift.asDouble();
        // Two slow sine waves at different rates drive the horizontal and vertical drift.
        double slowX = Math.sin(idlePhase * 0.035) * 0.018 * amount;
        double slowY = Math.sin(idlePhase * 0.055 + 1.1) * 0.022 * amount;
        transform.translate(slowX, slowY, 0.0);
        transform.rotate(Math.sin(idlePhase * 0.055 + 1.1) * 2.6 * amount,
                Math.sin(idlePhase * 0.035) * 3.2 * amount, 0.0);
    }

    /**
     * Rough weight class for an item, from its registry id. Missing ids and ids that match nothing fall into the
     * middle bands.
     */
    public static double weightOf(String id) {
        if (id == null || id.isEmpty()) {
            return 0.75;
        }
        // First match wins, so "netherite_block" must be tested before the general "_block" band.
        // Substring matching also puts "crossbow" in the 1.0 band.
        if (id.contains("anvil") || id.contains("netherite_block") || id.contains("shulker_box")) {
            return 1.6;
        }
        if (id.contains("_block") || id.contains("log") || id.contains("stone") || id.contains("ore")
                || id.contains("shield")) {
            return 1.3;
        }
        if (id.contains("sword") || id.contains("_axe") || id.contains("pickaxe") || id.contains("shovel")
                || id.contains("hoe") || id.contains("bow")) {
            return 1.0;
        }
        if (id.contains("feather") || id.contains("paper") || id.contains("string") || id.contains("seeds")
                || id.contains("dust") || id.contains("flower")) {
            return 0.55;
        }
        return 0.85;
    }

    /** Moves {@code current} toward {@code target} by the given fraction. */
    private static double approach(double current, double target, double factor) {
        return current + (target - current) * factor;
    }

    /** Wraps an angle difference into [-180, 180) so a turn across the seam is small instead of nearly a full circle. */
    private static double wrapDegrees(double deg) {
        // Java's % keeps the dividend's sign, so the remainder lies in (-360, 360) and may need
        // shifting either way: 190 becomes -170.
        double wrapped = deg % 360.0;
        if (wrapped >= 180.0) {
            wrapped -= 360.0;
        }
        if (wrapped < -180.0) {
            wrapped += 360.0;
        }
        return wrapped;
    }
}
