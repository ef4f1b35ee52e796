/*
 * Builds AppSetupViewModel from the same AppModule and ViewModelModule providers the app uses,
 * runs loadData against the ContentServer and checks which LiveData flags it ends with. Each test
 * calls loadData, then polls waitFor until settled sees dataLoaded or showErrorDialog set. Polling
 * also advances the main looper, where the queue's answers are delivered. Paths made to fail with
 * status 500 show that a failed profile load stops setup, while a failed sections index does not.
 */
package com.callavia.android.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.android.volley.RequestQueue;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.android.di.AppModule;
import com.callavia.android.di.ViewModelModule;
import com.callavia.android.utilities.Configuration;
import com.callavia.server.ContentServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppSetupViewModelTest {
  private ContentServer server;
  private RequestQueue queue;
  private AppSetupViewModel viewModel;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
    Application app = RuntimeEnvironment.getApplication();
    // Built from the app's own providers, as its Hilt graph builds it.
    queue = AppModule.INSTANCE.provideRequestQueue(app);
    viewModel = new AppSetupViewModel(AppModule.INSTANCE.provideMainRepository(queue),
        ViewModelModule.INSTANCE.provideNotificationRepository(queue), AppModule.INSTANCE.provideBillingClient(app));
  }

  @After
  public void tearDown() {
    queue.stop();
  }

  @Test
  public void loadDataReachesDataLoadedOnceTheNestedLoadsAreDone() throws Exception {
    viewModel.loadData();
    waitFor(this::settled);

    assertEquals(Boolean.TRUE, viewModel.getDataLoaded().getValue());
    assertEquals(Boolean.FALSE, viewModel.getShowErrorDialog().getValue());
    assertEquals(Boolean.TRUE, viewModel.getConfigLoaded().getValue());
    // Each endpoint is hit once in a successful load.
    assertEquals(1, server.requests("/tncms/webservice/v1/app/profile").size());
    assertEquals(1, server.requests("/tncms/webservice/v1/access/rules").size());
    assertEquals(1, server.requests("/nowapp/sections/index.json").size());
    assertFalse(Prefs.getSectionsConfig().isEmpty());
    // The schedule is loaded after the main config, inside the main config's load.
    assertEquals(3, Configuration.getAlertBanner().scheduleList.size());
  }

  @Test
  public void aFailedProfileAsksForTheErrorDialogAndNeverReachesDataLoaded() throws Exception {
    server.failPath("/tncms/webservice/v1/app/profile", 500);

    viewModel.loadData();
    waitFor(this::settled);
    // Lets the access rules answer arrive too.
    waitFor(() -> false, 10);

    assertEquals(Boolean.TRUE, viewModel.getShowErrorDialog().getValue());
    // dataLoaded is set to FALSE, not left null, once the profile fails.
    assertEquals(Boolean.FALSE, viewModel.getDataLoaded().getValue());
  }

  @Test
  public void aFailedOptionalLoadStillReachesDataLoaded() throws Exception {
    server.failPath("/nowapp/sections/index.json", 500);

    viewModel.loadData();
    waitFor(this::settled);

    assertEquals(Boolean.TRUE, viewModel.getDataLoaded().getValue());
    assertEquals(Boolean.FALSE, viewModel.getShowErrorDialog().getValue());
  }

  /**
   * Either flag ends the wait. Neither is ever cleared here, so settled stays true once reached.
   */
  private boolean settled() {
    return Boolean.TRUE.equals(viewModel.getDataLoaded().getValue())
        || Boolean.TRUE.equals(viewModel.getShowErrorDialog().getValue());
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    waitFor(done, 100);
  }

  private static void waitFor(BooleanSupplier done, int steps) throws InterruptedException {
    // Each step runs 100 ms of main-looper time and sleeps 50 ms of real time for the network
    // threads. The default 100 steps give about 10 s of looper time. On timeout it returns
    // quietly, and the assertions that follow report the failure.
    for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
  }
}
