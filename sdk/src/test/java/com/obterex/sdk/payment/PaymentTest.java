/*
 * Tests the payment module with its googleiab adapter. Installing with the payment config leaves
 * the module off until a user logs in. A purchase then runs from buy, through the buy intent of
 * PaidBillingService, to the activity result the game passes back through
 * ObterexSdk.onActivityResult. The billing service is bound before install and login, which start
 * the helper. Outcomes are gathered from a GoogleiabResultHandler, and ObterexProbe.calls shows
 * what the SDK delivered to the probe module installed alongside.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.payment.googleiab.GoogleiabResultHandler;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.obterex.sdk.payment.googleiab.Purchase;
import com.obterex.sdk.probe.ObterexProbe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends PaymentTestSupport {

  /**
   * Purchase data whose productId "gems" and developerPayload "cargo" match the SKU and payload
   * given to buy; both the owned-purchases list and the activity result carry it.
   */
  private static final String PURCHASE =
      "{\"orderId\":\"order-1\",\"productId\":\"gems\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"cargo\"}";
  /**
   * The signature paired with PURCHASE wherever it appears; the test expects this pair to be
   * refused.
   */
  private static final String SIGNATURE = "c2lnbmF0dXJl";

  /** The billing service set to paid, here among the tests only: it sells and owns a purchase. */
  private static final class PaidBillingService extends IInAppBillingService.Stub {
    /**
     * Purchase tokens passed to consumePurchase, in call order; it must stay empty when a purchase
     * is refused.
     */
    final List<String> consumed = new ArrayList<String>();

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
      // Response code 0 with a PendingIntent whose action is "buy " plus the SKU; the helper
      // launches it from the activity, which Robolectric records as an IntentSender request.
      Bundle answer = new Bundle();
      answer.putInt("RESPONSE_CODE", 0);
      answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
          new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
      return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
      // Relies on the inherited answer already holding both string lists; a missing list would
      // make the next lines throw.
      Bundle answer = super.getPurchases(apiVersion, packageName, type, token);
      // Data and signature are added at the same index so the two lists stay paired.
      answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(PURCHASE);
      answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(SIGNATURE);
      return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
      // Records the token and reports 0, the billing API's OK code.
      consumed.add(purchaseToken);
      return 0;
    }
  }

  @Test
  public void startsOnUserLoginWithTheGoogleiabHelper() throws Exception {
    install(paymentConfig(), GAME_KEY, extras());
    // Installing alone does not start payment: the module waits for a user login.
    assertFalse(ObterexSdk.isModuleEnabled("payment"));

    ObterexSdk.onUserLogin("45", "player@example.com");

    assertTrue(ObterexSdk.isModuleEnabled("payment"));
    // Only the adapter named in the config's "adapters" list gets a helper; any other name reports
    // false.
    assertTrue(ObterexSdk.isModuleHelperEnabled("payment.googleiab"));
    assertFalse(ObterexSdk.isModuleHelperEnabled("payment.other"));
  }

  @Test
  public void paidPurchaseReturnsThroughOnActivityResultAndTheSignatureCheckRefusesIt() throws Exception {
    PaidBillingService paid = new PaidBillingService();
    bindBilling(paid);
    installAndLogin();
    final List<String> results = new ArrayList<String>();
    // Installed after login, so only callbacks fired from here on are recorded.
    ObterexGoogleiabHelper.getInstance().setResultHandler(new GoogleiabResultHandler() {
      @Override
      public void onInitializeSuccess(JSONArray productsInfo) {
        results.add("initialized " + productsInfo.length());
      }

      @Override
      public void onHasUnfinishedPurchases(List<Purchase> purchases) {
        results.add("unfinished " + purchases.size());
      }

      @Override
      public void onPurchaseSuccess(String sku, String throughCargo) {
        results.add("bought " + sku);
      }

      @Override
      public void onPurchaseFailed(ObterexError error) {
        results.add("failed " + error.getIntValue());
      }
    });

    ObterexGoogleiabHelper.getInstance().buy("gems", "cargo");
    // The buy flow is asynchronous; this waits until the activity has been asked to start the buy
    // intent.
    idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    ShadowActivity.IntentSenderRequest flow = shadowOf(activity).getLastIntentSenderRequest();
    // The result Google Play returns for a finished buy: code 0 with the purchase data and its
    // signature.
    Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
        .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
    // The request code comes from the recorded request, so the result reaches the flow the helper
    // started.
    ObterexSdk.onActivityResult(activity, flow.requestCode, Activity.RESULT_OK, bought);

    // "initialized 2" counts the two products in the config (gems, coins). There is no
    // "unfinished" or "bought" entry: the only purchase callback is a failure carrying
    // GoogleIabFailedToBuy's code.
    assertEquals(Arrays.asList("initialized 2", "failed " + ObterexError.GoogleIabFailedToBuy.getIntValue()), results);
    assertTrue(paid.consumed.isEmpty());
    // The probe was initialized with the name "p", saw the login uid, and got the same activity
    // result with its request code.
    assertEquals(Arrays.asList("initialize p", "onUserLogin 45", "onActivityResult " + flow.requestCode), ObterexProbe.calls);
  }
}
