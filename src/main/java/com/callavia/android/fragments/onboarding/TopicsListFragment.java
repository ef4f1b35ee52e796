/*
 * Lets the user switch "For You" topics on and off, reading the rows from
 * Configuration.getForYouTopics() and the selection from Prefs each time a row is bound. Header
 * rows toggle every topic whose parent matches the header's name, and plain rows toggle one topic.
 * Both paths go through selectTopic, which writes the new list back to Prefs and then calls
 * updateAdapters to redraw the rows, the placeholder and the save button label. Prefs is the only
 * store of selection state, so the adapter keeps no copy that could fall out of step.
 */
package com.callavia.android.fragments.onboarding;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.databinding.FragmentTopicsListBinding;
import com.callavia.android.databinding.ItemTopicSelectBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.ForYouTopic;
import com.callavia.android.models.Navigation;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class TopicsListFragment extends OnboardingFragment {

    private TopicsAdapter adapter;
    private FragmentTopicsListBinding binding;

    public TopicsListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentTopicsListBinding.inflate(inflater, container, false);

        // Fewer than three selected topics counts as skipping, so the partial selection is
        // replaced by an empty list before moving on. For example, two chosen topics are dropped,
        // while three or more are kept.
        binding.bSave.setOnClickListener(view -> {
            if (Prefs.getForYouSections().size() < 3) {
                Prefs.setForYouSections(new ArrayList<>());
                updateAdapters();
            }

            showNextFragment(Constants.WEATHER_FRAGMENT);
        });

        // Starts from a default instance so the header checks below never see null. The configured
        // one is used only when both the navigation and its select_topics entry exist.
        Navigation.SelectTopics select_topics = new Navigation.SelectTopics();

        if (Configuration.getNavigation() != null && Configuration.getNavigation().select_topics != null) {
            select_topics = Configuration.getNavigation().select_topics;
        }

        if (select_topics.header_title != null && !select_topics.header_title.isEmpty()) {
            binding.tvHeader.setText(select_topics.header_title);
        }

        if (select_topics.header_description != null && !select_topics.header_description.isEmpty()) {
            binding.tvHeaderDescription.setText(select_topics.header_description);
        }

        // The save button appears only when onboardingActivity is set; otherwise a toggle's write
        // to Prefs is the whole effect.
        binding.bSave.setVisibility(onboardingActivity == null ? View.GONE : View.VISIBLE);
        binding.rvTopics.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new TopicsAdapter();
        binding.rvTopics.setAdapter(adapter);

        // Deferred until the list view has been laid out, so the placeholder and the button label
        // match the stored selection from the start.
        binding.rvTopics.post(this::updateAdapters);

        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        binding.tvHeader.setTextColor(Configuration.getSectionHeaderColor());
        binding.tvHeaderDescription.setTextColor(Configuration.getSectionTextColor());

        Utility.setSelectedButtonColors(binding.bSave);

        return binding.getRoot();
    }

    /**
     * Posts to the list view instead of acting at once, so a call made from a switch click runs
     * after the click handler returns. At two or fewer topics the placeholder shows (only with an
     * onboardingActivity) and the button reads skip. At three or more the placeholder hides and
     * the button reads save.
     */
    private void updateAdapters() {
        binding.rvTopics.post(() -> {
            adapter.notifyDataSetChanged();
            binding.tvPlaceholder.setVisibility(onboardingActivity != null && Prefs.getForYouSections().size() <= 2 ? View.VISIBLE : View.GONE);
            binding.bSave.setText(Prefs.getForYouSections().size() < 3 ? R.string.skip_for_now : R.string.save_topics);
        });
    }

    /**
     * Holds no data of its own: the count and the rows come from configuration by position and the
     * checked states from Prefs, so notifyDataSetChanged is enough to refresh after any change.
     */
    public class TopicsAdapter extends RecyclerView.Adapter<TopicViewHolder> {

        @NonNull
        @Override
        public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemTopicSelectBinding binding = ItemTopicSelectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

            return new TopicViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
            ForYouTopic topic = Configuration.getForYouTopics().get(position);
            holder.binding.tvTopic.setText(topic.getLabel());

            if (topic.isHeader) {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.binding.tvTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                holder.binding.tvTopic.setTypeface(null, Typeface.BOLD);
                holder.binding.tvTopic.setTextColor(Configuration.getSectionHeaderColor());
                holder.binding.tvSelectAll.setVisibility(View.VISIBLE);

                // The wording depends on how many topics sit under this header. More than one uses
                // the all-selected/select-all wording, and one or none uses the singular
                // selected/select wording.
                if (getTopicsForSection(topic.name).size() > 1) {
                    holder.binding.tvSelectAll.setText(isAllSelected(topic.getSystemName()) ? R.string.all_selected : R.string.select_all);
                } else {
                    holder.binding.tvSelectAll.setText(isAllSelected(topic.getSystemName()) ? R.string.selected : R.string.select);
                }

                // Checked when every child topic is in Prefs; a header with no children counts as
                // all selected.
                holder.binding.switchSelect.setChecked(isAllSelected(topic.getSystemName()));
                // One click pushes every child the same way: if all are selected each is
                // deselected, otherwise each is selected. With two of three children on, the third
                // is added and the other two stay, because selectTopic skips names already
                // present. Each child causes its own Prefs write, analytics event and refresh.
                holder.binding.switchSelect.setOnClickListener(view -> {
                    if (isAllSelected(topic.getSystemName())) {
                        for (ForYouTopic fyTopic : Configuration.getForYouTopics()) {
                            if (fyTopic.parent.equals(topic.name)) {
                                selectTopic(fyTopic.getSystemName(), false);
                            }
                        }
                    } else {
                        for (ForYouTopic fyTopic : Configuration.getForYouTopics()) {
                            if (fyTopic.parent.equals(topic.name)) {
                                selectTopic(fyTopic.getSystemName(), true);
                            }
                        }
                    }
                });
            } else {
                holder.itemView.setBackgroundColor(Configuration.getCellBackgroundColor());
                holder.binding.tvTopic.setTextColor(Configuration.getSectionTextColor());
                holder.binding.tvTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                holder.binding.tvTopic.setTypeface(null, Typeface.NORMAL);
                holder.binding.tvSelectAll.setVisibility(View.GONE);
                holder.binding.vSectionDivider.setVisibility(View.GONE);
                holder.binding.switchSelect.setChecked(isSelected(topic.getSystemName()));
                // The handler recomputes from Prefs instead of reading the switch, so the stored
                // list decides the new value.
                holder.binding.switchSelect.setOnClickListener(view -> {
                    selectTopic(topic.getSystemName(), !isSelected(topic.getSystemName()));
                });
            }
        }

        @Override
        public int getItemCount() {
            return Configuration.getForYouTopics().size();
        }
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        private final ItemTopicSelectBinding binding;

        public TopicViewHolder(ItemTopicSelectBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }

    /**
     * Edits a copy of the stored list and writes it back whole. Adding a name that is already
     * present leaves the list as it was but still sends add_topic, and removing an absent name
     * changes nothing. remove_topic is sent only when there is no onboardingActivity.
     */
    private void selectTopic(String systemName, boolean selected) {
        List<String> topics = new ArrayList<>(Prefs.getForYouSections());

        if (selected) {
            AnalyticsCollector.sendGoogleEvent("personalize", "add_topic", systemName);

            if (!topics.contains(systemName)) {
                topics.add(systemName);
            }
        } else {
            if (onboardingActivity == null) {
                AnalyticsCollector.sendGoogleEvent("personalize", "remove_topic", systemName);
            }

            topics.remove(systemName);
        }

        Prefs.setForYouSections(topics);
        updateAdapters();
    }

    private boolean isSelected(String systemName) {
        return Prefs.getForYouSections().contains(systemName);
    }

    /**
     * Returns false as soon as one topic whose parent equals systemName is missing from Prefs, so
     * it also returns true when no topic has that parent.
     */
    private boolean isAllSelected(String systemName) {
        for (ForYouTopic topic : Configuration.getForYouTopics()) {
            if (topic.parent.equals(systemName)) {
                if (!isSelected(topic.getSystemName())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Keeps configuration order and serves only to count a header's children.
     */
    private List<ForYouTopic> getTopicsForSection(String systemName) {
        List<ForYouTopic> topics = new ArrayList<>();

        for (ForYouTopic topic : Configuration.getForYouTopics()) {
            if (topic.parent.equals(systemName)) {
                topics.add(topic);
            }
        }

        return topics;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsCollector.sendScreenEvent("Settings (Topic)");
    }
}
