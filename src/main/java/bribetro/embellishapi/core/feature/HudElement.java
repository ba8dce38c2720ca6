package bribetro.embellishapi.core.feature;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.hud.HudCanvas;

/** A feature that draws on the HUD. */
public interface HudElement {

    void drawHud(HudCanvas canvas, EmbContext ctx);
}
