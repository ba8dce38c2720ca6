package bribetro.embellishapi.core.effect;

import bribetro.embellishapi.core.math.Vec;

/** One particle for the game to spawn; velocity in blocks per tick. */
public record Particle(ParticleRef type, Vec position, Vec velocity) {}
