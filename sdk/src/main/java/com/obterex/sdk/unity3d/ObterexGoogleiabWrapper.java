/*
 * Relays Unity calls to the ObterexGoogleiabHelper singleton on the caller's thread and returns
 * its delegate events to the game object named in setGameObject as UnitySendMessage calls.
 * startHelper registers the delegate before starting the helper, so initialization and purchase
 * results are reported.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class ObterexGoogleiabWrapper {
    private static String gameObject;

    public static void setGameObject(String gameObjectName) {
        gameObject = gameObjectName;
    }

    public static void startHelper() {
        ObterexGoogleiabHelper.getInstance().setDelegate(new GoogleiabDelegate());
        ObterexGoogleiabHelper.getInstance().startHelper();
    }

    public static boolean canMakePurchases() {
        return ObterexGoogleiabHelper.getInstance().canMakePurchases();
    }

    public static void buy(String productId, String throughCargo) {
        ObterexGoogleiabHelper.getInstance().buy(productId, throughCargo);
    }

    /**
     * gameObject is read at callback time, so setGameObject must have run by then.
     */
    private static class GoogleiabDelegate implements ObterexGoogleiabHelper.Delegate {
        @Override
        public void onInitializeSuccess(JSONArray productsInfo) {
            String message = "";
            // A null product list is sent as an empty string rather than the text null.
            if (productsInfo != null) {
                message = productsInfo.toString();
            }

            UnityPlayer.UnitySendMessage(gameObject, "OnInitializeSuccess", message);
        }

        @Override
        public void onInitializeError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(String productId, String throughCargo) {
            // Values are inserted as-is: productId gem_10 and cargo abc give {"product_id":
            // "gem_10", "through_cargo": "abc"}.
            String message = String.format("{\"product_id\": \"%s\", \"through_cargo\": \"%s\"}",
                productId,
                throughCargo);

            UnityPlayer.UnitySendMessage(gameObject, "OnPurchaseSuccess", message);
        }

        @Override
        public void onPurchaseError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPurchaseError", error.toJsonString());
        }
    }
}
