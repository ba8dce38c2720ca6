package bribetro.embellishapi.core.material;

import bribetro.embellishapi.core.effect.ParticleRef;

/**
 * How a surface answers a step or an impact.
 *
 * @param stepCount     particles per step at intensity 1; 0 throws none
 * @param sprintBoost   multiplier on a sprinting step
 * @param radius        how far from the foot a step's particles start, in blocks
 * @param outwardSpeed  how fast they move out from the foot, in blocks per tick
 * @param lift          how fast they rise, in blocks per tick
 * @param usesBlockDust true to throw dust textured like the block, false for {@code particle}
 * @param particle      the particle thrown when not block dust
 * @param impactWeight  multiplier on the force of a landing
 */
public record MaterialProfile(double stepCount, double sprintBoost, double radius, double outwardSpeed,
                              double lift, boolean usesBlockDust, ParticleRef particle,
                              double impactWeight) {}
