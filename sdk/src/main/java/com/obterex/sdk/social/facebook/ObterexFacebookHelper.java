/*
 * Wraps the Facebook Android SDK behind one lazily created singleton so the rest of the SDK can
 * log a player in, read their profile and friends, send game requests and share links, photos,
 * stories and videos. initialize must run first: it reads the config, starts the Facebook SDK and
 * creates the CallbackManager that every login, game request and share dialog registers with. The
 * host activity must forward onActivityResult here so those callbacks fire. Most operations check
 * the current access token first; when there is no usable login or the needed permission is
 * absent, they register a login callback, start a login, and on success call themselves again so
 * the authorized branch runs. Results reach the caller only through the listener passed in, with
 * cancel and failure mapped to ObterexError values.
 */
package com.obterex.sdk.social.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.ObterexSocialUser;
import com.obterex.sdk.social.facebook.entities.FbLink;
import com.obterex.sdk.social.facebook.entities.FbPhoto;
import com.obterex.sdk.social.facebook.entities.FbStory;
import com.obterex.sdk.social.facebook.entities.Shareable;
import com.obterex.sdk.social.facebook.listeners.OnFbAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFbGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFbGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFbSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFbShareListener;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final, and obtained through getInstance, so the whole process shares one CallbackManager, one
 * app namespace and one cached profile.
 */
public final class ObterexFacebookHelper extends BaseSocialHelper {
    private static final String LOG_TAG = ObterexFacebookHelper.class.getSimpleName();

    /**
     * Short platform key returned by getPlatformName, distinct from the helper name, which is the
     * class's simple name.
     */
    private static final String PLATFORM_NAME = "fb";
    /**
     * Read permissions asked for by every login that starts from a logged-out state; publish
     * permission is requested separately because the Facebook SDK takes read and publish
     * permissions in different login calls.
     */
    private static final List<String> DEFAULT_PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");
    /**
     * Comma-separated Graph fields sent as the "fields" parameter of both the me request and the
     * friends request, so friends come back with the same shape as the user.
     */
    private static final String GRAPH_FIELDS = "id,name,email,gender,picture";
    private static final String PUBLISH_PERMISSION = "publish_actions";
    private static final String FRIENDS_PERMISSION = "user_friends";

    /**
     * Set once from the required "app_namespace" config key; null until initialize succeeds.
     */
    private String appNamespace;

    /**
     * Created in initialize and shared by every registerCallback call here; onActivityResult hands
     * activity results to it, so it must exist before any login or dialog result arrives.
     */
    private CallbackManager callbackManager;
    /**
     * Replaced by a fresh object on each successful getUserData; it holds the token string and
     * profile fields from the latest me request.
     */
    private ObterexSocialUser userProfile;

    private static ObterexFacebookHelper instance;

    /**
     * Synchronized so two threads asking at once cannot create two helpers with separate callback
     * managers.
     */
    public static synchronized ObterexFacebookHelper getInstance() {
        if (instance == null) {
            instance = new ObterexFacebookHelper();
        }
        return instance;
    }

    /**
     * Runs only once: after the first success, later calls return at once and ignore their config.
     * Throws JSONException if app_namespace is not a string, and fails through Validator if config
     * is null or lacks that key, before any state is set.
     */
    @Override
    public void initialize(JSONObject config) throws JSONException {
        if (isHelperInitialized()) {
            return;
        }

        Validator.notNull(config, "config");
        Validator.isTrue(config.has("app_namespace"), "config.has(\"app_namespace\"");

        helperConfig = config;
        appNamespace = config.getString("app_namespace");

        // Needs a current activity from ContextUtils; its application context is passed so the SDK
        // does not hold the activity itself.
        FacebookSdk.sdkInitialize(ContextUtils.getActivity().getApplicationContext());
        // app_id is optional: when given, it sets the Facebook application id.
        if (config.has("app_id")) {
            FacebookSdk.setApplicationId(config.getString("app_id"));
        }
        // Created after the SDK is initialized; initialized is set last, so a failure earlier
        // leaves the helper uninitialized and a later call can try again.
        callbackManager = CallbackManager.Factory.create();

        initialized = true;
    }

    @Override
    public String getHelperName() {
        return ObterexFacebookHelper.class.getSimpleName();
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }

    /**
     * Both getters read back from the Facebook SDK, so they reflect app_id when it was in the
     * config and otherwise whatever the SDK resolved on its own.
     */
    public String getAppId() {
        return FacebookSdk.getApplicationId();
    }

    public String getAppName() {
        return FacebookSdk.getApplicationName();
    }

    public String getAppNamespace() {
        return appNamespace;
    }


    /* OBTEREX FACEBOOK HELPER */
    public boolean isUserLoggedIn() {
        // True only for a present, unexpired token: no token gives false, and an expired one gives
        // false as well, which sends callers down their login branch.
        return getAccessToken() != null && !getAccessToken().isExpired();
    }

    /**
     * Both branches end in getUserData, so the caller gets the profile as JSON from
     * ObterexSocialUser.toJSON rather than the raw login result.
     */
    public void login(final ObterexCallback onSocialLoginListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.login()}");
        Validator.notNull(onSocialLoginListener, "onSocialLoginListener");

        if (isUserLoggedIn()) {
            // Call getUserData for additional know if facebook user data is ok
            getUserData(new OnFbGetUserDataListener() {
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
            // The callback is registered before the login starts, because the login result comes
            // back through onActivityResult into callbackManager. Registering again on
            // LoginManager replaces the earlier login callback, so the most recent caller is the
            // one told of the result.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The token is now current, so this getUserData call takes its Graph request
                    // branch instead of starting a second login.
                    getUserData(new OnFbGetUserDataListener() {
                        @Override
                        public void onSuccess(ObterexSocialUser userProfile) {
                            onSocialLoginListener.onSuccess(userProfile.toJSON());
                        }

                        @Override
                        public void onError(ObterexError error) {
                            onSocialLoginListener.onError(error);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    onSocialLoginListener.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    onSocialLoginListener.onError(ObterexError.FacebookException);
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getActivity(), DEFAULT_PERMISSIONS);
        }
    }

    /**
     * Clears the current Facebook token, after which isUserLoggedIn is false and every operation
     * starts a new login; the cached userProfile is left as it was.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Asynchronous: the listener is called from the Graph request callback, or after a login if
     * the user is logged out. Worked case: a logged-out call registers a login callback, the user
     * signs in, onSuccess calls this method again, and the second pass issues the me request.
     */
    public void getUserData(final OnFbGetUserDataListener onFbGetUserDataListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.getUserData()}");
        Validator.notNull(onFbGetUserDataListener, "onFbGetProfileListener");

        if (isUserLoggedIn()) {
            // Captured as final so the token stored in the profile is the one the request was made
            // with, even if the current token changes before the response.
            final AccessToken accessToken = getAccessToken();
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                    // A Graph error is reported as FacebookException without reading jsonObject,
                    // which may carry no data in that case.
                    if (response.getError() != null) {
                        onFbGetUserDataListener.onError(ObterexError.FacebookException);
                    } else {
                        userProfile = new ObterexSocialUser();
                        userProfile.setAccessToken(accessToken.getToken());
                        try {
                            // gender, name and id are read with getString, so a response missing
                            // any of them throws JSONException and the listener gets
                            // FacebookGetUserDataFailed instead of a partial profile.
                            userProfile.setGender(jsonObject.getString("gender"));
                            userProfile.setName(jsonObject.getString("name"));
                            userProfile.setUid(jsonObject.getString("id"));
                            // email is optional: a user who shares no email still gets onSuccess,
                            // with the email left unset.
                            if (jsonObject.has("email")) {
                                userProfile.setEmail(jsonObject.getString("email"));
                            }

                            onFbGetUserDataListener.onSuccess(userProfile);
                        } catch (JSONException e) {
                            onFbGetUserDataListener.onError(ObterexError.FacebookGetUserDataFailed);
                        }
                    }
                }
            });

            // Without this fields parameter, the me request returns only the Graph default fields,
            // and reading gender would then fail.
            Bundle params = new Bundle();
            params.putString("fields", GRAPH_FIELDS);
            request.setParameters(params);
            request.executeAsync();
        } else {
            // On login success this method calls itself again, so the listener gets its answer
            // from the Graph branch; cancel and failure end the operation here.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    getUserData(onFbGetUserDataListener);
                }

                @Override
                public void onCancel() {
                    onFbGetUserDataListener.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    onFbGetUserDataListener.onError(ObterexError.FacebookException);
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getActivity(), DEFAULT_PERMISSIONS);
        }
    }

    /**
     * Uses the Graph friends request, which lists only friends who use this app and have granted
     * user_friends, one of the default login permissions.
     */
    public void getGameFriends(final OnFbGetGameFriendsListener onFbGetGameFriendsListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.getGameFriends()}");
        Validator.notNull(onFbGetGameFriendsListener, "onFbGetGameFriends");

        if (isUserLoggedIn()) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                    if (response.getError() != null) {
                        onFbGetGameFriendsListener.onError(ObterexError.FacebookGetFriendsDataFailed);
                    } else {
                        // Passes the Graph array through untouched; each entry has the
                        // GRAPH_FIELDS keys that the friend shared, and an app with no playing
                        // friends yields an empty array.
                        onFbGetGameFriendsListener.onSuccess(jsonArray);
                    }
                }
            });

            Bundle params = new Bundle();
            params.putString("fields", GRAPH_FIELDS);
            request.setParameters(params);
            request.executeAsync();
        } else {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    getGameFriends(onFbGetGameFriendsListener);
                }

                @Override
                public void onCancel() {
                    onFbGetGameFriendsListener.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    onFbGetGameFriendsListener.onError(ObterexError.FacebookException);
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getActivity(), DEFAULT_PERMISSIONS);
        }
    }

    /**
     * All three arguments are checked before any dialog or login starts, so a null id or message
     * fails at once instead of inside the Facebook dialog.
     */
    public void sendGameRequest(final String toFacebookId, final String message, final OnFbSendGameRequestListener onFbSendGameRequestListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.sendGameRequest()}");
        Validator.notNull(toFacebookId, "toFacebookId");
        Validator.notNull(message, "message");
        Validator.notNull(onFbSendGameRequestListener, "onFbInviteFriendsListener");

        if (isUserLoggedIn()) {
            GameRequestContent content = new GameRequestContent.Builder()
                    .setTo(toFacebookId)
                    .setMessage(message)
                    .build();

            // A new dialog is built on each call and registers its own callback with the shared
            // callbackManager, so its result arrives through onActivityResult like the logins do.
            GameRequestDialog requestDialog = new GameRequestDialog(ContextUtils.getActivity());
            requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // The request id from Facebook is the only value handed back; recipients are
                    // not returned.
                    onFbSendGameRequestListener.onSuccess(result.getRequestId());
                }

                @Override
                public void onCancel() {
                    onFbSendGameRequestListener.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    onFbSendGameRequestListener.onError(ObterexError.FacebookException);
                }
            });

            requestDialog.show(content);
        } else {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    sendGameRequest(toFacebookId, message, onFbSendGameRequestListener);
                }

                @Override
                public void onCancel() {
                    onFbSendGameRequestListener.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    // A login failure on this path reports FacebookSendRequestError, while a
                    // failure of the dialog itself reports FacebookException.
                    onFbSendGameRequestListener.onError(ObterexError.FacebookSendRequestError);
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getActivity(), DEFAULT_PERMISSIONS);
        }
    }

    /**
     * The share dialog callback is registered before the permission check, so it is in place both
     * for the dialog and for the ShareApi fallback, which is given the same callback object.
     */
    public void share(final Shareable entity, final OnFbShareListener onFbShareListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.share()}");
        Validator.notNull(entity, "entity");
        Validator.notNull(onFbShareListener, "onFbShareListener");

        ShareDialog shareDialog = new ShareDialog(ContextUtils.getActivity());
        final FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onFbShareListener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                onFbShareListener.onError(ObterexError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException error) {
                onFbShareListener.onError(ObterexError.FacebookException);
            }
        };

        shareDialog.registerCallback(callbackManager, shareCallback);

        // Sharing goes ahead only with an unexpired token holding publish_actions; otherwise a
        // publish login runs and, on success, share is called again with the same entity and
        // listener.
        if (hasPublishPermission()) {
            // canShow is checked against the content's class; when the dialog cannot show that
            // kind of content, ShareApi posts it directly through the Graph API and reports to
            // shareCallback.
            if (ShareDialog.canShow(entity.getShareableEntity().getClass())) {
                shareDialog.show(entity.getShareableEntity());
            } else {
                new ShareApi(entity.getShareableEntity()).share(shareCallback);
            }
        } else {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    share(entity, onFbShareListener);
                }

                @Override
                public void onError(FacebookException error) {
                    onFbShareListener.onError(ObterexError.FacebookException);
                }

                @Override
                public void onCancel() {
                    onFbShareListener.onError(ObterexError.FacebookUserCanceledAction);
                }
            });

            // logInWithPublishPermissions is used because publish_actions cannot be requested in a
            // read-permission login.
            LoginManager.getInstance().logInWithPublishPermissions(ContextUtils.getActivity(), Arrays.asList(PUBLISH_PERMISSION));
        }
    }

    /**
     * Builds an FbLink from the four strings and sends it through share, so permission handling
     * and results match every other share call; arguments are not checked here.
     */
    public void shareLink(String description, String title, String url, String imageUrl, OnFbShareListener onFbShareListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.shareLink()}");

        FbLink fbLink = new FbLink.Builder()
                .setDescription(description)
                .setTitle(title)
                .setUrl(url)
                .setImageUrl(imageUrl)
                .build();

        share(fbLink, onFbShareListener);
    }

    /**
     * localPath points to an image on the device, and FbPhoto turns it into share content; the
     * caption goes with it.
     */
    public void shareImage(String caption, String localPath, OnFbShareListener onFbShareListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.shareImage()}");

        FbPhoto fbPhoto = new FbPhoto.Builder()
                .setCaption(caption)
                .setImageLocalPath(localPath)
                .build();

        share(fbPhoto, onFbShareListener);
    }

    /**
     * FbStory wraps the action and object strings with their title and description for a story
     * share through the same share path.
     */
    public void shareStory(String description, String title, String action, String object, OnFbShareListener onFbShareListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.shareStory()");

        FbStory fbStory = new FbStory.Builder()
                .setDescription(description)
                .setTitle(title)
                .setAction(action)
                .setObject(object)
                .build();

        share(fbStory, onFbShareListener);
    }

    /**
     * The string is parsed as a local Uri for the video file, and an anonymous Shareable wraps the
     * content so share can handle it like the entity classes.
     */
    public void shareVideo(String videoUrl, OnFbShareListener onFbShareListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.shareVideo()}");

        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse(videoUrl))
                .build();
        final ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build();

        share(new Shareable() {
            @Override
            public ShareContent getShareableEntity() {
                return content;
            }
        }, onFbShareListener);
    }

    /**
     * Always reads the SDK's current token, so logins and logouts anywhere in the app are seen on
     * the next check without any caching here.
     */
    private AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public boolean hasPublishPermission() {
        // An expired token holds no permission: sharing then asks for it again.
        AccessToken accessToken = getAccessToken();
        return accessToken != null &&
                !accessToken.isExpired() &&
                accessToken.getPermissions().contains(PUBLISH_PERMISSION);
    }

    /**
     * Only checks that a token exists and lists user_friends; unlike hasPublishPermission, expiry
     * is not part of this test.
     */
    public boolean hasFriendsPermission() {
        AccessToken accessToken = getAccessToken();
        return accessToken != null &&
                accessToken.getPermissions().contains(FRIENDS_PERMISSION);
    }

    /**
     * Asks for publish_actions through a publish login when there is no token or the token lacks
     * it; the listener's onSuccess takes no value, so callers should check hasPublishPermission to
     * learn what was granted.
     */
    public void askPublishPermission(final OnFbAskPermissionListener onFbAskPermissionListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.askPublishPermission()}");

        final AccessToken accessToken = getAccessToken();
        // When the token already holds the permission, nothing is requested and the listener is
        // told of the success at once.
        if (accessToken == null || !accessToken.getPermissions().contains(PUBLISH_PERMISSION)) {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    onFbAskPermissionListener.onSuccess();
                }

                @Override
                public void onCancel() {
                    onFbAskPermissionListener.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    onFbAskPermissionListener.onError(ObterexError.FacebookException);
                }
            });

            LoginManager.getInstance().logInWithPublishPermissions(ContextUtils.getActivity(), Arrays.asList(PUBLISH_PERMISSION));
        } else {
            onFbAskPermissionListener.onSuccess();
        }
    }


    /**
     * Works like askPublishPermission but requests user_friends, which getGameFriends needs to
     * list friends.
     */
    public void askFriendsPermission(final OnFbAskPermissionListener onFbAskPermissionListener) {
        Log.i(LOG_TAG, "{ObterexFacebookHelper.askFriendsPermission()}");

        final AccessToken accessToken = getAccessToken();
        // Same rule as askPublishPermission: if user_friends is already granted, the listener is
        // told of the success at once.
        if (accessToken == null || !accessToken.getPermissions().contains(FRIENDS_PERMISSION)) {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    onFbAskPermissionListener.onSuccess();
                }

                @Override
                public void onCancel() {
                    onFbAskPermissionListener.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    onFbAskPermissionListener.onError(ObterexError.FacebookException);
                }
            });

            // user_friends is a read permission
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getActivity(), Arrays.asList(FRIENDS_PERMISSION));
        } else {
            onFbAskPermissionListener.onSuccess();
        }
    }

    /**
     * Empty lifecycle hooks: the helper keeps no state that needs pausing or releasing.
     */
    public void onResume() {

    }

    public void onDestroy() {

    }

    /**
     * Must be called from the host activity's onActivityResult, after initialize has created
     * callbackManager; without it no login, game request or share callback here is ever invoked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
