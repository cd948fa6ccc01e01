/*
 * Builds Open Graph story share content as three nested pieces: an object typed with the app
 * namespace, an action of a namespaced type that carries the object, and content that previews
 * that object. The constructor reads the namespace from the ObterexFacebookHelper singleton, so
 * the helper must be able to supply it when build() runs. The Builder only stores the four
 * strings, and all the assembly happens in the private constructor.
 */
package com.obterex.sdk.social.facebook.entities;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;

public class FbStory implements Shareable {

    private final ShareOpenGraphContent shareOpenGraphContent;

    private FbStory(Builder builder) {

        // Object and action types are prefixed with the app namespace.
        String appNs = ObterexFacebookHelper.getInstance().getAppNamespace();

        // The type is the namespace and the object name joined by a colon: namespace "mygame" and
        // object "level" give "mygame:level".
        ShareOpenGraphObject shareOpenGraphObject = new ShareOpenGraphObject.Builder()
                .putString("og:type", appNs + ":" + builder.object)
                .putString("og:title", builder.title)
                .putString("og:description", builder.description)
                .build();

        // The action type is prefixed the same way, but the object is stored under its bare,
        // unprefixed name.
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType(appNs + ":" + builder.action)
                .putObject(builder.object, shareOpenGraphObject)
                .build();

        // The preview property name reuses the same unprefixed key that was given to putObject
        // above.
        this.shareOpenGraphContent = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(builder.object)
                .setAction(action)
                .build();
    }

    @Override
    public ShareContent getShareableEntity() {
        return shareOpenGraphContent;
    }

    public final static class Builder {

        private String object;
        private String action;
        private String title;
        private String description;

        public Builder setObject(String object) {
            this.object = object;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public FbStory build() {
            return new FbStory(this);
        }
    }

}
