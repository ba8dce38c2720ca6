/*
 * Lists the ten catalog groups that each feature is filed under.
 */
package bribetro.embellishapi.core.feature;

public enum FeatureCategory {
    ANIMATION,
    MOVEMENT,
    COMBAT,
    BLOCK,
    CAMERA,
    AMBIENT,
    AWARENESS,
    QOL,
    FOOTSTEPS,
    IMPACT
}
