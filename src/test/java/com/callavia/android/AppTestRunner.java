package com.callavia.android;

import com.callavia.server.ContentServer;
import java.lang.reflect.Method;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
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
  static {
    // The JDK's TLS classes fail their static set-up once Robolectric has made Conscrypt provider #1
    // (binary EC curves), and a library thread that then opens an https connection dies with
    // NoClassDefFoundError; set them up first. The JVM's default context is fixed here too: made later, it
    // would take Conscrypt's trust manager, which cannot read a JDK session (module access). It reads the
    // trust store once, so the content stand-in's certificate is put there before.
    try {
      ContentServer.trustStorePath();
      SSLContext.getDefault();
      HttpsURLConnection.getDefaultSSLSocketFactory();
      SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
      jdk.init(null, null, null);
      jdk.getSocketFactory().createSocket().close();
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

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
