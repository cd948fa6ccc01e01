package com.obterex.sdk.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.account.listeners.OnRetrieveAccountTypesListener;
import com.obterex.sdk.account.views.PopupWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Installs the SDK with the account module against the stand-in passport, with a result handler
 * that records what it gets.
 */
public abstract class AccountTestSupport extends SdkTestSupport {

  /** What the result handler got, each as "event detail". */
  protected final List<String> results = new ArrayList<String>();

  protected final AccountResultHandler handler = new AccountResultHandler() {
    @Override
    public void onLoginSuccess(ObterexSession session) {
      results.add("login " + session.getAccountType());
    }

    @Override
    public void onLoginError(ObterexError error) {
      results.add("loginError " + error);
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

    @Override
    public void onUserCenterClosedWithNoChanges() {
      results.add("closed");
    }
  };

  @Before
  public void installAccount() throws Exception {
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
    Bundle extras = extras();
    extras.putBoolean("debug", true);
    install(new JSONObject("{\"version_code\":1,\"modules\":[\"account\",\"probe\"],\"account\":{},"
        + "\"probe\":{\"name\":\"p\"}}"), GAME_KEY, extras);
    ObterexAccount.getInstance().setResultHandler(handler);
  }

  @After
  public void logoutAccount() {
    // the module and its windows are singletons: leave them logged out and closed
    PopupWindowManager.getInstance().dismissAll();
    ObterexSession.getInstance().deactivate();
    ObterexAccount.getInstance().setDelegate(null);
  }

  /** The popup shown last. */
  protected static PopupWindow latestPopup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /** Clicks a view of the popup shown last. */
  protected static void click(int id) {
    View view = latestPopup().getContentView().findViewById(id);
    view.performClick();
  }

  /** Waits until the result handler got the given number of results. */
  protected void awaitResults(int count) throws InterruptedException {
    idleUntil(() -> results.size() >= count);
  }

  /** Logs in with express login through the login window. */
  protected void expressLogin() throws Exception {
    ObterexAccount.getInstance().showLogin();
    idleUntil(() -> latestPopup() != null && latestPopup().isShowing());
    int before = results.size();
    click(com.obterex.sdk.R.id.com_obterex_sdk_account_express_login_button);
    awaitResults(before + 1);
  }

  /** True when the given module is enabled. */
  protected static boolean enabled(String module) {
    return ObterexSdk.isModuleEnabled(module);
  }

  /** The account types the module offers, once the server answered. */
  static List<ObterexAccountType> availableAccountTypes() throws InterruptedException {
    AtomicReference<List<ObterexAccountType>> types = new AtomicReference<List<ObterexAccountType>>();
    ObterexAccount.getInstance().getAvailableAccountTypes(new OnRetrieveAccountTypesListener() {
      @Override
      public void onSuccess(List<ObterexAccountType> accountTypes) {
        types.set(accountTypes);
      }

      @Override
      public void onError(ObterexError error) {
      }
    });
    idleUntil(() -> types.get() != null);
    return types.get();
  }
}
