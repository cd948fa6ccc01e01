/*
 * Holds in one static map the configs of modules that need a user login; install fills it, then
 * startPendingModules reads each name and config, initializes that module and clears the map.
 */
package com.obterex.sdk;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

final class PendingModules {

  private static final String LOG_TAG = PendingModules.class.getSimpleName();
  private static final HashMap<String, JSONObject> container = new HashMap<String, JSONObject>();

  public static void add(String moduleName, JSONObject moduleConfig) {
    container.put(moduleName, moduleConfig);
  }

  public static JSONObject getModuleConfig(String moduleName) {
    return container.get(moduleName);
  }

  public static Set<String> getModulesNameList() {
    // Returns the map's live key view, so adding or removing entries while iterating it would
    // throw ConcurrentModificationException.
    return container.keySet();
  }

  public static void remove(String moduleName) {
    container.remove(moduleName);
  }

  public static void clear() {
    container.clear();
  }

}
