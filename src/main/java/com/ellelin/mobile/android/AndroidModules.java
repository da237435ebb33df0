/*
 * Stores the latest BaseActivity in a static field, set by the constructor and read through
 * ContextProvider.
 */
package com.ellelin.mobile.android;

public final class AndroidModules {

  private static BaseActivity context;

  AndroidModules(BaseActivity context) {
    AndroidModules.context = context;
  }

  public static class ContextProvider {
    public static BaseActivity getContext() {
      return context;
    }
  }
}
