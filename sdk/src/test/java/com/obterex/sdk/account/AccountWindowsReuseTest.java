package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.obterex.sdk.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account windows used a second time, or by a second user in the same run of the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountWindowsReuseTest extends AccountTestSupport {

  /** Logs the user out and a new email user in; answers the new user's fpid. */
  private static String nextUser() throws Exception {
    ObterexAccount.getInstance().logout();
    ObterexAccount.getInstance().signup("second@example.com", "secret1");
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
    assertEquals(Arrays.asList("login Express", "bind Email", "logout"), results);

    expressLogin();
    ObterexAccount.getInstance().showUserCenter();
    ObterexAccount.getInstance().showBindAccount();
    ObterexAccount.getInstance().logout();
    assertEquals(Arrays.asList("login Express", "logout"), results.subList(3, results.size()));
  }

  @Test
  public void aResultHeldForTheUserCenterIsReportedOnce() throws Exception {
    expressLogin();
    ObterexAccount.getInstance().showUserCenter();
    ObterexAccount.getInstance().doBindAccount("bound@example.com", "secret1");
    idleUntil(() -> ObterexAccount.getInstance().getAccountType() == ObterexAccountType.Email);
    click(R.id.com_obterex_sdk_account_close_button);

    ObterexAccount.getInstance().showUserCenter();
    click(R.id.com_obterex_sdk_account_close_button);
    assertEquals(Arrays.asList("login Express", "bind Email", "closed"), results);
  }

  @Test
  public void bindWindowOffersTheEmailLinkWithoutSocialTypes() throws Exception {
    expressLogin();

    ObterexAccount.getInstance().showBindAccount();
    View link = latestPopup().getContentView().findViewById(R.id.com_obterex_sdk_account_bind_email_clickable);
    idleUntil(() -> link.getVisibility() == View.VISIBLE);
  }
}
