package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's ShareOpenGraphAction: an action's type and its objects.
 */
public final class ShareOpenGraphAction {

    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;

    private ShareOpenGraphAction(Builder builder) {
        this.actionType = builder.actionType;
        this.objects = new HashMap<String, ShareOpenGraphObject>(builder.objects);
    }

    /** Builds an Open Graph action. */
    public static final class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new HashMap<String, ShareOpenGraphObject>();

        /** Set the action's type. */
        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        /** Set an object of the action. */
        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        /** The action. */
        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
