package com.obterex.sdk.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObterexFacebookHelper extends BaseSocialHelper {
    /**
     * Created eagerly, and shared by all callers through getInstance.
     */
    private final static ObterexFacebookHelper instance = new ObterexFacebookHelper();

    public static ObterexFacebookHelper getInstance() {
        return instance;
    }

    private static final List<String> DEFAULT_PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email"); //读取的信息类型
    private static final String GRAPH_FIELDS = "id,name,email,gender,picture";//获取信息字段
    private static final String PUBLISH_PERMISSION = "publish_actions";//share权限申请
    private static final String FRIENDS_PERMISSION = "user_friends";//friend权限申请
    private CallbackManager callbackManager;//login 和 share的回调
    private SocialUser user;//当前用户
    private String appId; //facebook开发者后台信息
    private String appNamespace;
    @Override
    public void initialize(JSONObject config) throws Exception {
        // Repeated calls are ignored, and the config from the first successful call stays in
        // effect.
        if (isHelperInitialized()) {
            return;
        }

        // getString throws if a key is missing. The helper then stays uninitialized and can be
        // initialized again.
        this.appId = config.getString("app_id");
        this.appNamespace = config.getString("app_namespace");
        // Needs a current activity. The application context is passed so the SDK does not hold on
        // to the activity.
        FacebookSdk.sdkInitialize(ContextUtils.getCurrentActivity().getApplicationContext());//初始化SDK
        FacebookSdk.setApplicationId(this.appId);//设置appid
        callbackManager = CallbackManager.Factory.create();//创建回调管理器

        this.helperConfig = config;
        this.helperInitialized = true;
    }

    @Override
    public String getPlatformName() {
        return "fb";
    }

    /**
     * 登录的api
     */
    @Override
    public void login(final ObterexCallback callback) {
        //如果已经登录则直接获取数据
        if (isUserLoggedIn()) {
            // With a valid token the login UI is skipped, and only the profile is fetched.
            getUserData(new OnFacebookGetUserDataListener() {
                @Override
                public void onSuccess(SocialUser user) {
                    callback.onSuccess(user.toJson());
                }

                @Override
                public void onError(ObterexError error) {
                    callback.onError(error);
                }
            });
        } else {
            //登录读取callback信息
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    getUserData(new OnFacebookGetUserDataListener() {
                        @Override
                        public void onSuccess(SocialUser user) {
                            callback.onSuccess(user.toJson());
                        }

                        @Override
                        public void onError(ObterexError error) {
                            callback.onError(error);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // A cancelled login maps to FacebookUserCanceledAction. Exception details are
                    // not passed on.
                    callback.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    callback.onError(ObterexError.FacebookException);
                }
            });
            //登录后台跳转
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), DEFAULT_PERMISSIONS);
        }
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public boolean isUserLoggedIn() {
        // An expired token counts as logged out, so login will show the Facebook login again.
        return (getAccessToken() != null) && !getAccessToken().isExpired();
    }


    public void getUserData(final OnFacebookGetUserDataListener listener) {
        //检查登录状态
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }
        //获取当前AccessToken并调用api读取信息
        final AccessToken accessToken = getAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject profile, GraphResponse response) {
                // A Graph error is reported before the profile is read, so parsing runs only on a
                // successful response.
                if (response.getError() != null) {
                    listener.onError(ObterexError.FacebookException);
                    return;
                }

                try {
                    String uid = profile.getString("id");
                    String name = profile.getString("name");
                    String email = null;
                    // Email may be missing from the profile, in which case it stays null. Id and
                    // name are required, and a missing one ends in FacebookGetUserDataFailed.
                    if (profile.has("email")) {
                        email = profile.getString("email");
                    }
                    // Stores the fetched profile as the current user.
                    user = new SocialUser(uid, name, email, getAccessToken().getToken());
                    listener.onSuccess(user);
                } catch (JSONException e) {
                    listener.onError(ObterexError.FacebookGetUserDataFailed);
                }
            }
        });
        // Limits the response to the fields in GRAPH_FIELDS.
        Bundle parameters = new Bundle();//指定读取的字段
        parameters.putString("fields", GRAPH_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void getGameFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }
        GraphRequest request = GraphRequest.newMyFriendsRequest(getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                if (response.getError() != null) {
                    listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                    return;
                }
                listener.onSuccess(jsonArray);
            }
        });
        Bundle params = new Bundle();
        // Friends are fetched with the same field list as the profile.
        params.putString("fields", GRAPH_FIELDS);
        request.setParameters(params);
        request.executeAsync();
    }

    public void sendGameRequest(String message, final OnFacebookSendGameRequestListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();

        GameRequestDialog requestDialog = new GameRequestDialog(ContextUtils.getCurrentActivity());
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // A success result without a request id is still reported as an error.
                if (result.getRequestId() != null) {
                    listener.onSuccess(result.getRequestId());
                } else {
                    listener.onError(ObterexError.FacebookException);
                }
            }

            @Override
            public void onCancel() {
                listener.onError(ObterexError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError(ObterexError.FacebookException);
            }
        });
        requestDialog.show(content);
    }

    private void share(final ShareContent shareContent, final OnFacebookShareListener listener) {
        final Activity activity = ContextUtils.getCurrentActivity();
        ShareDialog shareDialog = new ShareDialog(activity);
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onError(ObterexError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError(ObterexError.FacebookException);
            }
        };
        shareDialog.registerCallback(callbackManager, callback);

        // Sharing needs publish_actions on the token. Without it, a publish login runs first and
        // the share resumes from its callback.
        if (hasPublishPermission()) {
            if (ShareDialog.canShow(shareContent.getClass())) {
                shareDialog.show(shareContent);
            } else {
                // The direct API posts without any UI. It is used only when the dialog cannot show
                // this content type, and it reports to the same callback.
                ShareApi shareApi = new ShareApi(shareContent);
                shareApi.share(callback);
            }
        } else {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Retries the whole share once the login returns, so the permission check runs
                    // again on the new token.
                    share(shareContent, listener);
                }

                @Override
                public void onCancel() {
                    listener.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onError(ObterexError.FacebookException);
                }
            });
            // Publish permissions go through a separate login call from read permissions.
            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(PUBLISH_PERMISSION));
        }
    }

    public void shareLink(String contentTitle, String contentDescription, String contentUrl, String imageUrl, OnFacebookShareListener listener) {
        // Uri.parse throws on null, so contentUrl and imageUrl must both be non-null.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(contentTitle)
                .setContentDescription(contentDescription)
                .setContentUrl(Uri.parse(contentUrl))
                .setImageUrl(Uri.parse(imageUrl))
                .build();
        share(content, listener);
    }

    public void shareImage(String caption, String imageLocalPath, OnFacebookShareListener listener) {
        // imageLocalPath must point to a decodable image file, because decodeFile returns null
        // otherwise.
        Bitmap bitmap = BitmapFactory.decodeFile(imageLocalPath);
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .setCaption(caption)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();
        share(content, listener);
    }

    public void shareVideo(String videoUrl, OnFacebookShareListener listener) {
        // The video is given as a local URI, so videoUrl must name a file on the device.
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse(videoUrl))
                .build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build();
        share(content, listener);
    }

    public void shareOpenGraphStory(String type, String title, String description, String action, OnFacebookShareListener listener) {
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", appNamespace + ":" + type)
                .putString("og:title", title)
                .putString("og:description", description)
                .build();
        ShareOpenGraphAction graphAction = new ShareOpenGraphAction.Builder()
                .setActionType(appNamespace + ":" + action)
                .putObject(type, object)
                .build();
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(type)
                .setAction(graphAction)
                .build();
        share(content, listener);
    }

    public boolean hasPublishPermission() {
        final AccessToken accessToken = getAccessToken();
        // A missing token means no permission.
        return (accessToken != null) && (accessToken.getPermissions().contains(PUBLISH_PERMISSION));
    }

    public boolean hasFriendsPermission() {
        final AccessToken accessToken = getAccessToken();
        return (accessToken != null) && (accessToken.getPermissions().contains(FRIENDS_PERMISSION));
    }

    public void askFriendsPermission(final OnFacebookAskPermissionListener listener) {
        AccessToken accessToken = getAccessToken();
        // Only the friends permission is requested, as a read permission.
        if (accessToken == null || ! accessToken.getPermissions().contains(FRIENDS_PERMISSION)) {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    listener.onSuccess();
                }

                @Override
                public void onCancel() {
                    listener.onError(ObterexError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onError(ObterexError.FacebookException);
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(FRIENDS_PERMISSION));
        }
    }


    private AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires initialize to have run, because callbackManager is created there. Login, share
        // and game request results all arrive through here, so their callbacks fire only if the
        // activity forwards its results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
