package bribetro.embellish.features.impact;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.event.EventBus;
import bribetro.embellishapi.core.event.events.ImpactEvent;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.material.MaterialProfile;
import bribetro.embellishapi.core.material.SurfaceMaterial;
import bribetro.embellishapi.core.math.EmbMath;
import bribetro.embellishapi.core.math.Vec;

/**
 * Impact system.
 *
 * <p>Watches the player's ground transition to measure how far they fell, then posts an
 * {@link ImpactEvent} whose magnitude scales with the height. Every {@code ImpactEvent} on the
 * bus is rendered here as dust, a shockwave ring for heavy tiers, optional debris and camera
 * shake, all scaled to the impact's magnitude.
 */
public final class ImpactSystemFeature extends Feature {

    /** Minimum fall distance, in blocks, before a landing registers as an impact at all. */
    private static final double MIN_FALL = 0.6;

    /** Fall distance, in blocks, that is treated as the maximum for normalised scaling. */
    private static final double MAX_FALL = 28.0;

    private Option.DoubleOption intensity;
    private Option.BoolOption debris;
    private Option.BoolOption shakeEnabled;
    private Option.DoubleOption shakeStrength;
    private Option.DoubleOption shakeThreshold;

    /**
     * Starting as grounded keeps the first tick after construction or reset from being read as a
     * landing.
     */
    private boolean wasOnGround = true;
    private double peakFallDistance;

    public ImpactSystemFeature() {
        super("impact_system", FeatureCategory.IMPACT, Stability.STABLE);
    }

    public String description() {
        return "Landings, explosions and heavy hits produce dust, debris and shake scaled to their force.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        intensity = c.intensity("impact_system.intensity",
                "Multiplier for impact particle counts.");
        debris = c.bool("impact_system.debris", true,
                "Heavy impacts throw a few block-textured debris particles outward.");
        shakeEnabled = c.bool("impact_system.camera_shake", true,
                "Shake the camera on heavy impacts.");
        shakeStrength = c.decimal("impact_system.shake_strength", 0.60, 0.0, 2.0,
                "Camera shake amplitude multiplier.");
        shakeThreshold = c.decimal("impact_system.shake_threshold", 0.55, 0.0, 1.0,
                "Impact magnitude below which the camera does not shake at all.");
    }

    @Override
    public void onRegister(EventBus bus) {
        super.onRegister(bus);
        // This subscription renders every ImpactEvent on the bus, not only the landings posted by
        // this class.
        bus.subscribe(ImpactEvent.class, 1000, this::render);
    }

    public void reset() {
        wasOnGround = true;
        peakFallDistance = 0.0;
    }

    public void onClientTick(EmbContext context) {
        PlayerSnapshot player = context.player();

        if (!player.onGround()) {
            // Keep the peak fall distance while airborne; it is read on the landing tick.
            peakFallDistance = Math.max(peakFallDistance, player.fallDistance());
            wasOnGround = false;
            return;
        }

        // This is the landing tick. The peak is consumed and cleared before the checks, so a
        // landing that is filtered out does not carry its height into the next fall.
        if (!wasOnGround) {
            double fall = peakFallDistance;
            peakFallDistance = 0.0;
            wasOnGround = true;
            // Water, gliding and flight all absorb/redefine the fall — don't post a hard impact.
            if (fall >= MIN_FALL && !player.inWater() && !player.elytraFlying()
                    && !player.creativeFlying()) {
                postLanding(context, player, fall);
            }
            return;
        }

        // While standing still on the ground, the peak stays at zero.
        wasOnGround = true;
        peakFallDistance = 0.0;
    }

    private void postLanding(EmbContext context, PlayerSnapshot player, double fallDistance) {
        SurfaceMaterial material = context.materials().resolve(player.standingOnBlockId());
        MaterialProfile profile = context.materials().profile(material);

        // For example, a 14.3-block fall gives t = 0.5 and a magnitude of about 0.65, before the
        // material's weight is applied. A zero weight drops the landing at the next line.
        double magnitude = magnitudeForFall(fallDistance) * profile.impactWeight();
        if (magnitude <= 0.0) return;

        EmbellishApi.bus().post(new ImpactEvent(
                player.feet(),
                new Vec(0, -1, 0),
                ImpactEvent.Source.LANDING,
                material,
                player.standingOnState(),
                magnitude));
    }

    /**
     * Map a fall height to an impact magnitude in {@code [0, 1]}, normalised between
     * {@link #MIN_FALL} and {@link #MAX_FALL}. A sub-linear curve front-loads the effect so a
     * short-but-real drop still reads as an impact.
     */
    public static double magnitudeForFall(double fallDistance) {
        // A negative t would make Math.pow with the fractional 0.62 exponent return NaN, so
        // anything below MIN_FALL returns 0 here.
        if (fallDistance < MIN_FALL) return 0.0;
        double t = EmbMath.remap(fallDistance, MIN_FALL, MAX_FALL, 0.0, 1.0);
        return Math.pow(t, 0.62);
    }

    private void render(ImpactEvent event) {
        EmbContext context = EmbellishApi.context();
        if (!context.isReady()) return;
        if (event.magnitude() <= 0.0) return;

        // Intensity is folded into m, so it scales spread, lift and shake as well as counts.
        double m = event.magnitude() * intensity.asDouble();

        ImpactEvent.Tier tier = event.tier();
        MaterialProfile profile = context.materials().profile(event.material());

        ParticleRef dust;
        // BlockDust needs a state. Without one, block-dust materials fall back to POOF.
        if (event.blockState() == null) {
            dust = profile.usesBlockDust() ? ParticleRef.POOF : profile.particle();
        } else {
            dust = profile.usesBlockDust()
                    ? new ParticleRef.BlockDust(event.blockState())
                    : profile.particle();
        }

        double count = baseCountFor(tier) * m;
        // At m = 0.5 the spread is 0.525, spreadY 0.135 and lift 0.09.
        double spread = EmbMath.lerp(0.20, 0.85, m);
        double spreadY = EmbMath.lerp(0.03, 0.24, m);
        double lift = EmbMath.lerp(0.02, 0.16, m);

        // Dome burst — the main impact plume, pushed up and radially out of the surface.
        context.fire(Emitter.at(event.position().add(0, 0.03, 0))
                .particle(dust)
                .shape(EmitterShape.dome(spread, spreadY, lift))
                .count(count)
                .hardMax(48));

        // Heavy impacts add a wider shockwave ring pushed outward along the surface.
        if (tier.ordinal() >= ImpactEvent.Tier.HEAVY.ordinal()) {
            // The ring only fires from HEAVY up. The test relies on the declaration order of Tier.
            context.fire(Emitter.at(event.position().add(0, 0.05, 0))
                    .particle(dust)
                    .shape(EmitterShape.ring(spread * 1.40, spreadY * 1.6, lift * 0.40))
                    .count(count * 0.5)
                    .hardMax(24));
        }

        // Optional debris: a few block-textured chunks kicked outward.
        if (debris.isTrue() && event.blockState() != null
                && tier.ordinal() >= ImpactEvent.Tier.MEDIUM.ordinal()) {
            // At m = 1 this gives 4 chunks. Debris is limited to MEDIUM and heavier tiers and to
            // events that carry a block state.
            double debrisCount = 4.0 * m;
            context.fire(Emitter.at(event.position().add(0, 0.10, 0))
                    .particle(new ParticleRef.BlockDust(event.blockState()))
                    .shape(EmitterShape.dome(0.15, 0.16 * m, 0.28 * m))
                    .count(debrisCount)
                    .hardMax(10));
        }

        applyShake(m);
    }

    private void applyShake(double m) {
        // The threshold is compared against m after the intensity multiplier, not against the raw
        // event magnitude.
        if (!shakeEnabled.isTrue() || m < shakeThreshold.asDouble()) return;

        // Remap onto a trauma range that always lands in a perceptible band: just over the
        // threshold reads as a faint thump, a maximum impact reads as a hard jolt.
        double trauma = EmbMath.remap(m, shakeThreshold.asDouble(), 1.20, 0.10, 0.55)
                * shakeStrength.asDouble();
        // With the default threshold of 0.55 and m = 1.0, the remap gives about 0.41 trauma, and
        // the default strength of 0.6 brings that to about 0.25.
        EmbellishApi.cameraShake().addTrauma(trauma);
    }

    /**
     * The default branch gives 0 for any tier not listed, so such events only scale spread and
     * shake.
     */
    private static double baseCountFor(ImpactEvent.Tier tier) {
        return switch (tier) {
            case MICRO -> 3;
            case LIGHT -> 7;
            case MEDIUM -> 14;
            case HEAVY -> 24;
            case EXTREME -> 38;
            default -> 0;
        };
    }
}
