package dev.melriria.deepbore.block.entity;

/** Visible lifecycle phase of a Deep Bore controller. */
public enum BorePhase {
    /**
     * Phases in declaration order; no transition rules are enforced here.
     */
    IDLE,
    DRILLING,
    SPIN_UP,
    RUNNING
}
