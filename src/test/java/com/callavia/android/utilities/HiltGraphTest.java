package com.callavia.android.utilities;

import static org.junit.Assert.assertNotNull;

import androidx.lifecycle.ViewModelProvider;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Stand;
import com.callavia.android.activities.AppSetupActivity;
import com.callavia.android.feed.FeedViewModel;
import com.callavia.android.global.AppSetupViewModel;
import com.callavia.android.global.MainViewModel;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class HiltGraphTest {
  private ActivityController<AppSetupActivity> controller;

  @After
  public void tearDown() {
    // Clears the view models, which ends MainViewModel's once-a-minute live check.
    controller.pause().stop().destroy();
  }

  @Test
  public void hiltGivesTheAppsViewModelsToAHiltActivity() throws Exception {
    Stand.fresh();
    // Notifications are not yet allowed, so the splash asks for them and loads nothing meanwhile.
    controller = Robolectric.buildActivity(AppSetupActivity.class).setup();
    ViewModelProvider provider = new ViewModelProvider(controller.get());

    // Without Hilt's view model maps the default factory finds no constructor and throws.
    assertNotNull(provider.get(MainViewModel.class));
    assertNotNull(provider.get(AppSetupViewModel.class));
    assertNotNull(provider.get(FeedViewModel.class));
  }
}
