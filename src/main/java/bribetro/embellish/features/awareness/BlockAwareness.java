package bribetro.embellish.features.awareness;

import java.util.ArrayList;
import java.util.List;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.WorldProbe;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.FeatureRegistry;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.Vec;

/**
 * Hazards that are easy to miss get a faint hint: now and then a particle rises above a nearby
 * block of the kind. One class, because each is "scan for this block, and mark it".
 */
public class BlockAwareness extends Feature {

    /** Horizontal radius, in blocks, of the scan around the player. */
    private static final int SCAN_RADIUS = 3;
    /** Particles per tick at intensity 1, met on average, while any matching block is near. */
    private static final double RATE = 0.25;

    private final ParticleRef particle;
    /** A block matches when its id contains any of these. */
    private final String[] blockFragments;
    private final String description;

    private Option.DoubleOption intensity;

    /** The tops of the matching blocks found by the last scan. */
    private final List<Vec> found = new ArrayList<>();
    private int scanCooldown;

    public BlockAwareness(String id, String description, ParticleRef particle, String... blockFragments) {
        super(id, FeatureCategory.AWARENESS, Stability.STABLE);
        this.description = description;
        this.particle = particle;
        this.blockFragments = blockFragments;
    }

    public String description() {
        return description;
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        intensity = c.intensity(id() + ".intensity", "How often the hint appears.");
    }

    public void reset() {
        found.clear();
        scanCooldown = 0;
    }

    public void onClientTick(EmbContext ctx) {
        // Re-scan every 20 ticks to keep it cheap; the first tick scans at once.
        if (--scanCooldown <= 0) {
            scanCooldown = 20;
            scan(ctx.world(), ctx.player().position());
        }
        double k = intensity.asDouble();
        if (found.isEmpty() || k <= 0) return;

        Vec top = found.get(ctx.random().nextInt(found.size()));
        ctx.fire(Emitter.at(top)
                .particle(particle)
                .shape(EmitterShape.disc(0.3, 0.0))
                .count(RATE * k)
                .baseVelocity(new Vec(0, 0.02, 0))
                .hardMax(1));
    }

    private void scan(WorldProbe world, Vec position) {
        found.clear();
        // Flooring rather than casting keeps negative coordinates in the correct block.
        int px = (int) Math.floor(position.x());
        int py = (int) Math.floor(position.y());
        int pz = (int) Math.floor(position.z());
        for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
                    if (matches(world.blockIdAt(px + dx, py + dy, pz + dz))) {
                        found.add(new Vec(px + dx + 0.5, py + dy + 1.05, pz + dz + 0.5));
                    }
                }
            }
        }
    }

    private boolean matches(String blockId) {
        for (String fragment : blockFragments) {
            if (blockId.contains(fragment)) return true;
        }
        return false;
    }

    /**
     * Each registration is an independent feature with its own id, option and scan.
     */
    public static void registerAll(FeatureRegistry r) {
        r.register(new BlockAwareness(
                "powder_snow_hint", "Powder snow nearby gives off the odd snowflake, so you see it before you sink.",
                ParticleRef.SNOWFLAKE, "powder_snow"));

        r.register(new BlockAwareness(
                "magma_block_hint", "A magma block nearby gives off a faint wisp of smoke.",
                ParticleRef.SMOKE, "magma_block"));
    }
}
