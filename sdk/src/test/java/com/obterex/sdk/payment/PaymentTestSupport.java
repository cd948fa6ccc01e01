package com.obterex.sdk.payment;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Installs the payment module (adapter googleiab) beside the probe, with the billing service the
 * test binds; the helper singleton is reset around each test.
 */
public abstract class PaymentTestSupport extends SdkTestSupport {

  /** The game's public key as configured: no private key of it exists here. */
  static final String PUBLIC_KEY = "Z2FtZS1wdWJsaWMta2V5";

  @Before
  public void resetHelper() throws Exception {
    UnityPlayer.clearMessages();
    ObterexGoogleiabHelper.getInstance().helperInitialized = false;
    // as in a new process: no key and no products read yet
    for (String name : new String[] {"base64EncodedPublicKey", "productIds"}) {
      Field field = ObterexGoogleiabHelper.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(ObterexGoogleiabHelper.getInstance(), null);
    }
  }

  @After
  public void disposeHelper() {
    ObterexGoogleiabHelper helper = ObterexGoogleiabHelper.getInstance();
    helper.setDelegate(null);
    helper.clearResultHandler();
    helper.onDestroy();
  }

  /** Makes the service the billing service that binding Google Play's billing gives. */
  protected static void bindBilling(IInAppBillingService.Stub service) {
    Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        bind, new ComponentName("com.android.vending", "InAppBillingService"), service);
  }

  /** The config set: the probe, and the payment module with its googleiab config. */
  protected JSONObject paymentConfig() throws Exception {
    JSONObject googleiab = new JSONObject().put("base64_encoded_public_key", PUBLIC_KEY)
        .put("payment_app_id", "pay-1001").put("payment_server_url", server.url("/payment"))
        .put("products", new org.json.JSONArray("[\"gems\",\"coins\"]"));
    return probeConfig().put("modules", new org.json.JSONArray("[\"probe\",\"payment\"]"))
        .put("payment", new JSONObject("{\"adapters\":[\"googleiab\"]}").put("googleiab", googleiab));
  }

  /** Installs with the payment config and logs a user in, which starts the payment module. */
  protected void installAndLogin() throws Exception {
    install(paymentConfig(), GAME_KEY, extras());
    ObterexSdk.logUserLogin("45");
  }
}
