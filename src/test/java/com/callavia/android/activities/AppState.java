package com.callavia.android.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.utilities.Configuration;
import com.callavia.server.ContentServer;
import com.callavia.server.ContentStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the app's start leaves behind for the account and list screens, and ways to watch them. */
public final class AppState {
  private AppState() {
  }

  /** Stores the profile and main configs of the content stand-in, as AppSetupViewModel does at start. */
  public static void configs(ContentServer server) {
    Configuration.clearProfileData();
    Prefs.setProfileConfig(text(server.store().webservice("app/profile", Map.of("id", "YOUR_PROFILE_ID")), server));
    Prefs.setMainConfig(text(server.store().mainConfig(), server));
  }

  /** Signs the user in at the stand-in and keeps what LoginActivity keeps. */
  public static void signIn(ContentServer server, String email, String password) throws Exception {
    JSONObject user = new JSONObject(text(server.store().webservice("user/authenticate",
        Map.of("user", email, "password", password)), server));
    Prefs.saveUser(email, user.getString("id"), user.getString("screen_name"));
    JSONObject token = user.getJSONObject("authtoken");
    Prefs.setAuthToken(token.getString("value"), token.getLong("expires"));
  }

  private static String text(ContentStore.Reply reply, ContentServer server) {
    return reply.text().replace(ContentStore.BASE, server.origin());
  }

  /** The intent a tap on a screen starts, as the profile's rows start the account screens. */
  public static Intent startedBy(Consumer<Activity> tap) {
    ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).create();
    tap.accept(caller.get());
    Intent next = shadowOf(caller.get()).getNextStartedActivity();
    caller.destroy();
    return next;
  }

  /** The message of the DialogSimpleMessage shown through this manager, or null. */
  public static String dialogMessage(FragmentManager fm) {
    Fragment dialog = fm.findFragmentByTag("dialog");
    if (!(dialog instanceof DialogSimpleMessage) || dialog.getView() == null) {
      return null;
    }
    return ((TextView) dialog.getView().findViewById(R.id.tvMessage)).getText().toString();
  }

  /** Presses a button of the DialogSimpleMessage shown through this manager. */
  public static void pressDialog(FragmentManager fm, int button) {
    fm.findFragmentByTag("dialog").requireView().findViewById(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the views with this id in the rows a list shows, top to bottom. */
  public static List<String> rowTexts(ViewGroup list, int id) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View view = list.getChildAt(i).findViewById(id);
      if (view instanceof TextView) {
        texts.add(((TextView) view).getText().toString());
      }
    }
    return texts;
  }
}
