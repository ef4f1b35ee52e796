/*
 * Maps feature flags from server JSON keys onto nullable Boolean fields through Gson. A key
 * missing from the payload leaves its field null, and each getter substitutes a default. Most
 * flags default to false, while native login and the live indicator default to on.
 */
package com.callavia.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SiteExpModel implements Serializable {

    @SerializedName("native_login")
    @Expose
    private Boolean nativeLogin;
    @SerializedName("native_hide_live_indicator")
    @Expose
    private Boolean nativeHideLive;
    @SerializedName("native_marketing_your_stories")
    @Expose
    private Boolean showYourStoriesMarketing;

    @SerializedName("native_nielsen_tracking")
    @Expose
    private Boolean nativeNielsenTracking;

    @SerializedName( "native_article_shopping_cart_event")
    @Expose
    private Boolean nativeArticleShoppingCartEvent;

    @SerializedName("native_eedition_release")
    @Expose
    private Boolean nativeEeditionRelease;

    @SerializedName("native_customer_io")
    @Expose
    private Boolean nativeCustomerIO;



    //Getters

    public Boolean getNativeLogin() {
        return nativeLogin != null ? nativeLogin : true;
    }
    public Boolean showStoriesMarketing() {
        return showYourStoriesMarketing != null ? showYourStoriesMarketing : false;
    }
    public Boolean showArticleHomeButton() {
        return showYourStoriesMarketing != null ? showYourStoriesMarketing : false;
    }
    public boolean getNativeEeditionRelease() {
        return nativeEeditionRelease != null ? nativeEeditionRelease : false;
    }
    public boolean getNativeArticleShoppingCartEvent() {
        return nativeArticleShoppingCartEvent != null ? nativeArticleShoppingCartEvent : false;
    }
    public boolean isNativeNielsenTracking() {
        return nativeNielsenTracking != null ? nativeNielsenTracking : false;
    }
    public Boolean launchDefaultCustomerIO() { return nativeCustomerIO != null ? nativeCustomerIO: false;}

    /**
     * Inverts the hide flag, so an absent key or false shows the live indicator and true hides it.
     */
    public Boolean showLiveIndicator() {
        return nativeHideLive != null ? !nativeHideLive : true;
    }
}
