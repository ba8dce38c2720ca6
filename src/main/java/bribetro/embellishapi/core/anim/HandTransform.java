package bribetro.embellishapi.core.anim;

import bribetro.embellishapi.core.math.Vec;

/**
 * What the enabled hand animations add to one hand in one frame. Each call adds to what is
 * already there (scales multiply); the game applies the sum to that hand.
 */
public final class HandTransform {

    private Vec translation = Vec.ZERO;
    /** Pitch, yaw and roll in degrees. */
    private Vec rotation = Vec.ZERO;
    private Vec itemTranslation = Vec.ZERO;
    private double scale = 1.0;

    /** Moves the whole hand, in blocks. */
    public void translate(double x, double y, double z) {
        translation = translation.add(x, y, z);
    }

    public void rotate(double pitch, double yaw, double roll) {
        rotation = rotation.add(pitch, yaw, roll);
    }

    /** Moves the item within the hand, in blocks. */
    public void translateItem(double x, double y, double z) {
        itemTranslation = itemTranslation.add(x, y, z);
    }

    public void scaleBy(double factor) {
        scale *= factor;
    }

    public Vec translation() {
        return translation;
    }

    public Vec rotation() {
        return rotation;
    }

    public Vec itemTranslation() {
        return itemTranslation;
    }

    public double scale() {
        return scale;
    }
}
