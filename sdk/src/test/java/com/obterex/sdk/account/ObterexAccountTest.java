/*
 * Covers the account module's login, signup, reset-password, bind and user-center flows against a
 * debug-mode install with the account and probe modules. Each test calls ObterexAccount or clicks
 * views in the last popup, waits for results to reach a count, then checks result strings, session
 * fields, ContextUtils and probe calls. Between logins, tests deactivate the session instead of
 * calling logout, so no "logout" entry shifts the result indexes they assert.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.R;
import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.probe.ObterexProbe;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ObterexAccountTest extends AccountTestSupport {

  @Test
  public void expressLoginFromTheLoginWindowStartsTheSession() throws Exception {
    // Cleared so the only probe call left is the new-user event from this login.
    ObterexProbe.calls.clear();

    expressLogin();

    assertEquals(Arrays.asList("login Express"), results);
    String fpid = ObterexAccount.getInstance().getSession().getFpid();
    assertTrue(ObterexAccount.getInstance().isUserLoggedIn());
    assertEquals(fpid, ContextUtils.getCurrentUser().getFpid());
    // The session id shared through ContextUtils embeds the fpid.
    assertTrue(ContextUtils.getSessionId().contains(fpid));
    assertEquals(Arrays.asList("onNewUser " + fpid), ObterexProbe.calls);
    // the login window made the game full screen while it showed
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Test
  public void anEmailLoginOutsideDebugModeEndsInAnError() throws Exception {
    Bundle release = new Bundle();
    release.putBoolean("debug", false);
    // Rewrites the runtime constants with debug false. The email login then fails at once with
    // UnknownAccountType, before any request, since no wait precedes the check.
    RuntimeConstants.update(GAME_ID, GAME_KEY, release);

    ObterexAccount.getInstance().login(ObterexAccountType.Email);

    assertEquals(Arrays.asList("loginError " + ObterexError.UnknownAccountType), results);
  }

  @Test
  public void formCharactersInAPasswordReachThePassportThroughRequestHelper() throws Exception {
    Map<String, String> signup = new HashMap<String, String>();
    signup.put("method", "signup");
    signup.put("email", "form@example.com");
    // Has "&", "=", "+", a space and a non-ASCII letter. Unescaped as form data, "a&b=c+d é" would
    // split into password "a" and a field "b" with "+" read as a space.
    signup.put("password", "a&b=c+d \u00e9");
    AtomicReference<Object> answer = new AtomicReference<Object>();
    // Signs up through RequestHelper directly. The later email login must succeed, so both paths
    // encode the password the same way.
    RequestHelper.request(signup, new RequestHelper.OnRequestListener() {
      @Override
      public void onSuccess(JSONObject response) {
        answer.set(response);
      }

      @Override
      public void onError(ObterexError error) {
        answer.set(error);
      }
    });
    idleUntil(() -> answer.get() != null);

    ObterexAccount.getInstance().doEmailLogin("form@example.com", "a&b=c+d \u00e9");
    awaitResults(1);
    assertEquals("login Email", results.get(0));
  }

  @Test
  public void autoLoginFromTheCachedSession() throws Exception {
    expressLogin();
    String fpid = ObterexAccount.getInstance().getSession().getFpid();

    // With no type given, login reuses the cached session: same fpid, and not reported as a first
    // login.
    ObterexAccount.getInstance().login();
    awaitResults(2);
    assertEquals("login Express", results.get(1));
    assertEquals(fpid, ObterexAccount.getInstance().getSession().getFpid());
    assertFalse(ObterexAccount.getInstance().getSession().isFirstLogin());

    AtomicReference<ObterexAccountStatus> status = new AtomicReference<ObterexAccountStatus>();
    ObterexAccount.getInstance().getLoginStatus(new com.obterex.sdk.account.listeners.OnGetLoginStatusListener() {
      @Override
      public void onComplete(ObterexAccountStatus accountStatus) {
        status.set(accountStatus);
      }
    });
    idleUntil(() -> status.get() != null);
    assertEquals(ObterexAccountStatus.LoggedInExpress, status.get());

    // a cached session the server refuses leads to the login window
    LocalStorageUtils.save("session_key", "refused");
    // The earlier popup is dismissed, so the isShowing wait below can only pass for the window
    // this refused login opens.
    latestPopup().dismiss();
    ObterexAccount.getInstance().login();
    idleUntil(() -> latestPopup().isShowing());
    assertNotNull(latestPopup().getContentView().findViewById(R.id.com_obterex_sdk_account_express_login_button));
  }

  @Test
  public void emailSignupLoginAndTheirErrors() throws Exception {
    ObterexAccount.getInstance().signup("player@example.com", "secret1");
    awaitResults(1);
    assertEquals("login Email", results.get(0));
    // Deactivates instead of logging out, so no logout entry lands in results and the next login
    // starts from no session.
    ObterexSession.getInstance().deactivate();

    ObterexAccount.getInstance().doEmailLogin("player@example.com", "wrong-password");
    awaitResults(2);
    assertEquals("loginError " + ObterexError.LoginFailed, results.get(1));

    ObterexAccount.getInstance().doEmailLogin("player@example.com", "secret1");
    awaitResults(3);
    assertEquals("login Email", results.get(2));
    ObterexSession.getInstance().deactivate();

    ObterexAccount.getInstance().signup("player@example.com", "secret2");
    awaitResults(4);
    // Signing up again with an email already registered fails with EmailExisted.
    assertEquals("loginError " + ObterexError.EmailExisted, results.get(3));

    // a bad email is shown to the user and goes nowhere
    ObterexAccount.getInstance().showEmailLogin();
    ((EditText) latestPopup().getContentView().findViewById(R.id.com_obterex_sdk_account_email_field)).setText("not-an-email");
    click(R.id.com_obterex_sdk_account_email_login_button);
    // A malformed email raises an alert dialog and makes no request: results stays at four.
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    assertEquals(4, results.size());
  }

  @Test
  public void resetPasswordShowsTheResultOrTheReason() throws Exception {
    ObterexAccount.getInstance().signup("reset@example.com", "secret1");
    awaitResults(1);
    ObterexSession.getInstance().deactivate();

    View view = resetPassword("nobody@example.com");
    TextView reason = (TextView) view.findViewById(R.id.com_obterex_sdk_account_reset_failed_reason);
    // Resetting an unregistered email shows EmailNotFound's message after the "Reset failed: "
    // prefix.
    assertEquals("Reset failed: " + ObterexError.EmailNotFound.getErrorMsg(), reason.getText().toString());

    // each opening shows the form; a panel shows only after that attempt's answer
    latestPopup().dismiss();
    resetPassword("reset@example.com");
    // The view from the first attempt is checked here, so the popup is reused. Its success panel
    // shows and the failure panel from before is hidden.
    assertEquals(View.VISIBLE, view.findViewById(R.id.com_obterex_sdk_account_reset_result).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.com_obterex_sdk_account_reset_failed).getVisibility());

    latestPopup().dismiss();
    ObterexAccount.getInstance().showResetPassword();
    assertEquals(View.VISIBLE, view.findViewById(R.id.com_obterex_sdk_account_reset_form).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.com_obterex_sdk_account_reset_result).getVisibility());
    // Reopening resets the window: form visible, result hidden, email field emptied.
    assertEquals("", ((TextView) view.findViewById(R.id.com_obterex_sdk_account_reset_email_field)).getText().toString());
  }

  private View resetPassword(String email) throws Exception {
    ObterexAccount.getInstance().showResetPassword();
    View view = latestPopup().getContentView();
    ((EditText) view.findViewById(R.id.com_obterex_sdk_account_reset_email_field)).setText(email);
    click(R.id.com_obterex_sdk_account_reset_button);
    // The form hides only once an answer arrives, so its visibility marks the end of the attempt.
    idleUntil(() -> view.findViewById(R.id.com_obterex_sdk_account_reset_form).getVisibility() == View.GONE);
    return view;
  }

  @Test
  public void availableAccountTypesOfferNoSocialTypeWithoutTheSocialModule() throws Exception {

    // This install has no social module, so only Express and Email are offered.
    assertEquals(Arrays.asList(ObterexAccountType.Express, ObterexAccountType.Email), availableAccountTypes());
  }

  @Test
  public void userCenterShowsTheUserAndClosesWithNoChange() throws Exception {
    expressLogin();
    String fpid = ObterexAccount.getInstance().getSession().getFpid();

    ObterexAccount.getInstance().showUserCenter();
    View view = latestPopup().getContentView();
    assertEquals("ID: " + fpid, ((TextView) view.findViewById(R.id.fpid_field)).getText().toString());
    // Only the prefix of the online time is checked, since its value depends on elapsed time.
    assertTrue(((TextView) view.findViewById(R.id.online_time_field)).getText().toString().startsWith("Online time: "));

    click(R.id.com_obterex_sdk_account_close_button);
    assertFalse(latestPopup().isShowing());
    // Closing with nothing changed reports "closed" right after the login.
    assertEquals("closed", results.get(1));

    // bind button opens the bind window; logout logs out
    ObterexAccount.getInstance().showUserCenter();
    click(R.id.com_obterex_sdk_account_bind_account_button);
    assertNotNull(latestPopup().getContentView().findViewById(R.id.com_obterex_sdk_account_bind_email_clickable));
    latestPopup().dismiss();
    click(R.id.com_obterex_sdk_account_logout_clickable);
    assertFalse(ObterexAccount.getInstance().isUserLoggedIn());
    // Logout from the user center ends the session and is the last result.
    assertEquals("logout", results.get(results.size() - 1));
  }

  @Test
  public void bindWithEmailKeepsTheFpidAndSwitchAccountLogsOut() throws Exception {
    expressLogin();
    String fpid = ObterexAccount.getInstance().getSession().getFpid();

    ObterexAccount.getInstance().showBindAccount();
    ObterexAccount.getInstance().doBindAccount("bound@example.com", "secret1");
    awaitResults(2);
    assertEquals("bind Email", results.get(1));
    // Binding an email keeps the express user's fpid.
    assertEquals(fpid, ObterexAccount.getInstance().getSession().getFpid());

    ObterexAccount.getInstance().showBindAccount();
    click(R.id.com_obterex_sdk_account_switch_account_button);
    // Switch account needs a confirmation; logout follows it at once, then the login window opens
    // after idling.
    click(R.id.com_obterex_sdk_account_confirm_button);
    assertFalse(ObterexAccount.getInstance().isUserLoggedIn());
    idleUntil(() -> latestPopup().isShowing()
        && latestPopup().getContentView().findViewById(R.id.com_obterex_sdk_account_express_login_button) != null);
  }

  @Test
  public void userInfoReachesTheCurrentUserInItsPlaces() throws Exception {
    expressLogin();

    // Server id, game user id and level must reach ContextUtils' current user.
    ObterexAccount.getInstance().setUserInfo("server-1", "game-user-1", "name", "12", "3", true);

    assertEquals("server-1", ContextUtils.getCurrentUser().getServerId());
    assertEquals("game-user-1", ContextUtils.getCurrentUser().getGameId());
    assertEquals("12", ContextUtils.getCurrentUser().getGameLevel());
  }
}
