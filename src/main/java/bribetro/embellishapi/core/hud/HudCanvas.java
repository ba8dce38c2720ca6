package bribetro.embellishapi.core.hud;

/**
 * The game's HUD, in scaled pixels from the top left. The game implements the drawing; bars,
 * outlines and centred text are built here from it.
 */
public abstract class HudCanvas {

    public abstract int width();

    public abstract int height();

    public abstract void fill(int x, int y, int w, int h, int argb);

    public abstract void text(String text, int x, int y, int argb);

    public abstract int textWidth(String text);

    public abstract int lineHeight();

    /** A bar filled from the left by {@code fraction}, over a full-width background. */
    public void bar(int x, int y, int w, int h, double fraction, int fg, int bg) {
        fill(x, y, w, h, bg);
        int filled = (int) Math.round(w * Math.max(0.0, Math.min(1.0, fraction)));
        if (filled > 0) {
            fill(x, y, filled, h, fg);
        }
    }

    /** A one-pixel frame just inside the rectangle. */
    public void outline(int x, int y, int w, int h, int argb) {
        fill(x, y, w, 1, argb);
        fill(x, y + h - 1, w, 1, argb);
        fill(x, y + 1, 1, h - 2, argb);
        fill(x + w - 1, y + 1, 1, h - 2, argb);
    }

    /** Text centred on {@code centreX}. */
    public void centeredText(String text, int centreX, int y, int argb) {
        text(text, centreX - textWidth(text) / 2, y, argb);
    }
}
