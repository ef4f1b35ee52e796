/*
 * Signs a user in or creates an account with email and password, then either finishes with a
 * message or hands control to the subscribe flow. newInstance picks this screen or
 * WebLoginActivity from the configuration and tags the intent with where the request came from.
 * That calledFrom value decides the starting mode, the field prefill, the success message and
 * whether sign-in ends by continuing the purchase. toggleSignup swaps the button's action between
 * createNewUser and authenticate. A successful signup switches to login mode, fills the fields and
 * calls authenticate, which stores the account and token in Prefs and, unless it is returning to a
 * purchase, calls loadUserEntitlements to end the flow.
 */
package com.callavia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.databinding.ActivityLoginBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.AppController;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.PromptSetup;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Intent key for the source screen; its value is compared against the FROM_ constants below.
     */
    public static final String CALLED_FROM = "called_from";

    public static final String FROM_PROFILE = "profile";
    public static final String FROM_PAYWALL = "paywall";
    public static final String FROM_SUBSCRIPTION = "subscription";
    public static final String FROM_SUBSCRIPTION_NEW_ACCOUNT = "subscription_new_account";
    public static final String FROM_ONBOARDING = "onboarding";

    private ActivityLoginBinding binding;
    /**
     * Current mode; toggleSignup keeps this field and the button's listener in step.
     */
    private boolean isSignup = true;
    /**
     * Defaults to empty so the equals checks still work when no CALLED_FROM extra is passed.
     */
    private String calledFrom = "";

    /**
     * Sends the screen event before choosing, so it fires for both the web and the native login
     * screen.
     */
    public static void newInstance(Context context, String calledFrom) {
        AnalyticsCollector.sendScreenEvent("Login");
        if (Configuration.getCustomization().showWebLogin()) {
            Intent intent = new Intent(context, WebLoginActivity.class);
            intent.putExtra(CALLED_FROM, calledFrom);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(CALLED_FROM, calledFrom);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupConfiguration();

        if (getIntent().hasExtra(CALLED_FROM)) {
            calledFrom = getIntent().getStringExtra(CALLED_FROM);
        }

        // Apply configuration colors
        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        // A user coming from a subscription is offered only login, with the email prefilled below
        // from Prefs.
        binding.tvCreateAccount.setVisibility(calledFrom.equals(FROM_SUBSCRIPTION) ? View.GONE : View.VISIBLE);
        binding.tvCreateAccount.setOnClickListener(view -> toggleSignup(!isSignup));

        // Opens in signup mode only for FROM_SUBSCRIPTION_NEW_ACCOUNT; every other source,
        // including none, starts in login mode despite the field's initial value of true.
        toggleSignup(calledFrom.equals(FROM_SUBSCRIPTION_NEW_ACCOUNT));
        Utility.setSelectedButtonColors(binding.bLogin);
        binding.tvLogin.setTextColor(Configuration.getSectionHeaderColor());
        for (TextView textView : new TextView[]{binding.labelEmail, binding.labelConfirmPassword, binding.labelPassword}) {
            textView.setTextColor(Configuration.getSectionTextColor());
        }

        if (calledFrom.equals(FROM_SUBSCRIPTION)) {
            binding.etEmail.setText(Prefs.getUserName());
        }
    }

    private void toggleSignup(boolean isSignup) {
        this.isSignup = isSignup;
        // Each call replaces the button's click listener, so the button always runs the action its
        // label names; entering signup also clears the confirm field.
        if (isSignup) {
            binding.tvCreateAccount.setText(R.string.login_with_existing_account);
            binding.bLogin.setText(R.string.signup);
            binding.layoutTextInputConfirmPassword.setVisibility(View.VISIBLE);
            binding.etConfirmPassword.setText("");
            binding.labelConfirmPassword.setVisibility(View.VISIBLE);
            binding.bLogin.setOnClickListener(view -> createNewUser());
            AnalyticsCollector.sendSegmentScreenEvent("User:Signup");

        } else {
            binding.tvCreateAccount.setText(R.string.create_an_account);
            binding.bLogin.setText(R.string.log_in);
            binding.layoutTextInputConfirmPassword.setVisibility(View.GONE);
            binding.labelConfirmPassword.setVisibility(View.GONE);
            binding.bLogin.setOnClickListener(view -> authenticate());
            AnalyticsCollector.sendSegmentScreenEvent("User:Login");
        }
    }

    public void setupConfiguration() {
        setupTitleBar(getString(R.string.login));
    }

    private void authenticate() {
        String username = binding.etEmail.getText().toString();
        String password = binding.etPassword.getText().toString();

        // Checks run in order, empty fields first and then email format, and stop at the first
        // failure without showing the progress bar.
        if (username.isEmpty() || password.isEmpty()) {
            showErrorDialog(getString(R.string.complete_fields));
            return;
        }

        if (!Utility.isValidEmail(username)) {
            showErrorDialog(getString(R.string.email_invalid));
            return;
        }

        // The progress bar stays until a failure, or until the entitlement load completes.
        binding.progressBar.setVisibility(View.VISIBLE);
        Utility.hideKeyboard(this);
        APIService.authenticateUser(username, password, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing key in the response (id, screen_name, auth_assertion_url, or authtoken
                // with value and expires) throws, and the catch below reports it as an unexpected
                // login error; values saved before the failing key stay saved.
                try {
                    String userId = response.getString("id");
                    String screenName = response.getString("screen_name");
                    String assertionUrl = response.getString("auth_assertion_url");
                    Prefs.saveUser(username, userId, screenName);
                    Prefs.setAuthAssertionUrl(assertionUrl);
                    Utility.loadAssertionUrlInBackground(LoginActivity.this);

                    JSONObject authToken = response.getJSONObject("authtoken");
                    Prefs.setAuthToken(authToken.getString("value"), authToken.getLong("expires"));

                    AnalyticsCollector.loginUser(LoginActivity.this);
                    AnalyticsCollector.sendGoogleEvent("user_action", "login", calledFrom);
                    AnalyticsCollector.sendSegmentEvent("Logged In", Builders.buildJsonObject(props -> {
                        props.put("username", screenName);
                        props.put("email", username);
                        props.put("context", AppController.getSessionId());
                    }));

                    // For a new account created inside the subscribe flow, the password is passed
                    // on and the screen closes without loading entitlements; every other source
                    // keeps the progress bar up until loadUserEntitlements answers.
                    if (calledFrom.equals(FROM_SUBSCRIPTION_NEW_ACCOUNT)) {
                        SubscribeActivity.continueSubscribeFlow(LoginActivity.this, password);
                        finish();
                    } else {
                        loadUserEntitlements();
                    }

                } catch (Exception e) {
                    binding.progressBar.setVisibility(View.GONE);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // When the server gives no JSON body, errorResponse is null, getString throws, and
                // the catch shows the generic message instead.
                binding.progressBar.setVisibility(View.GONE);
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

    private void createNewUser() {
        String username = binding.etEmail.getText().toString();
        String password = binding.etPassword.getText().toString();
        String confirmPassword = binding.etConfirmPassword.getText().toString();

        if (username.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
            showErrorDialog(getString(R.string.complete_fields));
            return;
        }

        if (!Utility.isValidEmail(username)) {
            showErrorDialog(getString(R.string.email_invalid));
            return;
        }

        // The passwords must match exactly, case included.
        if (!password.equals(confirmPassword)) {
            showErrorDialog(getString(R.string.fields_dont_match));
            return;
        }

        binding.progressBar.setVisibility(View.VISIBLE);
        Utility.hideKeyboard(this);
        APIService.createUser(username, password, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Switching to login mode and filling both fields is what lets authenticate,
                // called last, read the same credentials back from the views; the create-account
                // link is then hidden.
                toggleSignup(false);
                binding.tvCreateAccount.setVisibility(View.GONE);
                binding.etEmail.setText(username);
                binding.etPassword.setText(password);
                AnalyticsCollector.sendSegmentEvent("Signed up", Builders.buildJsonObject(props -> {
                    try {
                        props.put("type", calledFrom.equals(FROM_SUBSCRIPTION) ? "organic" : "subscription_wall");
                        props.put("email", username);
                        props.put("username", response.getString("screen_name"));
                        props.put("context", AppController.getSessionId());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }));

                // AppsFlyer gets a registration event tagged with the app as the method.
                Map<String, Object> props = new HashMap<>();
                props.put("af_registration_method", "app");
                AnalyticsCollector.sendAppsFlyerEvent(LoginActivity.this, "af_complete_registration", props);

                // Signs in straight away with the new credentials, so signup ends through the same
                // success and failure paths as a plain login.
                authenticate();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                binding.progressBar.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
                try {
                    showErrorDialog(errorResponse.getString("message"));
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }
        });
    }

    private void loadUserEntitlements() {
        APIService.getUserEntitlements(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The entitlement response is only logged here; its arrival is what ends the
                // login.
                binding.progressBar.setVisibility(View.GONE);
                Log.d("user", response.toString());

                String message = getString(R.string.login_successful);
                // Both subscription sources get the purchase thank-you text instead of the plain
                // success text.
                if (calledFrom.equals(FROM_SUBSCRIPTION) || calledFrom.equals(FROM_SUBSCRIPTION_NEW_ACCOUNT)) {
                    message = getString(R.string.thank_you_for_purchase_again);
                }

                // Confirming the dialog closes the screen.
                new DialogSimpleMessage.Builder()
                        .setMessage(message)
                        .setYesListener(() -> finish())
                        .show(getSupportFragmentManager());

                PromptSetup.INSTANCE.actionTriggered(5, LoginActivity.this);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same fallback as the login failure: a null or message-less errorResponse shows
                // the generic error text, and this failure is not sent to Crashlytics.
                binding.progressBar.setVisibility(View.GONE);
                throwable.printStackTrace();
                try {
                    showErrorDialog(errorResponse.getString("message"));
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }
        });
    }

    /**
     * Validation and server errors alike go through this one dialog.
     */
    private void showErrorDialog(String message) {
        DialogSimpleMessage.create(message, getSupportFragmentManager());
    }
}
