/*
 * Tests the Google+ helper. A login with no Google account on the device starts the add-account
 * screen; an account added before the reply lets sign-in finish, and the user can then be read. A
 * cancelled screen fails the login.
 */
package com.obterex.sdk.social.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.Settings;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.social.ObterexSocialUser;
import com.obterex.sdk.social.SocialTestSupport;
import com.obterex.sdk.social.googleplus.listeners.OnGpGetUserDataListener;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexGoogleplusHelperTest extends SocialTestSupport {

  @Test
  public void loginSignsInTheAddedAccountAndReadsItsUser() throws Exception {
    installSocial("[\"googleplus\"]");
    Result login = new Result();
    // The account list is empty at this call; the account below is added only afterwards.
    ObterexSdk.call("Social.login", socialType("GooglePlus"), login);
    // no Google account on the device yet: the user adds one on the screen the SDK started
    shadowOf(AccountManager.get(activity.getApplicationContext()))
        .addAccount(new Account("ann@example.com", "com.google"));
    // answer returns the intent of the screen started, which has to be the add-account action;
    // replying OK after the account exists lets sign-in go on.
    assertEquals(Settings.ACTION_ADD_ACCOUNT, answer(Activity.RESULT_OK, null).getAction());
    idleUntil(() -> login.value != null);
    JSONObject user = (JSONObject) login.value;
    assertEquals("ann", user.getString("name"));
    assertEquals("ann@example.com", user.getString("email"));
    // Only the token's prefix is checked, not its value.
    assertTrue(user.getString("access_token").startsWith("ya29."));

    AtomicReference<ObterexSocialUser> data = new AtomicReference<ObterexSocialUser>();
    // Read after login; the answer is asynchronous, so the uid is compared once data is set.
    ObterexGoogleplusHelper.getInstance().getUserData(new OnGpGetUserDataListener() {
      @Override
      public void onSuccess(ObterexSocialUser userProfile) {
        data.set(userProfile);
      }

      @Override
      public void onError(ObterexError error) {
      }
    });
    idleUntil(() -> data.get() != null);
    assertEquals(user.getString("uid"), data.get().getUid());
  }

  @Test
  public void cancelledSignInFails() throws Exception {
    installSocial("[\"googleplus\"]");
    Result login = new Result();
    ObterexSdk.call("Social.login", socialType("GooglePlus"), login);
    answer(Activity.RESULT_CANCELED, null);
    // The error is set by the time answer returns, with no extra wait.
    assertEquals(ObterexError.GooglePlusConnectionFailed, login.value);
  }
}
