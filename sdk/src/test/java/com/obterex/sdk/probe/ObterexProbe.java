/*
 * A module used only by the tests, loaded as "probe": each lifecycle, user and payment callback
 * appends the callback's name and its key argument to the static calls list, so a test can assert
 * which callbacks arrived and in what order. The calls list and loginRequired are static and
 * shared by every test in the process, and nothing here clears calls. initialize stores the config
 * and marks the module initialized.
 */
package com.obterex.sdk.probe;

import android.content.Intent;

import com.obterex.sdk.BaseModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module for the tests, loaded by the name "probe": it records each call it gets.
 */
public class ObterexProbe extends BaseModule {

  /**
   * The single instance getInstance hands out.
   */
  private static final ObterexProbe instance = new ObterexProbe();
  /**
   * Entries read as callback name, then argument, for example "onUserLogin 45".
   */
  public static final List<String> calls = new ArrayList<String>();
  /** Whether the module waits for user login. */
  public static boolean loginRequired;

  public static ObterexProbe getInstance() {
    return instance;
  }

  @Override
  public String getModuleName() {
    return "probe";
  }

  @Override
  public void initialize(JSONObject config) throws JSONException {
    moduleConfig = config;
    // The config must hold "name": getString throws JSONException otherwise, and initialize passes
    // that on.
    calls.add("initialize " + config.getString("name"));
    initialized = true;
  }

  @Override
  public boolean isUserLoginRequired() {
    // Static, so a value set by one test carries into the next unless reset.
    return loginRequired;
  }

  @Override
  public void onNewUser(String uid) {
    calls.add("onNewUser " + uid);
  }

  @Override
  public void onUserLogin(String uid) {
    calls.add("onUserLogin " + uid);
  }

  @Override
  public void onUserLogout() {
    calls.add("onUserLogout");
  }

  @Override
  public void onUserInfoUpdate(Map<String, String> userInfo) {
    // Only the "userLevel" entry is recorded; a missing one is recorded as "null".
    calls.add("onUserInfoUpdate " + userInfo.get("userLevel"));
  }

  @Override
  public void onPayment(String productId, String orderId, String throughCargo, JSONObject purchaseData) {
    // optString gives an empty string when purchaseData has no price.
    calls.add("onPayment " + productId + " " + orderId + " " + throughCargo + " " + purchaseData.optString("price"));
  }

  @Override
  public void onResume() {
    calls.add("onResume");
  }

  @Override
  public void onPause() {
    calls.add("onPause");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    calls.add("onActivityResult " + requestCode);
  }

  @Override
  public void onNewIntent(Intent intent) {
    calls.add("onNewIntent");
  }

  @Override
  public void onBackPressed() {
    calls.add("onBackPressed");
  }

  @Override
  public void onDestroy() {
    calls.add("onDestroy");
  }
}
