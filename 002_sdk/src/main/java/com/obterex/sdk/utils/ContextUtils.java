package com.obterex.sdk.utils;

import android.app.Activity;
import android.view.WindowManager;

import com.obterex.sdk.UserInfo;

/**
 * This class is to encapsulate application context related information utilities: the current
 * activity, the current user and whether the activity is full screen.
 */
public final class ContextUtils {

  private static Activity activity;
  private static UserInfo currentUser;

  private static boolean fullScreenFlag;
  private static boolean called;

  public static void setActivity(Activity activity) {
    ContextUtils.activity = activity;
  }

  public static Activity getActivity() {
    return activity;
  }

  public static UserInfo getCurrentUser() {
    return currentUser;
  }

  public static void setCurrentUser(UserInfo currentUser) {
    ContextUtils.currentUser = currentUser;
  }

  /**
   * FLAG_FULLSCREEN is read only on the first call, which needs an activity to be set. Later calls
   * return the cached flag even if the activity or its window changes.
   */
  public static boolean isFullScreen() {
    if (!called) {
      fullScreenFlag =
          (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
      called = true;
    }

    return fullScreenFlag;
  }
}
