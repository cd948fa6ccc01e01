package com.obterex.sdk.bi.events;

/**
 * The kind of a BI event. Each kind has its own queue and its own tag on the log server: the BI
 * app tag followed by the kind's suffix.
 */
public enum EventTag {
    Core(".core"),
    Finance(".finance"),
    Custom(".custom");

    private final String tagSuffix;

    EventTag(String tagSuffix) {
        this.tagSuffix = tagSuffix;
    }

    /**
     * The suffix that follows the BI app tag in the log server's tag.
     *
     * @return The suffix, distinct for each kind.
     */
    public String getTagSuffix() {
        return tagSuffix;
    }
}
