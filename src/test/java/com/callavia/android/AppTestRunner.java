package com.callavia.android;

import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner with the manifest's content providers created before Application.onCreate, as a
 * device does (Robolectric 4.18.1 has that step switched off), so Picasso's, androidx.startup's and
 * Firebase's providers start before AppController.
 */
public class AppTestRunner extends RobolectricTestRunner {
  private Object environment;

  public AppTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
    environment = ((AndroidSandbox) sandbox).getTestEnvironment();
    setInstallContentProviders(true);
    super.beforeTest(sandbox, method, bootstrappedMethod);
  }

  @Override
  protected void finallyAfterTest(FrameworkMethod method) {
    try {
      super.finallyAfterTest(method);
    } finally {
      // The environment belongs to a sandbox shared with other test classes.
      setInstallContentProviders(false);
    }
  }

  private void setInstallContentProviders(boolean install) {
    try {
      environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, install);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
