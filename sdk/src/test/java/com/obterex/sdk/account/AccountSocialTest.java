/*
 * Each test drives the account singleton, or the Unity bridge, into a social login or bind. It
 * answers the pending social step with a result code and a profile, then waits on the looper until
 * a callback lands. It then checks the recorded callbacks, the last popup's views, the session
 * singleton and the requests the server received. Setup and teardown both clear the static
 * account-type cache and leave the session deactivated and every window closed, because these
 * singletons outlive a single test.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.R;
import com.obterex.sdk.account.views.PopupWindowManager;
import com.obterex.sdk.social.SocialTestSupport;
import com.obterex.sdk.unity3d.FunAccount4Unity3d;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Social login and bind through the account module, with the social module's Facebook and VK
 * helpers, from game code and from the Unity bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSocialTest extends SocialTestSupport {

  /**
   * Handler callbacks in arrival order. Login entries also carry the SNS name, so a test can see
   * the profile name reach the session.
   */
  private final List<String> results = new ArrayList<String>();

  /** The account types are cached for the process: this install offers other ones. */
  private static void forgetAccountTypes() throws Exception {
    // The cache is a private static field, so it is reached by reflection and written with a null
    // target. Clearing it lets the next lookup see this install's social types rather than a list
    // kept from another test class.
    Field cache = LoginManager.class.getDeclaredField("availableAccountTypes");
    cache.setAccessible(true);
    cache.set(null, null);
  }

  @Before
  public void installAccountAndSocial() throws Exception {
    // Cleared before install so nothing fetched earlier in the process survives into this
    // configuration.
    forgetAccountTypes();
    // Gives the device an ANDROID_ID other than the one AccountTestSupport sets.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-2");
    // Enables both the account and social modules. The social section lists the facebook and vk
    // adapters, each with its own config block.
    install(new JSONObject("{\"version_code\":1,\"modules\":[\"account\",\"social\"],\"account\":{},"
        + "\"social\":{\"adapters\":[\"facebook\",\"vk\"],\"facebook\":{\"app_namespace\":\"mygame\"},"
        + "\"vk\":{\"app_id\":\"vk-app\"}}}"), GAME_KEY, extras());
    // Only login success, bind success, bind error and logout are recorded here, unlike
    // AccountTestSupport's handler, which also records login errors and a user center closed with
    // no changes.
    ObterexAccount.getInstance().setResultHandler(new AccountResultHandler() {
      @Override
      public void onLoginSuccess(ObterexSession session) {
        results.add("login " + session.getAccountType() + " " + session.getSnsName());
      }

      @Override
      public void onBindAccountSuccess(ObterexSession session) {
        results.add("bind " + session.getAccountType());
      }

      @Override
      public void onBindAccountError(ObterexError error) {
        results.add("bindError " + error);
      }

      @Override
      public void onLogout() {
        results.add("logout");
      }
    });
  }

  @After
  public void logoutAccount() throws Exception {
    PopupWindowManager.getInstance().dismissAll();
    ObterexSession.getInstance().deactivate();
    forgetAccountTypes();
  }

  @Test
  public void facebookLoginAndLogoutThroughTheAccountModule() throws Exception {
    // With the social module on, the social types follow Express and Email in this order.
    assertEquals(Arrays.asList(ObterexAccountType.Express, ObterexAccountType.Email, ObterexAccountType.Facebook,
        ObterexAccountType.VK), AccountTestSupport.availableAccountTypes());

    ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
    // A "$1" is put inside the profile name. Java's replaceAll would treat it as a group
    // reference, so the checks below prove the name reaches the session and the welcome text
    // verbatim.
    answer(Activity.RESULT_OK, ANN.replace("Ann Lee", "Ann $1 Lee"));
    idleUntil(() -> !results.isEmpty());
    assertEquals("login Facebook Ann $1 Lee", results.get(0));
    // The welcome popup is the last popup shown after the login.
    TextView welcome = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
        .getContentView().findViewById(R.id.com_obterex_sdk_account_welcome_msg);
    assertTrue(welcome.getText().toString().contains("Ann $1 Lee (Facebook)"));

    // Logout is reported without idling: the entry is already in results at index 1 right after
    // the call, and the Facebook access token is gone.
    ObterexAccount.getInstance().logout();
    assertEquals("logout", results.get(1));
    assertNull(AccessToken.getCurrentAccessToken());
  }

  @Test
  public void bindFacebookKeepsTheFpidAndASessionThatLasts() throws Exception {
    ObterexAccount.getInstance().doExpressLogin();
    idleUntil(() -> !results.isEmpty());
    // Kept so the bind can be shown to leave the player's fpid unchanged.
    String fpid = ObterexSession.getInstance().getFpid();

    // The bind window is opened before the bind, as the game would do.
    ObterexAccount.getInstance().showBindAccount();
    ObterexAccount.getInstance().doBindAccount(ObterexAccountType.Facebook);
    answer(Activity.RESULT_OK, ANN);
    idleUntil(() -> results.size() > 1);

    assertEquals("bind Facebook", results.get(1));
    assertEquals(fpid, ObterexSession.getInstance().getFpid());
    // The bound session must expire in the future, not at or before now.
    assertTrue(ObterexSession.getInstance().getExpires() > System.currentTimeMillis());
  }

  @Test
  public void theBindWindowOffersTheOptionsOfTheUserNowLoggedIn() throws Exception {
    // Fetches the account types and waits for them before any window opens.
    AccountTestSupport.availableAccountTypes();
    ObterexAccount.getInstance().doExpressLogin();
    idleUntil(() -> !results.isEmpty());
    // A bind window is built for the express user and left open across the logout and the next
    // login.
    ObterexAccount.getInstance().showBindAccount();
    ObterexAccount.getInstance().logout();

    ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
    answer(Activity.RESULT_OK, ANN);
    // Three entries: login Express, logout, login Facebook.
    idleUntil(() -> results.size() == 3);
    ObterexAccount.getInstance().showBindAccount();

    View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    // For a Facebook user the bind window hides the Facebook button and shows the wide VK button,
    // so it must rebuild its options for the new user.
    assertEquals(View.GONE, view.findViewById(R.id.com_obterex_sdk_account_fb_bind_button).getVisibility());
    assertEquals(View.VISIBLE, view.findViewById(R.id.com_obterex_sdk_account_vk_wide_bind_button).getVisibility());
  }

  @Test
  public void bindVkFromTheBindWindowWithoutAnEmail() throws Exception {
    ObterexAccount.getInstance().doExpressLogin();
    idleUntil(() -> !results.isEmpty());

    ObterexAccount.getInstance().showBindAccount();
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.com_obterex_sdk_account_vk_bind_button).performClick();
    // A VK profile with no email field.
    answer(Activity.RESULT_OK, "{\"id\":7,\"first_name\":\"Ivan\",\"last_name\":\"Petrov\"}");
    idleUntil(() -> results.size() > 1);

    assertEquals("bind VK", results.get(1));
    List<String> got = server.getReceived();
    // Checks the last request to /passport/client. The pattern only matches when platform_email is
    // empty: "...&platform_email=" at the end or "platform_email=&x=1" match, "platform_email=a"
    // does not.
    assertTrue(got.get(got.size() - 1).matches("/passport/client .*\\bplatform_email=(&.*)?"));
  }

  @Test
  public void unityLoginThenBindFacebookReportTheirPayloads() throws Exception {
    // Messages to Unity are recorded as arrays: index 1 is the method name and index 2 the JSON
    // payload.
    FunAccount4Unity3d.setGameObjName("Acc");
    UnityPlayer.clearMessages();

    // nothing cached: the login window, then express login
    FunAccount4Unity3d.login();
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.com_obterex_sdk_account_express_login_button).performClick();
    idleUntil(() -> UnityPlayer.getMessages().size() == 1);
    // The login message comes first, with state "0" in its payload.
    assertEquals("onFunSdkLoginFinished", UnityPlayer.getMessages().get(0)[1]);
    assertEquals("0", new JSONObject(UnityPlayer.getMessages().get(0)[2]).getString("state"));

    FunAccount4Unity3d.bindAccount(1);
    answer(Activity.RESULT_OK, ANN);
    idleUntil(() -> UnityPlayer.getMessages().size() == 2);
    assertEquals("onFunSdkBindAccountFinished", UnityPlayer.getMessages().get(1)[1]);
    JSONObject bound = new JSONObject(UnityPlayer.getMessages().get(1)[2]);
    assertEquals("1", bound.getString("state"));
    // The bind payload carries the fpid of the session now active.
    assertEquals(ObterexSession.getInstance().getFpid(), bound.getString("fpid"));
  }
}
