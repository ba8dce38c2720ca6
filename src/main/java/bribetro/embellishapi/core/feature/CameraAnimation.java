package bribetro.embellishapi.core.feature;

import bribetro.embellishapi.core.client.EmbContext;

/** A feature that tilts the camera; each angle, in degrees, is added to the others'. */
public interface CameraAnimation {

    default double cameraPitch(EmbContext ctx, double partialTick) {
        return 0.0;
    }

    default double cameraRoll(EmbContext ctx, double partialTick) {
        return 0.0;
    }
}
