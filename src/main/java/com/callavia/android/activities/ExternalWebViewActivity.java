/*
 * Shows a web page passed as the "url" extra in a WebView, and covers it with a restricted panel
 * when the page signals a paywall to a user who is not subscribed. onCreate builds the action bar
 * through setupConfiguration, then wires a JavaScript bridge, a WebViewClient and a
 * WebChromeClient before loading the URL. When each page starts, the client either marks the page
 * as purchased or installs a listener whose event calls the bridge, which passes control to
 * setRestricted on the UI thread. onResume hides that panel and reloads the starting URL, so
 * returning from the subscribe or login screens loads the page again.
 */
package com.callavia.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.shz.imagepicker.imagepicker.ImagePicker;
import com.shz.imagepicker.imagepicker.model.GalleryPicker;
import com.shz.imagepicker.imagepicker.model.PickedResult;
import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.models.Article;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.util.HashMap;
import java.util.Objects;

public class ExternalWebViewActivity extends BaseActivity {

    WebView webView;
    ImageView imageViewShare,backTopImageView;
    private Article article;
    /**
     * Headers from Utility, sent only with URLs that Utility.isDomainExist accepts; every load
     * path in this class makes that same choice.
     */
    private HashMap<String, String> headerValue;
    /**
     * Paywall panel; its visibility is also the flag that onResume checks to decide whether to
     * reload.
     */
    private View layoutRestricted;

    /**
     * Passes the address under the "url" key, the same key that onCreate and onResume read back.
     */
    public static void create(Context context, String url) {
        Intent intent = new Intent(context, ExternalWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_web_view);
        // Must run before the back button listener below, because it is what assigns
        // backTopImageView; calling it later would make that listener setup throw a
        // NullPointerException.
        setupConfiguration();
        webView = findViewById(R.id.webView);
        layoutRestricted = findViewById(R.id.clRestricted);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The dialog is dismissed by onPageFinished, onReceivedError or the paywall bridge,
        // whichever fires first.
        showProgressDialog();
        headerValue = Utility.getInstance().getHeaders();
        // Ad setup failures are only logged, so the page still loads.
        try {
            ViewGroup vGroup = findViewById(android.R.id.content);
            Utility.getInstance().implementBottomBannerAds(this, vGroup, AppConfiguration.INSTANCE.getBannerAdUnit());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bridge object exposed to page scripts as interfaceName; methods marked
        // @JavascriptInterface run on a WebView thread, not the UI thread.
        class MyJavaScriptInterface {
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void getPawWallEvent(String string) {
                Log.e("MYTAG", string);
                // The injected script sends JSON.stringify('NativePaywall'), which arrives as
                // "NativePaywall" with its quotes, so the quotes are stripped before the
                // case-insensitive compare.
                if (string != null && !string.equalsIgnoreCase("") &&
                        string.replaceAll("\"", "").equalsIgnoreCase("NativePaywall")) {
                    // If user not subscribed, show the paywall
                    if (!Prefs.isSubscribed()) {
                        hideProgressDialog();
                        loadPaywallScreen();
                    }
                }
            }
        }

        webView.addJavascriptInterface(new MyJavaScriptInterface(), "interfaceName");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for each navigation, so the flag or listener is set again on every page.
                // Subscribers get window.nowapp_in_app_purchase set to true; others get a document
                // listener for the ShowNowappPaywall event that calls getPawWallEvent with the
                // stringified NativePaywall.
                if (Prefs.isSubscribed()) {
                    webView.loadUrl("javascript:window.nowapp_in_app_purchase = true;");
                } else {
                    webView.loadUrl("javascript:window.nowapp_event =(function() {javascript:document.addEventListener('ShowNowappPaywall', function(){var event_payWall = JSON.stringify('NativePaywall');interfaceName.getPawWallEvent(event_payWall);});})();");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the URL itself, adding headerValue when Utility.isDomainExist accepts it,
                // and returns true so the WebView does not load the same URL a second time.
                if (Utility.isDomainExist(url)) {
                    webView.loadUrl(url, headerValue);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished load dismisses the progress dialog, as does the error path below.
                hideProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideProgressDialog();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("QueryPermissionsNeeded")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true claims the chooser, so the picker result has to reach
                // filePathCallback. Each result kind answers it: an empty array for cancel, error
                // and multiple picks (multiple selection is turned off below), and one file URI
                // for a single pick.
                ImagePicker imagePicker = new ImagePicker.Builder("com.callavia.android.fileprovider", result -> {
                    if (result instanceof PickedResult.Empty) {
                        filePathCallback.onReceiveValue(new Uri[] {});
                    } else if (result instanceof PickedResult.Error) {
                        filePathCallback.onReceiveValue(new Uri[] {});
                    } else if (result instanceof PickedResult.Single) {
                        filePathCallback.onReceiveValue(new Uri[] { Uri.fromFile(((PickedResult.Single) result).getImage().getFile()) });
                    } else if (result instanceof PickedResult.Multiple) {
                        filePathCallback.onReceiveValue(new Uri[] {});
                    }
                }).useGallery(true)
                  .useCamera(true)
                  .multipleSelection(false)
                  .galleryPicker(GalleryPicker.NATIVE)
                  .build();
                imagePicker.launch(ExternalWebViewActivity.this);
                return true;
            }
        });

        // Walks back through the WebView history and hides the paywall panel at each step; with no
        // history left, the activity closes.
        backTopImageView.setOnClickListener(view -> {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                layoutRestricted.setVisibility(View.GONE);
            } else {
                finish();
            }
        });

        // A missing or empty extra loads nothing.
        String url = getIntent().getStringExtra("url");

        if (url != null && !url.equals("")) {
            if (Utility.isDomainExist(url)) {
                webView.loadUrl(url, headerValue);
            } else {
                webView.loadUrl(url);
            }
        }

    }

    private void loadPaywallScreen() {
        // getPawWallEvent runs off the UI thread, so the view changes in setRestricted are posted
        // to the UI thread.
        runOnUiThread(this::setRestricted);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A visible panel means a paywall was shown before the user left, for example to
        // SubscribeActivity or LoginActivity. The panel is hidden and the starting URL is
        // reloaded, not the page that was showing, so the next onPageStarted injects script based
        // on the current Prefs.isSubscribed value.
        if (layoutRestricted.getVisibility() == View.VISIBLE) {
            layoutRestricted.setVisibility(View.GONE);
            String url = getIntent().getStringExtra("url");
            if (url != null && !url.equals("")) {
                if (Utility.isDomainExist(url)) {
                    webView.loadUrl(url, headerValue);
                } else {
                    webView.loadUrl(url);
                }
            }
        }
    }

    private void setRestricted() {
        layoutRestricted.setVisibility(View.VISIBLE);

        TextView loginView = findViewById(R.id.tvLogin);
        Button button = findViewById(R.id.bSubscribe);
        // The subscribe button shows only when Configuration lists at least one product.
        button.setVisibility(Configuration.getSubscribeProducts().isEmpty() ? View.GONE : View.VISIBLE);
        Utility.setSelectedButtonColors(button);
        button.setOnClickListener(v -> SubscribeActivity.launchSubscribeFlow(this, LoginActivity.FROM_PAYWALL));
        // Logged-in users see no login link; others get one that opens login with FROM_PAYWALL, as
        // the subscribe button does.
        if (Prefs.isLoggedIn()) {
            loginView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.VISIBLE);
            loginView.setOnClickListener(v -> LoginActivity.newInstance(this, LoginActivity.FROM_PAYWALL));
        }
    }

    public void setupConfiguration() {
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException if the theme gives no action bar.
        Objects.requireNonNull(actionBar).setBackgroundDrawable(new ColorDrawable(Configuration.getNavBarColor()));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_webview);
        // OR-ing with the current options turns on the custom view without clearing flags already
        // set.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | actionBar.getDisplayOptions());
        View view = actionBar.getCustomView();
        // Configure image view
        view.findViewById(R.id.ivAction).setVisibility(View.GONE);

        backTopImageView = view.findViewById(R.id.ivBackImgTop);
        backTopImageView.setVisibility(View.VISIBLE);

        ImageView imgClose = view.findViewById(R.id.ic_close);
        imgClose.setVisibility(View.VISIBLE);
        imgClose.setImageTintList(ColorStateList.valueOf(Color.WHITE));

        imgClose.setOnClickListener(v -> finish());

        imageViewShare = view.findViewById(R.id.ic_share);
        imageViewShare.setImageResource(R.drawable.share);
        imageViewShare.setVisibility(View.VISIBLE);

        // Shares the page currently shown, not the starting URL, by wrapping its title and URL in
        // an Article.
        imageViewShare.setOnClickListener(v -> {
            article = new Article();
            article.id = "";
            article.title = webView.getTitle();
            article.url = webView.getUrl();
            Utility.getInstance().shareArticle(article, this);
        });

        // The icons and the status bar follow the configured navigation bar colors; this filter
        // replaces the close icon's white tint set above.
        backTopImageView.setColorFilter(Configuration.getNavBarTextColor());
        imageViewShare.setColorFilter(Configuration.getNavBarTextColor());
        imgClose.setColorFilter(Configuration.getNavBarTextColor());
        getWindow().setStatusBarColor(Configuration.getNavBarColor());
    }

}
