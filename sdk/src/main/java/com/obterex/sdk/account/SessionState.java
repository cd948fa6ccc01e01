/*
 * Lists the lifecycle states of a session, with one predicate per state so checks read plainly.
 */
package com.obterex.sdk.account;

enum SessionState {
    INACTIVE, OPENING, ACTIVE, EXPIRED;

    public boolean isInactive() {
        return this == INACTIVE;
    }

    public boolean isOpening() {
        return this == OPENING;
    }

    public boolean isActive() {
        return this == ACTIVE;
    }

    public boolean isExpired() {
        return this == EXPIRED;
    }
}
