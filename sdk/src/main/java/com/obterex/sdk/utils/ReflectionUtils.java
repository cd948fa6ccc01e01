package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods by name, so that modules and helpers are loaded only when the configuration
 * names them.
 */
public final class ReflectionUtils {

  private ReflectionUtils() {
  }

  /**
   * Invoke a public static method of a class given by name.
   *
   * @param className  The class's full name.
   * @param methodName The method's name.
   * @param paramTypes The method's parameter types; null for none.
   * @param args       The arguments.
   * @return The method's result.
   */
  public static Object invokeStaticMethod(String className, String methodName,
                                          Class<?>[] paramTypes, Object... args)
      throws ClassNotFoundException, NoSuchMethodException,
             IllegalAccessException, InvocationTargetException {
    Method method = Class.forName(className).getMethod(methodName, paramTypes);
    return method.invoke(null, args);
  }

  /**
   * Invoke a public method of an object by name.
   *
   * @param target     The object whose method is called.
   * @param methodName The method's name.
   * @param paramTypes The method's parameter types; null for none.
   * @param args       The arguments.
   * @return The method's result.
   */
  public static Object invokeInstanceMethod(Object target, String methodName,
                                            Class<?>[] paramTypes, Object... args)
      throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    Method method = target.getClass().getMethod(methodName, paramTypes);
    return method.invoke(target, args);
  }
}
