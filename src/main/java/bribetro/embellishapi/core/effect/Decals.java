package bribetro.embellishapi.core.effect;

import bribetro.embellishapi.core.math.Vec;

/** Marks laid flat on the ground, such as footprints, fading out over their lifetime. */
public final class Decals extends FadingStore<Decals.Decal> {

    /** One decal, {@code size} blocks across, turned {@code yawDegrees} from +Z toward +X. */
    public static final class Decal extends FadingStore.Entry {
        private final Vec position;
        private final double yawDegrees;
        private final double size;
        private final float red;
        private final float green;
        private final float blue;
        private final float alpha;

        private Decal(Vec position, double yawDegrees, double size, float red, float green, float blue,
                      float alpha, double lifetimeTicks) {
            super(lifetimeTicks);
            this.position = position;
            this.yawDegrees = yawDegrees;
            this.size = size;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        public Vec position() {
            return position;
        }

        public double yawDegrees() {
            return yawDegrees;
        }

        public double size() {
            return size;
        }

        public float red() {
            return red;
        }

        public float green() {
            return green;
        }

        public float blue() {
            return blue;
        }

        /** The opacity to draw now: the starting alpha, falling evenly to 0 over the lifetime. */
        public double alpha() {
            return alpha * life();
        }
    }

    public void add(Vec at, double yawDegrees, double size, float red, float green, float blue,
                    float alpha, double lifetimeTicks) {
        put(new Decal(at, yawDegrees, size, red, green, blue, alpha, lifetimeTicks));
    }
}
