/*
 * Tests the helpshift support module through the screens it opens. Each screen is caught as a
 * started SupportScreen activity whose extras carry the keys, user id, language and a serializable
 * "given" map of options. shownScreen pops the next started activity and checks its screen name,
 * and given reads the options from it. resetModule clears the singleton's flag so the module
 * starts afresh in every test. The tests cover startup at login, a config missing its domain, the
 * user center's FAQ button, and metadata built from logged user info.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.helpshift.support.SupportScreen;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.views.PopupWindowManager;
import com.obterex.sdk.helpshift.ObterexHelpshift;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftTest extends SdkTestSupport {

  /**
   * A complete helpshift config with app id, key and domain.
   */
  private static final String HELPSHIFT = "{\"helpshift_app_id\":\"app_1\",\"helpshift_app_key\":\"key_1\","
      + "\"helpshift_domain\":\"support.example\"}";

  @Before
  public void resetModule() {
    ObterexHelpshift.getInstance().initialized = false;
  }

  private void installHelpshift(String helpshiftConfig) throws Exception {
    // The helpshift config is spliced in as raw JSON text, so a caller can drop a key by passing a
    // smaller object literal.
    install(new JSONObject("{\"version_code\":1,\"modules\":[\"helpshift\"],\"helpshift\":" + helpshiftConfig + "}"),
        GAME_KEY, extras());
  }

  /** The stand-in support screen the last call opened. */
  private Intent shownScreen(String screen) {
    // Pops the queue of started activities, so each call consumes one screen; two screens in one
    // test need two calls.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(SupportScreen.class.getName(), intent.getComponent().getClassName());
    assertEquals(screen, intent.getStringExtra("screen"));
    return intent;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> given(Intent screen) {
    // The cast assumes the "given" extra is a map; any other type fails with ClassCastException.
    return (Map<String, Object>) screen.getSerializableExtra("given");
  }

  @Test
  public void startsOnUserLoginWithItsKeysTheUserAndLanguage() throws Exception {
    installHelpshift(HELPSHIFT);
    // Installing alone leaves helpshift off; it turns on at onUserLogin.
    assertFalse(ObterexSdk.isModuleEnabled("helpshift"));

    ObterexSdk.onUserLogin("fpid-7", "user@example.com");
    assertTrue(ObterexSdk.isModuleEnabled("helpshift"));

    ObterexSdk.call("helpshift.showConversation");
    Intent screen = shownScreen("conversation");
    assertEquals("app_1", screen.getStringExtra("app_id"));
    assertEquals("key_1", screen.getStringExtra("api_key"));
    assertEquals("support.example", screen.getStringExtra("domain"));
    // api_provider is always "Support" here, and language is the device default's language code.
    assertEquals("Support", screen.getStringExtra("api_provider"));
    assertEquals("fpid-7", screen.getStringExtra("user_id"));
    assertEquals(Locale.getDefault().getLanguage(), screen.getStringExtra("language"));
  }

  @Test
  public void configWithoutDomainLeavesHelpshiftOff() throws Exception {
    // Without helpshift_domain the module must stay off even after login, which also takes a null
    // email.
    installHelpshift("{\"helpshift_app_id\":\"app_1\",\"helpshift_app_key\":\"key_1\"}");
    ObterexSdk.onUserLogin("fpid-7", null);

    assertFalse(ObterexSdk.isModuleEnabled("helpshift"));
  }

  @Test
  public void theUserCentersFaqButtonShowsTheFaqScreen() throws Exception {
    // The express login below runs with this fixed ANDROID_ID set.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-3");
    install(new JSONObject("{\"version_code\":1,\"modules\":[\"account\",\"helpshift\"],\"account\":{},"
        + "\"helpshift\":" + HELPSHIFT + "}"), GAME_KEY, extras());
    ObterexAccount account = ObterexAccount.getInstance();
    account.doExpressLogin();
    idleUntil(() -> account.isUserLoggedIn());

    account.showUserCenter();
    // The user center opens as a popup window, and the FAQ button inside it is clicked directly.
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.com_obterex_sdk_account_helpshift_faq_button).performClick();
    shownScreen("faqs");
    // Closes the popups and logs out so no window or logged-in user is left for later tests.
    PopupWindowManager.getInstance().dismissAll();
    account.logout();
  }

  @Test
  public void faqsShowTheFaqScreenWithTheUsersTags() throws Exception {
    installHelpshift(HELPSHIFT);
    // Only logUserLogin is called here, not onUserLogin, before the FAQ screen is asked for.
    ObterexSdk.logUserLogin("42");
    // A userVipLevel of "3" must become the single tag "vip3" in the metadata's hs-tags array.
    ObterexSdk.logUserInfoUpdate(Collections.singletonMap("userVipLevel", "3"));

    ObterexSdk.call("helpshift.showFAQs");

    Map<String, Object> given = given(shownScreen("faqs"));
    assertEquals(true, given.get("requireEmail"));
    assertArrayEquals(new String[] {"vip3"}, (String[]) ((Map<?, ?>) given.get("hs-custom-metadata")).get("hs-tags"));
  }

  @Test
  public void conversationCarriesTheUsersMetadata() throws Exception {
    installHelpshift(HELPSHIFT);
    ObterexSdk.logUserLogin("42");

    ObterexSdk.call("helpshift.showConversation");
    // Before any info update the user is reported as not-paid.
    assertEquals("not-paid", ((Map<?, ?>) given(shownScreen("conversation")).get("hs-custom-metadata")).get("user_type"));

    Map<String, String> userInfo = new HashMap<String, String>();
    userInfo.put("userLevel", "12");
    userInfo.put("userVipLevel", "3");
    // isPaidUser "1" maps to user_type "paid", userLevel to level and userVipLevel to vip_level;
    // the map must equal exactly these three entries, so conversation metadata carries no hs-tags.
    userInfo.put("isPaidUser", "1");
    ObterexSdk.logUserInfoUpdate(userInfo);
    ObterexSdk.call("helpshift.showConversation");

    Map<String, Object> given = given(shownScreen("conversation"));
    Map<String, String> metadata = new HashMap<String, String>();
    metadata.put("user_type", "paid");
    metadata.put("level", "12");
    metadata.put("vip_level", "3");
    assertEquals(metadata, given.get("hs-custom-metadata"));
    assertEquals(true, given.get("requireEmail"));
  }

  @Test
  public void pushTokenAndPushesReachHelpshift() throws Exception {
    installHelpshift(HELPSHIFT);
    ObterexSdk.onUserLogin("fpid-7", null);
    Bundle token = new Bundle();
    // The device token is passed in a Bundle under reg_id.
    token.putString("reg_id", "token-1");

    ObterexSdk.call("helpshift.registerDeviceToken", token);
    // The origin and issue_id extras mark a helpshift push; the push screen gets the registered
    // token and the issue id in its given map.
    ObterexSdk.call("helpshift.handlePush", new Intent().putExtra("origin", "helpshift").putExtra("issue_id", "9"));

    Intent screen = shownScreen("push");
    assertEquals("token-1", screen.getStringExtra("device_token"));
    assertEquals("9", given(screen).get("issue_id"));
  }
}
