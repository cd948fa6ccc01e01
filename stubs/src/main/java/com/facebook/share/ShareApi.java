package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareApi: it posts content for the signed-in user with no
 * dialog. A post needs a current token that holds publish_actions; its id is the user's id and
 * the number of posts made so far in this run.
 */
public final class ShareApi {

    private static int posts;

    private final ShareContent content;

    /** A share of the content. */
    public ShareApi(ShareContent content) {
        this.content = content;
    }

    /** Post the content and tell the callback the post's id, or the error. */
    public void share(FacebookCallback<Sharer.Result> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()
                || !accessToken.getPermissions().contains("publish_actions")) {
            callback.onError(new FacebookException("publish_actions not granted"));
            return;
        }
        callback.onSuccess(new Sharer.Result(accessToken.getUserId() + "_" + (++posts)));
    }
}
