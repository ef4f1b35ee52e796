/*
 * Tests for the native login screen against a fresh server: signing in with email and password,
 * catching an empty field on the device, showing the server's message for a wrong password, and
 * creating an account. setUp sets the app's configs from the server, asks AppState for the intent
 * the profile's login row would start, checks that it names this screen, and builds the activity
 * from it. submit fills the two fields and presses the login button, and fm gives the fragment
 * manager that dialogMessage reads the shown dialog from.
 */
package com.callavia.android.activities;

import static com.callavia.android.activities.AppState.dialogMessage;
import static com.callavia.android.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.FragmentManager;
import com.callavia.android.AppTestRunner;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.server.ContentServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {
  /**
   * Path of the sign-in endpoint, whose logged requests show what the screen sent.
   */
  private static final String AUTHENTICATE = "/tncms/webservice/v1/user/authenticate";

  private ContentServer server;
  private ActivityController<LoginActivity> controller;
  private LoginActivity activity;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
    AppState.configs(server);
    // Opened as the profile's "Log in" row opens it; the profile config asks for the native screen.
    Intent intent = AppState.startedBy(profile -> LoginActivity.newInstance(profile, LoginActivity.FROM_PROFILE));
    // Fails early if the profile config did not pick the native login screen.
    assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() {
    // Every test opens the screen in setUp, so the controller is never null here.
    controller.pause().stop().destroy();
  }

  @Test
  public void logsInWithEmailAndPassword() throws Exception {
    submit("reader@example.com", "reader-pass");

    // waitFor polls until the dialog on screen shows the success message.
    assertTrue(waitFor(() -> activity.getString(R.string.login_successful).equals(dialogMessage(fm()))));
    assertTrue(Prefs.isLoggedIn());
    assertEquals("reader@example.com", Prefs.getUserName());
    // The email goes to the server in the "user" parameter.
    assertEquals("reader@example.com", server.requests(AUTHENTICATE).get(0).params().get("user"));
    // After signing in, the screen asks the access endpoint once.
    assertEquals(1, server.requests("/tncms/webservice/v1/access/user").size());
    // Confirming the success dialog finishes the login screen.
    AppState.pressDialog(fm(), R.id.bYes);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void anEmptyFieldIsCaughtHereAndAWrongPasswordGetsTheServersMessage() throws Exception {
    submit("reader@example.com", "");
    // An empty password is caught on the device: the dialog asks to complete the fields and no
    // sign-in request is sent.
    assertTrue(waitFor(() -> activity.getString(R.string.complete_fields).equals(dialogMessage(fm()))));
    assertTrue(server.requests(AUTHENTICATE).isEmpty());
    AppState.pressDialog(fm(), R.id.bYes);

    submit("reader@example.com", "wrong-pass");
    // A wrong password shows the message text that comes back from the server.
    assertTrue(waitFor(() -> "Invalid email address or password.".equals(dialogMessage(fm()))));
    assertFalse(Prefs.isLoggedIn());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void createsAnAccountAndSignsItIn() throws Exception {
    // Switches to account creation, which brings in the confirm field; it is filled to match the
    // password submitted next.
    activity.findViewById(R.id.tvCreateAccount).performClick();
    ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText("new-pass-1");
    submit("new.reader@example.com", "new-pass-1");

    assertTrue(waitFor(() -> activity.getString(R.string.login_successful).equals(dialogMessage(fm()))));
    // One account is created, and the new reader ends up signed in under the address.
    assertEquals(1, server.requests("/tncms/webservice/v1/user/create").size());
    assertEquals("new.reader@example.com", Prefs.getUserName());
    assertEquals("new.reader", Prefs.getScreenName());
    assertTrue(Prefs.isLoggedIn());
  }

  private void submit(String email, String password) {
    ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
    ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    // The same button submits both in sign-in mode and in create-account mode.
    activity.findViewById(R.id.bLogin).performClick();
  }

  private FragmentManager fm() {
    return activity.getSupportFragmentManager();
  }
}
