/*
 * Checks the Unity payment bridge against a bound IInAppBillingService.Stub. The stub builds SKU
 * details from the asked ids and answers every buy intent as user-cancelled. Each buy therefore
 * yields two Unity messages: first the helper's start result with its product list, then a
 * purchase failure carrying GoogleIabFailedToBuy. The second test shows that the product list is
 * empty before a user logs in and filled after, and that the next buy sends a fresh start result.
 */
package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.IInAppBillingService;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.payment.PaymentTestSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Unity bridge of Google in-app billing FunPayment4Unity3d. */
@RunWith(RobolectricTestRunner.class)
public class FunPayment4Unity3dTest extends PaymentTestSupport {

  @Test
  public void buyStartsTheHelperThenComesBackUnpaid() throws Exception {
    bindBilling(new IInAppBillingService.Stub());
    installAndLogin();
    FunPayment4Unity3d.setGameObjName("Pay");
    // The game object name and the result handler are set before any buy, so both replies have a
    // target.
    FunPayment4Unity3d.setResultHandler();

    FunPayment4Unity3d.buy("gems", "cargo");
    // A buy answers asynchronously, so the test idles until both replies have arrived before
    // indexing into the messages.
    idleUntil(() -> UnityPlayer.getMessages().size() == 2);

    JSONObject init = new JSONObject(UnityPlayer.getMessages().get(0)[2]);
    assertEquals("0", init.getString("errorcode"));
    assertEquals("gems", new JSONArray(init.getString("prods")).getJSONObject(0).getString("productId"));
    JSONObject purchase = new JSONObject(UnityPlayer.getMessages().get(1)[2]);
    // The stub's USER_CANCELED buy intent reaches Unity as the GoogleIabFailedToBuy code, so the
    // purchase never completes.
    assertEquals(String.valueOf(ObterexError.GoogleIabFailedToBuy.getIntValue()), purchase.getString("errorcode"));
    assertEquals("Pay", UnityPlayer.getMessages().get(1)[0]);
    // The purchase result is also delivered under onGetProductsIdsFinished, so the payload's
    // errorcode, not the method name, marks the failure.
    assertEquals("onGetProductsIdsFinished", UnityPlayer.getMessages().get(1)[1]);
  }

  @Test
  public void aBuyBeforeLoginFailsOnceAndTheBuyAfterLoginBringsTheProducts() throws Exception {
    bindBilling(new IInAppBillingService.Stub());
    install(paymentConfig(), GAME_KEY, extras());
    FunPayment4Unity3d.setGameObjName("Pay");
    FunPayment4Unity3d.setResultHandler();
    String failedToBuy = String.valueOf(ObterexError.GoogleIabFailedToBuy.getIntValue());

    FunPayment4Unity3d.buy("gems", "cargo");
    idleUntil(() -> UnityPlayer.getMessages().size() == 2);
    // With no logged-in user, "prods" holds an empty string rather than a JSON array, yet the buy
    // still goes on and fails.
    assertEquals("", new JSONObject(UnityPlayer.getMessages().get(0)[2]).getString("prods"));
    assertEquals(failedToBuy, new JSONObject(UnityPlayer.getMessages().get(1)[2]).getString("errorcode"));

    ObterexSdk.logUserLogin("45");
    FunPayment4Unity3d.buy("gems", "cargo");
    // Messages accumulate, so the second buy's two replies sit at indexes 2 and 3.
    idleUntil(() -> UnityPlayer.getMessages().size() == 4);
    JSONObject init = new JSONObject(UnityPlayer.getMessages().get(2)[2]);
    assertEquals("gems", new JSONArray(init.getString("prods")).getJSONObject(0).getString("productId"));
    assertEquals(failedToBuy, new JSONObject(UnityPlayer.getMessages().get(3)[2]).getString("errorcode"));
  }
}
