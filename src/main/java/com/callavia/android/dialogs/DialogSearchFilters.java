/*
 * Lets the user edit search filters in a bottom sheet. show copies the current values into fields,
 * and onCreateView themes the views, fills them and wires taps that rewrite those fields.
 * setSortBy and setOrder update the highlight, and pickDate opens a date picker for either side.
 * The search button dismisses the sheet and passes the edited query and the field values to
 * FiltersListener.
 */
package com.callavia.android.dialogs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.callavia.android.R;
import com.callavia.android.databinding.DialogSearchFiltersBinding;
import com.callavia.android.fragments.SearchFragment.Order;
import com.callavia.android.fragments.SearchFragment.SortBy;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom sheet with the search query, sort key, sort order and date range. Nothing is handed back
 * until the search button is pressed; closing the sheet keeps the previous filters.
 */
public class DialogSearchFilters extends BottomSheetDialogFragment {

    /**
     * Dates are shown and sent in this form, which the search endpoint reads as whole days.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * The binding is kept for setSortBy and setOrder, which run both while the view is built and
     * on later taps.
     */
    private DialogSearchFiltersBinding binding;
    private FiltersListener listener;
    /**
     * These fields are working copies: taps change them, and only the search button passes them
     * on.
     */
    private String query;
    private SortBy sortBy;
    private Order order;
    private String dateFrom;
    private String dateTo;

    /**
     * Empty dates mean no limit on that side.
     */
    public static void show(FragmentManager fm, String query, SortBy sortBy, Order order, String dateFrom, String dateTo,
                            FiltersListener listener) {
        DialogSearchFilters dialog = new DialogSearchFilters();
        dialog.query = query;
        dialog.sortBy = sortBy;
        dialog.order = order;
        dialog.dateFrom = dateFrom;
        dialog.dateTo = dateTo;
        dialog.listener = listener;
        dialog.show(fm, "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogSearchFiltersBinding.inflate(inflater, container, false);
        binding.getRoot().setBackgroundColor(Configuration.getSectionBackgroundColor());
        for (TextView textView : new TextView[]{binding.labelQuery, binding.labelSort, binding.labelOrder, binding.labelDates,
                binding.labelFrom, binding.labelTo, binding.etQuery, binding.tvFrom, binding.tvTo}) {
            textView.setTextColor(Configuration.getSectionTextColor());
        }
        binding.ivClose.setColorFilter(Configuration.getSectionTextColor());
        Utility.setSelectedButtonColors(binding.bSearch);

        binding.etQuery.setText(query);
        binding.tvRelevance.setOnClickListener(v -> setSortBy(SortBy.RELEVANCE));
        binding.tvTitle.setOnClickListener(v -> setSortBy(SortBy.TITLE));
        binding.tvStartTime.setOnClickListener(v -> setSortBy(SortBy.START_TIME));
        binding.tvAscending.setOnClickListener(v -> setOrder(Order.ASC));
        binding.tvDescending.setOnClickListener(v -> setOrder(Order.DESC));
        // Draws the initial highlight. It needs binding, so it runs here after inflation rather
        // than in show.
        setSortBy(sortBy);
        setOrder(order);

        binding.tvFrom.setText(dateFrom);
        binding.tvTo.setText(dateTo);
        // The lambda reads dateFrom when tapped, so the picker opens on the latest choice.
        // pickDate calls isEmpty on the value, so no limit has to be an empty string, not null.
        binding.tvFrom.setOnClickListener(v -> pickDate(dateFrom, date -> {
            dateFrom = date;
            binding.tvFrom.setText(date);
        }));
        binding.tvTo.setOnClickListener(v -> pickDate(dateTo, date -> {
            dateTo = date;
            binding.tvTo.setText(date);
        }));

        binding.ivClose.setOnClickListener(v -> dismiss());
        binding.bSearch.setOnClickListener(v -> {
            dismiss();
            // The query comes from the text field when search is pressed, while sort, order and
            // dates come from the fields.
            listener.onFiltersSelected(binding.etQuery.getText().toString(), sortBy, order, dateFrom, dateTo);
        });
        return binding.getRoot();
    }

    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }

    /**
     * For example, TITLE makes the title option bold in the accent color and the other two normal,
     * and a null value highlights none.
     */
    private void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
        markSelected(binding.tvRelevance, sortBy == SortBy.RELEVANCE);
        markSelected(binding.tvTitle, sortBy == SortBy.TITLE);
        markSelected(binding.tvStartTime, sortBy == SortBy.START_TIME);
    }

    private void setOrder(Order order) {
        this.order = order;
        markSelected(binding.tvAscending, order == Order.ASC);
        markSelected(binding.tvDescending, order == Order.DESC);
    }

    private void markSelected(TextView option, boolean selected) {
        option.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Unselected options return to the normal section text color, so switching leaves no stale
        // highlight.
        option.setTextColor(selected ? AppConfiguration.INSTANCE.getDefaultAccentColor() : Configuration.getSectionTextColor());
    }

    /**
     * Opens on the current date of that side, or today. The neutral button clears the side.
     */
    private void pickDate(String current, DateListener dateListener) {
        // Locale.US keeps digits and separators fixed whatever the device locale, so parse and
        // format agree with DATE_FORMAT.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Calendar calendar = Calendar.getInstance();
        if (!current.isEmpty()) {
            try {
                calendar.setTime(format.parse(current));
            } catch (ParseException e) {
                // An unparsable date is only logged, and the picker then opens on today.
                e.printStackTrace();
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            // The picker's month is zero-based, as Calendar.set expects, so it passes straight
            // through. Only the date part is formatted, so the current time of day carried by
            // getInstance does not matter.
            picked.set(year, month, dayOfMonth);
            dateListener.onDate(format.format(picked.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Clear passes an empty string, so that side is unset and shown blank.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear), (d, which) -> dateListener.onDate(""));
        dialog.show();
    }

    private interface DateListener {
        void onDate(String date);
    }

    public interface FiltersListener {
        void onFiltersSelected(String query, SortBy sortBy, Order order, String dateFrom, String dateTo);
    }
}
