/*
 * Fills a restricted-content overlay view with either a blocking paywall or a dismissible meter
 * message, and wires its subscribe and login actions. Both methods look up the same child views by
 * id on the view passed in and change their visibility, text and click handlers. Because the two
 * share one overlay, showPaywall first restores the shade, title and button that showMeterMessage
 * may have hidden. When no subscribe products are configured, subscribing gives way to a login
 * action or to nothing. Only showPaywall reports an analytics event.
 */
package com.callavia.android.utilities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.callavia.android.R;
import com.callavia.android.activities.LoginActivity;
import com.callavia.android.activities.SubscribeActivity;
import com.callavia.android.db.Prefs;

import java.util.HashMap;
import java.util.Map;

public class Paywall {
    /**
     * Shows the paywall with the shade on and no close icon, so the overlay can't be dismissed
     * from here.
     */
    public static void showPaywall(@NonNull View clRestricted, @NonNull AccessControl.Result data, String assetID) {
        showPaywall(clRestricted, data, assetID, false);
    }

    /**
     * assetID is used only for the analytics events at the end.
     */
    public static void showPaywall(@NonNull View clRestricted, @NonNull AccessControl.Result data, String assetID, boolean showCloseButton) {
        clRestricted.setVisibility(View.VISIBLE);
        TextView tvLogin = clRestricted.findViewById(R.id.tvLogin);
        Button bSubscribe = clRestricted.findViewById(R.id.bSubscribe);
        TextView tvRestrictedDescription = clRestricted.findViewById(R.id.tvRestrictedTitle);
        TextView tvSubRestrictedDescription = clRestricted.findViewById(R.id.tvRestrictedDescription);
        ImageView ivClose = clRestricted.findViewById(R.id.ivClose);
        // Shade, close icon, title and button are reset here because showMeterMessage changes
        // them on the same view.
        clRestricted.findViewById(R.id.vShade).setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.GONE);
        tvRestrictedDescription.setVisibility(View.VISIBLE);
        bSubscribe.setVisibility(View.VISIBLE);
        bSubscribe.setText(R.string.subscribe);


        // The button is restyled on every call, whatever state an earlier call left it in.
        Utility.setSelectedButtonColors(bSubscribe);
        bSubscribe.setOnClickListener(v -> SubscribeActivity.launchSubscribeFlow(clRestricted.getContext(), "paywall"));

        // The separate login link is shown only to anonymous users.
        if (Prefs.isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setOnClickListener(v -> LoginActivity.newInstance(clRestricted.getContext(), "paywall"));
        }

        // With no products to sell, a logged-in user sees neither action and only the message
        // text. An anonymous user sees the button relabelled to open login, with the link hidden
        // so login is not offered twice.
        if (Configuration.getSubscribeProducts().isEmpty()) {
            tvLogin.setVisibility(View.GONE);
            if (Prefs.isLoggedIn()) {
                bSubscribe.setVisibility(View.GONE);
            } else {
                bSubscribe.setText(R.string.login);
                bSubscribe.setOnClickListener(v -> LoginActivity.newInstance(clRestricted.getContext(), "paywall"));
            }
        }

        // message.first is the description text, message.second the title text
        if (data.getMessage() != null) {
            // An empty part keeps the text already in the view. Each part must be non-null here,
            // because only emptiness is checked.
            if (!data.getMessage().first.isEmpty())
                tvSubRestrictedDescription.setText(Html.fromHtml(data.getMessage().first, Html.FROM_HTML_MODE_COMPACT));
            if (!data.getMessage().second.isEmpty())
                tvRestrictedDescription.setText(Html.fromHtml(data.getMessage().second, Html.FROM_HTML_MODE_COMPACT));
        }

        // Close mode swaps the shade for a close icon that just hides the overlay.
        if (showCloseButton) {
            clRestricted.findViewById(R.id.vShade).setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(v -> clRestricted.setVisibility(View.GONE));
        }

        // The same login state is sent three ways: a label to Google, a boolean to AppsFlyer and 1
        // or 0 to Firebase.
        AnalyticsCollector.sendGoogleEvent("user_action", "paywall", Prefs.isLoggedIn() ? "signed_in" : "anonymous");

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("logged_in", Prefs.isLoggedIn());
        eventValue.put("asset_uuid", assetID);
        AnalyticsCollector.sendAppsFlyerEvent(clRestricted.getContext(), "paywall_appear", eventValue);

        Bundle firebaseEventValue = new Bundle();
        firebaseEventValue.putInt("logged_in", Prefs.isLoggedIn() ? 1 : 0);
        firebaseEventValue.putString("asset_uuid", assetID);
        AnalyticsCollector.sendFirebaseEvent("paywall_appear", firebaseEventValue);
    }

    /**
     * A non-blocking notice: the shade and title are hidden and the close icon is always shown.
     * The button's visibility and text stay as earlier calls set them.
     */
    public static void showMeterMessage(@NonNull View clRestricted, @NonNull AccessControl.Result result) {
        clRestricted.setVisibility(View.VISIBLE);
        TextView tvLogin = clRestricted.findViewById(R.id.tvLogin);
        Button bSubscribe = clRestricted.findViewById(R.id.bSubscribe);
        ImageView ivClose = clRestricted.findViewById(R.id.ivClose);
        clRestricted.findViewById(R.id.vShade).setVisibility(View.GONE);

        Utility.setSelectedButtonColors(bSubscribe);
        clRestricted.findViewById(R.id.tvRestrictedTitle).setVisibility(View.GONE);

        bSubscribe.setOnClickListener(v -> SubscribeActivity.launchSubscribeFlow(clRestricted.getContext(), "paywall"));

        if (Prefs.isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setOnClickListener(v -> LoginActivity.newInstance(clRestricted.getContext(), "paywall"));
        }

        // With no products, the description becomes the fixed no-subscribe text. A non-empty
        // message below still replaces it. For example, message "2 articles left" wins over the
        // fixed text.
        if (Configuration.getSubscribeProducts().isEmpty()) {
            tvLogin.setVisibility(View.GONE);
            ((TextView)clRestricted.findViewById(R.id.tvRestrictedDescription)).setText(R.string.no_subscribe_paywall_title);
            if (Prefs.isLoggedIn()) {
                bSubscribe.setVisibility(View.GONE);
            } else {
                bSubscribe.setText(R.string.log_in_now);
                bSubscribe.setOnClickListener(v -> LoginActivity.newInstance(clRestricted.getContext(), "paywall"));
            }
        }

        // getMessage() itself is not checked, so result must carry a message. Only its first part
        // is used.
        if (result.getMessage().first != null && !result.getMessage().first.isEmpty())
            ((TextView)clRestricted.findViewById(R.id.tvRestrictedDescription)).setText(Html.fromHtml(result.getMessage().first, Html.FROM_HTML_MODE_COMPACT));

        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(v -> clRestricted.setVisibility(View.GONE));
    }
}
