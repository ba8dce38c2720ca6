package bribetro.embellishapi.core.feature;

public enum Stability {
    STABLE,
    EXPERIMENTAL,
    /** Registered without an implementation: it gets no options and never runs. */
    PLANNED
}
