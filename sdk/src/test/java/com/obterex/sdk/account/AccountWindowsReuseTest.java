/*
 * Checks the account windows, which are singletons, when they are opened again: for a second user
 * after a logout, stacked over one another, closed, or over a new activity. Most tests log in
 * through the express window, open a window, change who is logged in or what the window shows,
 * then open it again and read its views. Results are checked as exact lists, so a callback that is
 * missing or reported twice fails the test.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.R;
import com.obterex.sdk.account.views.PopupWindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The account windows used a second time, or by a second user in the same run of the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountWindowsReuseTest extends AccountTestSupport {

  /** Logs the user out and a new email user in; answers the new user's fpid. */
  private static String nextUser() throws Exception {
    // Logs out before the signup, so the new email account replaces the express user in the same
    // process.
    ObterexAccount.getInstance().logout();
    ObterexAccount.getInstance().signup("second@example.com", "secret1");
    // Waits on the login state, not on results, because the caller only needs the new fpid.
    idleUntil(ObterexAccount.getInstance()::isUserLoggedIn);
    return ObterexSession.getInstance().getFpid();
  }

  /** The text of a view of the popup shown last. */
  private static String text(int id) {
    return ((TextView) latestPopup().getContentView().findViewById(id)).getText().toString();
  }

  @Test
  public void userCenterShowsTheUserNowLoggedIn() throws Exception {
    expressLogin();
    ObterexAccount.getInstance().showUserCenter();
    String fpid = nextUser();

    // The same user center, shown again, must show the new user's ID, not the one it showed first.
    ObterexAccount.getInstance().showUserCenter();
    assertEquals("ID: " + fpid, text(R.id.fpid_field));
  }

  @Test
  public void bindWindowShowsTheUserNowLoggedIn() throws Exception {
    expressLogin();
    ObterexAccount.getInstance().showBindAccount();
    String fpid = nextUser();

    ObterexAccount.getInstance().showBindAccount();
    assertEquals("ID: " + fpid, text(R.id.com_obterex_sdk_account_fpid));
  }

  @Test
  public void logoutIsReportedAtOnceOrWhenTheUserCenterUnderTheBindWindowCloses() throws Exception {
    expressLogin();
    ObterexAccount.getInstance().showBindAccount();
    ObterexAccount.getInstance().doBindAccount("bound@example.com", "secret1");
    awaitResults(2);
    ObterexAccount.getInstance().logout();
    // With only the bind window open, the bind is reported at once and logout follows immediately,
    // so the list is exactly three entries.
    assertEquals(Arrays.asList("login Express", "bind Email", "logout"), results);

    expressLogin();
    ObterexAccount.getInstance().showUserCenter();
    // The bind window opens over the user center here; logout must still be reported exactly once.
    ObterexAccount.getInstance().showBindAccount();
    ObterexAccount.getInstance().logout();
    // subList(3) skips the three entries from the first round.
    assertEquals(Arrays.asList("login Express", "logout"), results.subList(3, results.size()));
  }

  @Test
  public void aResultHeldForTheUserCenterIsReportedOnce() throws Exception {
    expressLogin();
    ObterexAccount.getInstance().showUserCenter();
    ObterexAccount.getInstance().doBindAccount("bound@example.com", "secret1");
    // Waits on the account type because the bind result is held while the user center is open, so
    // results stays unchanged until it closes.
    idleUntil(() -> ObterexAccount.getInstance().getAccountType() == ObterexAccountType.Email);
    click(R.id.com_obterex_sdk_account_close_button);

    ObterexAccount.getInstance().showUserCenter();
    click(R.id.com_obterex_sdk_account_close_button);
    // Closing delivers the held bind once. The second open and close reports only "closed", so the
    // held result is not delivered again.
    assertEquals(Arrays.asList("login Express", "bind Email", "closed"), results);
  }

  @Test
  public void aClosedUserCenterStopsUpdatingItsOnlineTime() throws Exception {
    expressLogin();
    ObterexAccount.getInstance().showUserCenter();
    TextView onlineTime = (TextView) latestPopup().getContentView().findViewById(R.id.online_time_field);
    click(R.id.com_obterex_sdk_account_close_button);

    // The text is overwritten after closing. Real time runs for over a second, then the main
    // looper runs, so any leftover timer update would replace "closed".
    onlineTime.setText("closed");
    Thread.sleep(1500);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("closed", onlineTime.getText().toString());
  }

  @Test
  public void windowsShowOverARecreatedActivity() throws Exception {
    ObterexAccount.getInstance().showLogin();
    // The window is dismissed, then the activity is recreated and handed to onResume, as happens
    // after a configuration change.
    PopupWindowManager.getInstance().dismissAll();

    Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
    ObterexSdk.onResume(recreated);
    ObterexAccount.getInstance().showLogin();

    // The login window must attach to the new activity's window token, not to the activity it was
    // first built for.
    assertSame(recreated.getWindow().getDecorView().getWindowToken(),
        ((WindowManager.LayoutParams) latestPopup().getContentView().getRootView().getLayoutParams()).token);
  }

  @Test
  public void bindWindowOffersTheEmailLinkWithoutSocialTypes() throws Exception {
    expressLogin();

    ObterexAccount.getInstance().showBindAccount();
    View link = latestPopup().getContentView().findViewById(R.id.com_obterex_sdk_account_bind_email_clickable);
    // Waits for the email link, which may only become visible after the account types arrive; this
    // install has no social module.
    idleUntil(() -> link.getVisibility() == View.VISIBLE);
  }
}
