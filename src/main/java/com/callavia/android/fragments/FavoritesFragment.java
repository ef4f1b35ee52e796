/*
 * Lets the user choose and order the topic sections they follow, and turn the favorites slider on
 * or off. onCreateView splits the configured topics into available and selected lists using Prefs,
 * orders the selected ones by the saved list, and keeps saved topics that the configuration no
 * longer has in a hidden list. Adding, removing and dragging rows change selectedTopics, and
 * updateSavedTopics then writes the selected topics followed by the hidden ones back to Prefs. The
 * two adapters read the fragment's lists directly, so each change to a list is followed by a
 * notify call on its adapter.
 */
package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.databinding.FragmentFavoritesBinding;
import com.callavia.android.databinding.ItemFavoritesSelectBinding;
import com.callavia.android.databinding.ItemTopicSelectedBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.SectionTopic;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesFragment extends BaseFragment
{

    private AvailableAdapter availableAdapter;
    private SelectedAdapter selectedAdapter;
    private ItemTouchHelper touchHelper;

    /**
     * Titles of configured topics that are not selected; rebuilt from the configuration whenever a
     * topic is added or removed.
     */
    private final List<String> availableTopics = new ArrayList<>();
    /**
     * Selected titles in display order, which is also the order they are saved in.
     */
    private final List<String> selectedTopics = new ArrayList<>();
    /**
     * Saved titles with no matching topic in the configuration; they are never shown but are
     * appended on every save so they stay in the saved list.
     */
    private final List<String> hiddenTopics = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FragmentFavoritesBinding binding = FragmentFavoritesBinding.inflate(inflater, container, false);

        // Build our initial lists of available and selected topics from the configuration. A view
        // created again for this fragment starts them anew.
        availableTopics.clear();
        selectedTopics.clear();
        hiddenTopics.clear();
        for(SectionTopic topic : Configuration.getTopics())
        {
            if(Prefs.isTopicSelected(topic.title))
            {
                selectedTopics.add(topic.title);
            }
            else
            {
                availableTopics.add(topic.title);
            }
        }

        // The selected topics are shown, and saved again, in the order the user gave them.
        List<String> savedTopics = Prefs.getSavedTopics();
        // Sorts by each title's index in the saved list: with saved [B, A] and selected [A, B],
        // the indices 1 and 0 put B first. A title missing from the saved list gets -1 and sorts
        // ahead of the rest.
        Collections.sort(selectedTopics, (topic1, topic2) -> savedTopics.indexOf(topic1) - savedTopics.indexOf(topic2));

        // Add any "selected" topics from the user's saved topics that aren't still in the config file.
        for(String topic : savedTopics)
        {
            // Only titles found in neither list count as hidden; a saved title that is still
            // configured already sits in one of them.
            if(!(selectedTopics.contains(topic)) && !(availableTopics.contains(topic)))
            {
                hiddenTopics.add(topic);
            }
        }

        binding.rvAvailable.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvSelected.setLayoutManager(new LinearLayoutManager(requireContext()));

        availableAdapter = new AvailableAdapter();
        binding.rvAvailable.setAdapter(availableAdapter);
        selectedAdapter = new SelectedAdapter();
        binding.rvSelected.setAdapter(selectedAdapter);

        // Set the initial checkbox value and set a listener for when it's changed.
        binding.cbSlider.setChecked(Prefs.shouldShowFavoritesSlider());
        // The listener is attached after setChecked, so loading the stored value sends no
        // analytics event and does not write Prefs again.
        binding.cbSlider.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            AnalyticsCollector.sendGoogleEvent("personalize", "slider_visible", String.valueOf(isChecked));
            Prefs.setShowFavoritesSlider(isChecked);
        });

        binding.clMain.setBackgroundColor(Configuration.getSectionBackgroundColor());
        binding.tvHeader.setTextColor(Configuration.getSectionHeaderColor());
        binding.tvHeaderDescription.setTextColor(Configuration.getSectionTextColor());
        binding.cbSlider.setTextColor(Configuration.getSectionTextColor());
        binding.tvSelectedHeader.setTextColor(Configuration.getSectionHeaderColor());
        binding.tvAvailableHeader.setTextColor(Configuration.getSectionHeaderColor());
        binding.tvHeadlines.setTextColor(Configuration.getSectionTextColor());
        binding.ivHome.setColorFilter(Configuration.getSectionTextColor());
        binding.tvHeadlines.setBackgroundColor(Configuration.getCellBackgroundColor());

        // Create a touch handler that allows items to be moved in the selected rows recycler view.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0)
        {
            // Moves the title by taking it from the dragged position, removing it by value and
            // inserting it at the target, then saves at once, so each step of a drag is stored:
            // dragging A from 0 to 1 in [A, B, C] gives [B, A, C].
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target)
            {
                // Update our list to reflect the move that took place.
                String item = selectedTopics.get(viewHolder.getAbsoluteAdapterPosition());
                selectedTopics.remove(item);
                selectedTopics.add(target.getAbsoluteAdapterPosition(), item);

                updateSavedTopics();

                // Notify the adapter that the item was moved.
                selectedAdapter.notifyItemMoved(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
                return true;
            }

            // The callback gives no swipe directions, so swiping never happens and this has
            // nothing to handle.
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) { }
        });

        // Only the selected list takes drags; the available list has no touch helper.
        touchHelper.attachToRecyclerView(binding.rvSelected);

        return binding.getRoot();
    }

    /**
     * Helper method that updates our "saved" list based on the contents of our selected topic list and
     * the list of hidden topics.  The saved list contains all selected topics, then all hidden topics,
     * so we maintain each group separately and concatenate them before saving.
     */
    private void updateSavedTopics()
    {
        List<String> topics = new ArrayList<>(selectedTopics);
        topics.addAll(hiddenTopics);

        Prefs.saveTopics(topics);
    }

    /**
     * Runs after an add or remove changes selectedTopics: it saves first, then rebuilds
     * availableTopics from the configuration using Prefs.isTopicSelected rather than editing that
     * list in place, and refreshes both lists in full.
     */
    private void updateAdapters()
    {
        updateSavedTopics();

        // Clear out the available list and rebuild the list.
        availableTopics.clear();
        for(SectionTopic topic : Configuration.getTopics())
        {
            if(!Prefs.isTopicSelected(topic.title))
            {
                availableTopics.add(topic.title);
            }
        }

        availableAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sent on every resume, not only when the screen is first shown.
        AnalyticsCollector.sendScreenEvent("Settings (Section)");
    }


    /**
     * Inner rather than static because it reads the fragment's availableTopics and calls
     * updateAdapters.
     */
    public class AvailableAdapter extends RecyclerView.Adapter<AvailableViewHolder>
    {
        @NonNull
        @Override
        public AvailableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            ItemFavoritesSelectBinding binding = ItemFavoritesSelectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new AvailableViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull AvailableViewHolder holder, int position)
        {
            String text = availableTopics.get(position);
            holder.binding.tvTopic.setText(text);
            holder.binding.tvTopic.setTextColor(Configuration.getSectionTextColor());
            holder.itemView.setBackgroundColor(Configuration.getCellBackgroundColor());

            Utility.setSelectedButtonColors(holder.binding.bAdd);

            // Appends to the end of the selected list, so a newly added topic is shown last;
            // updateAdapters then saves it and drops it from the available list.
            holder.binding.bAdd.setOnClickListener(v ->
            {
                selectedTopics.add(text);
                AnalyticsCollector.sendGoogleEvent("personalize", "add_section", text);
                updateAdapters();
            });
        }

        @Override
        public int getItemCount()
        {
            return availableTopics.size();
        }
    }

    /**
     * Holds the row binding so binding code can reach the topic text and the add button.
     */
    public static class AvailableViewHolder extends RecyclerView.ViewHolder
    {
        private final ItemFavoritesSelectBinding binding;

        public AvailableViewHolder(@NonNull ItemFavoritesSelectBinding binding)
        {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


    /**
     * Inner so it can read selectedTopics and start drags through the fragment's touchHelper.
     */
    public class SelectedAdapter extends RecyclerView.Adapter<SelectedViewHolder>
    {
        @NonNull
        @Override
        public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            ItemTopicSelectedBinding binding = ItemTopicSelectedBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new SelectedViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectedViewHolder holder, int position)
        {
            String text = selectedTopics.get(position);
            holder.binding.tvTopic.setText(text);
            holder.binding.tvTopic.setTextColor(Configuration.getSectionTextColor());
            holder.itemView.setBackgroundColor(Configuration.getCellBackgroundColor());

            Utility.setUnselectedButtonColors(holder.binding.bRemove);

            holder.binding.bRemove.setOnClickListener(v ->
            {
                // Removes by title rather than position, so the captured text still finds the
                // right entry after the row has been dragged to a new place.
                selectedTopics.remove(text);
                AnalyticsCollector.sendGoogleEvent("personalize", "remove_section", text);
                updateAdapters();
            });

            // Any touch on the handle starts a drag at once and consumes the event, so the handle
            // does not wait for a long press.
            holder.binding.ivMove.setOnTouchListener((v, event) ->
            {
                touchHelper.startDrag(holder);
                return true;
            });
        }

        @Override
        public int getItemCount()
        {
            return selectedTopics.size();
        }
    }

    /**
     * Holds the row binding so binding code can reach the topic text, the remove button and the
     * drag handle.
     */
    public static class SelectedViewHolder extends RecyclerView.ViewHolder
    {
        private final ItemTopicSelectedBinding binding;

        public SelectedViewHolder(@NonNull ItemTopicSelectedBinding binding)
        {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
