package com.obterex.sdk.internal;

/**
 * Argument checks used across the SDK. Each check throws an unchecked exception that names the
 * argument or the expression that failed.
 */
public final class Validator {

  private Validator() {
  }

  /**
   * Check that a value is not null.
   *
   * @param value The value to check.
   * @param name  The argument's name, given in the exception's message.
   * @throws IllegalArgumentException if the value is null.
   */
  public static void notNull(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException("Argument '" + name + "' must not be null.");
    }
  }

  /**
   * Check that a condition holds.
   *
   * @param condition  The condition to check.
   * @param expression The expression checked, given in the exception's message.
   * @throws IllegalArgumentException if the condition is false.
   */
  public static void isTrue(boolean condition, String expression) {
    if (!condition) {
      throw new IllegalArgumentException("Expected to be true: " + expression);
    }
  }
}
