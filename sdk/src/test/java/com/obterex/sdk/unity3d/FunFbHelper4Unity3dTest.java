/*
 * Runs the Unity Facebook bridge through one signed-in sequence and checks each JSON payload it
 * sends to the "FbObject" game object. The sequence asks for friend permission, reads user data
 * and friends, sends a request, asks for publish permission, shares, publishes an Open Graph
 * action, and ends with a login the user cancels. Each call that opens a screen is followed by
 * answer(...), which feeds back that screen's activity result. Permission state carries from one
 * step to the next, so the order matters: publish permission is checked false before it is asked
 * for.
 */
package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.obterex.sdk.social.SocialTestSupport;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunFbHelper4Unity3dTest extends SocialTestSupport {

  /** The last message Unity got, which must go to the method named; its payload. */
  private static JSONObject message(String method) throws Exception {
    // GraphRequest posts its callback to the main looper, so the looper is idled first; this lets
    // the bridge's reply to a Graph call arrive before the last message is read.
    shadowOf(Looper.getMainLooper()).idle();
    List<String[]> messages = UnityPlayer.getMessages();
    // Only the newest message is read, so each step relies on its own reply being the one appended
    // last.
    String[] last = messages.get(messages.size() - 1);
    assertEquals("FbObject", last[0]);
    assertEquals(method, last[1]);
    return new JSONObject(last[2]);
  }

  @Test
  public void facebookFromUnity() throws Exception {
    installSocial("[\"facebook\"]");
    FunFbHelper4Unity3d.setGameObjName("FbObject");

    FunFbHelper4Unity3d.askFriendsPermission();
    answer(Activity.RESULT_OK, ANN);
    assertEquals("true", message("onFbAskFriendsPermissionFinished").getString("success"));
    assertTrue(FunFbHelper4Unity3d.hasFriendPermission());
    assertFalse(FunFbHelper4Unity3d.hasPublishPermission());

    FunFbHelper4Unity3d.getUserData();
    JSONObject user = message("onFbGetUserDataFinished");
    assertEquals("1001", user.getString("uid"));
    assertEquals("Ann Lee", user.getString("name"));
    assertEquals("female", user.getString("gender"));
    assertEquals("0", user.getString("errorcode"));

    FunFbHelper4Unity3d.getGameFriends();
    // This friend is listed only because the friend permission was granted at the start, since
    // /me/friends returns no one without user_friends.
    assertEquals("Bob Ray", message("onFbGetGameFriendsFinished").getJSONArray("friends")
        .getJSONObject(0).getString("name"));

    FunFbHelper4Unity3d.sendRequest("2002", "Join me");
    answer(Activity.RESULT_OK, null);
    assertEquals("true", message("onFbSendRequestFinished").getString("success"));

    FunFbHelper4Unity3d.askPublishPermission();
    answer(Activity.RESULT_OK, ANN);
    assertEquals("true", message("onFbAskPublishPermissionFinished").getString("success"));
    assertTrue(FunFbHelper4Unity3d.hasPublishPermission());

    // The share, the request and the Open Graph action below each open a dialog, so each is
    // followed by answer(...) before its reply is read.
    FunFbHelper4Unity3d.share("Castle", "Come and see", "http://127.0.0.1/castle", "http://127.0.0.1/castle.png");
    answer(Activity.RESULT_OK, null);
    assertEquals("true", message("onFbShareFinished").getString("success"));

    FunFbHelper4Unity3d.pushlishOpenGraph("mygame", "build", "castle", "Castle", "Built a castle",
        "http://127.0.0.1/castle", "http://127.0.0.1/castle.png", false);
    answer(Activity.RESULT_OK, null);
    assertEquals("true", message("onPublishOpenGraphFinished").getString("success"));

    // a login the user cancels
    LoginManager.getInstance().logOut();
    // After logOut there is no current token, so getUserData must start a login; cancelling that
    // login gives error code "2104" instead of the user's fields.
    FunFbHelper4Unity3d.getUserData();
    answer(Activity.RESULT_CANCELED, null);
    assertEquals("2104", message("onFbGetUserDataFinished").getString("errorcode"));
  }
}
