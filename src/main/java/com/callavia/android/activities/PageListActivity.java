/*
 * Opens one edition from the id, title and date that newInstance puts in the intent. onCreate
 * reads them, adds the PDF button to the action bar, lays the thumbnail strip out horizontally and
 * calls loadPages. On success, loadPages parses the "pages" array into a new list. It builds the
 * thumbnail adapter, whose taps move the pager, and the pager adapter, which makes one
 * PageDetailFragment per page with the edition date, both over that same list. The pager's page
 * callback moves the strip's highlight, so swipes and taps stay in step. Both bottom-sheet choices
 * call loadPdf, differing only in the print flag.
 */
package com.callavia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.R;
import com.callavia.android.adapters.IndicatorAdapter;
import com.callavia.android.adapters.PdfDocumentAdapter;
import com.callavia.android.databinding.ActivityPageListBinding;
import com.callavia.android.databinding.DialogSharePdfBinding;
import com.callavia.android.fragments.PageDetailFragment;
import com.callavia.android.models.eedition.Edition;
import com.callavia.android.models.eedition.PageModel;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Configuration;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The pages of one edition: a page per swipe above a strip of page thumbnails. The action button
 * prints or shares the whole edition as one PDF.
 */
public class PageListActivity extends BaseActivity {
    /**
     * Intent extra keys; newInstance writes them and onCreate reads them back, so each pair must
     * match.
     */
    private static final String EDITION_ID = "edition_id";
    private static final String EDITION_TITLE = "edition_title";
    private static final String EDITION_DATE = "edition_date";

    private ActivityPageListBinding binding;
    private String editionId;
    private String editionTitle;
    private String editionDate;
    /**
     * Starts empty and is replaced, not filled, when pages load; the adapters are built from the
     * new list.
     */
    private ArrayList<PageModel> pages = new ArrayList<>();
    private IndicatorAdapter indicatorAdapter;

    public static void newInstance(Context context, Edition edition) {
        Intent intent = new Intent(context, PageListActivity.class);
        intent.putExtra(EDITION_ID, edition.getId());
        intent.putExtra(EDITION_TITLE, edition.getTitle());
        intent.putExtra(EDITION_DATE, edition.getDate());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPageListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupView();

        editionId = getIntent().getStringExtra(EDITION_ID);
        editionTitle = getIntent().getStringExtra(EDITION_TITLE);
        editionDate = getIntent().getStringExtra(EDITION_DATE);
        binding.tvTitle.setText(editionTitle);

        // The thumbnail strip scrolls sideways, one item per page, in the pager's page order.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.vpFragments.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // IndicatorAdapter only stores the index, so the strip is rebound to move the bar.
                indicatorAdapter.setSelectedIndex(position);
                indicatorAdapter.notifyDataSetChanged();
                binding.recyclerView.scrollToPosition(position);
            }
        });
        loadPages();
    }

    private void setupView() {
        // The PDF action lives in the action bar, so without one the screen shows no PDF button.
        if (getSupportActionBar() != null) {
            // Uses the generic action bar layout and turns its ivAction view into the PDF button.
            ImageView pdf = setupBackBar(R.layout.actionbar).findViewById(R.id.ivAction);
            pdf.setVisibility(View.VISIBLE);
            pdf.setImageResource(R.drawable.ic_pdf_24);
            pdf.setOnClickListener(v -> showSharePdfDialog());
            pdf.setColorFilter(Configuration.getNavBarTextColor());
        }
    }

    private void loadPages() {
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getPageList(editionId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                binding.progressBar.setVisibility(View.GONE);
                // The TypeToken keeps the ArrayList<PageModel> element type, which Gson cannot
                // otherwise see through type erasure.
                pages = new Gson().fromJson(response.optJSONArray("pages").toString(), new TypeToken<ArrayList<PageModel>>() {}.getType());
                // A thumbnail tap moves the pager, which in turn calls onPageSelected to move the
                // highlight.
                indicatorAdapter = new IndicatorAdapter(PageListActivity.this, pages, position -> binding.vpFragments.setCurrentItem(position));
                binding.recyclerView.setAdapter(indicatorAdapter);
                // The pager adapter gets the same list as the strip, so thumbnail position n and
                // page n are the same page.
                binding.vpFragments.setAdapter(new PagesAdapter(PageListActivity.this, editionDate, pages));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                binding.progressBar.setVisibility(View.GONE);
                // On failure no adapters are set, so the pager and strip stay empty and only a
                // toast is shown.
                Toast.makeText(PageListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSharePdfDialog() {
        DialogSharePdfBinding dialogBinding = DialogSharePdfBinding.inflate(getLayoutInflater());
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(dialogBinding.getRoot());
        // The sheet is dismissed before the request starts, so only the progress bar shows while
        // the PDF loads.
        dialogBinding.printLayout.setOnClickListener(v -> {
            dialog.dismiss();
            loadPdf(true);
        });
        dialogBinding.shareButton.setOnClickListener(v -> {
            dialog.dismiss();
            loadPdf(false);
        });
        dialog.show();
    }

    /**
     * Asks the server to merge the edition's pages into one PDF, then prints or shares its URL.
     */
    private void loadPdf(boolean print) {
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getPDFData(editionId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                binding.progressBar.setVisibility(View.GONE);
                // optString gives an empty string when the answer has no "url".
                String url = response.optString("url");
                if (print) {
                    // The print job is named after the edition title and printed from the URL by
                    // PdfDocumentAdapter.
                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                    printManager.print(editionTitle, new PdfDocumentAdapter(url), null);
                } else {
                    // Sharing sends the PDF's URL as plain text, with the title as subject, not
                    // the file itself.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, editionTitle);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                binding.progressBar.setVisibility(View.GONE);
                Toast.makeText(PageListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds each page's fragment on demand from the edition date and that position's PageModel.
     */
    private static class PagesAdapter extends FragmentStateAdapter {
        private final String date;
        private final List<PageModel> pages;

        PagesAdapter(FragmentActivity activity, String date, List<PageModel> pages) {
            super(activity);
            this.date = date;
            this.pages = pages;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return PageDetailFragment.newInstance(date, pages.get(position));
        }

        @Override
        public int getItemCount() {
            // The page count is the size of the list passed in, which is the list loaded in
            // loadPages.
            return pages.size();
        }
    }
}
