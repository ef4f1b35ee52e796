/*
 * Shows the configured subscription offers from Google Play Billing and takes a chosen one through
 * purchase, server validation and sign-in. Callers enter through launchSubscribeFlow, or through
 * continueSubscribeFlow with a password. onCreate connects the billing client and queries the
 * configured subscription SKUs, then fills either a selectable list or a single price line; the
 * subscribe button starts billing for selectedProduct. Results return to onPurchasesUpdated, which
 * logs analytics and sends each purchase to acknowledgement, then validatePurchase, then
 * completePurchase, which either re-authenticates with the passed password or sends the user to
 * log in. selectedProduct and selectedPosition are shared by the adapter, the billing launch and
 * every analytics payload.
 */
package com.callavia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.FragmentSubscribeBinding;
import com.callavia.android.databinding.ItemPurchaseBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.models.Navigation;
import com.callavia.android.models.PaywallSetup;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.AppController;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.PromptSetup;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the billing client's purchases listener in onCreate, so every result of a launched
 * billing flow arrives in onPurchasesUpdated on this instance.
 */
public class SubscribeActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * Intent extra key; its presence is how completePurchase tells the continueSubscribeFlow entry
     * from the plain one.
     */
    private static final String PASSWORD = "password";
    private FragmentSubscribeBinding binding;

    private BillingClient billingClient;
    private SkuDetails selectedProduct;
    /**
     * One-based position of the chosen offer, reported in analytics: it starts at 1 and a row tap
     * sets it to that row's adapter position plus one.
     */
    private int selectedPosition = 1;

    /**
     * Static, so it outlives the activity instance; populateButtons maps it to the analytics
     * "method" value, and continueSubscribeFlow leaves whatever an earlier launchSubscribeFlow
     * stored.
     */
    private static String calledFrom;

    /**
     * Records the caller tag first, then opens this screen only for a logged-in user; otherwise
     * the user goes to LoginActivity with the "subscription_new_account" tag instead.
     */
    public static void launchSubscribeFlow(Context context, String calledFrom) {
        SubscribeActivity.calledFrom = calledFrom;
        if (Prefs.isLoggedIn()) {
            context.startActivity(new Intent(context, SubscribeActivity.class));
        } else {
            LoginActivity.newInstance(context, "subscription_new_account");
        }
    }

    /**
     * Opens this screen carrying the password as an extra, so that after a validated purchase
     * completePurchase authenticates with it instead of showing the login prompt.
     */
    public static void continueSubscribeFlow(Context context, String password) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra(PASSWORD, password);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FragmentSubscribeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupConfiguration();

        binding.rvOffers.setLayoutManager(new LinearLayoutManager(this));

        // Only a non-empty subscribe_subtitle from the navigation config, applied further down,
        // replaces this formatted description.
        binding.tvHeaderDescription.setText(String.format(getString(R.string.subscribe_description), getString(R.string.app_name)));

        // Must exist before getSubscriptions runs; enablePendingPurchases lets the billing library
        // return pending purchases, which handlePurchase then skips because their state is not
        // PURCHASED.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        for (TextView textView : new TextView[]{binding.tvHeader, binding.tvHeaderDescription, binding.tvPrice, binding.tvPriceDescription}) {
            textView.setTextColor(Configuration.getSectionTextColor());
        }
        Utility.setSelectedButtonColors(binding.bSubscribe);
        // launchBillingFlow returns at once while selectedProduct is still null, e.g. before the
        // SKU query finishes or when it returned no products.
        binding.bSubscribe.setOnClickListener(v -> launchBillingFlow());

        // Skip and its divider stay hidden on this screen in every case.
        binding.bSkip.setVisibility(View.GONE);
        binding.divider.setVisibility(View.GONE);

        // Each navigation override below applies only when its value is non-null and non-empty, so
        // missing config keeps the defaults set above.
        Navigation.Subscription subscription = Configuration.getNavigation() != null ? Configuration.getNavigation().subscription : null;
        if (subscription != null) {
            if (subscription.cover_image != null && !subscription.cover_image.isEmpty()) {
                Picasso.get().load(subscription.cover_image).into(binding.ivTop);
            }
            if (subscription.subscribe_title != null && !subscription.subscribe_title.isEmpty()) {
                binding.tvHeader.setText(subscription.subscribe_title);
            }
            if (subscription.subscribe_subtitle != null && !subscription.subscribe_subtitle.isEmpty()) {
                binding.tvHeaderDescription.setText(subscription.subscribe_subtitle);
            }
        }

        getSubscriptions();
    }

    /**
     * Shows the progress bar, then connects the billing client and queries details for the
     * configured subscription SKUs; the bar is hidden only when the query answers, so a failed
     * connection leaves it visible behind the toast.
     */
    private void getSubscriptions() {
        binding.progressBar.setVisibility(View.VISIBLE);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(Configuration.getSubscribeProducts())
                            .setType(BillingClient.SkuType.SUBS).build();
                    // The query callback may arrive off the main thread, so all view work is
                    // posted with runOnUiThread.
                    billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult1, skuDetailsList) -> runOnUiThread(() -> {
                        binding.progressBar.setVisibility(View.GONE);
                        // A null list is treated like an error and shows the billing debug
                        // message; an empty list still goes to populateButtons.
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            populateButtons(skuDetailsList);
                        } else {
                            Toast.makeText(SubscribeActivity.this, billingResult1.getDebugMessage(), Toast.LENGTH_LONG).show();
                        }
                    }));
                } else {
                    Toast.makeText(SubscribeActivity.this, billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("Billing", "Disconnected");
                // Each disconnect starts a fresh connection and query by calling this method
                // again.
                getSubscriptions();
            }
        });
    }

    /**
     * Chooses the layout by how many products came back, preselects the first product, then sends
     * the list-viewed events for Segment and AppsFlyer.
     */
    private void populateButtons(List<SkuDetails> skuDetailsList) {
        // No products: the list is emptied and the subscribe button hidden, so no purchase can
        // start and selectedProduct stays as it was.
        if (skuDetailsList.isEmpty()) {
            binding.rvOffers.setAdapter(new ProductAdapter(new ArrayList<>()));
            binding.bSubscribe.setVisibility(View.GONE);
        } else if (skuDetailsList.size() == 1) {
            binding.rvOffers.setAdapter(new ProductAdapter(new ArrayList<>()));
            selectedPosition = 1;
            selectedProduct = skuDetailsList.get(0);
            binding.tvPrice.setVisibility(View.VISIBLE);
            binding.tvPrice.setText(String.format("%s/%s", selectedProduct.getPrice(), Utility.getSubscriptionLength(this, selectedProduct.getSubscriptionPeriod())));
            binding.tvPriceDescription.setVisibility(View.VISIBLE);
        } else {
            selectedPosition = 1;
            selectedProduct = skuDetailsList.get(0);
            binding.rvOffers.setAdapter(new ProductAdapter(skuDetailsList));
        }

        StringBuilder productIds = new StringBuilder();
        AnalyticsCollector.sendSegmentEvent("Product List Viewed", Builders.buildJsonObject(event -> {
            String method = "";
            if (calledFrom != null) {
                // Maps the launch tag to the analytics method: "paywall" stays "paywall",
                // "profile" becomes "organic", "onboarding" becomes "landing_page"; any other tag,
                // or null, leaves the empty string.
                switch (calledFrom) {
                    case "paywall":
                        method = "paywall";
                        break;
                    case "profile":
                        method = "organic";
                        break;
                    case "onboarding":
                        method = "landing_page";
                        break;
                }
            }

            JSONArray items = new JSONArray();
            try {
                // Here "position" is the zero-based list index, unlike selectedPosition; the same
                // pass builds the comma-joined SKU list for AppsFlyer.
                for (int index = 0; index < skuDetailsList.size(); index++) {
                    SkuDetails product = skuDetailsList.get(index);
                    JSONObject prop = new JSONObject();
                    prop.put("product_id", product.getSku());
                    prop.put("sku", product.getSku());
                    prop.put("name", product.getTitle());
                    prop.put("position", index);
                    prop.put("quantity", 1);
                    prop.put("category", "in_app_purchase");
                    prop.put("price", product.getPrice());
                    prop.put("variant", product.getSubscriptionPeriod());
                    prop.put("brand", getString(R.string.app_name));
                    prop.put("currency", product.getPriceCurrencyCode());
                    items.put(prop);

                    productIds.append(product.getSku());
                    productIds.append(",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            event.put("list_id", "appman_android_offers_3.0")
                    .put("category", "in_app_purchase")
                    .put("paywall_display", "inline")
                    .put("method", method)
                    .put("product", items.toString());
        }));

        Map<String, Object> eventValue = new HashMap<>();

        String productIdString = productIds.toString();
        // Drops the single trailing comma, e.g. SKUs a and b give "a,b," and then "a,b"; an empty
        // product list gives "" and nothing is trimmed.
        if (productIdString.endsWith(",")) {
            productIdString = productIdString.substring(0, productIdString.length() - 1);
        }

        eventValue.put("af_content_type", "IAP");
        eventValue.put("af_content_list", productIdString);
        AnalyticsCollector.sendAppsFlyerEvent(this, "af_list_view", eventValue);
    }

    /**
     * Sends the product clicked, viewed and added events with one shared payload plus an AppsFlyer
     * add-to-cart event, then opens the Play purchase sheet; the outcome comes back through
     * onPurchasesUpdated.
     */
    private void launchBillingFlow() {
        if (selectedProduct == null) return;

        JsonObject product = Builders.buildJsonObject(event ->
                event.put("product_id", selectedProduct.getSku())
                        .put("sku", selectedProduct.getSku())
                        .put("name", selectedProduct.getTitle())
                        .put("position", selectedPosition)
                        .put("quantity", 1)
                        .put("category", "in_app_purchase")
                        .put("price", selectedProduct.getPrice())
                        .put("variant", selectedProduct.getSubscriptionPeriod())
                        .put("brand", getString(R.string.app_name))
                        .put("currency", selectedProduct.getPriceCurrencyCode())
                        .put("cart_id", AppController.getSessionId()));

        AnalyticsCollector.sendSegmentEvent("Product Clicked", product);
        AnalyticsCollector.sendSegmentEvent("Product Viewed", product);
        AnalyticsCollector.sendSegmentEvent("Product Added", product);

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_price", selectedProduct.getPrice());
        eventValue.put("af_content", selectedProduct.getSku());
        eventValue.put("af_content_id", selectedProduct.getSku());
        eventValue.put("af_content_type", "Subscription");
        eventValue.put("af_currency", selectedProduct.getPriceCurrencyCode());
        eventValue.put("af_quantity", 1);
        AnalyticsCollector.sendAppsFlyerEvent(this, "af_add_to_cart", eventValue);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(selectedProduct).build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Only purchased, not yet acknowledged items are handled; pending or already acknowledged
     * purchases are skipped, so a purchase reported again later does not reach validation a second
     * time.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            // validatePurchase runs once the acknowledge call answers, whatever result code it
            // returns, and it is posted to the UI thread because it touches views.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> runOnUiThread(() -> {
                validatePurchase(purchase);
            }));
        }
    }

    /**
     * Logs the completed order from selectedProduct, then asks the server to validate the
     * purchase's first SKU and token; on success the SKU is stored in Prefs and completePurchase
     * continues the flow.
     */
    private void validatePurchase(Purchase purchase) {
        AnalyticsCollector.sendSegmentEvent("Order Completed", Builders.buildJsonObject(event -> {
            JSONArray products = new JSONArray();
            try {
                JSONObject prop = new JSONObject();
                // These fields come from selectedProduct, not from the purchase, so they describe
                // whichever offer was chosen on this screen.
                prop.put("product_id", selectedProduct.getSku());
                prop.put("sku", selectedProduct.getSku());
                prop.put("name", selectedProduct.getTitle());
                prop.put("position", selectedPosition);
                prop.put("quantity", 1);
                prop.put("category", "in_app_purchase");
                prop.put("price", selectedProduct.getPrice());
                prop.put("variant", selectedProduct.getSubscriptionPeriod());
                prop.put("brand", getString(R.string.app_name));
                prop.put("currency", selectedProduct.getPriceCurrencyCode());
                products.put(prop);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            event.put("order_id", AppController.getSessionId())
                    .put("affiliation", "Play Store")
                    .put("value", selectedProduct.getPrice())
                    .put("revenue", selectedProduct.getPrice())
                    .put("products", products.toString());
        }));

        binding.progressBar.setVisibility(View.VISIBLE);

        // Only the first SKU of the purchase is sent, stored and logged; this holds for
        // single-product subscription purchases.
        APIService.validatePurchase(purchase.getSkus().get(0), purchase.getPurchaseToken(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("response", response.toString());
                binding.progressBar.setVisibility(View.GONE);
                Prefs.setSubscription(purchase.getSkus().get(0));
                AnalyticsCollector.sendGoogleEvent("user_action", "subscribe", purchase.getSkus().get(0));
                completePurchase();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                binding.progressBar.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
                // errorResponse may be null or lack a "message" key; either failure lands in the
                // catch and shows the generic error text.
                try {
                    showErrorDialog(errorResponse.getString("message"));
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.login_unexpected_error));
                }
            }
        });
    }

    /**
     * Signs in again with the stored user name and the password passed to continueSubscribeFlow;
     * the progress bar stays up on success because loadUserEntitlements hides it when its own
     * request ends.
     */
    private void authenticate(String password) {
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.authenticateUser(Prefs.getUserName(), password, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadUserEntitlements();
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

    /**
     * Fetches the user's entitlements after re-authentication; success shows a thank-you dialog
     * whose dismissal closes this screen, and failure shows the server message or the generic
     * error.
     */
    private void loadUserEntitlements() {
        APIService.getUserEntitlements(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                binding.progressBar.setVisibility(View.GONE);
                Log.d("user", response.toString());

                new DialogSimpleMessage
                        .Builder()
                        .setMessage(getString(R.string.thank_you_for_purchase_again))
                        .setDismissListener(() -> finish())
                        .show(getSupportFragmentManager());

                // Reports action id 6 to PromptSetup with this activity, once the entitlements
                // request succeeds.
                PromptSetup.INSTANCE.actionTriggered(6, SubscribeActivity.this);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                binding.progressBar.setVisibility(View.GONE);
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
     * Final step after server validation: with a password extra the user is signed in again,
     * otherwise a dialog that cannot be cancelled sends them to LoginActivity with the
     * "subscription" tag and closes this screen.
     */
    private void completePurchase() {
        if (getIntent().hasExtra(PASSWORD)) {
            authenticate(getIntent().getStringExtra(PASSWORD));
        } else {
            new DialogSimpleMessage
                    .Builder()
                    .setMessage(getString(R.string.complete_purchase))
                    .setYesListener(() -> {
                        LoginActivity.newInstance(this, "subscription");
                        finish();
                    })
                    .setCancellable(false)
                    .show(getSupportFragmentManager());
        }
    }

    public void setupConfiguration() {
        // The bar (and the status bar colour) is set only when an action bar exists.
        if (getSupportActionBar() != null) {
            setupBackBar(R.layout.actionbar).findViewById(R.id.ivAction).setVisibility(View.GONE);
        }

        // A non-empty paywall_description is written to the header description here, before
        // onCreate sets that text.
        PaywallSetup setup = Configuration.getPaywallSetup();
        if (setup != null && setup.paywall_description != null && !setup.paywall_description.isEmpty()) {
            binding.tvHeaderDescription.setText(setup.paywall_description);
        }
    }

    /**
     * Analytics run only when a product was chosen here: a user cancel logs a removal, while OK or
     * BILLING_UNAVAILABLE logs a checkout start; any purchases passed in are then handled whether
     * or not a product is selected.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (selectedProduct != null) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                try {
                    AnalyticsCollector.sendSegmentEvent("Product Removed", Builders.buildJsonObject(event ->
                            event.put("cart_id", AppController.getSessionId())
                                    .put("product_id", selectedProduct.getSku())
                                    .put("sku", selectedProduct.getSku())
                                    .put("name", selectedProduct.getTitle())
                                    .put("position", selectedPosition)
                                    .put("quantity", 1)
                                    .put("category", "in_app_purchase")
                                    .put("price", selectedProduct.getPrice())
                                    .put("variant", selectedProduct.getSubscriptionPeriod())
                                    .put("brand", getString(R.string.app_name))
                                    .put("currency", selectedProduct.getPriceCurrencyCode())));

                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("af_content_id", selectedProduct.getSku());
                    eventValue.put("af_content_type", "Subscription");
                    AnalyticsCollector.sendAppsFlyerEvent(this, "remove_from_cart", eventValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                AnalyticsCollector.sendSegmentEvent("Checkout Started", Builders.buildJsonObject(event -> {
                    JSONArray products = new JSONArray();
                    try {
                        JSONObject prop = new JSONObject();
                        prop.put("product_id", selectedProduct.getSku());
                        prop.put("sku", selectedProduct.getSku());
                        prop.put("name", selectedProduct.getTitle());
                        prop.put("position", selectedPosition);
                        prop.put("quantity", 1);
                        prop.put("category", "in_app_purchase");
                        prop.put("price", selectedProduct.getPrice());
                        prop.put("variant", selectedProduct.getSubscriptionPeriod());
                        prop.put("brand", getString(R.string.app_name));
                        prop.put("currency", selectedProduct.getPriceCurrencyCode());
                        products.put(prop);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    event.put("order_id", AppController.getSessionId())
                            .put("affiliation", "Play Store")
                            .put("value", selectedProduct.getPrice())
                            .put("revenue", selectedProduct.getPrice())
                            .put("products", products.toString());
                }));
            }
        }

        // The purchase list can be null, e.g. on a cancel; every entry goes through
        // handlePurchase, which filters by state itself.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including when the user comes back from the Play purchase sheet.
        AnalyticsCollector.sendScreenEvent("Subscribe");
    }

    private void showErrorDialog(String msg) {
        DialogSimpleMessage.create(msg, getSupportFragmentManager());
    }

    /**
     * Inner class, so rows read and write the activity's selectedProduct and selectedPosition
     * directly; populateButtons builds a new adapter for each SKU result.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductHolder> {

        private final List<SkuDetails> products;

        public ProductAdapter(List<SkuDetails> products) {
            this.products = products;
        }

        @NonNull
        @Override
        public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ProductHolder(ItemPurchaseBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
            SkuDetails product = products.get(position);
            holder.binding.tvDescription.setText(Utility.getSubscriptionDescription(SubscribeActivity.this, product.getSubscriptionPeriod()));
            holder.binding.tvPrice.setText(String.format("%s/%s", product.getPrice(), Utility.getSubscriptionLength(SubscribeActivity.this, product.getSubscriptionPeriod())));
            // The ring is chosen by equality with selectedProduct, so exactly the chosen offer
            // shows as selected once the list is rebound.
            holder.binding.ivCircle.setImageResource(product.equals(selectedProduct) ? R.drawable.circle_selected : R.drawable.circle_not_selected);
            holder.itemView.setOnClickListener(v -> {
                selectedProduct = product;
                // Converts the zero-based row to the one-based analytics position, e.g. tapping
                // the third row gives 2 + 1 = 3; notifyDataSetChanged then rebinds every row so
                // the old ring clears.
                selectedPosition = holder.getAbsoluteAdapterPosition() + 1;
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }

    /**
     * Holds the inflated row binding so onBindViewHolder can reach the row's views without looking
     * them up.
     */
    public static class ProductHolder extends RecyclerView.ViewHolder {

        private final ItemPurchaseBinding binding;

        public ProductHolder(ItemPurchaseBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
