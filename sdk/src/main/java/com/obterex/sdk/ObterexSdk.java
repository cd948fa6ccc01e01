package com.obterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.PendingActions;
import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.listeners.OnLoadConfigListener;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade: all state lives in static fields, so there is one SDK per process and install()
 * and uninstall() switch it as a whole.
 */
public final class ObterexSdk {

  private static final String LOG_TAG = ObterexSdk.class.getSimpleName();

  private static final String SDK_NAME = "Obterex SDK for Android";
  private static final String SDK_VERSION = "0.3.0.9fff";

  private static final String PKG_NAME = "com.obterex.sdk";
  private static final String MODULE_PREFIX = "Obterex";
  private static final String MODULE_GETTER = "getInstance";

  private static final String KEY_FIRST_LAUNCH = "first_launch";

  private static boolean installFlag = false;
  private static boolean firstLaunchFlag;

  /**
   * The queue to hold actions waiting for the SDK to be installed.
   */
  private static PendingActions pendingActions = new PendingActions();

  /**
   * Install the SDK with configuration, which is loaded by the SDK.
   * Note that once the SDK is installed, further calls of this method
   * do nothing until the SDK is uninstalled.<p>
   * If the configuration is OK, {@link com.obterex.sdk.listeners.OnInstallSdkListener#onSuccess(JSONObject)}
   * will be called, or else {@link com.obterex.sdk.listeners.OnInstallSdkListener#onError(ObterexError)}
   * will be called.
   *
   * @param activity The activity which calls this method.
   * @param gameId   The application ID.
   * @param gameKey  The application key.
   * @param onInstallSdkListener The object that handles initialization done callback.
   */
  public static void install(Activity activity, String gameId,
                             String gameKey, final com.obterex.sdk.listeners.OnInstallSdkListener onInstallSdkListener) {
    install(activity, gameId, gameKey, null, onInstallSdkListener);
  }

  /**
   * Install the SDK with extra properties.
   *
   * @param activity The activity which calls this method.
   * @param gameId   The application ID.
   * @param gameKey  The application key.
   * @param extras   Extra properties, may be null.
   * @param onInstallSdkListener The object that handles initialization done callback.
   */
  public static void install(Activity activity, String gameId,
                             String gameKey, Bundle extras,
                             final com.obterex.sdk.listeners.OnInstallSdkListener onInstallSdkListener) {

    Log.i(LOG_TAG, "{ObterexSdk.install()}");

    // When already installed this returns without calling the listener. It also returns before
    // validation, so the arguments of a repeated call are never checked.
    if (isSdkInstalled()) {
      return;
    }

    Validator.notNull(activity, "activity");
    Validator.notNull(gameId, "appId");
    Validator.notNull(gameKey, "appKey");
    Validator.notNull(onInstallSdkListener, "onInstallSdkListener");

    ContextUtils.setActivity(activity);
    RuntimeConstants.update(gameId, gameKey, extras);

    // split out first launch flag
    firstLaunchFlag = LocalStorageUtils.retrieveBoolean(KEY_FIRST_LAUNCH, true);
    // The stored default is true, so only the first install on fresh local storage sees true.
    // Every later install, including one after uninstall(), sees false because false is persisted
    // here.
    if (firstLaunchFlag) {
      LocalStorageUtils.saveFirstLaunchIfNeed();
    }

    ConfigUtils.loadConfig(new OnLoadConfigListener() {
      @Override
      public void onSuccess(JSONObject configSet) {

        Log.i(LOG_TAG, "{ObterexSdk.install()} --> Succeed, below is details:");
        printSdkDetails();

        // A failure partway through the loop leaves the modules already initialised in
        // EnabledModules while installFlag stays false. The SDK then reports itself uninstalled
        // and queued actions keep waiting.
        try {

          JSONArray modulesNames = configSet.getJSONArray("modules");

          for (int i = 0; i < modulesNames.length(); ++i) {

            String moduleName = modulesNames.getString(i);
            // Every name listed under "modules" must also be a key holding a JSON object in the
            // same config. Otherwise getJSONObject throws and the whole install reports
            // InvalidConfigData.
            JSONObject moduleConfig = configSet.getJSONObject(moduleName);

            BaseModule moduleInstance = getModuleInstance(moduleName);

            // Modules are stored under the name exactly as it appears in the config, while
            // isModuleEnabled() and call() pass the lower-cased name.
            if (!moduleInstance.isUserLoginRequired()) {
              moduleInstance.initialize(moduleConfig);
              EnabledModules.add(moduleName, moduleInstance);
            } else {
              PendingModules.add(moduleName, moduleConfig);
            }
          }

          Log.i(LOG_TAG, "{ObterexSdk.install()} --> Enabled modules: "
              + EnabledModules.getModulesNameList());
          Log.i(LOG_TAG, "{ObterexSdk.install()} --> Modules that require user login: "
              + PendingModules.getModulesNameList());

          // set install flag to true.
          installFlag = true;

          // when the SDK is installed, pending actions can take place.
          runPendingActions();

          // Pending actions ran just above, so queued lifecycle events reach the modules before
          // the listener learns of success.
          onInstallSdkListener.onSuccess(configSet);

          // show warning popup for sandbox environment
          warningForSandbox();

        } catch (Exception e) {
          e.printStackTrace();
          onInstallSdkListener.onError(ObterexError.InvalidConfigData);
        }
      }

      @Override
      public void onError(ObterexError error) {
        Log.e(LOG_TAG, "{ObterexSdk.install()} --> Failed.");
        onInstallSdkListener.onError(error);
      }
    });
  }

  /**
   * Listener of the install with a settings map.
   */
  public interface OnInstallSdkListener {
    void onSuccess();

    void onError(ObterexError error);
  }

  /**
   * Install the SDK with a settings map, whose keys are "environment", "config_endpoint",
   * "config_version", "passport_client_api_endpoint", "passport_server_api_endpoint" and
   * "passport_version".
   *
   * @param activity The activity which calls this method.
   * @param gameId   The application ID.
   * @param gameKey  The application key.
   * @param settings The settings, may be null.
   * @param listener The object that handles initialization done callback.
   */
  public static void install(Activity activity, String gameId, String gameKey,
                             Map<String, String> settings, final OnInstallSdkListener listener) {
    Validator.notNull(listener, "listener");

    install(activity, gameId, gameKey, RuntimeConstants.toExtras(settings),
        new com.obterex.sdk.listeners.OnInstallSdkListener() {
          @Override
          public void onSuccess(JSONObject result) {
            listener.onSuccess();
          }

          @Override
          public void onError(ObterexError error) {
            listener.onError(error);
          }
        });
  }

  /**
   * Install the SDK with a given configuration instead of loading it.
   *
   * @param activity The activity which calls this method.
   * @param gameId   The application ID.
   * @param gameKey  The application key.
   * @param extras   Extra properties, may be null.
   * @param config   The configuration.
   */
  public static void install(Activity activity, String gameId,
                             String gameKey, Bundle extras,
                             JSONObject config) {

    Log.i(LOG_TAG, "{ObterexSdk.install()}");

    // Returns silently when already installed; this overload has no listener either way.
    if (isSdkInstalled()) {
      return;
    }

    Validator.notNull(activity, "activity");
    Validator.notNull(gameId, "appId");
    Validator.notNull(gameKey, "appKey");

    ContextUtils.setActivity(activity);
    RuntimeConstants.update(gameId, gameKey, extras);

    // split out first launch flag
    firstLaunchFlag = LocalStorageUtils.retrieveBoolean(KEY_FIRST_LAUNCH, true);
    if (firstLaunchFlag) {
      LocalStorageUtils.saveFirstLaunchIfNeed();
    }

    // Without a listener, errors are only printed and the SDK stays uninstalled, so callers learn
    // of failure only through isSdkInstalled(). This includes a null config's NullPointerException.
    try {

      JSONArray modulesNames = config.getJSONArray("modules");

      for (int i = 0; i < modulesNames.length(); ++i) {

        String moduleName = modulesNames.getString(i);
        JSONObject moduleConfig = config.getJSONObject(moduleName);
        BaseModule moduleInstance = ObterexSdk.getModuleInstance(moduleName);

        if (!moduleInstance.isUserLoginRequired()) {
          moduleInstance.initialize(moduleConfig);
          EnabledModules.add(moduleName, moduleInstance);
        } else {
          PendingModules.add(moduleName, moduleConfig);
        }
      }

      Log.i(LOG_TAG, "{ObterexSdk.install()} --> Enabled modules: "
          + EnabledModules.getModulesNameList());
      Log.i(LOG_TAG, "{ObterexSdk.install()} --> Modules that require user login: "
          + PendingModules.getModulesNameList());

      // Must be set before runPendingActions(), which returns at once while the SDK is not
      // installed. From here on pendOrRunAction() runs events directly instead of queueing them.
      installFlag = true;

      // when the SDK is installed, pending actions can take place.
      runPendingActions();

      // show warning popup for sandbox environment
      warningForSandbox();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Uninstall the SDK. If you need re-install the SDK, this is the only
   * way to do it.
   */
  public static void uninstall() {
    // Clearing the queue drops lifecycle events recorded before a reinstall. firstLaunchFlag is
    // left as it is, so isFirstLaunch() still answers for the last install.
    installFlag = false;
    pendingActions.clear();
    EnabledModules.clear();
    PendingModules.clear();
    RuntimeConstants.reset();
    ContextUtils.setActivity(null);
  }

  /**
   * Check whether the SDK is installed or not.
   *
   * @return True if the SDK is installed, false otherwise.
   */
  public static boolean isSdkInstalled() {
    return installFlag;
  }

  /**
   * Get configuration of this SDK.
   *
   * @return The configuration.
   */
  public static JSONObject getSdkConfig() {
    return ConfigUtils.getConfigSet();
  }

  /**
   * Get the SDK name.
   */
  public static String getSdkName() {
    return SDK_NAME;
  }

  /**
   * Get the SDK version.
   */
  public static String getSdkVersion() {
    return SDK_VERSION;
  }

  /**
   * Check whether it's the first launch after installing the SDK.
   *
   * @return True if it is launched the first time after installing, false if not.
   */
  public static boolean isFirstLaunch() {
    return firstLaunchFlag;
  }

  /**
   * Print details about SDK to logcat.
   */
  private static void printSdkDetails() {
    Log.i(LOG_TAG, "--------------------------------------------------");
    Log.i(LOG_TAG, "Game package: " + DeviceUtils.getPackageName(ContextUtils.getActivity()));
    Log.i(LOG_TAG, "Game version: " + DeviceUtils.getAppVersionName(ContextUtils.getActivity()));
    Log.i(LOG_TAG, "Game configuration: " + ConfigUtils.getConfigSet().toString());
    Log.i(LOG_TAG, "--------------------------------------------------");
  }

  /**
   * Get this device's user agent.
   *
   * @return The user agent.
   */
  public static String getUserAgent() {
    return DeviceUtils.getUserAgent(ContextUtils.getActivity());
  }

  /**
   * Get the list which consists of the names of all modules that are enabled.
   *
   * @return The list of names of all modules that are enabled.
   */
  public static Set<String> getEnabledModulesNameList() {
    return EnabledModules.getModulesNameList();
  }

  /**
   * Get the list which consists of the names of all modules that are pending.
   *
   * @return The list of names of all modules that are pending.
   */
  public static Set<String> getPendingModulesNameList() {
    return PendingModules.getModulesNameList();
  }

  /**
   * Get the pending action queue.
   *
   * @return The pending action queue.
   */
  public static PendingActions getPendingActions() {
    return pendingActions;
  }

  /**
   * Get size of pending actions.
   *
   * @return The size of pending actions.
   */
  private static int getPendingActionsCount() {
    return pendingActions.size();
  }

  /**
   * Check whether a module is enabled.
   *
   * @param moduleName The module name, which is case insensitive.
   * @return True if the module is enabled, false otherwise.
   */
  public static boolean isModuleEnabled(String moduleName) {
    // && short-circuits, so a null name throws NullPointerException only once the SDK is
    // installed.
    return isSdkInstalled() && EnabledModules.has(moduleName.toLowerCase());
  }

  /**
   * Check whether a sub module adapter is enabled.
   *
   * @param moduleName The module name, as stored (lower-cased).
   * @param helperName The adapter name.
   * @return True if the adapter is enabled, false otherwise.
   */
  public static boolean isModuleHelperEnabled(String moduleName, String helperName) {
    // Unlike the one-argument form, nothing is lower-cased here. The has() check comes first so
    // getModuleInstance() is only asked for a stored module.
    return isSdkInstalled() && EnabledModules.has(moduleName) &&
        EnabledModules.getModuleInstance(moduleName).isHelperEnabled(helperName);
  }

  /**
   * Check whether a sub module adapter is enabled.
   *
   * @param moduleHelper The full scope name of the module and adapter. Format: "{module}.{adapter}".
   * @return True if the adapter is enabled, false otherwise.
   */
  public static boolean isModuleHelperEnabled(String moduleHelper) {

    Validator.notNull(moduleHelper, "moduleHelper");

    // parse moduleName.adapterName
    String split[] = moduleHelper.split("\\.");

    // Exactly one dot is allowed; "a.b.c" and "ab" both return false.
    if (split.length != 2) {
      Log.e(LOG_TAG, "{ObterexSdk.call()} --> Invalid module path.");
      return false;
    }

    // Format module/adapter names. (Both names should be lower-cased.)
    String moduleName = split[0].toLowerCase();
    String adapterName = split[1].toLowerCase();

    return isModuleHelperEnabled(moduleName, adapterName);
  }

  /**
   * Show a pop-up warning if current environment is sandbox.
   */
  private static void warningForSandbox() {
    // Matches the environment regardless of case, e.g. "Sandbox" or "SANDBOX".
    if (RuntimeConstants.getEnviron().toLowerCase().equals("sandbox")) {
      // A new Timer per call; it fires once after 1000 ms on its own background thread.
      Timer timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          // Fired once: the timer's thread ends here.
          timer.cancel();
          // Views may only be touched on the UI thread, so the work is posted back. The activity
          // is read when the timer fires, so it is whichever one was stored last, not necessarily
          // the one passed to install().
          ContextUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Log.i(LOG_TAG, "{ObterexSdk.warningForSandbox()} --> " +
                  "Warning: your application is running in sandbox mode!!!");
              LayoutInflater inflater = (LayoutInflater) ContextUtils.getActivity()
                  .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              final View view = inflater.inflate(R.layout.com_obterex_sdk_sandbox_warning_popup, null);
              // check build type to be debug or release
              final TextView environment =
                  (TextView) view.findViewById(R.id.com_obterex_sdk_environment);
              // The label reflects the host app's debuggable flag, not the SDK environment, so a
              // sandbox build can show RELEASE.
              if (0 != (ContextUtils.getActivity().getApplicationInfo().flags &
                  ApplicationInfo.FLAG_DEBUGGABLE)) {
                environment.setText("DEBUG");
              } else {
                environment.setText("RELEASE");
              }
              PopupWindow popupWindow = new PopupWindow(view);
              // PopupWindow sizes are in pixels, so the popup's apparent size varies with screen
              // density.
              popupWindow.setWidth(500);
              popupWindow.setHeight(260);
              // Anchored at the bottom of the content view and shifted 300 px horizontally.
              popupWindow.showAtLocation((View) ContextUtils.getActivity().getWindow()
                  .getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 300, 0);
            }
          });
        }
      }, 1000);
    }
  }

  /**
   * Call a method of an enabled module by name.
   *
   * @param api The full name of the module and the method that should be called. Format: "{module}.{method}".
   * @return The method's result, or null on failure.
   */
  public static Object call(String api) {

    Log.i(LOG_TAG, "{ObterexSdk.call(api)} --> API: " + api);

    // check parameters IS NOT NULL
    Validator.notNull(api, "api");

    // parse moduleName.methodName
    String split[] = api.split("\\.");

    // String.split drops trailing empty strings: "pay." gives one part and is rejected, while
    // ".pay" gives an empty module name that then fails the enabled check.
    if (split.length != 2) {
      Log.e(LOG_TAG, "{ObterexSdk.call(api)} --> Invalid API name. [" + api + "]");
      return null;
    }

    // Format module/method names. (Only the module name is lower-cased.)
    String moduleName = split[0].toLowerCase();
    // The method name keeps its case, as Java method names are case-sensitive; only the module
    // part is normalised.
    String methodName = split[1];

    // isModuleEnabled() is false before install, so calls made then are dropped, not queued.
    if (!isModuleEnabled(moduleName)) {
      Log.e(LOG_TAG, "{ObterexSdk.call(api)} --> Module not initialized. [" + moduleName + "]");
      return null;
    }

    try {
      // A null result covers a failure, a method returning null and a void method alike; callers
      // cannot tell them apart.
      return ReflectionUtils.invokeInstanceMethod(
          EnabledModules.getModuleInstance(moduleName), methodName, null);
    } catch (Exception e) {
      // method not found (misspelling?)
      e.printStackTrace();
      Log.e(LOG_TAG, "{ObterexSdk.call(api)} --> Invalid method name. [" + methodName + "]");
    }

    return null;
  }

  public static Object call(String api, Bundle params) {

    Log.i(LOG_TAG, "{ObterexSdk.call(api, params)} --> API: " + api);

    // check parameters IS NOT NULL
    Validator.notNull(api, "api");

    // parse moduleName.methodName
    String split[] = api.split("\\.");

    if (split.length != 2) {
      Log.e(LOG_TAG, "{ObterexSdk.call(api, params)} --> Invalid API name. [" + api + "]");
      return null;
    }

    // Format module/method names. (Only the module name is lower-cased.)
    String moduleName = split[0].toLowerCase();
    String methodName = split[1];

    if (!isModuleEnabled(moduleName)) {
      Log.e(LOG_TAG, "{ObterexSdk.call(api, params)} --> Module not initialized. [" + moduleName + "]");
      return null;
    }

    try {
      // The Class array selects the method, so the module method must be declared as taking a
      // single Bundle.
      return ReflectionUtils.invokeInstanceMethod(
          EnabledModules.getModuleInstance(moduleName), methodName, new Class[] {Bundle.class}, params);
    } catch (Exception e) {
      // method not found (misspelling?)
      Log.e(LOG_TAG, "{ObterexSdk.call(api, params)} --> Invalid method name. [" + methodName + "]");
      e.printStackTrace();
    }

    return null;
  }

  public static void call(String api, ObterexCallback callback) {

    Log.i(LOG_TAG, "{ObterexSdk.call(api, callback)} --> API: " + api);

    // check parameters IS NOT NULL
    Validator.notNull(api, "api");

    // parse moduleName.methodName
    String split[] = api.split("\\.");

    // Parse and lookup failures only log, and only when a callback was given. The callback itself
    // is never told; onError fires solely on a reflection failure below.
    if (split.length != 2) {
      if (callback != null) {
        Log.e(LOG_TAG, "{ObterexSdk.call(api, callback)} --> Invalid API name. [" + api + "]");
      }
      return;
    }

    // Format module/method names. (Only the module name is lower-cased.)
    String moduleName = split[0].toLowerCase();
    String methodName = split[1];

    if (!isModuleEnabled(moduleName)) {
      if (callback != null) {
        Log.e(LOG_TAG, "{ObterexSdk.call(api, callback)} --> Module not initialized. [" + moduleName + "]");
      }
      return;
    }

    try {
      // The return value is discarded; results reach the caller only through the callback.
      ReflectionUtils.invokeInstanceMethod(
          EnabledModules.getModuleInstance(moduleName), methodName, new Class[] {ObterexCallback.class}, callback);
    } catch (Exception e) {
      // method not found (misspelling?)
      Log.e(LOG_TAG, "{ObterexSdk.call(api, callback)} --> Invalid method name. [" + methodName + "]");
      e.printStackTrace();
      if (callback != null) { callback.onError(ObterexError.ReflectionError); }
    }
  }

  public static void call(String api, Bundle params,
                          ObterexCallback callback) {

    Log.i(LOG_TAG, "{ObterexSdk.call(api, params, callback)} --> API: " + api);

    // check parameters IS NOT NULL
    Validator.notNull(api, "api");

    // parse moduleName.methodName
    String split[] = api.split("\\.");

    if (split.length != 2) {
      if (callback != null) {
        Log.e(LOG_TAG, "{ObterexSdk.call(api, params, callback)} --> Invalid API name. [" + api + "]");
      }
      return;
    }

    // Format module/method names. (Only the module name is lower-cased.)
    String moduleName = split[0].toLowerCase();
    String methodName = split[1];

    if (!isModuleEnabled(moduleName)) {
      if (callback != null) {
        Log.e(LOG_TAG, "{ObterexSdk.call(api, params, callback)} --> Module not initialized. [" + moduleName + "]");
      }
      return;
    }

    try {
      // Parameter types must match in this order: (Bundle, ObterexCallback).
      ReflectionUtils.invokeInstanceMethod(
          EnabledModules.getModuleInstance(moduleName), methodName,
          new Class[] {Bundle.class, ObterexCallback.class}, params, callback);
    } catch (Exception e) {
      // method not found (misspelling?)
      Log.e(LOG_TAG, "{ObterexSdk.call(api, params, callback)} --> Invalid method name. [" + methodName + "]");
      e.printStackTrace();
      if (callback != null) { callback.onError(ObterexError.ReflectionError); }
    }
  }

  /**
   * Call a module method that takes an intent.
   *
   * @param api    The full name of the module and the method. Format: "{module}.{method}".
   * @param intent The intent passed to the method.
   * @return The method's result, or null on failure.
   */
  public static Object call(String api, Intent intent) {

    Log.i(LOG_TAG, "{ObterexSdk.call(api, intent)} --> API: " + api);

    // check parameters IS NOT NULL
    Validator.notNull(api, "api");

    // parse moduleName.methodName
    String split[] = api.split("\\.");

    if (split.length != 2) {
      Log.e(LOG_TAG, "{ObterexSdk.call(api, intent)} --> Invalid API name. [" + api + "]");
      return null;
    }

    // Format module/method names. (Only the module name is lower-cased.)
    String moduleName = split[0].toLowerCase();
    String methodName = split[1];

    if (!isModuleEnabled(moduleName)) {
      Log.e(LOG_TAG, "{ObterexSdk.call(api, params)} --> Module not initialized. [" + moduleName + "]");
      return null;
    }

    try {
      return ReflectionUtils.invokeInstanceMethod(
          EnabledModules.getModuleInstance(moduleName), methodName, new Class[]{Intent.class}, intent);
    } catch (Exception e) {
      // method not found (misspelling?)
      Log.e(LOG_TAG, "{ObterexSdk.call(api, intent)} --> Invalid method name. [" + methodName + "]");
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Get an instance of the specified module. Note that this method does not check
   * whether the module has been enabled.
   *
   * @param moduleName The module name, which is case insensitive.
   * @return The target module instance.
   */
  public static BaseModule getModuleInstance(String moduleName)
      throws ClassNotFoundException, NoSuchMethodException,
             IllegalAccessException, InvocationTargetException {

    // check NotNull
    Validator.notNull(moduleName, "moduleName");

    moduleName = moduleName.toLowerCase();
    // Builds the class name from the lower-cased module name. The package segment stays lower case
    // and the class gets the prefix plus a capitalised name, so "ACCOUNT" or "account" both
    // resolve to com.obterex.sdk.account.ObterexAccount. An empty name throws
    // StringIndexOutOfBoundsException at substring(0, 1), which is not among the declared checked
    // exceptions.
    String moduleClassName = PKG_NAME + "." + moduleName + "."
        + MODULE_PREFIX + moduleName.substring(0, 1).toUpperCase()
        + moduleName.substring(1).toLowerCase();

    // The class must expose a static no-argument getInstance() returning a BaseModule. Any other
    // return type fails the cast with ClassCastException.
    return (BaseModule) ReflectionUtils.invokeStaticMethod(moduleClassName, MODULE_GETTER, null);
  }

  /**
   * Set user's login info and initialize the modules that require user login.
   * This method must be called after user logged in successfully.
   *
   * @param fpid    The FPID of the user.
   * @param email   The email of the user.
   */
  public static void onUserLogin(String fpid, String email) {

    // There is no install check. Before install there are no pending modules, so only the user is
    // stored and EnabledModules is notified.
    Log.i(LOG_TAG, "{ObterexSdk.onUserLogin()}");

    // The user is set before any pending module's initialize() runs.
    ContextUtils.setCurrentUser(new UserInfo(fpid, email));

    try {
      startPendingModules();
      EnabledModules.onUserLoggedIn();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Initialize the modules that wait for user login and enable them.
   */
  private static void startPendingModules() throws Exception {
    // This iterates the live key set, so entries cannot be removed inside the loop without
    // ConcurrentModificationException; the set is cleared once afterwards instead.
    for (String moduleName : PendingModules.getModulesNameList()) {
      BaseModule module = ObterexSdk.getModuleInstance(moduleName);
      module.initialize(PendingModules.getModuleConfig(moduleName));
      EnabledModules.add(moduleName, module);
    }
    // Reached only when every module initialised. After an exception, modules already moved also
    // stay in PendingModules and are initialised again on the next login, and onUserLoggedIn()
    // is skipped.
    PendingModules.clear();
  }

  /**
   * Start a session for a user who logged in, start the modules that require user login, and
   * tell every enabled module.
   *
   * @param uid The user's ID (FPID).
   */
  public static void logUserLogin(String uid) {
    Log.i(LOG_TAG, "{ObterexSdk.logUserLogin()}");
    startSession(uid);
    EnabledModules.onUserLogin(uid);
  }

  /**
   * Start a session for a user who logged in the first time, start the modules that require user
   * login, and tell every enabled module.
   *
   * @param uid The user's ID (FPID).
   */
  public static void logNewUser(String uid) {
    Log.i(LOG_TAG, "{ObterexSdk.logNewUser()}");
    startSession(uid);
    EnabledModules.onNewUser(uid);
  }

  private static void startSession(String uid) {
    ContextUtils.onSessionStart(uid);
    try {
      startPendingModules();
      EnabledModules.onUserLoggedIn();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * End the user's session and tell every enabled module.
   */
  public static void logUserLogout() {
    Log.i(LOG_TAG, "{ObterexSdk.logUserLogout()}");
    ContextUtils.onSessionEnd();
    EnabledModules.onUserLogout();
  }

  /**
   * Update the current user's game info from a map ("serverId", "userId", "userName",
   * "userLevel", "userVipLevel", "isPaidUser" as "1") and tell every enabled module.
   *
   * @param userInfo The user's game info.
   */
  public static void logUserInfoUpdate(Map<String, String> userInfo) {
    Log.i(LOG_TAG, "{ObterexSdk.logUserInfoUpdate()}");
    ContextUtils.onUserInfoUpdate(userInfo);
    EnabledModules.onUserInfoUpdate(userInfo);
  }

  /**
   * Tell every enabled module of a payment.
   *
   * @param productId    The product's ID.
   * @param orderId      The order's ID.
   * @param throughCargo The game's data passed through the purchase.
   * @param purchaseData The purchase's data.
   */
  public static void logPayment(String productId, String orderId, String throughCargo,
                                JSONObject purchaseData) {
    Log.i(LOG_TAG, "{ObterexSdk.logPayment()}");
    EnabledModules.onPayment(productId, orderId, throughCargo, purchaseData);
  }

  /**
   * Called when the user logs out. Currently only logs the event.
   */
  public static void onUserLogout() {
    Log.i(LOG_TAG, "{ObterexSdk.onUserLogout()}");
  }

  /**
   * Update the current user's game info.
   *
   * @param userGameId    The game user's ID.
   * @param userGameName  The game user's name.
   * @param userGameLevel The game user's level.
   * @param userServerId  The game user's server ID.
   * @param userVipLevel  The game user's VIP level.
   * @param isPaidUser    Whether the user is a paid user.
   */
  public static void onUserInfoUpdate(String userGameId, String userGameName,
                                      String userGameLevel, String userServerId,
                                      String userVipLevel, boolean isPaidUser) {

    Log.i(LOG_TAG, "{ObterexSdk.onUserInfoUpdate()}");

    // Updates the object stored by the last onUserLogin(); all six fields are overwritten
    // together.
    ContextUtils.getCurrentUser().update(userGameId, userGameName,
        userGameLevel, userServerId, userVipLevel, isPaidUser);
  }

  /**
   * Execute pending actions.
   */
  private static void runPendingActions() {

    Log.i(LOG_TAG, "{ObterexSdk.runPendingActions()}");

    if (!isSdkInstalled()) {
      return;
    }

    PendingActions.Action action;

    // Drains the queue in order until poll() returns null. Events arriving now run directly
    // because installFlag is already true, so nothing is re-queued while draining.
    while ((action = pendingActions.poll()) != null){
      action.run();
    }
  }

  /**
   * Some activity events must be recorded even if the SDK is not installed yet. If
   * the SDK is not installed yet, the activity events will be pushed into pending
   * action queue. After the SDK is installed successfully, these events will
   * get executed by item.
   *
   * @param run   The activity event.
   */
  private static void pendOrRunAction(PendingActions.Action run) {
    // Before install, events are queued and replayed by runPendingActions(); afterwards they run
    // at once on the caller's thread.
    if (!isSdkInstalled()) {
      pendingActions.add(run);
    } else {
      run.run();
    }
  }

  /**
   * Handle activity result. This method must be invoked in activity's public onActivityResult(int
   * requestCode, int resultCode, Intent intent) method.
   *
   * @param activity    The activity which calls this method.
   * @param requestCode Calling activity provided request code.
   * @param resultCode  Calling activity provided result code.
   * @param intent      Calling activity provided intent.
   */
  public static void onActivityResult(
      Activity activity, final int requestCode,
      final int resultCode, final Intent intent) {

    // keep the latest activity instance
    ContextUtils.setActivity(activity);

    // The activity is stored immediately, even before install, while the module event may be
    // deferred. The codes and intent are captured for that replay.
    PendingActions.Action runAction = new PendingActions.Action() {
      @Override
      public void run() {
        Log.i(LOG_TAG, "{ObterexSdk.onActivityResult()}");
        EnabledModules.onActivityResult(requestCode, resultCode, intent);
      }
    };

    pendOrRunAction(runAction);
  }

  /**
   * (Not supported)
   *
   * @param activity The activity which calls this method.
   * @param savedInstanceState The saved instance state.
   */
  public static void onCreate(Activity activity, Bundle savedInstanceState) {

  }

  /**
   * (Not supported)
   *
   * @param activity The activity which calls this method.
   */
  public static void onStart(Activity activity) {

  }

  /**
   * Resume method. This method must be invoked in activity's public onResume() method.
   *
   * @param activity The activity which calls this method.
   */
  public static void onResume(Activity activity) {

    // keep the latest activity instance
    ContextUtils.setActivity(activity);

    PendingActions.Action runAction = new PendingActions.Action() {
      @Override
      public void run() {
        Log.i(LOG_TAG, "{ObterexSdk.onResume()}");
        EnabledModules.onResume();
      }
    };

    pendOrRunAction(runAction);
  }

  /**
   * (Not supported)
   *
   * @param activity The activity which calls this method.
   */
  public static void onStop(Activity activity) {

  }

  /**
   * Pause method. This method must be invoked in activity's public onPause() method.
   *
   * @param activity The activity which calls this method.
   */
  public static void onPause(Activity activity) {

    // keep the latest activity instance
    ContextUtils.setActivity(activity);

    PendingActions.Action runAction = new PendingActions.Action() {
      @Override
      public void run() {
        Log.i(LOG_TAG, "{ObterexSdk.onPause()}");
        EnabledModules.onPause();
      }
    };

    pendOrRunAction(runAction);
  }

  /**
   * On destroy method. This method must be invoked in activity's public onDestroy() method.
   *
   * @param activity The activity which calls this method.
   */
  public static void onDestroy(Activity activity) {

    // keep the latest activity instance
    ContextUtils.setActivity(activity);

    // Queued like the other events, so a destroy that happens before install still reaches the
    // modules once install succeeds.
    PendingActions.Action runAction = new PendingActions.Action() {
      @Override
      public void run() {
        Log.i(LOG_TAG, "{ObterexSdk.onDestroy()}");
        EnabledModules.onDestroy();
      }
    };

    pendOrRunAction(runAction);
  }

  /**
   * On new intent method. This method must be invoked in activity's public onNewIntent(Intent intent)
   * method.
   *
   * @param activity The activity which calls this method.
   * @param intent Calling activity provided intent.
   */
  public static void onNewIntent(Activity activity, final Intent intent) {

    // keep the latest activity instance
    ContextUtils.setActivity(activity);

    PendingActions.Action runAction = new PendingActions.Action() {
      @Override
      public void run() {
        Log.i(LOG_TAG, "{ObterexSdk.onNewIntent()}");
        EnabledModules.onNewIntent(intent);
      }
    };

    pendOrRunAction(runAction);
  }

  /**
   * Handle activity backPressed. This method must be invoked in activity's public onBackPressed() method.
   *
   * @param activity The activity which calls this method.
   */
  public static void onBackPressed(Activity activity) {

    // keep the latest activity instance
    ContextUtils.setActivity(activity);

    PendingActions.Action runAction = new PendingActions.Action() {
      @Override
      public void run() {
        Log.i(LOG_TAG, "{ObterexSdk.onBackPressed()}");
        EnabledModules.onBackPressed();
      }
    };
    pendOrRunAction(runAction);
  }

}
