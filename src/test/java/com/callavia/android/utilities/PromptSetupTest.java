/*
 * Fetches the stand's app profile before each test, then for each candidate minimum rewrites
 * android_min_version under customization.general_settings, stores the profile through Prefs and
 * asks PromptSetup whether an update is required. The same profile object is reused within a test,
 * so each call overwrites the value the previous call left.
 */
package com.callavia.android.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callavia.android.AppTestRunner;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The update-required decision: the profile's minimum Android version against the app's 9.10.1. */
@RunWith(AppTestRunner.class)
public class PromptSetupTest {
  private JSONObject profile;

  @Before
  public void setUp() throws Exception {
    profile = new JSONObject(Stand.fresh().store().webservice("app/profile", Map.of("id", "YOUR_PROFILE_ID")).text());
  }

  @Test
  public void updateIsRequiredWhenTheMinimumIsAboveTheAppVersion() throws Exception {
    assertTrue(requiredFor("9.10.2"));
    assertTrue(requiredFor("9.11"));
    assertTrue(requiredFor("10.0.0"));
  }

  @Test
  public void noUpdateWhenTheMinimumIsAtOrBelowTheAppVersionOrMissing() throws Exception {
    assertFalse(requiredFor("9.10.1"));
    // Version parts compare as numbers: 9 is below 10 in the second part, whereas a text
    // comparison would put "9.9" after "9.10".
    assertFalse(requiredFor("9.9.30"));
    assertFalse(requiredFor("9"));
    assertFalse(requiredFor(null));
  }

  // Stores the profile as AppSetupViewModel does, then asks as it does.
  private boolean requiredFor(String minVersion) throws Exception {
    JSONObject settings = profile.getJSONObject("customization").getJSONObject("general_settings");
    // putOpt skips a null value, so passing null leaves the key absent, which is the
    // missing-minimum case.
    settings.remove("android_min_version");
    settings.putOpt("android_min_version", minVersion);
    Configuration.clearProfileData();
    Prefs.setProfileConfig(profile.toString());
    return PromptSetup.INSTANCE.isUpdateRequired();
  }
}
