/*
 * Tests the Facebook helper directly, after installing the social module with only the facebook
 * adapter. Each listener appends what it receives to got, and the expected lists pin down both
 * order and count. answer replies to the login screen a call started; a call whose permission is
 * already granted starts no screen.
 */
package com.obterex.sdk.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.ObterexSocialUser;
import com.obterex.sdk.social.SocialTestSupport;
import com.obterex.sdk.social.facebook.listeners.OnFbAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFbGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFbShareListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexFacebookHelperTest extends SocialTestSupport {

  /**
   * A new list for each test, since JUnit makes a new instance per test method.
   */
  private final List<Object> got = new ArrayList<Object>();

  /**
   * Records the uid on success, or the error itself.
   */
  private final OnFbGetUserDataListener userData = new OnFbGetUserDataListener() {
    @Override
    public void onSuccess(ObterexSocialUser user) {
      got.add(user.getUid());
    }

    @Override
    public void onError(ObterexError error) {
      got.add(error);
    }
  };

  @Test
  public void appIdIsSetAndAVideoIsSharedAfterThePublishLogin() throws Exception {
    installSocial("[\"facebook\"]");
    ObterexFacebookHelper facebook = ObterexFacebookHelper.getInstance();
    // Read from the "app_id" of the facebook config.
    assertEquals("fb-app", facebook.getAppId());

    facebook.shareVideo("file:///sdcard/castle.mp4", new OnFbShareListener() {
      @Override
      public void onSuccess(String postId) {
        got.add(postId);
      }

      @Override
      public void onError(ObterexError error) {
        got.add(error);
      }
    });
    // Sharing a video first starts a login screen asking only for "publish_actions"; answering it
    // lets the share go on, and answer returns that screen's intent.
    assertEquals(Arrays.asList("publish_actions"),
        answer(Activity.RESULT_OK, ANN).getStringArrayListExtra("permissions"));
    assertEquals(1, got.size());
    // The post id is checked only for the "1001_" prefix, the uid of the fixture user followed by
    // an underscore.
    assertTrue(got.get(0).toString().startsWith("1001_"));
  }

  @Test
  public void aPermissionAlreadyGrantedIsReportedAtOnce() throws Exception {
    installSocial("[\"facebook\"]");
    ObterexFacebookHelper facebook = ObterexFacebookHelper.getInstance();
    OnFbAskPermissionListener granted = new OnFbAskPermissionListener() {
      @Override
      public void onSuccess() {
        got.add("granted");
      }

      @Override
      public void onError(ObterexError error) {
        got.add(error);
      }
    };

    // The first ask for each permission goes through a login screen. The second ask has no answer
    // before it and still succeeds, so the grant is reported at once. That gives four "granted",
    // two per permission.
    facebook.askFriendsPermission(granted);
    answer(Activity.RESULT_OK, ANN);
    facebook.askFriendsPermission(granted);
    facebook.askPublishPermission(granted);
    answer(Activity.RESULT_OK, ANN);
    facebook.askPublishPermission(granted);
    assertEquals(Arrays.asList("granted", "granted", "granted", "granted"), got);
  }

  @Test
  public void failedLoginAndFailedGraphRequestReportFacebookException() throws Exception {
    installSocial("[\"facebook\"]");
    ObterexFacebookHelper facebook = ObterexFacebookHelper.getInstance();
    facebook.getUserData(userData);
    // RESULT_FIRST_USER with no user intent makes the login fail.
    answer(Activity.RESULT_FIRST_USER, null);
    facebook.getUserData(userData);
    answer(Activity.RESULT_OK, ANN);
    // The failed login gives FacebookException; the next one succeeds with uid "1001".
    assertEquals(Arrays.asList(ObterexError.FacebookException, "1001"), got);

    // signed out before the request is answered
    facebook.getUserData(userData);
    // Logging out before the main looper runs the pending request makes that request fail; idling
    // then delivers the error as the third entry.
    LoginManager.getInstance().logOut();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ObterexError.FacebookException, got.get(2));
  }
}
