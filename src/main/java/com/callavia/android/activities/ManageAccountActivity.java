/*
 * Colours the form from Configuration and builds its two tabs from a string array. The tab
 * listener switches which form layout is visible. Each button runs its change method, which
 * validates the two entries locally, shows the blocking progress dialog, hides the keyboard and
 * sends the request with an AccountHandler. That handler hides the dialog on both outcomes. On
 * success it shows a message whose confirmation closes the screen; on failure it shows the
 * server's message. For the screen name, an anonymous subclass stores the returned name in Prefs
 * before the shared success path runs.
 */
package com.callavia.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.R;
import com.callavia.android.databinding.ActivityManageAccountBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Account screen of a logged-in user: one tab changes the screen name, the other the password.
 * Each new value is typed twice and must match before it is sent.
 */
public class ManageAccountActivity extends BaseActivity {

    private ActivityManageAccountBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityManageAccountBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupConfiguration();

        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        // All four field labels take the section text colour, in one loop instead of four calls.
        for (TextView textView : new TextView[]{binding.labelScreenName, binding.labelConfirmScreenName,
                binding.labelNewPassword, binding.labelRepeatPassword}) {
            textView.setTextColor(Configuration.getSectionTextColor());
        }
        Utility.setSelectedButtonColors(binding.bChangeName);
        Utility.setSelectedButtonColors(binding.bChangePassword);

        // Unselected tab text uses the section text colour; the selected tab's text and indicator
        // use the section header colour.
        binding.tabLayout.setTabTextColors(Configuration.getSectionTextColor(), Configuration.getSectionHeaderColor());
        binding.tabLayout.setSelectedTabIndicatorColor(Configuration.getSectionHeaderColor());
        // Tab 0 is the screen name form, tab 1 the password form, in the order of the array.
        for (String toggle : getResources().getStringArray(R.array.manage_account_toggle)) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(toggle));
        }
        // The listener is attached after the tabs are added, so it is not called for the first
        // tab's initial selection; until a tab is tapped, the forms keep the visibility the layout
        // gives them.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each form is visible only on its own position, so a position beyond 1 would hide
                // both.
                binding.llScreenname.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                binding.llPassword.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        binding.bChangeName.setOnClickListener(v -> changeScreenName());
        binding.bChangePassword.setOnClickListener(v -> changePassword());
    }

    public void setupConfiguration() {
        setupTitleBar(getString(R.string.manage_account));
    }

    private void changeScreenName() {
        // Both entries are trimmed before the checks, so " ana " and "ana" count as the same name
        // and the trimmed value is what gets sent.
        String screenName = binding.etName.getText().toString().trim();
        if (screenName.isEmpty() || binding.etRepeatName.getText().toString().trim().isEmpty()) {
            showMessage(getString(R.string.complete_fields));
            return;
        }
        // The comparison is case-sensitive, so "Ana" and "ana" are reported as not matching.
        if (!screenName.equals(binding.etRepeatName.getText().toString().trim())) {
            showMessage(getString(R.string.fields_dont_match));
            return;
        }

        // The dialog cannot be dismissed by the user, so AccountHandler must hide it on both
        // success and failure.
        showProgressDialog();
        Utility.hideKeyboard(this);
        APIService.changeScreenName(screenName, new AccountHandler(R.string.screenname_changed) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The server answers with the user; the name it stored is the one kept.
                Prefs.setScreenName(response.optString("screen_name", screenName));
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    private void changePassword() {
        // Passwords are not trimmed, so " pw" and "pw" differ and surrounding spaces are sent as
        // typed.
        String password = binding.etNewPassword.getText().toString();
        if (password.isEmpty() || binding.etRepeatPassword.getText().toString().isEmpty()) {
            showMessage(getString(R.string.complete_fields));
            return;
        }
        if (!password.equals(binding.etRepeatPassword.getText().toString())) {
            showMessage(getString(R.string.fields_dont_match));
            return;
        }

        showProgressDialog();
        Utility.hideKeyboard(this);
        APIService.changePassword(password, new AccountHandler(R.string.password_changed));
    }

    /**
     * All validation and error messages go through the same simple message dialog.
     */
    private void showMessage(String message) {
        DialogSimpleMessage.create(message, getSupportFragmentManager());
    }

    /**
     * Shows the success message and closes the screen after it, or shows the server's message.
     */
    private class AccountHandler extends JsonHttpResponseHandler {
        /**
         * A string resource id, resolved with getString only when the success dialog is built.
         */
        private final int successMessage;

        AccountHandler(int successMessage) {
            this.successMessage = successMessage;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            hideProgressDialog();
            // The screen closes only when the user confirms the message, not when the request
            // completes.
            new DialogSimpleMessage.Builder()
                    .setMessage(getString(successMessage))
                    .setYesListener(() -> finish())
                    .show(getSupportFragmentManager());
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            hideProgressDialog();
            throwable.printStackTrace();
            // The error body may be null or have no "message"; the generic text is shown then.
            try {
                showMessage(errorResponse.getString("message"));
            } catch (Exception e) {
                showMessage(getString(R.string.login_unexpected_error));
            }
        }
    }
}
