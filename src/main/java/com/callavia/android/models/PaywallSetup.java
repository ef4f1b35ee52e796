package com.callavia.android.models;

/**
 * The main config's "paywall".
 */
public class PaywallSetup {

    public String paywall_description;
}
