/*
 * Tests the social module through the SDK's generic entry point ObterexSdk.call, passing a Bundle
 * whose social_type picks the platform. The tests cover which helpers the adapters list enables,
 * login and logout, and lifecycle calls reaching the helpers. SocialTestSupport resets the
 * singletons and builds a new activity before each test. Its answer method plays the user's reply
 * to the screen a platform started, feeding it back as the game would through onActivityResult.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.social.googleplus.ObterexGoogleplusHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexSocialTest extends SocialTestSupport {

  @Test
  public void socialLoginAnswersTheUserAndLogoutSignsOut() throws Exception {
    installSocial("[\"facebook\",\"vk\",\"googleplus\"]");
    assertTrue(ObterexSdk.isModuleHelperEnabled("social.facebook"));
    assertTrue(ObterexSdk.isModuleHelperEnabled("social.vk"));
    assertTrue(ObterexSdk.isModuleHelperEnabled("social.googleplus"));
    // An adapter missing from the list gets no helper.
    assertFalse(ObterexSdk.isModuleHelperEnabled("social.wechat"));

    Result result = new Result();
    // Login opens the Facebook screen; answer replies OK with the fixture user, and the result may
    // arrive after that, hence the wait.
    ObterexSdk.call("Social.login", socialType("Facebook"), result);
    answer(Activity.RESULT_OK, ANN);
    idleUntil(() -> result.value != null);
    JSONObject user = (JSONObject) result.value;
    assertEquals("1001", user.getString("uid"));
    assertEquals("Ann Lee", user.getString("name"));
    assertEquals("ann@example.com", user.getString("email"));
    // The user JSON carries the SDK's current Facebook token, not a copy made by the test.
    assertEquals(AccessToken.getCurrentAccessToken().getToken(), user.getString("access_token"));

    ObterexSdk.call("Social.logout", socialType("Facebook"));
    // Logout clears the current token at once: the check runs without idling.
    assertNull(AccessToken.getCurrentAccessToken());
  }

  @Test
  public void helpersAreEnabledAsConfiguredAndAnUnknownOneStopsTheModule() throws Exception {
    installSocial("[\"facebook\"]");
    assertTrue(ObterexSdk.isModuleHelperEnabled("social.facebook"));
    assertFalse(ObterexSdk.isModuleHelperEnabled("social.vk"));

    // The module and helpers are process-wide singletons, so they are uninstalled and forgotten
    // before installing with another adapters list.
    ObterexSdk.uninstall();
    resetSocial();
    installSocial("[\"facebook\",\"wechat\"]");
    // "wechat" is not an adapter this module accepts, so the whole module stays off and even the
    // Facebook helper reports disabled.
    assertFalse(ObterexSdk.isModuleEnabled("social"));
    assertFalse(ObterexSdk.isModuleHelperEnabled("social.facebook"));
  }

  @Test
  public void lifecycleReachesEachHelper() throws Exception {
    // With an account already on the device, the Google+ login finishes without the add-account
    // screen.
    shadowOf(AccountManager.get(activity.getApplicationContext()))
        .addAccount(new Account("ann@example.com", "com.google"));
    installSocial("[\"facebook\",\"vk\",\"googleplus\"]");
    Result google = new Result();
    ObterexSdk.call("Social.login", socialType("GooglePlus"), google);
    idleUntil(() -> google.value != null);
    assertTrue(ObterexGoogleplusHelper.getInstance().isUserLoggedIn());

    // the VK login starts from the activity resumed last
    Activity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // Resuming another activity makes it the one the SDK starts screens from, so the VK login
    // screen is recorded on it.
    ObterexSdk.onResume(other);
    ObterexSdk.call("Social.login", socialType("VK"), new Result());
    assertNotNull(shadowOf(other).getNextStartedActivityForResult());

    ObterexSdk.onDestroy(other);
    // Destroying the activity signs the Google+ helper out.
    assertFalse(ObterexGoogleplusHelper.getInstance().isUserLoggedIn());
  }
}
