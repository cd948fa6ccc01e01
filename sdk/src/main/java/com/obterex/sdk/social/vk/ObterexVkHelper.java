/*
 * Wraps the VK Android SDK behind one lazily created instance that logs a user in, reads their
 * profile and friends, sends a message, and posts text or a photo to their wall. initialize has to
 * run first: it stores the config's app_id and binds VK to the current activity. login then calls
 * VKSdk.initialize again with a listener that turns token events into a profile fetch. Each data
 * or share method checks VK's logged-in state; when it is false it calls login and, on success,
 * calls itself again with the same arguments. VK results come back as ObterexSocialUser JSON or id
 * strings, and every failed VK request is reported as ObterexError.VkException.
 */
package com.obterex.sdk.social.vk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.ObterexSocialUser;
import com.obterex.sdk.social.vk.entities.VkPhoto;
import com.obterex.sdk.social.vk.entities.VkText;
import com.obterex.sdk.social.vk.listeners.OnVkGetGameFriendsListener;
import com.obterex.sdk.social.vk.listeners.OnVkGetUserDataListener;
import com.obterex.sdk.social.vk.listeners.OnVkSendGameRequestListener;
import com.obterex.sdk.social.vk.listeners.OnVkShareListener;
import com.obterex.sdk.utils.ContextUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseSocialHelper, whose helperConfig and initialized fields are set by initialize and
 * whose isHelperInitialized guards it.
 */
public final class ObterexVkHelper extends BaseSocialHelper {

    private static final String LOG_TAG = ObterexVkHelper.class.getSimpleName();
    private static final String PLATFORM_NAME = "vk";
    private static final String SHARE_DIALOG_TAG = "VK_SHARE_DIALOG";
    /**
     * JPEG quality for wall photo uploads, 0.9 of full quality; text shares attach their image as
     * PNG instead.
     */
    private static final float JPG_IMAGE_QUALITY = 0.9f;
    /**
     * Field list sent with both users.get and friends.get, so each returned user carries the sex
     * and photo_50 values that are mapped into ObterexSocialUser.
     */
    private static final String PROFILE_FIELDS = "id,last_name,sex,photo_50";
    /**
     * Permissions asked for on every authorize call in this class, both on first login and when a
     * token has expired.
     */
    private static final String[] SCOPES = new String[] {
        "friends", "wall", "photos"
    };

    /** The application id */
    private String appId;
    /**
     * Last profile built by getUserData; replaced on every successful fetch, and logout does not
     * clear it.
     */
    private ObterexSocialUser userProfile;

    private static ObterexVkHelper instance;

    /**
     * Created on the first call and reused afterwards, so every caller shares appId and the cached
     * profile.
     */
    public static ObterexVkHelper getInstance() {
        if (instance == null) {
            instance = new ObterexVkHelper();
        }
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws JSONException {
        // A second call returns at once, so a later config with a different app_id has no effect.
        if (isHelperInitialized()) {
            return;
        }
        Validator.notNull(config, "config");
        Validator.isTrue(config.has("app_id"), "config.has(\"app_id\")");

        this.helperConfig = config;
        this.appId = config.getString("app_id");

        // VK's UI helper is bound to whatever activity ContextUtils returns at this moment, so
        // initialize needs a current activity.
        VKUIHelper.onCreate(ContextUtils.getActivity());
        // Registers the app id with a listener that ignores every event; login later calls
        // initialize again with a listener that does report to its callback.
        VKSdk.initialize(new VKSdkListener() {
            @Override
            public void onCaptchaError(VKError captchaError) {}

            @Override
            public void onTokenExpired(VKAccessToken expiredToken) {}

            @Override
            public void onAccessDenied(VKError authorizationError) {}

            @Override
            public void onAcceptUserToken(VKAccessToken token) {}

            @Override
            public void onReceiveNewToken(VKAccessToken newToken) {}

            @Override
            public void onRenewAccessToken(VKAccessToken token) {}
        }, appId);
        // Set only after setup returns, so a validation exception leaves the helper uninitialized
        // and a retry runs the full setup.
        this.initialized = true;
    }

    @Override
    public String getHelperName() {
        return ObterexVkHelper.class.getSimpleName();
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }

    public void login(final ObterexCallback onSocialLoginListener) {
        Log.i(LOG_TAG, "{ObterexVkHelper.login()}");

        Validator.notNull(onSocialLoginListener, "onSocialLoginListener");

        // Already logged in: no authorization is shown, and the profile is fetched and its JSON
        // handed back, with the token taken from getAccessToken rather than from an event.
        if (isUserLoggedIn()) {
            getUserData(new OnVkGetUserDataListener() {
                @Override
                public void onSuccess(ObterexSocialUser userProfile) {
                    onSocialLoginListener.onSuccess(userProfile.toJSON());
                }
                @Override
                public void onError(ObterexError error) {
                    onSocialLoginListener.onError(error);
                }
            });
        } else {
            VKSdkListener vkSdkListener = new VKSdkListener() {
                @Override
                public void onCaptchaError(VKError captchaError) {
                    onUserLoginFailed(ObterexError.VkCaptchaError, onSocialLoginListener);
                }

                @Override
                public void onTokenExpired(VKAccessToken expiredToken) {
                    // An expired token asks for authorization again with the same scopes instead
                    // of failing the callback.
                    VKSdk.authorize(SCOPES);
                }

                @Override
                public void onAccessDenied(VKError authorizationError) {
                    onUserLoginFailed(ObterexError.VkAccessDenied, onSocialLoginListener);
                }

                // The three token events all end the same way: the profile is fetched and the
                // token string from the event is written into it.
                @Override
                public void onAcceptUserToken(VKAccessToken token) {
                    onUserLogin(token.accessToken, onSocialLoginListener);
                }

                @Override
                public void onReceiveNewToken(VKAccessToken newToken) {
                    onUserLogin(newToken.accessToken, onSocialLoginListener);
                }

                @Override
                public void onRenewAccessToken(VKAccessToken token) {
                    onUserLogin(token.accessToken, onSocialLoginListener);
                }
            };

            // add listener
            VKSdk.initialize(vkSdkListener, appId);

            // login
            VKSdk.authorize(SCOPES, true, false);
        }
    }

    /**
     * Finishes a login by fetching the profile through getUserData, overwriting its access token
     * with the one passed in, and returning its JSON. If VK is not logged in when this runs,
     * getUserData starts login again.
     */
    public void onUserLogin(final String accessToken, final ObterexCallback onSocialLoginListener) {
        getUserData(new OnVkGetUserDataListener() {
            @Override
            public void onSuccess(ObterexSocialUser userProfile) {
                userProfile.setAccessToken(accessToken);
                onSocialLoginListener.onSuccess(userProfile.toJSON());
            }

            @Override
            public void onError(ObterexError error) {
                onSocialLoginListener.onError(error);
            }
        });
    }

    /**
     * Forwards the ObterexError unchanged; the captcha and access-denied events in login use it.
     */
    public void onUserLoginFailed(ObterexError error, ObterexCallback onSocialLoginListener) {
        onSocialLoginListener.onError(error);
    }

    public boolean isUserLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    public void logout() {
        VKSdk.logout();
    }

    /**
     * Fetches the signed-in user with users.get. When VK is not logged in, it runs login first and
     * calls itself again once login succeeds, so the listener gets either one profile or one
     * error.
     */
    public void getUserData(final OnVkGetUserDataListener onVkGetUserDataListener) {
        Log.i(LOG_TAG, "{ObterexVkHelper.getUserData()}");
        Validator.notNull(onVkGetUserDataListener, "onVkGetProfileListener");

        if (isUserLoggedIn()) {
            VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
                @Override
                public void onError(VKError error) {
                    onVkGetUserDataListener.onError(ObterexError.VkException);
                }

                @Override
                public void onComplete(VKResponse response) {
                    // Only the first entry of the parsed list is read, and it is taken to be the
                    // signed-in user.
                    VKList<VKApiUserFull> vkList = (VKList<VKApiUserFull>) response.parsedModel;
                    VKApiUserFull user = vkList.get(0);
                    userProfile = new ObterexSocialUser();
                    userProfile.setAccessToken(getAccessToken());
                    userProfile.setName(user.first_name + " " + user.last_name);
                    userProfile.setUid(user.id + "");
                    userProfile.setPicture(user.photo_50);
                    // VK sex codes map as follows: 0 gives an empty string, 1 gives "female", and
                    // any other value gives "male"; for example, sex 2 yields "male".
                    userProfile.setGender(user.sex == 0 ? "" : user.sex == 1 ? "female" : "male");

                    Log.i(LOG_TAG, "{ObterexVkHelper.getUserData()} --> User profile: " + userProfile);
                    onVkGetUserDataListener.onSuccess(userProfile);
                }
            };

            VKParameters vkParameters = VKParameters.from("fields", PROFILE_FIELDS);
            VKRequest vkRequest = VKApi.users().get(vkParameters);
            // These two request flags are set only on the profile request; getGameFriends leaves
            // them at their defaults.
            vkRequest.secure = true;
            vkRequest.useSystemLanguage = false;
            vkRequest.executeWithListener(vkRequestListener);
        } else {
            login(new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    getUserData(onVkGetUserDataListener);
                }
                @Override
                public void onError(ObterexError error) {
                    onVkGetUserDataListener.onError(error);
                }
            });
        }
    }

    /**
     * Lists the signed-in user's friends through friends.get and maps each one the same way
     * getUserData maps the user. The listener receives a JSONArray of profile JSON objects.
     */
    public void getGameFriends(final OnVkGetGameFriendsListener onVkGetGameFriendsListener) {
        Log.i(LOG_TAG, "{ObterexVkHelper.getGameFriends()}");

        Validator.notNull(onVkGetGameFriendsListener, "onVkGetGameFriendsListener");

        if (isUserLoggedIn()) {
            VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    VKUsersArray usersArray = (VKUsersArray) response.parsedModel;
                    JSONArray jsonArray = new JSONArray();
                    // An empty friend list still reaches onSuccess, as an empty JSONArray.
                    for (int i = 0; i < usersArray.size(); i++) {
                        VKApiUserFull user = usersArray.get(i);
                        // This local variable hides the cached userProfile field, so listing
                        // friends leaves the cached profile unchanged.
                        ObterexSocialUser userProfile = new ObterexSocialUser();
                        // Every friend entry carries the signed-in user's own token, not one that
                        // belongs to the friend.
                        userProfile.setAccessToken(getAccessToken());
                        userProfile.setName(user.first_name + " " + user.last_name);
                        userProfile.setUid(user.id + "");
                        userProfile.setPicture(user.photo_50);
                        userProfile.setGender(user.sex == 0 ? "" : user.sex == 1 ? "female" : "male");
                        jsonArray.put(userProfile.toJSON());
                    }
                    onVkGetGameFriendsListener.onSuccess(jsonArray);
                }

                @Override
                public void onError(VKError error) {
                    onVkGetGameFriendsListener.onError(ObterexError.VkException);
                }
            };

            VKParameters vkParameters = VKParameters.from("fields", PROFILE_FIELDS);
            VKRequest vkRequest = VKApi.friends().get(vkParameters);
            vkRequest.executeWithListener(vkRequestListener);
        } else {
            login(new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    getGameFriends(onVkGetGameFriendsListener);
                }

                @Override
                public void onError(ObterexError error) {
                    onVkGetGameFriendsListener.onError(error);
                }
            });
        }
    }

    /**
     * Sends message to toVkId through messages.send. Neither string is checked here, and on
     * success the listener gets the raw response text rather than a parsed model.
     */
    public void sendGameRequest(final String toVkId, final String message,
                                final OnVkSendGameRequestListener onVkSendGameRequestListener) {
        Log.i(LOG_TAG, "{ObterexVkHelper.sendGameRequest()}");

        Validator.notNull(onVkSendGameRequestListener, "onVkSendGameRequestListener");

        if (isUserLoggedIn()) {
            VKParameters vkParameters = VKParameters.from("user_id", toVkId,
                "message", message);
            VKRequest vkRequest = new VKRequest("messages.send", vkParameters);
            vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    onVkSendGameRequestListener.onSuccess(response.responseString);
                }

                @Override
                public void onError(VKError error) {
                    onVkSendGameRequestListener.onError(ObterexError.VkException);
                }
            });
        } else {
            login(new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    sendGameRequest(toVkId, message, onVkSendGameRequestListener);
                }

                @Override
                public void onError(ObterexError error) {
                    onVkSendGameRequestListener.onError(error);
                }
            });
        }
    }

    /**
     * Posts through VK's own share dialog, so only the dialog's completion or cancel reaches the
     * listener; no VKRequest listener is involved.
     */
    public void share(final VkText text, final OnVkShareListener onVkShareListener) {
        Log.i(LOG_TAG, "{ObterexVkHelper.share(VkText)}");
        Validator.notNull(onVkShareListener, "onVkShareListener");

        if (isUserLoggedIn()) {
            // The dialog carries the message, the bitmap uploaded as PNG, and the title and link
            // pair; ContextUtils.getActivity() has to be a FragmentActivity or the cast below
            // throws.
            new VKShareDialog()
                .setText(text.getMessage())
                .setAttachmentImages(new VKUploadImage[] {
                    new VKUploadImage(text.getBitmap(), VKImageParameters.pngImage())
                })
                .setAttachmentLink(text.getTitle(), text.getLink())
                .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                    @Override
                    public void onVkShareComplete(int postId) {
                        // The bitmap is recycled on both completion and cancel, so the same VkText
                        // holds no usable bitmap afterwards.
                        text.getBitmap().recycle();
                        onVkShareListener.onSuccess(postId + "");
                    }

                    @Override
                    public void onVkShareCancel() {
                        text.getBitmap().recycle();
                        // Closing the dialog counts as an error, VkUserCanceledAction, not as a
                        // silent no-op.
                        onVkShareListener.onError(ObterexError.VkUserCanceledAction);
                    }
                })
                .show(((FragmentActivity) ContextUtils.getActivity()).getSupportFragmentManager(),
                    SHARE_DIALOG_TAG);
        } else {
            login(new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    share(text, onVkShareListener);
                }

                @Override
                public void onError(ObterexError error) {
                    onVkShareListener.onError(error);
                }
            });
        }
    }

    /**
     * Shares a photo in two chained requests: the JPEG is first uploaded to VK's wall photo
     * server, and then a wall post that attaches the uploaded photo is created. The listener hears
     * once, from whichever step ends the chain.
     */
    public void share(final VkPhoto photo, final OnVkShareListener onVkShareListener) {
        Log.i(LOG_TAG, "{ObterexVkHelper.share(VkPhoto)}");
        Validator.notNull(onVkShareListener, "onVkShareListener");

        if (isUserLoggedIn()) {
            VKUploadImage vkUploadImage = new VKUploadImage(photo.getBitmap(),
                VKImageParameters.jpgImage(JPG_IMAGE_QUALITY));
            // The parsed model of this upload is a VKPhotoArray, and its first photo becomes the
            // attachment of the post.
            VKRequest vkRequest = VKApi.uploadWallPhotoRequest(vkUploadImage, 0L, 0);
            vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse wallPhotoResponse) {
                    // The upload has already finished with the pixels, so the bitmap is recycled
                    // before the post is built.
                    photo.getBitmap().recycle();
                    VKPhotoArray vkPhotoArray = (VKPhotoArray) wallPhotoResponse.parsedModel;
                    VKApiPhoto vkApiPhoto = vkPhotoArray.get(0);
                    // owner_id is the signed-in user's, from the token, so no profile need have
                    // been fetched in this run of the game.
                    VKParameters vkParameters = VKParameters.from(
                        "owner_id", VKSdk.getAccessToken().userId,
                        "attachments", new VKAttachments(vkApiPhoto),
                        "message", photo.getMessage()
                    );
                    VKRequest postPhotoRequest = VKApi.wall().post(vkParameters);
                    // Makes the wall.post response parse into VKWallPostResult, which the cast in
                    // onComplete expects.
                    postPhotoRequest.setModelClass(VKWallPostResult.class);
                    postPhotoRequest.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            VKWallPostResult wallPostResult = (VKWallPostResult) response.parsedModel;
                            // Success reports the new post id as a string, the same shape as the
                            // dialog path in share(VkText).
                            onVkShareListener.onSuccess(wallPostResult.post_id + "");
                        }

                        @Override
                        public void onError(VKError error) {
                            onVkShareListener.onError(ObterexError.VkException);
                        }
                    });
                }

                @Override
                public void onError(VKError error) {
                    // A failed upload skips the post entirely and reports VkException.
                    onVkShareListener.onError(ObterexError.VkException);
                }
            });
        } else {
            login(new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    share(photo, onVkShareListener);
                }

                @Override
                public void onError(ObterexError error) {
                    onVkShareListener.onError(error);
                }
            });
        }
    }

    /**
     * Builds a VkText from plain strings and a local image path, then goes through share(VkText),
     * including its login retry.
     */
    public void shareText(String title, String message, String link, String imageLocalPath, OnVkShareListener onVkShareListener) {
        VkText vkText = new VkText.Builder()
            .setTitle(title)
            .setMessage(message)
            .setLink(link)
            .setImageLocalPath(imageLocalPath)
            .build();
        this.share(vkText, onVkShareListener);
    }

    /**
     * Builds a VkPhoto from a message and a local image path, then goes through the two-step
     * upload in share(VkPhoto).
     */
    public void shareImage(String message, String imageLocalPath, OnVkShareListener onVkShareListener) {
        VkPhoto vkPhoto = new VkPhoto.Builder()
            .setMessage(message)
            .setImageLocalPath(imageLocalPath)
            .build();
        this.share(vkPhoto, onVkShareListener);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Reads the token VK currently holds; it is called only inside request callbacks that run
     * after the logged-in check has passed.
     */
    private String getAccessToken() {
        return VKSdk.getAccessToken().accessToken;
    }

    /**
     * Passes activity results to VK's UI helper together with the current activity from
     * ContextUtils.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        VKUIHelper.onActivityResult(ContextUtils.getActivity(), requestCode, resultCode, intent);
    }

    /**
     * Passes the host activity's destroy event to VK's UI helper.
     */
    public void onDestroy() {
        VKUIHelper.onDestroy(ContextUtils.getActivity());
    }

    /**
     * Passes the host activity's resume event to VK's UI helper.
     */
    public void onResume() {
        VKUIHelper.onResume(ContextUtils.getActivity());
    }
}
