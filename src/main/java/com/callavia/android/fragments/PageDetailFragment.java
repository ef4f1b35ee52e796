package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.callavia.android.databinding.FragmentPageDetailBinding;
import com.callavia.android.dialogs.DialogEEditionAssets;
import com.callavia.android.models.eedition.PageAsset;
import com.callavia.android.models.eedition.PageDetail;
import com.callavia.android.models.eedition.PageModel;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AccessControl;
import com.callavia.android.utilities.Paywall;
import com.callavia.android.utilities.PromptSetup;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

/**
 * One e-edition page. The access check runs when the page first comes on screen (the pager
 * resumes only the current page), so pages loaded beside it are not counted. An allowed page
 * loads its assets, which the assets button opens.
 */
public class PageDetailFragment extends BaseFragment {
    private static final String DATE = "date";
    private static final String PAGE = "page";

    private FragmentPageDetailBinding binding;
    private PageModel page;
    private boolean verified;

    public static PageDetailFragment newInstance(String date, PageModel page) {
        PageDetailFragment fragment = new PageDetailFragment();
        Bundle args = new Bundle();
        args.putString(DATE, date);
        // PageModel is not Parcelable, so it travels as its JSON.
        args.putString(PAGE, new Gson().toJson(page));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPageDetailBinding.inflate(inflater, container, false);
        page = new Gson().fromJson(requireArguments().getString(PAGE), PageModel.class);
        Picasso.get().load(page.getPreview()).into(binding.ivImage);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (verified) return;
        verified = true;

        // The page is read inside an opened edition, so edition rules meter it as page rules do.
        AccessControl.Result result = AccessControl.verifyEdition(requireArguments().getString(DATE), page, true);
        if (!result.getAccess()) {
            Paywall.showPaywall(binding.clRestricted.clRestricted, result, page.getId());
            return;
        }
        if (result.getMessage() != null && !result.getMessage().first.isEmpty()) {
            Paywall.showMeterMessage(binding.clRestricted.clRestricted, result);
        }
        PromptSetup.INSTANCE.setEEditionRead(true);
        loadAssets();
    }

    private void loadAssets() {
        APIService.getPageData(page.getId(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<PageAsset> assets = new Gson().fromJson(response.toString(), PageDetail.class).getPageAssets();
                if (assets.isEmpty()) return;
                binding.ivGrid.setVisibility(View.VISIBLE);
                binding.ivGrid.setOnClickListener(v ->
                        DialogEEditionAssets.Companion.create(getChildFragmentManager(), assets.get(0).getId(), assets));
            }
        });
    }
}
