package bribetro.embellishapi.core.feature;

import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;

/** A feature that moves a rendered hand, adding to the transform the game applies to it. */
public interface HandAnimation {

    void applyHand(HandState hand, HandTransform transform, EmbContext ctx);
}
