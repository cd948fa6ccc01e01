/*
 * Tests the two Unity bridges for the account module, FunAccount4Unity3d and
 * ObterexAccountWrapper. Each reports results as messages to a Unity game object, which the
 * UnityPlayer class recorded by these tests stores as {object, method, payload}. nextMessage waits
 * until the message at a given index exists and checks that it was sent to "Acc". The messages are
 * cleared before each test, so indices count from 0 within a test.
 */
package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.R;
import com.obterex.sdk.account.AccountTestSupport;
import com.obterex.sdk.account.ObterexAccount;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both Unity account bridges: FunAccount4Unity3d and ObterexAccountWrapper. */
@RunWith(RobolectricTestRunner.class)
public class AccountBridgesTest extends AccountTestSupport {

  @Before
  public void clearMessages() {
    // Without this, messages from an earlier test would shift every index.
    UnityPlayer.clearMessages();
  }

  /** Waits for the next message to Unity and answers {method, payload}. */
  private static String[] nextMessage(int index) throws Exception {
    // index is an absolute position in the recorded list, so reading the same index twice returns
    // the same message.
    idleUntil(() -> UnityPlayer.getMessages().size() > index);
    String[] message = UnityPlayer.getMessages().get(index);
    assertEquals("Acc", message[0]);
    return new String[] {message[1], message[2]};
  }

  @Test
  public void funAccountBridge() throws Exception {
    FunAccount4Unity3d.setGameObjName("Acc");

    // Type 0 logs in; the reply has state "0" and the fpid of the session now held.
    FunAccount4Unity3d.login(0);
    String[] login = nextMessage(0);
    assertEquals("onFunSdkLoginFinished", login[0]);
    JSONObject loggedIn = new JSONObject(login[1]);
    assertEquals("0", loggedIn.getString("state"));
    assertEquals(ObterexAccount.getInstance().getSession().getFpid(), loggedIn.getString("fpid"));

    FunAccount4Unity3d.getLoginStatus();
    // The login status payload is a bare "0", not JSON.
    assertEquals("0", nextMessage(1)[1]);

    FunAccount4Unity3d.getAvailableAccountTypes();
    JSONObject types = new JSONObject(nextMessage(2)[1]);
    // The "types" value is compared as the exact text shown.
    assertEquals("[Express, Email]", types.getString("types"));

    FunAccount4Unity3d.showUserCenter();
    // Closing the user center reports state "4".
    click(R.id.com_obterex_sdk_account_close_button);
    String[] closed = nextMessage(3);
    assertEquals("onFunSdkShowUserCenterFinished", closed[0]);
    assertEquals("4", new JSONObject(closed[1]).getString("state"));

    FunAccount4Unity3d.logout();
    String[] logout = nextMessage(4);
    assertEquals("onFunSdkLogoutFinished", logout[0]);
    // Logout reports state "3".
    assertEquals("3", new JSONObject(logout[1]).getString("state"));

    // a social type while the social module is off
    FunAccount4Unity3d.login(1);
    JSONObject error = new JSONObject(nextMessage(5)[1]);
    assertEquals(String.valueOf(ObterexError.UnknownAccountType.getIntValue()), error.getString("errorcode"));
  }

  @Test
  public void obterexAccountWrapper() throws Exception {
    ObterexAccountWrapper.setGameObject("Acc");

    ObterexAccountWrapper.openSession();
    assertEquals("OnOpenSession", nextMessage(0)[0]);
    // Before any login, opening the session reports no user logged in.
    assertFalse(new JSONObject(nextMessage(0)[1]).getBoolean("is_logged_in"));

    ObterexAccountWrapper.login(0);
    String[] login = nextMessage(1);
    assertEquals("OnLoginSuccess", login[0]);
    assertEquals(ObterexAccount.getInstance().getSession().getFpid(), new JSONObject(login[1]).getString("fpid"));
    assertTrue(ObterexAccountWrapper.isUserLoggedIn());

    ObterexAccountWrapper.bind(0);
    // bind with type 0 fails with ErrorUnspecific; bind with no argument instead opens a popup
    // offering email binding.
    assertEquals("OnBindAccountError", nextMessage(2)[0]);
    assertEquals(ObterexError.ErrorUnspecific.getIntValue(), new JSONObject(nextMessage(2)[1]).getInt("code"));
    ObterexAccountWrapper.bind();
    assertTrue(latestPopup().getContentView().findViewById(R.id.com_obterex_sdk_account_bind_email_clickable) != null);
    // The popup is dismissed so the user center's views are the ones clicked next.
    latestPopup().dismiss();

    ObterexAccountWrapper.showUserCenter();
    click(R.id.com_obterex_sdk_account_close_button);
    assertEquals("OnCloseUserCenter", nextMessage(3)[0]);

    // a new launch restores the cached session
    ObterexAccountWrapper.openSession();
    // The second openSession finds the cached session: it reports is_logged_in true, followed by a
    // further OnLoginSuccess at index 5.
    assertEquals("OnOpenSession", nextMessage(4)[0]);
    assertTrue(new JSONObject(nextMessage(4)[1]).getBoolean("is_logged_in"));
    assertEquals("OnLoginSuccess", nextMessage(5)[0]);

    ObterexAccountWrapper.logout();
    assertEquals("OnLogout", nextMessage(6)[0]);
    assertFalse(ObterexAccountWrapper.isUserLoggedIn());

    // Type 2 is refused with UnknownAccountType, given as an int under "code".
    ObterexAccountWrapper.login(2);
    String[] error = nextMessage(7);
    assertEquals("OnLoginError", error[0]);
    assertEquals(ObterexError.UnknownAccountType.getIntValue(), new JSONObject(error[1]).getInt("code"));
  }
}
