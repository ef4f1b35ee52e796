/*
 * Shows assets as feature cards with a title and an image, and opens a tapped asset through
 * OpenAssetUtils, passing "sections" as the last argument. The image comes from resource_url when
 * it is set and from thumbnail otherwise. The assets list may be null, and getItemCount then
 * reports no rows.
 */
package com.callavia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.models.Asset;
import com.callavia.android.utilities.OpenAssetUtils;

import java.util.List;

public class SectionUICardAdapter extends RecyclerView.Adapter<SectionUICardAdapter.SectionUICardHolder> {

    private final LayoutInflater inflator;
    List<Asset> assets;
    Context context;

    public SectionUICardAdapter(Context context, List<Asset> assets) {
        this.context = context;
        inflator = LayoutInflater.from(context);
        this.assets = assets;
    }

    @NonNull
    @Override
    public SectionUICardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflator.inflate(R.layout.adapter_section_feature, parent, false);
        return new SectionUICardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionUICardHolder holder, int position) {
        final Asset asset = assets.get(position);
        holder.titleTextView.setText(asset.title != null ? asset.title : "");

        // resource_url takes priority over thumbnail; when both are null or empty no load is
        // started, and the image view keeps whatever it already shows.
        if (asset.resource_url != null && !asset.resource_url.isEmpty()) {
            Picasso.get()
                    .load(asset.resource_url)
                    .placeholder(R.drawable.default_image)
                    .into(holder.imageView);
        } else if (asset.thumbnail != null && !asset.thumbnail.isEmpty()) {
            Picasso.get()
                    .load(asset.thumbnail)
                    .placeholder(R.drawable.default_image)
                    .into(holder.imageView);
        }
        // Marks the holder not recyclable, so RecyclerView does not put it back in its pool to be
        // rebound to another asset.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return assets != null ? assets.size() : 0;
    }

    public class SectionUICardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mainView;
        ImageView imageView;
        TextView titleTextView;

        SectionUICardHolder(View itemView) {
            super(itemView);
            mainView = itemView;
            itemView.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.iv_resource_url);
            titleTextView = itemView.findViewById(R.id.tv_title);
        }


        @Override
        public void onClick(View v) {
            // The asset is looked up at the holder's position when it is tapped; an asset with a
            // null or empty uuid does nothing.
            final Asset asset = assets.get(getAdapterPosition());
            if (asset.uuid != null && !asset.uuid.equals("")) {
                OpenAssetUtils.openAsset(context, asset.uuid, asset.asset_type, "sections");
            }
        }
    }
}
