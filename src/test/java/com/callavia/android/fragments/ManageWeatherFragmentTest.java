/*
 * Opens the profile's weather-location screen in a MainActivity and checks that a five-digit zip
 * code is stored in Prefs and drives the forecast requests, while a shorter one is refused with a
 * dialog and changes nothing. openManageWeather starts the app, switches to the "manageweather"
 * fragment and waits for its view. Forecast requests recorded by the ContentServer are filtered by
 * zipcode and type; the server's record is cleared before a check, so only requests made after
 * that point count.
 */
package com.callavia.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.activities.MainActivity;
import com.callavia.android.db.Prefs;
import com.callavia.android.global.AppConfiguration;
import com.callavia.server.ContentServer;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The weather-location screen (from the profile): a typed zip code is stored and the weather follows it. */
@RunWith(AppTestRunner.class)
public class ManageWeatherFragmentTest {
  /**
   * Forecast endpoint path used to filter recorded requests.
   */
  private static final String FORECAST = "/tncms/webservice/v1/weather/forecast";
  private ContentServer server;
  private final Launch launch = new Launch();
  private MainActivity main;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
  }

  @After
  public void tearDown() {
    launch.close();
  }

  @Test
  public void aTypedZipCodeIsStoredAndTheWeatherFollowsIt() throws Exception {
    View screen = openManageWeather();
    // The temperature is read from the action bar's custom view, which shows the weather for the
    // current location.
    TextView temperature = main.getSupportActionBar().getCustomView().findViewById(R.id.tvTemperature);
    // The home screen shows the profile's default location first.
    assertTrue(Launch.waitFor(() -> temperature.getText().toString().equals("48°")));
    // Before any input the field holds the profile's default zip code, 10001.
    assertEquals("10001", ((EditText) screen.findViewById(R.id.etZipcode)).getText().toString());

    ((EditText) screen.findViewById(R.id.etZipcode)).setText("94103");
    screen.findViewById(R.id.bUpdate).performClick();

    // After Update, the temperature changes to the new location's value and the zip code is stored
    // in Prefs.
    assertTrue(Launch.waitFor(() -> temperature.getText().toString().equals("56°")));
    assertEquals("94103", Prefs.getZipcode());
    // The new zip code is asked for with both forecast types; the list is sorted, so request order
    // does not matter.
    assertEquals(List.of("daily", "hourly"), typesAskedFor("94103"));

    // Back home, the feed's weather is loaded for the stored zip code.
    server.clearRequests();
    main.setFragmentByTag("home");
    assertTrue(Launch.waitFor(() -> !server.requests(FORECAST).isEmpty()));
    Launch.idle(500);
    // Every forecast request after returning home uses the stored zip code, not only the first
    // one.
    assertTrue(server.requests(FORECAST).stream().allMatch(r -> "94103".equals(r.params().get("zipcode"))));
    assertEquals("94103", AppConfiguration.INSTANCE.getZipcode());
  }

  @Test
  public void aZipCodeNotOfFiveDigitsIsRefusedAndNothingIsStored() throws Exception {
    View screen = openManageWeather();
    // Idling and then clearing drops the forecast requests made while the screen opened.
    Launch.idle(500);
    server.clearRequests();

    ((EditText) screen.findViewById(R.id.etZipcode)).setText("9410");
    screen.findViewById(R.id.bUpdate).performClick();
    Launch.idle(500);

    Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("manageweather");
    View dialog = fragment.getChildFragmentManager().findFragmentByTag("dialog").requireView();
    assertEquals(main.getString(R.string.invalid_zipcode),
        ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
    // Prefs keeps an empty zip code and no forecast is requested.
    assertEquals("", Prefs.getZipcode());
    assertTrue(server.requests(FORECAST).isEmpty());
  }

  private View openManageWeather() throws Exception {
    main = (MainActivity) launch.start();
    main.setFragmentByTag("manageweather");
    assertTrue(Launch.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("manageweather") != null
        && main.getSupportFragmentManager().findFragmentByTag("manageweather").getView() != null));
    return main.getSupportFragmentManager().findFragmentByTag("manageweather").requireView();
  }

  private List<String> typesAskedFor(String zipcode) {
    // Types are sorted so the comparison does not depend on the order of requests.
    return server.requests(FORECAST).stream().filter(r -> zipcode.equals(r.params().get("zipcode")))
        .map(r -> r.params().get("type")).sorted().collect(Collectors.toList());
  }
}
