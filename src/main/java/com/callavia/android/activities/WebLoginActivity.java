/*
 * Logs a user in through a web page shown in a WebView. The page is loaded with a return address
 * on the app's own scheme, and when it redirects there, the code query parameter is exchanged for
 * an auth token. Three requests then run in order, each started from the previous one's success:
 * authenticateByCode stores the token, getUser saves the user's id, screen name and email and
 * sends login analytics, and getUserEntitlements shows a success dialog whose button closes the
 * screen. The called_from extra decides the success message and whether the subscribe flow opens
 * afterward. The failure handlers hide the progress bar and show the server's message, or a
 * generic error when there is none.
 */
package com.callavia.android.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.databinding.ActivityWebLoginBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.AppController;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebLoginActivity extends BaseActivity
{
    private ActivityWebLoginBinding binding;
    /**
     * Stays empty when the intent has no called_from extra, so the equals checks after login still
     * work; the values checked are "subscription" and "subscription_new_account".
     */
    private String calledFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = ActivityWebLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if(getIntent().hasExtra("called_from")) {
            calledFrom = getIntent().getStringExtra("called_from");
        }

        binding.webview.getSettings().setJavaScriptEnabled(true);
        binding.webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The login page redirects back to the app's own scheme with an auth code
                if(request.getUrl().toString().startsWith(getPackageName())) {
                    // Returning true keeps the WebView from trying to load the custom-scheme URL
                    // itself; if the redirect has no code parameter, null is passed on to the
                    // request.
                    authenticateUser(request.getUrl().getQueryParameter("code"));
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Set the request header
        Map<String, String> extraHeaders = new HashMap<>();
        // The WebView sends these headers only with this first load, not with the pages the login
        // flow moves to later; the return parameter is the address the login page redirects to.
        extraHeaders.put("X-Callavia-Now-API-Version","3.0");
        // Load the URL
        binding.webview.loadUrl("https://" + Utility.getBaseUrlWithoutPrefix() +
                "tncms/auth/federated/?source=native&return=" + getPackageName() + "://login",
                extraHeaders);
        setupActionBar();
    }

    /**
     * Starts the request chain: the progress bar stays visible through authenticateByCode and
     * getUser and is hidden at the end of the chain or on a failure.
     */
    private void authenticateUser(String code) {
        binding.progressBar.setVisibility(View.VISIBLE);
        Utility.hideKeyboard(this);

        APIService.authenticateByCode(code, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try {
                    // The expected body is an authtoken object with a string value and a long
                    // expires; a missing field throws into the catch, which ends the login with
                    // the generic error.
                    JSONObject authtoken = response.getJSONObject("authtoken");
                    Prefs.setAuthToken(authtoken.getString("value"), authtoken.getLong("expires"));
                    loadUser();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    binding.progressBar.setVisibility(View.GONE);
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                binding.progressBar.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
                try {
                    // errorResponse is null when the body was not JSON, so getString throws and
                    // the catch shows the generic message instead.
                    showErrorDialog(errorResponse.getString("message"));
                } catch(Exception e) {
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // A body that is not JSON, such as a gateway's error page, ends the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Called only after the auth token has been stored by authenticateUser's success handler.
     */
    private void loadUser() {
        APIService.getUser(new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try {
                    // All three fields are required: if one is missing, the catch stops the chain
                    // before entitlements, although the token is already saved.
                    String userId = response.getString("id");
                    String screenName = response.getString("screen_name");
                    String email = response.getString("email");
                    Prefs.saveUser(email,userId,screenName);
                    // The user is stored before the analytics calls, so they run with the
                    // logged-in user in place; calledFrom is sent as the event label.
                    AnalyticsCollector.loginUser(WebLoginActivity.this);
                    AnalyticsCollector.sendGoogleEvent("user_action", "login", calledFrom);
                    AnalyticsCollector.sendSegmentEvent("Logged In", Builders.buildJsonObject(jb -> jb
                            .put("username", screenName)
                            .put("email", email)
                            .put("context", AppController.getSessionId())));
                    loadUserEntitlements();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    binding.progressBar.setVisibility(View.GONE);
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                binding.progressBar.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
                try {
                    showErrorDialog(errorResponse.getString("message"));
                } catch(Exception e) {
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // A body that is not JSON, such as a gateway's error page, ends the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Last step of the chain: the response body is only logged, and reaching onSuccess is what
     * counts as a finished login.
     */
    private void loadUserEntitlements() {
        APIService.getUserEntitlements(new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                binding.progressBar.setVisibility(View.GONE);
                Log.d("user", response.toString());
                // User successfully logged in, return to previous screen
                String message = getString(R.string.login_successful);

                // "subscription" swaps in the thank-you-for-purchase message;
                // "subscription_new_account" keeps the default message but opens the subscribe
                // flow from the OK button.
                if(calledFrom.equals("subscription")) {
                    message = getString(R.string.thank_you_for_purchase_again);
                }

                new DialogSimpleMessage.Builder()
                    .setMessage(message)
                    .setYesListener(() -> {
                        if(calledFrom.equals("subscription_new_account")) {
                            SubscribeActivity.launchSubscribeFlow(WebLoginActivity.this, "paywall");
                        }
                        // Runs after the optional subscribe flow starts, so the new screen opens
                        // and this one closes.
                        finish();
                    })
                    .show(getSupportFragmentManager());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                // Only a failure with a JSON error body is handled here; the message falls back to
                // the generic error when the body has no message field.
                binding.progressBar.setVisibility(View.GONE);
                throwable.printStackTrace();
                try {
                    showErrorDialog(errorResponse.getString("message"));
                } catch(Exception e) {
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }
        });
    }

    private void showErrorDialog(String message) {
        DialogSimpleMessage.create(message, getSupportFragmentManager());
    }

    public void setupActionBar() {
        setupTitleBar(getString(R.string.login));
    }
}
