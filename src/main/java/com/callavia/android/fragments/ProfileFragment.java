/*
 * Builds the profile screen: it inflates the layout, wires each row to in-app navigation, a web
 * page, an email chooser or a sign-in or subscription flow, and paints labels, headers, row
 * backgrounds and indicator icons in the configured colors. onStart picks the logged-in or
 * logged-out rows, first asking the server when a login is stored. Both paths end in
 * updateSubscription, which redraws the subscribe row and then reapplies checkHideView, which
 * onResume also runs. A long press on one header arms a delayed request whose non-empty result
 * opens a chain of two debug dialogs. Every method writes through the binding field, which only
 * onCreateView sets, so that call must come first.
 */
package com.callavia.android.fragments;

import com.callavia.android.utilities.Utility;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.R;
import com.callavia.android.activities.ExternalWebViewActivity;
import com.callavia.android.activities.LoginActivity;
import com.callavia.android.activities.MainActivity;
import com.callavia.android.activities.ManageAccountActivity;
import com.callavia.android.activities.SubscribeActivity;
import com.callavia.android.activities.TextSettingActivity;
import com.callavia.android.databinding.FragmentProfileBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.models.AppManVersions;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {
    private FragmentProfileBinding binding;
    /**
     * The no-argument Handler is tied to the looper of the thread that constructs the fragment, so
     * the delayed version request starts on that thread.
     */
    private final Handler longClickHandler = new Handler();
    /**
     * A single Runnable instance is kept so that removeCallbacks can cancel exactly the post made
     * on ACTION_DOWN.
     */
    private final Runnable longClickRunnable = this::getAppManVersions;
    /**
     * Set only from a successful response with at least one result, and read later by the callback
     * passed to the first debug dialog.
     */
    private List<AppManVersions.AppManVersion> manVersionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentProfileBinding.inflate(inflater, container, false);
        binding.svMain.setBackgroundColor(Configuration.getSectionBackgroundColor());

        // The cast assumes the host activity is MainActivity; any other host would throw
        // ClassCastException when the row is tapped.
        binding.llNotification.setOnClickListener(v -> ((MainActivity) requireActivity()).setFragmentByTag("notificationslist"));
        binding.llTextSettings.setOnClickListener(v -> startActivity(new Intent(requireActivity(), TextSettingActivity.class)));
        binding.llFavorites.setOnClickListener(v -> ((MainActivity) requireActivity()).setFragmentByTag("favorites"));
        binding.llContact.setOnClickListener(v -> {
            // With an empty feedback address the contact row does nothing when tapped.
            if (!AppConfiguration.INSTANCE.getFeedBackEmail().isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and the
                // address goes in as a one-element array, the type that EXTRA_EMAIL takes.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfiguration.INSTANCE.getFeedBackEmail()});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.question_about_the_android_app));
                startActivity(Intent.createChooser(intent, ""));
            }
        });
        binding.llTerms.setOnClickListener(v -> ExternalWebViewActivity.create(requireContext(), AppConfiguration.INSTANCE.getTermsUrl()));
        binding.llAbout.setOnClickListener(v -> ExternalWebViewActivity.create(requireContext(), AppConfiguration.INSTANCE.getAboutUrl()));
        binding.llPolicy.setOnClickListener(v -> ExternalWebViewActivity.create(requireContext(), AppConfiguration.INSTANCE.getPrivacyUrl()));
        binding.llReadingExperience.setOnClickListener(v -> ((MainActivity) requireActivity()).setFragmentByTag("readingexperience"));
        binding.llNewsletter.setOnClickListener(v -> {
            String url = Prefs.isLoggedIn()
                    ? "https://" + Utility.getBaseUrlWithoutPrefix() + "newsletters/#email=" + Prefs.getUserName()
                    : "https://" + Utility.getBaseUrlWithoutPrefix() + "newsletters/";

            ExternalWebViewActivity.create(requireContext(), url);
            AnalyticsCollector.sendScreenEvent("Link: Newsletters");
        });
        binding.llWeather.setOnClickListener(v -> ((MainActivity) requireActivity()).setFragmentByTag("manageweather"));

        // Each of these labels keeps its layout text when the configured text is empty.
        if (!AppConfiguration.INSTANCE.getPrivacyText().isEmpty())
            binding.tvPolicy.setText(AppConfiguration.INSTANCE.getPrivacyText());

        if (!AppConfiguration.INSTANCE.getTermsText().isEmpty())
            binding.tvTermsOfUse.setText(AppConfiguration.INSTANCE.getTermsText());

        if (!AppConfiguration.INSTANCE.getAboutText().isEmpty())
            binding.tvAboutUs.setText(AppConfiguration.INSTANCE.getAboutText());

        // All colors are read from Configuration once, at inflate time, so a later color change
        // shows only after the view is rebuilt.
        for (TextView textView : new TextView[]{
                binding.tvLogin,
                binding.tvLogout,
                binding.tvSubscribe,
                binding.tvUserName,
                binding.tvNotificationSettings,
                binding.tvNewsletter,
                binding.tvArticleContent,
                binding.tvReadingExperience,
                binding.tvFavorites,
                binding.tvWeather,
                binding.tvPolicy,
                binding.tvTermsOfUse,
                binding.tvAboutUs,
                binding.tvContact,
        })
            textView.setTextColor(Configuration.getSectionTextColor());

        for (TextView textView : new TextView[]{
                binding.tvAccount,
                binding.tvNotifications,
                binding.tvAppSetting,
                binding.tvAbout,
        })
            textView.setTextColor(Configuration.getSectionHeaderColor());

        for (View view : new View[]{
                binding.llLogin,
                binding.llLogout,
                binding.llSubscribe,
                binding.llNotification,
                binding.llNewsletter,
                binding.llTextSettings,
                binding.llReadingExperience,
                binding.llFavorites,
                binding.llWeather,
                binding.llPolicy,
                binding.llTerms,
                binding.llAbout,
                binding.llContact,
        })
            view.setBackgroundColor(Configuration.getCellBackgroundColor());

        for (ImageView image : new ImageView[]{
                binding.indLogin,
                binding.indLogout,
                binding.indSubscribe,
                binding.indNotification,
                binding.indNewsletter,
                binding.indArticleContent,
                binding.indReadingExperience,
                binding.indFavorites,
                binding.indWeather,
                binding.indPolicy,
                binding.indTerms,
                binding.indAboutUs,
                binding.indContact,
        })
            image.setColorFilter(Configuration.getIndicatorColor());

        binding.tvAbout.setOnTouchListener(this::onLongPressTouch);
        AnalyticsCollector.sendScreenEvent("Profile");

        return binding.getRoot();
    }

    // Holding the view down for eight seconds loads the app versions for the debug menu.
    private boolean onLongPressTouch(View view, MotionEvent motionEvent) {
        // Returning true on ACTION_DOWN is what makes the view receive the later UP or CANCEL;
        // other actions such as moves return false. Example: a press at 0 s and release at 5 s
        // removes the callback before it runs, while holding past 8 s runs getAppManVersions.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longClickHandler.postDelayed(longClickRunnable, 8000L);
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                longClickHandler.removeCallbacks(longClickRunnable);
                return true;
        }

        return false;
    }

    private void getAppManVersions() {
        APIService.getAppManVersions(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The JSON object is turned back into text and parsed by Gson; a parse error
                    // or a null results list ends in the catch, which only prints the stack trace.
                    AppManVersions appManVersions = new Gson().fromJson(String.valueOf(response), AppManVersions.class);
                    // An empty result list leaves manVersionList unchanged and opens no dialog.
                    if (null != appManVersions && appManVersions.results.size() > 0) {
                        // A new ArrayList is built, so the field holds its own list rather than
                        // the parsed model's.
                        manVersionList = new ArrayList<>(appManVersions.results);
                        showDebugMenu();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request only falls through to the base handler; the user sees nothing.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void showDebugMenu() {
        // The version dialog is created inside a callback given to the first dialog, so
        // manVersionList is read when that callback runs, not when the first dialog opens.
        DialogDebugMenu.create(getParentFragmentManager(), () ->
                DialogDebugMenuAppManVersion.create(getParentFragmentManager(), manVersionList)
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        // The stored login is checked with the server on every start. Any failure shows the
        // logged-out rows; only a refused token (a 4xx answer) also clears Prefs.
        if (Prefs.isLoggedIn()) {
            // Both callbacks can arrive after the fragment is detached, so each checks getContext
            // before touching the binding.
            APIService.verifyUser(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The answer is dropped when the user has left the profile before it came.
                    if (getContext() == null) return;
                    setLoggedIn();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (getContext() == null) return;
                    // Any failure status, including a network error with no answer, switches to
                    // the logged-out rows.
                    setLoggedOut();
                }
            });
        } else {
            // With no stored login no request is made and the rows are set at once.
            setLoggedOut();
        }
    }

    /**
     * The login row's click listener is replaced on each call, so the row never keeps the action
     * of the earlier state. The updateSubscription call at the end also runs checkHideView, which
     * can hide the user name shown here.
     */
    private void setLoggedIn() {
        binding.tvUserName.setVisibility(View.VISIBLE);
        binding.tvUserName.setText(String.format(getString(R.string.logged_in_as), Prefs.getUserName()));
        binding.tvLogin.setText(R.string.modify_account_information);
        binding.ivLoginIcon.setImageResource(R.drawable.ic_person);
        binding.llLogin.setOnClickListener(v -> startActivity(new Intent(requireActivity(), ManageAccountActivity.class)));

        binding.lineLogout.setVisibility(View.VISIBLE);
        binding.llLogout.setVisibility(View.VISIBLE);
        // Only the yes answer of the confirmation dialog runs logout; cancel leaves the state as
        // it is.
        binding.llLogout.setOnClickListener(v -> new DialogSimpleMessage.Builder()
                .setMessage(getString(R.string.confirm_logout))
                .setYesMessage(getString(R.string.logout))
                .setNoMessage(getString(R.string.cancel))
                .setYesListener(this::logout)
                .show(getChildFragmentManager()));
        updateSubscription();
    }

    private void logout() {
        APIService.logout();
        // Prefs is cleared before setLoggedOut, so later reads of Prefs, such as isLoggedIn in the
        // newsletter row, see the logged-out state.
        Prefs.logout();

        setLoggedOut();
    }

    private void setLoggedOut() {
        binding.tvUserName.setVisibility(View.GONE);
        binding.tvLogin.setText(R.string.log_in);
        binding.ivLoginIcon.setImageResource(R.drawable.ic_log_in);
        // The string profile is passed as the source of the login flow, the same value the
        // subscribe flow gets.
        binding.llLogin.setOnClickListener(v -> LoginActivity.newInstance(requireContext(), "profile"));

        binding.lineLogout.setVisibility(View.GONE);
        binding.llLogout.setVisibility(View.GONE);

        updateSubscription();
    }


    @Override
    public void onResume() {
        super.onResume();

        checkHideView();
    }

    private void checkHideView() {
        // getNativeLogin returns a Boolean that may be null; null counts as shown, and only an
        // explicit false hides the account rows. Nothing in this method makes rows visible again,
        // so once hidden they stay hidden.
        if (Configuration.getSiteExpModel().getNativeLogin() != null && !Configuration.getSiteExpModel().getNativeLogin()) {
            binding.tvAccount.setVisibility(View.GONE);
            binding.llSubscribe.setVisibility(View.GONE);
            binding.lineSubscribe.setVisibility(View.GONE);
            binding.llLogin.setVisibility(View.GONE);
            binding.lineLogin.setVisibility(View.GONE);
            binding.tvUserName.setVisibility(View.GONE);
        }

        // The reading experience row is shown only when an eedition tab exists.
        if (!Configuration.tabExists("eedition")) {
            binding.llReadingExperience.setVisibility(View.GONE);
            binding.lineReadingExperience.setVisibility(View.GONE);
        }

        if (!Configuration.getCustomization().showNativeNewsletter()) {
            binding.llNewsletter.setVisibility(View.GONE);
            binding.lineNewsletter.setVisibility(View.GONE);
        }
    }

    private void updateSubscription() {
        // Three outcomes: a subscriber gets a manage row, a non-subscriber gets a subscribe row
        // when products are configured, and otherwise the row and its divider are hidden.
        if (Prefs.isSubscribed()) {
            binding.llSubscribe.setVisibility(View.VISIBLE);
            binding.lineSubscribe.setVisibility(View.VISIBLE);
            binding.tvSubscribe.setText(R.string.manage_subscription);
            binding.ivSubscribeIcon.setImageResource(R.drawable.ic_subscription);
            binding.llSubscribe.setOnClickListener(v -> {
                try {
                    // For subscription s1 and package p the URI ends in ?sku=s1&package=p, which
                    // opens the store's subscription page for that item.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions"
                                    + "?sku=" + Prefs.getSubscription()
                                    + "&package=" + requireContext().getPackageName())));
                } catch (Exception e) {
                    // The catch covers the case where no activity can handle the intent; a short
                    // toast is shown and the trace printed.
                    Toast.makeText(requireContext(), R.string.cant_open_playstore, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            });
        } else {
            if (Configuration.getSubscribeProducts().isEmpty()) {
                binding.llSubscribe.setVisibility(View.GONE);
                binding.lineSubscribe.setVisibility(View.GONE);
            } else {
                binding.llSubscribe.setVisibility(View.VISIBLE);
                binding.lineSubscribe.setVisibility(View.VISIBLE);
                binding.tvSubscribe.setText(R.string.subscribe);
                binding.ivSubscribeIcon.setImageResource(R.drawable.ic_subscribe);
                binding.llSubscribe.setOnClickListener(v -> SubscribeActivity.launchSubscribeFlow(requireContext(), "profile"));
            }
        }
        // The login state can change after onResume hid the account rows, so they are hidden
        // again here.
        checkHideView();
    }
}
