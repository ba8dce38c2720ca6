/*
 * Turns horizontal walking distance into alternating left and right footstep particle bursts. Each
 * client tick adds the ground distance moved since the previous tick to a stride accumulator, and
 * every full stride of the current gait flips the foot and emits one step. A step resolves the
 * surface's material profile and scales intensity by speed, sprinting and sneaking. It then posts
 * a FootstepEvent that listeners such as FootprintFeature can cancel or adjust, and fires a disc
 * emitter plus an optional splash. The accumulator, foot parity and last position persist between
 * ticks, and reset() clears all three.
 */
package bribetro.embellish.features.footstep;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.event.events.FootstepEvent;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.material.MaterialProfile;
import bribetro.embellishapi.core.material.SurfaceMaterial;
import bribetro.embellishapi.core.math.EmbMath;
import bribetro.embellishapi.core.math.Vec;

/**
 * Footsteps that talk back about what you are walking on.
 *
 * <p>This feature emits a visible particle burst under each foot, with count, spread and momentum
 * all driven by the {@link MaterialProfile} of the surface. Sprinting kicks up more and can carry
 * some of the player's momentum; sneaking scales the effect down. Stepping through shallow water
 * adds a light splash.
 *
 * <p>Steps are gated by horizontal travelled distance with a stride length, so standing still
 * emits nothing and walking emits at a natural cadence.
 */
public final class DynamicFootstepsFeature extends Feature {

    // Distance between footstep emissions, in blocks, per gait.
    private static final double WALK_STRIDE = 0.92;
    private static final double SPRINT_STRIDE = 1.34;
    private static final double SNEAK_STRIDE = 0.62;

    // How far the contact point sits to the left/right of the player centre.
    private static final double FOOT_OFFSET = 0.17;

    /**
     * Assigned in defineOptions, so they are unset until the config category has been defined.
     */
    private Option.DoubleOption intensity;
    private Option.DoubleOption sneakMultiplier;
    private Option.BoolOption sprintOnly;
    private Option.BoolOption waterSplashes;
    private Option.BoolOption inheritMotion;

    /**
     * After each tick this is below the current stride, but gaits differ, so sprint leftovers such
     * as 1.2 exceed the 0.92 walk stride and emit immediately on switching to walking.
     */
    private double strideAccumulator;
    private boolean leftFoot;
    private Vec lastPosition;

    public DynamicFootstepsFeature() {
        super("dynamic_footsteps", FeatureCategory.FOOTSTEPS, Stability.STABLE);
    }

    public String description() {
        return "Footsteps leave particles matching the block you are standing on.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category category) {
        super.defineOptions(category);
        this.intensity = category.intensity("dynamic_footsteps.intensity",
                "Multiplier for footstep particle counts.");
        this.sneakMultiplier = category.decimal("dynamic_footsteps.sneak_multiplier", 0.25, 0.0, 1.0,
                "How much of the normal effect a sneaking step produces. Low values give the barely-there foot dust.");
        this.sprintOnly = category.bool("dynamic_footsteps.sprint_only", false,
                "Only show footsteps while sprinting.");
        this.waterSplashes = category.bool("dynamic_footsteps.water_splashes", true,
                "Splash particles when stepping through shallow water.");
        this.inheritMotion = category.bool("dynamic_footsteps.inherit_motion", true,
                "Particles carry a little of your momentum, so dust trails behind you.");
    }

    public void reset() {
        this.strideAccumulator = 0.0;
        this.leftFoot = false;
        this.lastPosition = null;
    }

    public void onClientTick(EmbContext ctx) {
        PlayerSnapshot player = ctx.player();
        if (!player.onGround() || player.elytraFlying() || player.creativeFlying()) {
            // Not walking: keep the reference fresh so landing does not count a spurious distance.
            this.lastPosition = player.position();
            return;
        }
        // The accumulator is deliberately kept here, so partial distance from before sprinting
        // stopped carries over when it resumes.
        if (sprintOnly.isTrue() && !player.sprinting()) {
            this.lastPosition = player.position();
            return;
        }

        Vec position = player.position();
        // The first grounded tick after reset only seeds the reference, because there is no
        // earlier position to measure from.
        if (lastPosition == null) {
            this.lastPosition = position;
            return;
        }
        double travelled = position.sub(lastPosition).withY(0.0).length();
        this.lastPosition = position;

        // Ignore teleports and respawns: a huge single-tick delta should not trigger a step.
        if (travelled > 1.5) {
            this.strideAccumulator = 0.0;
            return;
        }
        // Sub-millimetre jitter while standing still is dropped instead of slowly accumulating
        // into a step.
        if (travelled < 0.0001) {
            return;
        }

        this.strideAccumulator += travelled;
        // Sneaking takes precedence over sprinting.
        double stride = strideFor(player);
        // Several steps can fire in one tick. Walking with 0.8 stored and 0.3 travelled gives 1.1,
        // which emits one step and leaves 0.18.
        while (strideAccumulator >= stride) {
            this.strideAccumulator -= stride;
            // Flipped before emitting, so the first step after reset has leftFoot true.
            this.leftFoot = !leftFoot;
            emitStep(ctx, player);
        }
    }

    private double strideFor(PlayerSnapshot player) {
        if (player.sneaking()) {
            return SNEAK_STRIDE;
        }
        return player.sprinting() ? SPRINT_STRIDE : WALK_STRIDE;
    }

    private void emitStep(EmbContext ctx, PlayerSnapshot player) {
        if (!player.hasBlockUnderfoot()) {
            return;
        }
        String blockId = player.standingOnBlockId();
        SurfaceMaterial material = ctx.materials().resolve(blockId);
        MaterialProfile profile = ctx.materials().profile(material);
        // A profile with no step particles returns before the event is posted, so footprint
        // listeners see nothing on that surface either.
        if (profile.stepCount() <= 0.0) {
            return;
        }

        // Faster movement throws more particles.
        double speedFactor = EmbMath.remap(player.horizontalSpeed(), 0.02, 0.28, 0.45, 1.0);
        // For speeds inside 0.02–0.28 the factor is linear: speed 0.15 gives 0.45 + 0.5 × 0.55 =
        // 0.725.
        double effectIntensity = intensity.asDouble() * speedFactor;
        if (player.sprinting()) {
            effectIntensity *= profile.sprintBoost();
        }
        if (player.sneaking()) {
            effectIntensity *= sneakMultiplier.asDouble();
        }
        // A sneak multiplier of 0 ends here, so sneaking steps then post no event at all.
        if (effectIntensity <= 0.0) {
            return;
        }

        Vec foot = footPosition(player);
        FootstepEvent event = new FootstepEvent(foot, leftFoot, player.horizontalSpeed(),
                player.sprinting(), player.sneaking(), blockId, player.standingOnState(),
                material, profile, effectIntensity);
        if (EmbellishApi.bus().post(event).isCancelled()) {
            return;
        }
        // Listeners may replace the profile and intensity, so both are read back from the event
        // from here on.
        profile = event.profile();

        ParticleRef particle = resolveParticle(profile, player);
        // A quarter of the horizontal velocity is added, so dust drifts in the direction of
        // travel.
        Vec inherited = inheritMotion.isTrue()
                ? player.velocity().withY(0.0).scale(0.25)
                : Vec.ZERO;

        // Count is stepCount × intensity, for example 6 × 0.725 = 4.35, and is never above 12
        // however strong the step.
        Emitter emitter = Emitter.at(foot)
                .particle(particle)
                .shape(EmitterShape.disc(profile.radius(), profile.outwardSpeed()))
                .count(profile.stepCount() * event.intensity())
                .baseVelocity(inherited.add(0.0, profile.lift(), 0.0))
                .hardMax(12);
        ctx.fire(emitter);

        // The splash needs the player to be in water but not submerged.
        if (waterSplashes.isTrue() && player.inWater() && !player.underwater()) {
            ctx.fire(Emitter.at(foot)
                    .particle(ParticleRef.SPLASH)
                    .shape(EmitterShape.dome(0.18, 0.05, 0.09))
                    .count(2.5 * event.intensity())
                    .hardMax(6));
        }
    }

    private Vec footPosition(PlayerSnapshot player) {
        // The side flips with leftFoot; the left foot sits 0.17 opposite the player's right
        // vector.
        Vec sideways = player.right().scale(leftFoot ? -FOOT_OFFSET : FOOT_OFFSET);
        Vec behind = player.facing().scale(-0.05);
        // The point is pushed 0.05 back against facing and raised 0.02 above the feet.
        return player.feet().add(sideways).add(behind).add(0.0, 0.02, 0.0);
    }

    private ParticleRef resolveParticle(MaterialProfile profile, PlayerSnapshot player) {
        // Block dust needs the block state; without one the burst falls back to POOF.
        if (!profile.usesBlockDust()) {
            return profile.particle();
        }
        Object state = player.standingOnState();
        return state == null ? ParticleRef.POOF : new ParticleRef.BlockDust(state);
    }
}
