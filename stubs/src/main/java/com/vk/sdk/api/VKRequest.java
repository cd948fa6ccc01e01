package com.vk.sdk.api;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's VKRequest: it runs an API method at once for the signed-in user
 * (VKSdk's token). users.get answers that user and friends.get the friends the login screen gave
 * (id, first_name, last_name and the "fields" asked, such as sex and photo_50); messages.send,
 * photos.saveWallPhoto (an image uploaded for the wall) and wall.post make a message, a photo of
 * the user and a post, numbered in the order made in this run. With no user signed in, an
 * unknown method, or no message, image or post content, it answers an error.
 */
public class VKRequest {

    /** Gets the answer of a request. */
    public abstract static class VKRequestListener {
        /** The request succeeded. */
        public abstract void onComplete(VKResponse response);

        /** The request failed. */
        public abstract void onError(VKError error);
    }

    private static int made;

    /** Whether the request goes over HTTPS. */
    public boolean secure;
    /** Whether the answer is in the system's language. */
    public boolean useSystemLanguage;

    private final String method;
    private final VKParameters parameters;
    private Class<?> modelClass;

    /** A request of an API method with its parameters. */
    public VKRequest(String method, VKParameters parameters) {
        this.method = method;
        this.parameters = parameters;
    }

    /** Set the class of the answer's model. */
    public void setModelClass(Class<?> modelClass) {
        this.modelClass = modelClass;
    }

    /** Run the request and tell the listener its answer. */
    public void executeWithListener(VKRequestListener listener) {
        VKAccessToken token = VKSdk.getAccessToken();
        if (token == null) {
            listener.onError(new VKError("User authorization failed"));
            return;
        }
        VKResponse response = new VKResponse();
        try {
            if (method.equals("users.get")) {
                response.parsedModel = users(new JSONArray().put(token.user), response);
            } else if (method.equals("friends.get")) {
                response.parsedModel = users(token.user.optJSONArray("friends"), response);
            } else if (method.equals("messages.send") && parameters.get("message") != null) {
                response.responseString = new JSONObject().put("response", ++made).toString();
            } else if (method.equals("photos.saveWallPhoto") && parameters.get("image") instanceof VKUploadImage) {
                VKApiPhoto photo = new VKApiPhoto();
                photo.id = ++made;
                photo.owner_id = token.user.optInt("id");
                VKPhotoArray photos = new VKPhotoArray();
                photos.add(photo);
                response.parsedModel = photos;
                response.responseString = new JSONObject().put("response", new JSONArray()
                        .put(new JSONObject().put("id", photo.id).put("owner_id", photo.owner_id))).toString();
            } else if (method.equals("wall.post")
                    && (parameters.get("message") != null || parameters.get("attachments") != null)) {
                VKWallPostResult result = new VKWallPostResult();
                result.post_id = ++made;
                response.parsedModel = modelClass == VKWallPostResult.class ? result : null;
                response.responseString = new JSONObject().put("response",
                        new JSONObject().put("post_id", result.post_id)).toString();
            } else {
                listener.onError(new VKError("Invalid request: " + method));
                return;
            }
        } catch (JSONException e) {
            listener.onError(new VKError(e.getMessage()));
            return;
        }
        listener.onComplete(response);
    }

    private VKUsersArray users(JSONArray all, VKResponse response) throws JSONException {
        List<String> fields = Arrays.asList(String.valueOf(parameters.get("fields")).split(","));
        JSONArray answer = new JSONArray();
        VKUsersArray users = new VKUsersArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject user = all.getJSONObject(i);
            VKApiUserFull full = new VKApiUserFull();
            full.id = user.getInt("id");
            full.first_name = user.optString("first_name");
            full.last_name = user.optString("last_name");
            JSONObject fieldsOf = new JSONObject().put("id", full.id)
                    .put("first_name", full.first_name).put("last_name", full.last_name);
            if (fields.contains("sex")) {
                full.sex = user.optInt("sex");
                fieldsOf.put("sex", full.sex);
            }
            if (fields.contains("photo_50")) {
                full.photo_50 = user.optString("photo_50", null);
                fieldsOf.putOpt("photo_50", full.photo_50);
            }
            users.add(full);
            answer.put(fieldsOf);
        }
        response.responseString = new JSONObject().put("response", answer).toString();
        return users;
    }
}
