/*
 * Wraps android.util.Log under the tag CAMON, with plain and String.format variants at verbose,
 * debug, info and error levels. Every method is gated by the constant DEBUG, which is false, so
 * nothing is logged and format strings are never expanded.
 */
package com.dravelin.camon.common;

import android.util.Log;

import java.util.Map;

public class MLog {

  private static final boolean DEBUG = false;

  private static final String TAG = "CAMON";

  public static void v(String msg) {
    if (DEBUG) {
      Log.v(TAG, msg);
    }
  }

  public static void v(String format, Object... args) {
    if (DEBUG) {
      Log.v(TAG, String.format(format, args));
    }
  }

  public static void d(String msg) {
    if (DEBUG) {
      Log.d(TAG, msg);
    }
  }

  public static void d(String format, Object... args) {
    if (DEBUG) {
      Log.d(TAG, String.format(format, args));
    }
  }

  public static void i(String msg) {
    if (DEBUG) {
      Log.i(TAG, msg);
    }
  }

  public static void i(String format, Object... args) {
    if (DEBUG) {
      Log.i(TAG, String.format(format, args));
    }
  }

  /**
   * Maps go under their own tag, written in their toString form.
   */
  public static void i(Map<String, String> map) {
    if (DEBUG) {
      Log.i("RESULT-MAP", map.toString());
    }
  }

  public static void e(String msg) {
    if (DEBUG) {
      Log.e(TAG, msg);
    }
  }

  public static void e(String format, Object... args) {
    if (DEBUG) {
      Log.e(TAG, String.format(format, args));
    }
  }

  /**
   * Prints the stack trace to standard error rather than through Log.
   */
  public static void e(Throwable tr) {
    if (DEBUG) {
      tr.printStackTrace();
    }
  }

}
