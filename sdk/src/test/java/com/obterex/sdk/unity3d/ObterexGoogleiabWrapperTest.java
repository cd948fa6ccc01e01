/*
 * Checks the Unity wrapper of Google in-app billing, which reports through named methods on the
 * "Shop" object. With IInAppBillingService.Stub bound, starting the helper sends
 * OnInitializeSuccess with the raw SKU details, and a buy fails with OnPurchaseError because the
 * stub cancels every buy intent. Without a bound service, the start fails with InitGoogleIabFailed
 * and purchases stay unavailable.
 */
package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.IInAppBillingService;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.PaymentTestSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Unity bridge of Google in-app billing ObterexGoogleiabWrapper. */
@RunWith(RobolectricTestRunner.class)
public class ObterexGoogleiabWrapperTest extends PaymentTestSupport {

  @Test
  public void startHelperReportsTheProductsAndABuyComesBackUnpaid() throws Exception {
    bindBilling(new IInAppBillingService.Stub());
    installAndLogin();
    ObterexGoogleiabWrapper.setGameObject("Shop");

    ObterexGoogleiabWrapper.startHelper();
    // startHelper replies asynchronously, so the test waits for the single message before checking
    // it.
    idleUntil(() -> UnityPlayer.getMessages().size() == 1);
    // The payload is the list of JSON texts the stub built, one per asked id, each carrying the
    // type the helper queried.
    assertArrayEquals(new String[] {"Shop", "OnInitializeSuccess",
        "[{\"productId\":\"gems\",\"type\":\"inapp\"},{\"productId\":\"coins\",\"type\":\"inapp\"}]"},
        UnityPlayer.getMessages().get(0));
    assertTrue(ObterexGoogleiabWrapper.canMakePurchases());

    ObterexGoogleiabWrapper.buy("gems", "cargo");
    idleUntil(() -> UnityPlayer.getMessages().size() == 2);
    // The stub answers the buy intent as USER_CANCELED, which the wrapper turns into an
    // OnPurchaseError whose "code" is GoogleIabFailedToBuy.
    assertEquals("OnPurchaseError", UnityPlayer.getMessages().get(1)[1]);
    assertEquals(ObterexError.GoogleIabFailedToBuy.getIntValue(),
        new JSONObject(UnityPlayer.getMessages().get(1)[2]).getInt("code"));
  }

  @Test
  public void withoutABillingServiceStartHelperReportsAnInitializeError() throws Exception {
    // No bindBilling here, so there is no billing service to bind, and the helper cannot start.
    installAndLogin();
    ObterexGoogleiabWrapper.setGameObject("Shop");

    ObterexGoogleiabWrapper.startHelper();
    idleUntil(() -> UnityPlayer.getMessages().size() == 1);

    assertEquals("OnInitializeError", UnityPlayer.getMessages().get(0)[1]);
    assertEquals(ObterexError.InitGoogleIabFailed.getIntValue(),
        new JSONObject(UnityPlayer.getMessages().get(0)[2]).getInt("code"));
    assertFalse(ObterexGoogleiabWrapper.canMakePurchases());
  }
}
