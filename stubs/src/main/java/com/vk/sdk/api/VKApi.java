package com.vk.sdk.api;

import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Stand-in for the VK SDK's VKApi: it makes the requests of the API methods.
 */
public final class VKApi {

    /** A part of the API, such as users or wall. */
    public static final class Section {
        private final String name;

        private Section(String name) {
            this.name = name;
        }

        /** The request of the part's "get" method. */
        public VKRequest get(VKParameters parameters) {
            return new VKRequest(name + ".get", parameters);
        }

        /** The request of the part's "post" method. */
        public VKRequest post(VKParameters parameters) {
            return new VKRequest(name + ".post", parameters);
        }
    }

    private VKApi() {
    }

    /** The users part. */
    public static Section users() {
        return new Section("users");
    }

    /** The friends part. */
    public static Section friends() {
        return new Section("friends");
    }

    /** The wall part. */
    public static Section wall() {
        return new Section("wall");
    }

    /** The request that uploads an image for a wall (of a user, or a group when not 0). */
    public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
        return new VKRequest("photos.saveWallPhoto",
                VKParameters.from("image", image, "user_id", userId, "group_id", groupId));
    }
}
