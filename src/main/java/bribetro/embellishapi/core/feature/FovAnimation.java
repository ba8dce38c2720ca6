package bribetro.embellishapi.core.feature;

import bribetro.embellishapi.core.client.EmbContext;

/** A feature that changes the field of view; each takes the FOV the one before it returned. */
public interface FovAnimation {

    double modifyFov(double fov, EmbContext ctx, double partialTick);
}
