package bribetro.embellishapi.core.effect;

import bribetro.embellishapi.core.math.Vec;

/**
 * Text floating in the world. Each label moves by its drift, holds its colour for the first half
 * of its life, then fades out and expires.
 */
public final class FloatingText extends FadingStore<FloatingText.Label> {

    /** One label; drift is in blocks per second. */
    public static final class Label extends FadingStore.Entry {
        private final String text;
        private final Vec drift;
        private final int argb;
        private final double scale;
        private Vec position;

        private Label(String text, Vec position, Vec drift, int argb, double scale, int lifetimeTicks) {
            super(lifetimeTicks);
            this.text = text;
            this.position = position;
            this.drift = drift;
            this.argb = argb;
            this.scale = scale;
        }

        public String text() {
            return text;
        }

        public Vec position() {
            return position;
        }

        public double scale() {
            return scale;
        }

        /** The colour to draw now, its alpha faded over the second half of the label's life. */
        public int colour() {
            double fade = Math.min(1.0, 2.0 * life());
            int alpha = (int) Math.round((argb >>> 24) * fade);
            return (alpha << 24) | (argb & 0xFFFFFF);
        }

        @Override
        protected void advance(double dt) {
            super.advance(dt);
            position = position.add(drift.scale(dt / 20.0));
        }
    }

    public void add(String text, Vec at, Vec drift, int argb, double scale, int lifetimeTicks) {
        put(new Label(text, at, drift, argb, scale, lifetimeTicks));
    }
}
