package com.obterex.sdk.internal;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class is to encapsulate log access for the whole SDK.
 */
public final class Log {

  private static final String LOG_TAG_BASE = "Obterex.";

  public static final int VERBOSE = 2;
  public static final int DEBUG = 3;
  public static final int INFO = 4;
  public static final int WARN = 5;
  public static final int ERROR = 6;
  public static final int ASSERT = 7;

  /**
   * Defaults to ERROR, so d(), i() and w() stay silent until setLogLevel() lowers the level.
   */
  private static int level = ERROR;

  /**
   * You can call this method to set the log level for the SDK. If the log call's level is lower
   * than the level you set here, the log information will be ignored.
   * 
   * @param logLevel The log level, which can be: Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN,
   *                 Log.ERROR, and Log.ASSERT.
   */
  public static void setLogLevel(int logLevel) {
    // Out-of-range values are clamped rather than rejected. For example, 0 becomes VERBOSE (2) and
    // 9 becomes ASSERT (7).
    if (logLevel < VERBOSE) {
      logLevel = VERBOSE;
    } else if (logLevel > ASSERT) {
      logLevel = ASSERT;
    }

    level = logLevel;
  }

  public static void v(String tag, String msg) {
    if (level <= VERBOSE) {
      android.util.Log.v(makeTag(tag), msg);
    }
  }

  public static void v(String tag, String msg, Throwable tr) {
    if (level <= VERBOSE) {
      android.util.Log.v(makeTag(tag), msg, tr);
    }
  }

  public static void d(String tag, String msg) {
    if (level <= DEBUG) {
      android.util.Log.d(makeTag(tag), msg);
    }
  }

  public static void d(String tag, String msg, Throwable tr) {
    if (level <= DEBUG) {
      android.util.Log.d(makeTag(tag), msg, tr);
    }
  }

  public static void i(String tag, String msg) {
    if (level <= INFO) {
      android.util.Log.i(makeTag(tag), msg);
    }
  }

  public static void i(String tag, String msg, Throwable tr) {
    if (level <= INFO) {
      android.util.Log.i(makeTag(tag), msg, tr);
    }
  }

  /**
   * Each warning or error writes a second entry with the current call stack, so the caller can be
   * found even without a Throwable.
   */
  public static void w(String tag, String msg) {
    if (level <= WARN) {
      android.util.Log.w(makeTag(tag), msg);

      android.util.Log.w(makeTag(tag), getStackTrace());
    }
  }

  public static void w(String tag, String msg, Throwable tr) {
    if (level <= WARN) {
      android.util.Log.w(makeTag(tag), msg, tr);

      android.util.Log.w(makeTag(tag), getStackTrace());
    }
  }

  public static void e(String tag, String msg) {
    if (level <= ERROR) {
      android.util.Log.e(makeTag(tag), msg);

      android.util.Log.e(makeTag(tag), getStackTrace());
    }
  }

  public static void e(String tag, String msg, Throwable tr) {
    if (level <= ERROR) {
      android.util.Log.e(makeTag(tag), msg, tr);

      android.util.Log.e(makeTag(tag), getStackTrace());
    }
  }

  /**
   * Always written at ASSERT priority, whatever level has been set.
   */
  public static void println(String tag, String msg) {
    android.util.Log.println(ASSERT, makeTag(tag), msg);
  }

  /**
   * Adds the prefix only when it is missing, so "Config" becomes "Obterex.Config" and
   * "Obterex.Config" is left as it is. A null tag throws NullPointerException.
   */
  private static String makeTag(String tag) {
    if (!tag.startsWith(LOG_TAG_BASE)) {
      tag = LOG_TAG_BASE + tag;
    }

    return tag;
  }

  /**
   * The trace starts with this method and the Log wrapper frames, and the caller follows them.
   */
  private static String getStackTrace() {
    StringWriter sWriter = new StringWriter();
    PrintWriter pWriter = new PrintWriter(sWriter);
    new Throwable().printStackTrace(pWriter);

    return sWriter.toString();
  }
}
