/*
 * Shows one web page in a WebView. newInstance stores the address in the arguments and
 * onCreateView reads it back with requireArguments, which throws if the fragment was made without
 * newInstance.
 */
package com.callavia.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.callavia.android.databinding.FragmentWebkitBinding;

/**
 * A tab showing one web page, given by the tab's click_url.
 */
public class WebkitFragment extends BaseFragment {

    private static final String URL = "url";

    public static WebkitFragment newInstance(String url) {
        WebkitFragment fragment = new WebkitFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentWebkitBinding binding = FragmentWebkitBinding.inflate(inflater, container, false);
        // JavaScript and DOM storage are turned on so that pages relying on scripts or local
        // storage can run.
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        // Links open inside the tab rather than in a browser.
        binding.webView.setWebViewClient(new WebViewClient());
        // The page starts loading as soon as the view is built.
        binding.webView.loadUrl(requireArguments().getString(URL));
        return binding.getRoot();
    }
}
