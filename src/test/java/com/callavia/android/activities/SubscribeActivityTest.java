/*
 * Tests SubscribeActivity against a content server with configs loaded and a reader signed in,
 * starting it with the intent the profile's Subscribe row builds. Without Play billing, the screen
 * shows an unavailable toast and sells nothing. connect() sets the private billingClient field to
 * Play, a BillingClient subclass that answers the calls this screen makes with OK on the caller's
 * thread and throws on the others, then reruns the private getSubscriptions by reflection. The
 * tests then check the offers list, the product ids Play was asked for and, after
 * onPurchasesUpdated, the acknowledgement, the purchase request sent to the server and the stored
 * subscription. tearDown pauses, stops and destroys the controller built in setUp.
 */
package com.callavia.android.activities;

import static com.callavia.android.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.callavia.android.AppTestRunner;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.db.Prefs;
import com.callavia.server.ContentServer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SubscribeActivityTest {
  /**
   * Path of the server's purchase endpoint; its recorded requests show what the screen sent.
   */
  private static final String PURCHASE = "/tncms/webservice/v1/app/purchase";

  private ContentServer server;
  private ActivityController<SubscribeActivity> controller;
  private SubscribeActivity activity;

  @Before
  public void setUp() throws Exception {
    // A fresh server per test, so get(0) on the purchase requests is this test's first one.
    server = Stand.fresh();
    AppState.configs(server);
    // The signed-in email is expected later in the user_email parameter of the purchase request.
    AppState.signIn(server, "reader@example.com", "reader-pass");
    // Opened as the profile's "Subscribe" row opens it for a signed-in reader.
    Intent intent = AppState.startedBy(profile -> SubscribeActivity.launchSubscribeFlow(profile, "profile"));
    // Checks that the captured intent targets SubscribeActivity before it is used to build the
    // activity.
    assertEquals(SubscribeActivity.class.getName(), intent.getComponent().getClassName());
    // setup() takes the activity through create, start and resume, so billing setup has already
    // begun when a test body runs.
    controller = Robolectric.buildActivity(SubscribeActivity.class, intent).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() {
    // Takes the activity through the rest of its lifecycle so it does not linger into the next
    // test.
    controller.pause().stop().destroy();
  }

  @Test
  public void withoutPlayBillingItBuysNothingAndSaysSo() throws Exception {
    // The real client finds no billing service under Robolectric and the screen reports this in a
    // toast; polled because the toast comes after the connection attempt.
    assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
    assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
    assertEquals("Unlimited access to local news", ((TextView) activity.findViewById(R.id.tvHeaderDescription)).getText().toString());

    activity.findViewById(R.id.bSubscribe).performClick();
    // Running what the main looper has queued lets any work posted by the tap finish before the
    // checks that nothing was listed, sent or stored.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(0, offers().getChildCount());
    assertTrue(server.requests(PURCHASE).isEmpty());
    assertFalse(Prefs.isSubscribed());
  }

  @Test
  public void listsTheConfiguredProducts() throws Exception {
    Play play = connect();

    // Only the two product ids were queried, in this order.
    assertEquals(List.of("premium_monthly", "premium_yearly"), play.askedFor);
    // Each price carries the period string the app picks for that product, monthly for the first
    // and yearly for the second.
    assertEquals(List.of("$4.99/" + activity.getString(R.string.month), "$49.99/" + activity.getString(R.string.year)),
        AppState.rowTexts(offers(), R.id.tvPrice));
    assertEquals(List.of(activity.getString(R.string.billed_monthly), activity.getString(R.string.billed_yearly)),
        AppState.rowTexts(offers(), R.id.tvDescription));
  }

  @Test
  public void aPaidPurchaseIsValidatedWithTheServerAndKept() throws Exception {
    Play play = connect();
    // Selects the yearly row (index 1) before subscribing, so the flow is launched for
    // premium_yearly.
    offers().getChildAt(1).performClick();
    activity.findViewById(R.id.bSubscribe).performClick();
    // Shows that launchBillingFlow was reached and recorded its params.
    assertNotNull(play.launched);

    // Play reports the purchase the reader has just paid for.
    Purchase purchase = new Purchase("{\"orderId\":\"GPA.1234\",\"packageName\":\"com.callavia.android\","
        + "\"productId\":\"premium_yearly\",\"purchaseTime\":1742480000000,\"purchaseState\":0,"
        + "\"purchaseToken\":\"token-yearly-1\",\"autoRenewing\":true,\"acknowledged\":false}", "signature");
    // Called directly, as Play would call the listener after payment, with a purchase that has not
    // been acknowledged yet.
    activity.onPurchasesUpdated(Play.OK, List.of(purchase));

    // Waits for the completion dialog, then checks the acknowledgement, the request sent and the
    // stored subscription.
    assertTrue(waitFor(() -> activity.getString(R.string.complete_purchase).equals(AppState.dialogMessage(activity.getSupportFragmentManager()))));
    assertEquals(List.of("token-yearly-1"), play.acknowledged);
    // The first purchase request; its params carry the product, the purchase token as payload and
    // the reader's email.
    Map<String, String> sent = server.requests(PURCHASE).get(0).params();
    assertEquals("premium_yearly", sent.get("product_id"));
    assertEquals("token-yearly-1", sent.get("payload"));
    assertEquals("reader@example.com", sent.get("user_email"));
    assertEquals("premium_yearly", Prefs.getSubscription());
  }

  private RecyclerView offers() {
    return activity.findViewById(R.id.rvOffers);
  }

  /** Puts a connected Play in place of the real one (unavailable here) and loads the products again. */
  private Play connect() throws Exception {
    Play play = new Play();
    // The field and the loader are private, so both are reached by reflection; the field has to be
    // set first so getSubscriptions uses Play.
    Field client = SubscribeActivity.class.getDeclaredField("billingClient");
    client.setAccessible(true);
    client.set(activity, play);
    Method load = SubscribeActivity.class.getDeclaredMethod("getSubscriptions");
    load.setAccessible(true);
    load.invoke(activity);
    // Two rows, one for each product in PRODUCTS.
    assertTrue(waitFor(() -> offers().getChildCount() == 2));
    return play;
  }

  /** Google Play as a device with the Play Store has it: connected, selling the products it is asked for. */
  private static final class Play extends BillingClient {
    /**
     * One shared OK result that every answering method returns or passes to its listener.
     */
    static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    /**
     * Product JSON in the form SkuDetails parses, keyed by product id.
     */
    private static final Map<String, String> PRODUCTS = Map.of(
        "premium_monthly", "{\"productId\":\"premium_monthly\",\"type\":\"subs\",\"title\":\"Monthly\",\"price\":\"$4.99\","
            + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\"}",
        "premium_yearly", "{\"productId\":\"premium_yearly\",\"type\":\"subs\",\"title\":\"Yearly\",\"price\":\"$49.99\","
            + "\"price_amount_micros\":49990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1Y\"}");

    /**
     * Recorded for the tests: the ids queried, the tokens acknowledged and the params of the last
     * billing flow launched.
     */
    final List<String> askedFor = new ArrayList<>();
    final List<String> acknowledged = new ArrayList<>();
    BillingFlowParams launched;

    @Override
    public void startConnection(BillingClientStateListener listener) {
      // Reports setup as finished at once, on the caller's thread, so the screen goes straight on
      // to loading products.
      listener.onBillingSetupFinished(OK);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
      List<SkuDetails> details = new ArrayList<>();
      // Each requested id is recorded, then turned into SkuDetails from PRODUCTS.
      for (String sku : params.getSkusList()) {
        askedFor.add(sku);
        try {
          details.add(new SkuDetails(PRODUCTS.get(sku)));
        } catch (Exception e) {
          // Rethrown unchecked because the overridden method declares no checked exceptions.
          throw new IllegalStateException(e);
        }
      }
      // All details go back in one OK response, in the order they were requested.
      listener.onSkuDetailsResponse(OK, details);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
      // Keeps the params for the test and reports the flow as launched without showing any UI.
      launched = params;
      return OK;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
      // Records the token and answers OK, as Play does once it accepts the acknowledgement.
      acknowledged.add(params.getPurchaseToken());
      listener.onAcknowledgePurchaseResponse(OK);
    }

    @Override
    public boolean isReady() {
      // Always reports ready, so the screen's readiness checks pass.
      return true;
    }

    @Override
    public int getConnectionState() {
      // Always reports connected.
      return ConnectionState.CONNECTED;
    }

    @Override
    public void endConnection() {
    }

    // Nothing else is asked of Play by this screen.
    @Override public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
  }
}
