/*
 * Lists the notification topics held by NotificationConfig.INSTANCE, each row showing a title, a
 * description and a switch reflecting whether the topic is subscribed. No list is kept here: the
 * count and every row are read from NotificationConfig each time. When the user flips a switch,
 * the holder logs an analytics event, shows a progress dialog, and queues a subscribe or
 * unsubscribe call with the Firebase token on a single-thread executor. On success it updates
 * NotificationConfig on the UI thread, rebinds all rows and sends a Segment event. On failure it
 * only hides the progress.
 */
package com.callavia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.activities.OnboardingActivity;
import com.callavia.android.db.Prefs;
import com.callavia.android.global.NotificationConfig;
import com.callavia.android.models.Topic;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.CustomProgress;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater inflater;

    Context context;
    /**
     * One worker thread, so API calls run one at a time in the order the taps were made.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Selects "Profile" or "OnBoard" as the name in the Segment events.
     */
    boolean isFromProfile;


    public NotificationAdapter(Context context, boolean isFromProfile) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isFromProfile = isFromProfile;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.notification_row, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Topic topic = NotificationConfig.INSTANCE.getNotificationTopics().get(position);
        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
        viewHolder.tvTitle.setText(topic.getLabel());
        viewHolder.tvDescription.setText(topic.getDescription());
        // If this changes the switch state, onCheckedChanged runs with isPressed false. It then
        // logs the analytics event but makes no API call.
        viewHolder.toggleButton.setChecked(NotificationConfig.INSTANCE.isTopicSubscribed(topic));
        viewHolder.tvTitle.setTextColor(Configuration.getSectionTextColor());
        viewHolder.itemView.setBackgroundColor(Configuration.getCellBackgroundColor());

        // Assumes getDescription is non-null. An empty description removes its view from the row.
        if (topic.getDescription().isEmpty())
            viewHolder.tvDescription.setVisibility(View.GONE);
        else
            viewHolder.tvDescription.setVisibility(View.VISIBLE);

        // The divider is hidden under the last row only.
        if ((NotificationConfig.INSTANCE.getNotificationTopics().size() - 1) == position) {
            viewHolder.mDividerLine.setVisibility(View.GONE);
        } else {
            viewHolder.mDividerLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return NotificationConfig.INSTANCE.getNotificationTopics().size();
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        SwitchMaterial toggleButton;
        TextView tvTitle;
        TextView tvDescription;
        View mDividerLine;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDescription = itemView.findViewById(R.id.tv_description);
            mDividerLine = itemView.findViewById(R.id.view_divder_line);
            toggleButton = itemView.findViewById(R.id.button_subscribe);
            // The listener is attached once per holder and looks up the topic by the holder's
            // current position each time it fires.
            toggleButton.setOnCheckedChangeListener(this);
        }

        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            Topic topic = NotificationConfig.INSTANCE.getNotificationTopics().get(getAbsoluteAdapterPosition());
            // The category comes from the context's type, independently of isFromProfile.
            String fromCategory = context instanceof OnboardingActivity ? "onboarding" : "profile";
            AnalyticsCollector.sendNotificationSubscribeEvent(fromCategory, topic.getLabel(), topic.getId(), isChecked);
            // isPressed separates a user tap from a setChecked made during binding.
            if (buttonView.isPressed() && isChecked) {
                CustomProgress.getInstance().showProgress(context, context.getString(R.string.please_wait), false);
                // The network call runs on the executor. onSuccess casts context to
                // AppCompatActivity to return to the UI thread before touching NotificationConfig
                // and the adapter.
                NotificationAdapter.this.executor.execute(() -> APIService.subscribeUnSubscribeTopics("subscribe", Prefs.getFirebaseToken(), topic.getId(), new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        CustomProgress.getInstance().hideProgress();
                        ((AppCompatActivity) context).runOnUiThread(() -> {
                            NotificationConfig.INSTANCE.addSubscribedTopic(topic);
                            // A full rebind sets every switch from NotificationConfig, which now
                            // includes this topic.
                            NotificationAdapter.this.notifyDataSetChanged();
                            AnalyticsCollector.sendSegmentEvent("Push Notification Subscribe",
                                    Builders.buildJsonObject(builder -> {
                                        builder.put("name", isFromProfile ? "Profile" : "OnBoard");
                                        builder.put("medium", "none");
                                        builder.put("source", "direct");
                                        builder.put("content", topic.getLabel());
                                    }));
                        });
                    }

                    // NotificationConfig is left unchanged, so the switch keeps the position the
                    // user set until the next rebind.
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        CustomProgress.getInstance().hideProgress();
                    }
                }));
            } else if (buttonView.isPressed()) {
                // A user tap that turned the switch off, handled the same way as a subscribe but
                // with "unsubscribe".
                CustomProgress.getInstance().showProgress(context, "Please wait", false);
                NotificationAdapter.this.executor.execute(() -> APIService.subscribeUnSubscribeTopics("unsubscribe", Prefs.getFirebaseToken(), topic.getId(), new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        CustomProgress.getInstance().hideProgress();
                        ((AppCompatActivity) context).runOnUiThread(() -> {
                            // Removing the topic before the rebind makes this row's switch bind as
                            // off.
                            NotificationConfig.INSTANCE.removeSubscribedTopic(topic);
                            NotificationAdapter.this.notifyDataSetChanged();
                            AnalyticsCollector.sendSegmentEvent("Push Notification Unsubscribe",
                                    Builders.buildJsonObject(builder -> {
                                        builder.put("name", isFromProfile ? "Profile" : "OnBoard");
                                        builder.put("medium", "none");
                                        builder.put("source", "direct");
                                        builder.put("content", topic.getLabel());
                                    }));
                        });
                    }

                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        CustomProgress.getInstance().hideProgress();
                    }
                }));
            }
        }
    }
}
