/*
 * Tests the VK helper with only the vk adapter installed. login starts the login screen, which
 * each test answers with the IVAN user or a cancellation. Shares, friends and game requests then
 * report through listeners into got. press clicks a button of the latest share dialog, idling the
 * main looper before and after. VKSdk keeps its session across an SDK uninstall, which the restart
 * test relies on.
 */
package com.obterex.sdk.social.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.social.SocialTestSupport;
import com.obterex.sdk.social.vk.listeners.OnVkGetGameFriendsListener;
import com.obterex.sdk.social.vk.listeners.OnVkSendGameRequestListener;
import com.obterex.sdk.social.vk.listeners.OnVkShareListener;
import com.vk.sdk.VKSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ObterexVkHelperTest extends SocialTestSupport {

  /**
   * A VK user whose sex 2 the test expects to come out as "male", with one friend, uid 8.
   */
  private static final String IVAN = "{\"id\":7,\"first_name\":\"Ivan\",\"last_name\":\"Petrov\",\"sex\":2,"
      + "\"friends\":[{\"id\":8,\"first_name\":\"Olga\",\"last_name\":\"Sidorova\",\"sex\":1}]}";

  /**
   * A new list for each test; the share listener and the inline listeners all append to it in
   * arrival order.
   */
  private final List<Object> got = new ArrayList<Object>();

  private final OnVkShareListener share = new OnVkShareListener() {
    @Override
    public void onSuccess(String postId) {
      got.add("post " + postId);
    }

    @Override
    public void onError(ObterexError error) {
      got.add(error);
    }
  };

  /**
   * Installs and starts login; the caller must answer the screen before login.value is set.
   */
  private Result login() throws Exception {
    installSocial("[\"vk\"]");
    Result login = new Result();
    ObterexSdk.call("Social.login", socialType("VK"), login);
    return login;
  }

  /**
   * Writes a 4×4 PNG into the activity's cache directory and returns its path for the shares to
   * read.
   */
  private String image() throws Exception {
    File file = new File(activity.getCacheDir(), "castle.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  /** The user presses a button of the share dialog. */
  private void press(int button) {
    // Lets the dialog appear before looking it up, then lets the click's result be delivered.
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void vkFromGameCode() throws Exception {
    Result login = login();
    answer(Activity.RESULT_OK, IVAN);
    // Set by the looper idle inside answer, so no wait is needed.
    JSONObject user = (JSONObject) login.value;
    assertEquals("7", user.getString("uid"));
    assertEquals("Ivan Petrov", user.getString("name"));
    assertEquals("male", user.getString("gender"));
    assertEquals(VKSdk.getAccessToken().accessToken, user.getString("access_token"));

    ObterexVkHelper vk = ObterexVkHelper.getInstance();
    vk.getGameFriends(new OnVkGetGameFriendsListener() {
      @Override
      public void onSuccess(JSONArray friends) {
        // Records the first friend's uid and name.
        got.add(friends.optJSONObject(0).optString("uid") + " " + friends.optJSONObject(0).optString("name"));
      }

      @Override
      public void onError(ObterexError error) {
        got.add(error);
      }
    });
    vk.sendGameRequest("8", "Join me", new OnVkSendGameRequestListener() {
      @Override
      public void onSuccess(String requestId) {
        // Only whether the request id starts with the raw JSON response prefix is recorded.
        got.add(requestId.startsWith("{\"response\":"));
      }

      @Override
      public void onError(ObterexError error) {
        got.add(error);
      }
    });
    // Both listeners have answered without any wait, friends first.
    assertEquals("[8 Olga Sidorova, true]", got.toString());

    got.clear();
    String image = image();
    // Two shares are queued; after one press on the latest dialog, both listeners have answered,
    // each with a numeric post id.
    vk.shareImage("My castle", image, share);
    vk.shareText("Castle", "Come and see", "http://127.0.0.1/castle", image, share);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(2, got.size());
    assertTrue(got.get(0).toString().matches("post \\d+"));
    assertTrue(got.get(1).toString().matches("post \\d+"));
  }

  @Test
  public void aGameStartedAgainWithTheKeptSessionSharesAnImage() throws Exception {
    login();
    answer(Activity.RESULT_OK, IVAN);

    // the game starts again: VK keeps its session, the SDK starts anew
    ObterexSdk.uninstall();
    forgetSingletons();
    installSocial("[\"vk\"]");
    ObterexVkHelper.getInstance().shareImage("My castle", image(), share);
    assertTrue(got.get(0).toString().matches("post \\d+"));
  }

  @Test
  public void deniedLoginAndCancelledShareReportErrors() throws Exception {
    Result login = login();
    answer(Activity.RESULT_CANCELED, null);
    // A cancelled login screen reports VkAccessDenied.
    assertEquals(ObterexError.VkAccessDenied, login.value);

    ObterexVkHelper.getInstance().shareText("Castle", "Come and see", "http://127.0.0.1/castle", image(), share);
    // After the denied login, the share first starts a login screen; answering it brings up the
    // dialog.
    answer(Activity.RESULT_OK, IVAN);
    press(DialogInterface.BUTTON_NEGATIVE);
    // The negative button reports VkUserCanceledAction.
    assertEquals(ObterexError.VkUserCanceledAction, got.get(0));
  }
}
