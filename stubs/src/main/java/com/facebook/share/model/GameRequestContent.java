package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's GameRequestContent: the recipient's id and the message.
 */
public final class GameRequestContent {

    private final String to;
    private final String message;

    private GameRequestContent(Builder builder) {
        this.to = builder.to;
        this.message = builder.message;
    }

    /** The recipient's id. */
    public String getTo() {
        return to;
    }

    /** The message. */
    public String getMessage() {
        return message;
    }

    /** Builds a game request. */
    public static final class Builder {
        private String to;
        private String message;

        /** Set the recipient's id. */
        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        /** Set the message. */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** The request. */
        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
