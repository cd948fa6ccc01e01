package com.obterex.sdk.social;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.social.googleplus.ObterexGoogleplusHelper;
import com.obterex.sdk.social.vk.ObterexVkHelper;
import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKSdk;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Per test: new social module and helpers (they are process-wide singletons), signed-out
 * platforms and a FragmentActivity (the VK share dialog needs one). The user answers the screens
 * the platforms start; the result reaches the SDK as the game passes it on.
 */
public abstract class SocialTestSupport extends SdkTestSupport {

  /** A Facebook user, as the login screen gives them. */
  protected static final String ANN = "{\"id\":\"1001\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\","
      + "\"gender\":\"female\",\"friends\":[{\"id\":\"2002\",\"name\":\"Bob Ray\",\"gender\":\"male\"}]}";

  @Before
  public void resetSocial() throws Exception {
    forgetSingletons();
    AccessToken.setCurrentAccessToken(null);
    VKSdk.logout();
    UnityPlayer.clearMessages();
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
  }

  /** Forgets the social module and its helpers, as a new process starts without them. */
  protected static void forgetSingletons() throws Exception {
    for (Class<?> single : new Class<?>[] {ObterexSocial.class, ObterexFacebookHelper.class,
        ObterexVkHelper.class, ObterexGoogleplusHelper.class}) {
      Field instance = single.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
  }

  /** Installs with the social module and the given adapters (a JSON array). */
  protected Object installSocial(String adapters) throws Exception {
    return install(new JSONObject("{\"version_code\":1,\"modules\":[\"social\"],\"social\":{\"adapters\":"
        + adapters + ",\"facebook\":{\"app_namespace\":\"mygame\",\"app_id\":\"fb-app\"},"
        + "\"vk\":{\"app_id\":\"vk-app\"},\"googleplus\":{\"client_id\":\"gp-client\"}}}"), GAME_KEY, extras());
  }

  /** The user answers the screen started last, giving the user (JSON) or none; returns its intent. */
  protected Intent answer(int resultCode, String user) {
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    ObterexSdk.onActivityResult(activity, started.requestCode, resultCode,
        user == null ? null : new Intent().putExtra("user", user));
    shadowOf(Looper.getMainLooper()).idle();
    return started.intent;
  }

  protected static Bundle socialType(String type) {
    Bundle params = new Bundle();
    params.putString("social_type", type);
    return params;
  }

  /** Keeps what a callback got: the data or the error. */
  public static final class Result extends ObterexCallback {
    public volatile Object value;

    @Override
    public void onSuccess(JSONObject data) {
      value = data;
    }

    @Override
    public void onError(ObterexError error) {
      value = error;
    }
  }
}
