package bribetro.embellishapi.core.client;

import bribetro.embellishapi.core.math.Vec;

/** The block under the crosshair; a blank id when there is none. */
public record LookTarget(String blockId, Vec blockCenter, double distance) {

    public static final LookTarget NONE = new LookTarget("", Vec.ZERO, 0.0);

    public boolean isPresent() {
        return !blockId.isEmpty();
    }
}
