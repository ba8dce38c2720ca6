package bribetro.embellishapi.core.client;

import java.util.Random;
import java.util.function.Consumer;

import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.Particle;
import bribetro.embellishapi.core.material.Materials;

/**
 * What the features see of the game: the state of the last client tick and the last frame, and a
 * way to spawn particles. The bridge keeps it current.
 */
public final class EmbContext {

    private static final Materials MATERIALS = new Materials();

    private final Consumer<Particle> particles;
    private final Random random = new Random();

    private PlayerSnapshot player;
    private HeldItems heldItems = HeldItems.EMPTY;
    private NearbyEntities entities = NearbyEntities.NONE;
    private LookTarget lookTarget = LookTarget.NONE;
    private WorldProbe world;
    private double deltaTicks;
    private boolean haveFrameAngles;
    private double frameYaw;
    private double framePitch;

    /** @param particles where fired particles go: the game spawns them */
    public EmbContext(Consumer<Particle> particles) {
        this.particles = particles;
    }

    /** Takes the state of a new client tick; {@code player} is null while no world is loaded. */
    public void updateTick(PlayerSnapshot player, HeldItems heldItems, NearbyEntities entities,
                           LookTarget lookTarget, WorldProbe world) {
        this.player = player;
        this.heldItems = heldItems;
        this.entities = entities;
        this.lookTarget = lookTarget;
        this.world = world;
    }

    /** Takes a new frame's length, in ticks, and the camera's angles in degrees. */
    public void updateFrame(double deltaTicks, double yaw, double pitch) {
        this.deltaTicks = deltaTicks;
        this.frameYaw = yaw;
        this.framePitch = pitch;
        this.haveFrameAngles = true;
    }

    /** Null until a player is in a world. */
    public PlayerSnapshot player() {
        return player;
    }

    public boolean isReady() {
        return player != null;
    }

    public HeldItems heldItems() {
        return heldItems;
    }

    public NearbyEntities entities() {
        return entities;
    }

    public LookTarget lookTarget() {
        return lookTarget;
    }

    public WorldProbe world() {
        return world;
    }

    public Materials materials() {
        return MATERIALS;
    }

    public Random random() {
        return random;
    }

    /** The last frame's length, in ticks. */
    public double deltaTicks() {
        return deltaTicks;
    }

    public boolean haveFrameAngles() {
        return haveFrameAngles;
    }

    public double frameYaw() {
        return frameYaw;
    }

    public double framePitch() {
        return framePitch;
    }

    /**
     * Spawns the emitter's particles. A fractional count is met on average (0.3 spawns one particle
     * in three bursts, on average), and no burst passes the emitter's hard maximum. Each particle
     * takes its place and velocity from the shape, plus the base velocity.
     */
    public void fire(Emitter emitter) {
        double count = Math.max(0.0, emitter.count());
        int whole = (int) Math.floor(count);
        if (random.nextDouble() < count - whole) {
            whole++;
        }
        int n = Math.min(whole, emitter.hardMax());
        for (int i = 0; i < n; i++) {
            EmitterShape.Sample sample = emitter.shape().sample(random);
            particles.accept(new Particle(emitter.particle(), emitter.origin().add(sample.offset()),
                    sample.velocity().add(emitter.baseVelocity())));
        }
    }
}
