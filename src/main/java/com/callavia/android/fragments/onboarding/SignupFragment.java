/*
 * Runs the sign-up step: it validates an email and a repeated password, creates the account
 * through APIService, then signs the new user in with the same fields. The sign-in stores the
 * user, assertion URL and auth token in Prefs and fetches entitlements. Only then does a success
 * dialog lead to the subscribe step, carrying the password, or to the notification step when no
 * subscribe products are configured. Each server callback returns early once the fragment has no
 * context. Login goes back to the previous step and Skip goes to notifications.
 */
package com.callavia.android.fragments.onboarding;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.databinding.FragmentSignUpBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.AppController;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupFragment extends OnboardingFragment {

    private FragmentSignUpBinding binding;

    public SignupFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentSignUpBinding.inflate(inflater, container, false);

        binding.tvLogin.setPaintFlags(binding.tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Login pops the top back-stack entry rather than opening a new login step.
        binding.tvLogin.setOnClickListener(v -> goBack());
        binding.ivTop.setBackgroundTintList(ColorStateList.valueOf(Configuration.getButtonColor()));
        binding.ivTop.setColorFilter(Configuration.getButtonTextColor());

        Utility.setSelectedButtonColors(binding.bSignUp);
        Utility.setUnselectedButtonColors(binding.bSkip);

        // Skip goes straight to notifications and sends no analytics event, unlike the login
        // step's Skip.
        binding.bSkip.setOnClickListener(v -> showNextFragment(Constants.GET_NOTIFICATION_FRAGMENT));
        binding.bSignUp.setOnClickListener(v -> register());

        return binding.getRoot();
    }

    private void register() {
        String username = binding.etEmail.getText().toString();
        String password = binding.etPassword.getText().toString();
        String repeatPassword = binding.etRepeatPassword.getText().toString();
        if (username.isEmpty() || password.isEmpty() || repeatPassword.isEmpty()) {
            showErrorDialog(getString(R.string.complete_fields));
        } else if (!Utility.isValidEmail(username)) {
            showErrorDialog(getString(R.string.email_invalid));
        } else if (!password.equals(repeatPassword)) {
            showErrorDialog(getString(R.string.fields_dont_match));
        } else {
            // The spinner stays on through account creation, sign-in and entitlement loading. Only
            // the error paths and the entitlements success hide it.
            showProgress();
            Utility.hideKeyboard(requireActivity());
            APIService.createUser(username, password, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Each answer is dropped when this step has left its activity, as a rotation
                    // does, before it came.
                    if (getContext() == null) return;
                    // A missing screen_name throws inside the builder lambda. The catch records it
                    // and the event is still sent, so sign-up goes on to authenticate.
                    AnalyticsCollector.sendSegmentEvent("Signed up", Builders.buildJsonObject(
                            configBuilder -> {
                                try {
                                    configBuilder.put("type", "organic")
                                            .put("email", username)
                                            .put("username", response.getString("screen_name"))
                                            .put("context", AppController.getSessionId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }));
                    // Registration is reported to AppsFlyer before the sign-in request starts.
                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put("af_registration_method", "app");
                    AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_complete_registration", eventValues);
                    // The new account is signed in from the same fields. authenticate re-reads
                    // them and re-runs its own checks.
                    authenticate();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (getContext() == null) return;
                    hideProgress();
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                    throwable.printStackTrace();
                    try {
                        // The server's message is shown when present. A null body or an absent
                        // field falls through to the generic login error.
                        showErrorDialog(errorResponse.getString("message"));
                    } catch (Exception e) {
                        showErrorDialog(getString(R.string.login_unexpected_error));
                    }
                }
            });
        }
    }

    /**
     * Follows the login step's sign-in, with two differences: it stores the user and sends the
     * login analytics before reading the token, and it sends no Segment login event.
     */
    private void authenticate() {
        String username = binding.etEmail.getText().toString();
        String password = binding.etPassword.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            showErrorDialog(getString(R.string.complete_fields));
        } else if (!Utility.isValidEmail(username)) {
            showErrorDialog(getString(R.string.email_invalid));
        } else {
            // showProgress is called again here, after register has already shown it.
            showProgress();
            Utility.hideKeyboard(requireActivity());
            APIService.authenticateUser(username, password, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (getContext() == null) return;
                    try {
                        String userId = response.getString("id");
                        String screenName = response.getString("screen_name");
                        String assertionUrl = response.getString("auth_assertion_url");
                        Prefs.saveUser(username, userId, screenName);
                        AnalyticsCollector.loginUser(requireContext());
                        AnalyticsCollector.sendGoogleEvent("user_action", "login", "onboarding");
                        Prefs.setAuthAssertionUrl(assertionUrl);
                        Utility.loadAssertionUrlInBackground(requireContext());
                        // A missing authtoken is found only after the user is saved and the login
                        // events are sent. The catch then hides progress and shows the generic
                        // error.
                        JSONObject authToken = response.getJSONObject("authtoken");
                        Prefs.setAuthToken(authToken.getString("value"), authToken.getLong("expires"));
                        // Entitlements load with the spinner still showing; that request's
                        // callbacks hide it.
                        loadUserEntitlements();
                    } catch (Exception e) {
                        hideProgress();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        showErrorDialog(getString(R.string.login_unexpected_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (getContext() == null) return;
                    hideProgress();
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                    throwable.printStackTrace();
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
     * Reached only from authenticate's success path.
     */
    private void loadUserEntitlements() {
        APIService.getUserEntitlements(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (getContext() == null) return;
                hideProgress();
                Log.d("user", response.toString());
                DialogSimpleMessage.create(getString(R.string.success), getString(R.string.login_successful), () -> {
                    // An empty subscribe-product list goes to the notification step; otherwise the
                    // subscribe step receives the password. The password is read from the field
                    // when the dialog callback runs.
                    showNextFragment(Configuration.getSubscribeProducts().isEmpty()
                                    ? Constants.GET_NOTIFICATION_FRAGMENT : Constants.SUBSCRIBE_FRAGMENT,
                            binding.etPassword.getText().toString());
                }, getChildFragmentManager());
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                if (getContext() == null) return;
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

    /**
     * Every error goes through a simple message dialog titled with the error string and attached
     * to this fragment's child fragment manager.
     */
    private void showErrorDialog(String text) {
        DialogSimpleMessage.create(getString(R.string.error), text, getChildFragmentManager());
    }
}
