/*
 * Draws a strip of page thumbnails for a set of e-edition pages and marks the selected page with a
 * blue bottom bar. The selection is held twice: as selectedIndex, which binding reads, and as
 * selectView, the bar view of the selected row, which a tap clears when another page is chosen. A
 * tap moves both to the tapped row and then reports the position through Callback.
 * setSelectedIndex changes only the index.
 */
package com.callavia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.LayoutIndicatorItemBinding;
import com.callavia.android.models.eedition.PageModel;

import java.util.ArrayList;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder> {
    private final Context context;
    private final ArrayList<PageModel> pageModelArrayList;
    /**
     * Starts at 0, so the first page is highlighted until something else is chosen.
     */
    private int selectedIndex;
    private final Callback listener;
    /**
     * Bar of the row last bound or tapped as selected. It is null until that happens.
     */
    private View selectView;

    public IndicatorAdapter(Context context, ArrayList<PageModel> modelArrayList, Callback listener) {
        this.context = context;
        this.pageModelArrayList = modelArrayList;
        this.listener = listener;
        this.selectedIndex = 0;
    }

    @NonNull
    @Override
    public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IndicatorViewHolder(LayoutIndicatorItemBinding.inflate(LayoutInflater.from(context),  parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorViewHolder holder, final int position) {

        PageModel item = this.pageModelArrayList.get(position);
        Picasso.get().load(item.getPreview()).into(holder.logo);

        holder.tvNoOfPage.setText(item.getPage());

        // The selected row gets the blue bar and becomes selectView.
        if (this.selectedIndex == position) {
            holder.bottomIndicator.setBackgroundColor(context.getResources().getColor(R.color.blue));
            holder.bottomIndicator.setVisibility(View.VISIBLE);
            this.selectedIndex = position;
            this.selectView = holder.bottomIndicator;
        }
        else {
            // Only the colour is reset here, not the visibility, so the bar keeps whatever
            // visibility it last had but shows nothing.
            holder.bottomIndicator.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.clicker.setOnClickListener(view -> {
            holder.bottomIndicator.setBackgroundColor(context.getResources().getColor(R.color.blue));
            holder.bottomIndicator.setVisibility(View.VISIBLE);
            // The previous bar is cleared only when a different page is tapped. Tapping the
            // selected page just recolours its own bar.
            if (selectedIndex != position) {
                if (selectView != null) {
                    selectView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            selectView = holder.bottomIndicator;
            selectedIndex = position;
            // The listener runs after the selection state is updated, so it sees the new index.
            listener.onTitleClicked(position);
        });

    }

    /**
     * Does not notify the adapter, so the highlight moves only when rows are next bound.
     */
    public void setSelectedIndex(int pos) {
        this.selectedIndex = pos;
    }

    @Override
    public int getItemCount() {
        return this.pageModelArrayList.size();
    }

    class IndicatorViewHolder extends RecyclerView.ViewHolder {

        public TextView tvNoOfPage;
        public LinearLayout bottomIndicator;
        public View clicker;
        public ImageView logo;

        IndicatorViewHolder(LayoutIndicatorItemBinding binding) {
            super(binding.getRoot());
            this.logo = binding.logo;
            // The tap target is the clickr view from the layout, not the whole row.
            this.clicker = binding.clickr;
            this.tvNoOfPage = binding.tvNoOfPage;
            this.bottomIndicator = binding.bottomIndicator;
        }
    }

    public interface Callback {
        void onTitleClicked(int position);
    }
}
