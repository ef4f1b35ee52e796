/*
 * Runs the login step of onboarding: it fills the screen from the remote navigation config, checks
 * the typed email and password, and signs the user in through APIService. A successful sign-in
 * stores the user, assertion URL and auth token in Prefs, sends analytics, then fetches
 * entitlements. Only after that fetch succeeds does a success dialog lead to the notification
 * step. Navigation and the progress spinner go through OnboardingFragment's helpers, so they act
 * only when the host is the onboarding activity. Resuming while already subscribed or logged in
 * skips straight ahead.
 */
package com.callavia.android.fragments.onboarding;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.activities.ExternalWebViewActivity;
import com.callavia.android.databinding.FragmentLoginBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.models.Navigation;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.AppController;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.PromptSetup;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends OnboardingFragment {

    private FragmentLoginBinding binding;

    public LoginFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentLoginBinding.inflate(inflater, container, false);

        // Starts from an empty LoginSubscribe, so the description check below needs no null test
        // on the model when the config or its login section is missing.
        Navigation.LoginSubscribe login = new Navigation.LoginSubscribe();
        if(Configuration.getNavigation() != null && Configuration.getNavigation().login_subscribe != null)
            login = Configuration.getNavigation().login_subscribe;

        // A blank or missing configured description falls back to the login_description resource,
        // formatted with the app name as its argument.
        if (login.login_description != null && !login.login_description.isEmpty())
            binding.tvLoginDescription.setText(login.login_description);
        else
            binding.tvLoginDescription.setText(String.format(Locale.getDefault(), getString(R.string.login_description), getString(R.string.app_name)));

        binding.tvForgotPassword.setPaintFlags(binding.tvForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.tvForgotPassword.setOnClickListener(v -> ExternalWebViewActivity.create(requireActivity(), "https://" + Utility.getBaseUrlWithoutPrefix() + "/users/forgot"));
        binding.tvSignUp.setPaintFlags(binding.tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.tvSignUp.setOnClickListener(v -> showNextFragment(Constants.SIGN_UP_FRAGMENT));

        binding.ivTop.setBackgroundTintList(ColorStateList.valueOf(Configuration.getButtonColor()));
        binding.ivTop.setColorFilter(Configuration.getButtonTextColor());

        // Log in is styled as the selected button and Skip as the unselected one.
        Utility.setSelectedButtonColors(binding.bLogin);
        Utility.setUnselectedButtonColors(binding.bSkip);

        // Skip records the tutorial as not completed (af_success false) and goes to the
        // notification step without signing in.
        binding.bSkip.setOnClickListener(v -> {
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_success", false);
            eventValues.put("af_tutorial_id", 0);
            eventValues.put("af_content", "User login");
            AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_tutorial_completion", eventValues);
            showNextFragment(Constants.GET_NOTIFICATION_FRAGMENT);
        });
        // The event with af_success true is sent on every tap, before authenticate runs, so it is
        // recorded even when validation or the server later rejects the login.
        binding.bLogin.setOnClickListener(v -> {
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_success", true);
            eventValues.put("af_tutorial_id", 0);
            eventValues.put("af_content", "User login");
            AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_tutorial_completion", eventValues);
            authenticate();
        });

        return binding.getRoot();
    }

    /**
     * Validation runs in order: any empty field, then a malformed email. The first failure shows
     * its dialog and no request is sent. Progress stays visible from here until one of the
     * callbacks below hides it.
     */
    private void authenticate() {
        String username = binding.etEmail.getText().toString();
        String password = binding.etPassword.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            showErrorDialog(getString(R.string.complete_fields));
        } else if (!Utility.isValidEmail(username)) {
            showErrorDialog(getString(R.string.email_invalid));
        } else {
            showProgress();
            Utility.hideKeyboard(requireActivity());
            APIService.authenticateUser(username, password, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The three string fields are read before anything is saved, so a missing id,
                    // screen_name or auth_assertion_url saves nothing. A missing authtoken is
                    // found only after the user and assertion URL are already stored.
                    try {
                        String userId = response.getString("id");
                        String screenName = response.getString("screen_name");
                        String assertionUrl = response.getString("auth_assertion_url");
                        Prefs.saveUser(username, userId, screenName);
                        Prefs.setAuthAssertionUrl(assertionUrl);
                        Utility.loadAssertionUrlInBackground(requireContext());
                        JSONObject authToken = response.getJSONObject("authtoken");
                        Prefs.setAuthToken(authToken.getString("value"), authToken.getLong("expires"));
                        AnalyticsCollector.loginUser(requireContext());
                        AnalyticsCollector.sendGoogleEvent("user_action", "login", "onboarding");
                        AnalyticsCollector.sendSegmentEvent("Logged In", Builders.buildJsonObject(
                                configBuilder -> configBuilder.put("username", screenName)
                                        .put("email", username)
                                        .put("context", AppController.getSessionId())));
                        // The spinner is left on here; loadUserEntitlements hides it in either of
                        // its callbacks.
                        loadUserEntitlements();
                    } catch (Exception e) {
                        // Any parse or save failure hides the spinner, records the exception in
                        // Crashlytics and shows the generic error instead of continuing.
                        hideProgress();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        showErrorDialog(getString(R.string.login_unexpected_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hideProgress();
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                    throwable.printStackTrace();
                    // The server's message field is shown when present. A null body or a missing
                    // field throws, and the catch shows the generic login error instead. For
                    // example, the String overload below passes null, so its failures always end
                    // with the generic message.
                    try {
                        showErrorDialog(errorResponse.getString("message"));
                    } catch (Exception e) {
                        showErrorDialog(getString(R.string.login_unexpected_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A body that is not JSON, such as a gateway's error page, ends the same way.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }
    }

    /**
     * Called only from authenticate's success path, with the progress spinner still showing.
     */
    private void loadUserEntitlements() {
        APIService.getUserEntitlements(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideProgress();
                Log.d("user", response.toString());
                // Moving on waits for the success dialog's callback, so the user sees the
                // confirmation before the notification step opens.
                DialogSimpleMessage.create(getString(R.string.success), getString(R.string.login_successful), () -> {
                    showNextFragment(Constants.GET_NOTIFICATION_FRAGMENT);
                }, getChildFragmentManager());
                PromptSetup.INSTANCE.actionTriggered(5, onboardingActivity.get());
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                hideProgress();
                throwable.printStackTrace();
                try {
                    showErrorDialog(response.getString("message"));
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }
        });
    }

    private void showErrorDialog(String text) {
        DialogSimpleMessage.create(getString(R.string.error), text, getChildFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When Prefs already shows a subscription or a login, this step is skipped. The jump to
        // the notification step is posted to the main looper 200 ms later instead of running
        // inside onResume.
        if(Prefs.isSubscribed() || Prefs.isLoggedIn()) {
            new Handler(Looper.getMainLooper()).postDelayed(()->{
                showNextFragment(Constants.GET_NOTIFICATION_FRAGMENT);
            }, 200);
        }
    }
}
