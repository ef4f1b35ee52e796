/*
 * Shows the notification topics the user is subscribed to, both in the onboarding flow and when
 * hosted outside the onboarding activity. Each resume checks whether a Firebase token is
 * registered: if so it loads the subscribed topics, otherwise it asks the user to register first.
 * Topics are fetched through APIService with the token stored in Prefs, and the list shown comes
 * from NotificationConfig's topic list. An empty list sends the user to topic selection through
 * the onboarding host.
 */
package com.callavia.android.fragments.onboarding;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.R;
import com.callavia.android.activities.BaseActivity;
import com.callavia.android.adapters.NotificationAdapter;
import com.callavia.android.databinding.FragmentNotificationsListBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.global.NotificationConfig;
import com.callavia.android.models.Navigation;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class NotificationsListFragment extends OnboardingFragment {

    private FragmentNotificationsListBinding binding;
    /**
     * True when no onboarding activity was attached. It is set on each resume and passed to the
     * adapter.
     */
    private boolean isFromProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentNotificationsListBinding.inflate(inflater, container, false);

        // Starts from an empty NotificationPage when the config has no notification section, so
        // each header keeps its layout text unless a non-blank value is configured.
        Navigation.NotificationPage notificationsModel = new Navigation.NotificationPage();
        if(Configuration.getNavigation() != null && Configuration.getNavigation().notification != null)
            notificationsModel = Configuration.getNavigation().notification;

        if(notificationsModel.header_title != null && !notificationsModel.header_title.isEmpty())
            binding.tvHeader.setText(notificationsModel.header_title);
        if(notificationsModel.header_description != null && !notificationsModel.header_description.isEmpty())
            binding.tvHeaderDescription.setText(notificationsModel.header_description);

        // Save, which leads to topic selection, is shown only inside onboarding; outside it,
        // showNextFragment would do nothing.
        binding.bSave.setVisibility(onboardingActivity == null ? View.GONE : View.VISIBLE);
        binding.bSave.setOnClickListener(v -> showNextFragment(Constants.SELECT_TOPIC_FRAGMENT));
        binding.rvNotifications.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.tvHeader.setTextColor(Configuration.getSectionHeaderColor());
        binding.tvHeaderDescription.setTextColor(Configuration.getSectionTextColor());
        Utility.setSelectedButtonColors(binding.bSave);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Two screen events go out on each resume: Notifications first, then Settings
        // (Notifications) inside onboarding, or Notifications again outside it.
        AnalyticsCollector.sendScreenEvent("Notifications");
        isFromProfile = onboardingActivity == null;
        AnalyticsCollector.sendScreenEvent(!isFromProfile ? "Settings (Notifications)" : "Notifications");

        if(!Prefs.isFirebaseTokenRegistered()) {
            showNotRegisteredDialog();
        } else {
            loadSubscribedTopics();
        }
    }

    /**
     * Back presses and outside taps cannot dismiss the dialog. No just closes it, while Yes
     * fetches the device's Firebase token and registers it with the server.
     */
    private void showNotRegisteredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.not_registered_firebase_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed token fetch shows its message as a toast on the UI thread and
                    // registers nothing.
                    if (!task.isSuccessful()) {
                        Exception e = task.getException();
                        requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
                        return;
                    }
                    String token = task.getResult();
                    APIService.registerADeviceToFirebase(token, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The token is saved only after the server accepts it, and the topics
                            // are then reloaded with it.
                            Prefs.setFirebaseToken(token);
                            loadSubscribedTopics();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
                        }
                    });
                }));
        builder.setNegativeButton(R.string.no, null);
        builder.show();
        // Topics load at once, while the dialog is still open, using whatever token Prefs holds at
        // this moment. A successful registration loads them a second time.
        loadSubscribedTopics();
    }

    private void loadSubscribedTopics() {
        // The progress dialog is shown only when the fragment is attached, and each callback hides
        // it under the same check.
        if (getActivity() != null)
            ((BaseActivity)getActivity()).showProgressDialog();
        APIService.getSubscribedTopics("topics", Prefs.getFirebaseToken(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        requireActivity().runOnUiThread(() -> {
                            if (getActivity() != null) ((BaseActivity) getActivity()).hideProgressDialog();
                            // The response body is not read here; the choice uses
                            // NotificationConfig's topic list. An empty list shows an error whose
                            // dismissal moves to topic selection.
                            if (NotificationConfig.INSTANCE.getNotificationTopics().isEmpty()) {
                                DialogSimpleMessage.create(getString(R.string.error), getString(R.string.no_notification_found), () -> {
                                    showNextFragment(Constants.SELECT_TOPIC_FRAGMENT);
                                }, getChildFragmentManager());
                            } else
                                binding.rvNotifications.setAdapter(new NotificationAdapter(requireContext(), isFromProfile));
                        });
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Failures are logged, shown as a toast and end the progress dialog. The
                        // list keeps whatever adapter it already had.
                        Log.d("JSON", throwable.getLocalizedMessage());
                        requireActivity().runOnUiThread(() -> {
                            Toast.makeText(requireContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            if (getActivity() != null) ((BaseActivity) getActivity()).hideProgressDialog();
                        });
                    }
                });
    }
}
