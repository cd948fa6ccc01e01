package com.obterex.example;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts DemoRun under Robolectric (the Android host) outside "mvn test". */
public final class Main {

  private Main() {
  }

  public static void main(String[] args) {
    JUnitCore core = new JUnitCore();
    core.addListener(new TextListener(System.out));
    Result result = core.run(DemoRun.class);
    System.out.println("Main: " + (result.wasSuccessful() ? "OK" : "FAILED"));
    // Robolectric keeps a non-daemon main thread: exit explicitly
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
