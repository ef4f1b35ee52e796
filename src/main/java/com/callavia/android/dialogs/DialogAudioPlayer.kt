/*
 * Shows the audio card now playing in a bottom sheet, with play, seek and skip controls, a
 * drag-to-reorder list of queued audio cards, share and bookmark buttons, and a summary fetched
 * from the API. onCreateView inflates the layout, gets the activity-scoped MainViewModel, takes
 * its audioCards list and wires the controls to the shared AudioPlayer. setObservers then reacts
 * to each card the view model reports as playing: it registers the player listener, fills the
 * header and reloads the description. The listener keeps the seek bar, time labels and play icon
 * in step with the player until onDismiss unregisters it.
 */
package com.callavia.android.dialogs

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.SeekBar

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.loopj.android.http.JsonHttpResponseHandler
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.DialogAudioPlayerBinding
import com.callavia.android.databinding.ItemAudioDialogBinding
import com.callavia.android.global.AppConfiguration
import com.callavia.android.global.MainViewModel
import com.callavia.android.mediaplayer.AudioPlayer
import com.callavia.android.models.Card
import com.callavia.android.services.APIService
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.Utility

import cz.msebera.android.httpclient.Header

import java.util.Locale

import org.json.JSONObject

class DialogAudioPlayer : BottomSheetDialogFragment() {
    private var currentCard: Card? = null
    private lateinit var cards: MutableList<Card>
    /**
     * Every callback writes to binding, so the listener must not fire before onCreateView has set
     * it; it is only registered from the observer, which starts after binding exists.
     */
    private val listener: AudioPlayer.PlayerListener = object : AudioPlayer.PlayerListener {
        override fun onReady() {
            // The 100 ms delay lets the spinner that onCompleted or an item click put on ivPlay
            // stay briefly before the icon is restored.
            binding.ivPlay.postDelayed({
                binding.ivPlay.clearAnimation()
                updatePlayButton()
            }, 100)
            // This restores the click handler that onCompleted and item clicks clear while a track
            // loads.
            binding.ivPlay.setOnClickListener { AudioPlayer.togglePlayer() }
            // The maximum and the length label are reset here because each newly readied track has
            // its own duration.
            binding.seekBar.max = AudioPlayer.getDuration().toInt()
            binding.tvLength.text = formatMillis(AudioPlayer.getDuration().toInt())
        }

        override fun onPaused() {
            updatePlayButton()
        }

        override fun onResumed() {
            updatePlayButton()
        }

        // The play button is disabled and shows a spinner until the next onReady. If the view
        // model reports no more audio cards, the sheet closes.
        override fun onCompleted() {
            binding.ivPlay.setOnClickListener(null)
            Utility.setProgressAnimation(
                requireActivity(),
                binding.ivPlay
            )
            if (!viewModel.hasMoreAudioCards()) {
                dismiss()
            }
        }

        override fun onProgress(progress: Int) {
            binding.seekBar.progress = progress
            binding.tvPosition.text = formatMillis(progress)
        }
    }
    private lateinit var binding: DialogAudioPlayerBinding
    private lateinit var viewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogAudioPlayerBinding.inflate(inflater, container, false)
        binding.root.setBackgroundColor(Configuration.getBlockBackgroundColor())
        viewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        cards = viewModel.audioCards
        // This sets the icon from the player's current state at once, without waiting for a
        // listener callback.
        updatePlayButton()

        // SET COLORS
        binding.tvTitle.setTextColor(AppConfiguration.defaultTextColor)
        binding.tvSource.visibility = Configuration.getSourceVisibility()
        binding.tvSource.setTextColor(AppConfiguration.defaultTextColor)
        binding.tvDescription.setTextColor(AppConfiguration.defaultTextColor)
        binding.tvPosition.setTextColor(AppConfiguration.defaultTextColor)
        binding.tvLength.setTextColor(AppConfiguration.defaultTextColor)
        binding.seekBar.progressTintList =
            ColorStateList.valueOf(Configuration.getBlockAccentColor())

        // LISTENERS
        binding.ivPlay.setOnClickListener { AudioPlayer.togglePlayer() }
        // The seek bar and length label start from whatever duration the player reports now.
        // onReady overwrites them once the track is loaded.
        binding.seekBar.max = AudioPlayer.getDuration().toInt()
        binding.tvLength.text = formatMillis(AudioPlayer.getDuration().toInt())
        binding.clMain.setOnClickListener { dismiss() }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // The fromUser check stops onProgress from feeding back into the player. Without
                // it, each programmatic progress update would trigger a seek.
                if (fromUser) AudioPlayer.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding.tvForward.setOnClickListener { AudioPlayer.seekForward() }
        binding.tvBack.setOnClickListener { AudioPlayer.seekBack() }
        binding.rvCards.layoutManager = LinearLayoutManager(requireContext())
        binding.rvCards.adapter = CardAdapter()
        // Only vertical drags reorder the list. The swipe direction flags are 0, so onSwiped never
        // runs.
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // The card is removed and then inserted at the target index. For example, dragging
                // from 1 to 3 removes index 1 and inserts at 3, and the adapter is told about the
                // same move so list and rows stay aligned.
                val card = cards[viewHolder.absoluteAdapterPosition]
                cards.remove(card)
                cards.add(target.absoluteAdapterPosition, card)
                binding.rvCards.adapter?.notifyItemMoved(
                    viewHolder.absoluteAdapterPosition,
                    target.absoluteAdapterPosition
                )
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })
        itemTouchHelper.attachToRecyclerView(binding.rvCards)
        setObservers()
        AnalyticsCollector.sendScreenEvent("Player (Audio)")
        return binding.root
    }

    private fun setObservers() {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.audioCardPlaying.observe(viewLifecycleOwner) { card ->
            currentCard = card
            AudioPlayer.addListener(listener)
            binding.tvTitle.text = card.title ?: ""
            binding.tvSource.text = card.source ?: ""
            // A null or empty thumbnail falls back to the bundled audio background.
            if (card.thumbnail.isNullOrEmpty()) binding.ivThumb.setImageResource(R.drawable.audio_bg) else Picasso.get()
                .load(card.thumbnail).into(binding.ivThumb)
            // A full refresh is needed because currentCard changed, and that decides the selected
            // marker and the remove button on every row.
            binding.rvCards.adapter?.notifyDataSetChanged()
            binding.ivShare.setOnClickListener {
                Utility.getInstance().shareArticle(
                    card,
                    requireContext()
                )
            }
            // The icon is read back from DbUtil after each toggle rather than flipped locally.
            updateBookmark()
            binding.ivBookmark.setOnClickListener {
                DbUtil.toggleBookmark(card)
                updateBookmark()
            }
            // The description is fetched again for every new playing card.
            loadDescription(card.uuid)
        }
    }

    private fun updateBookmark() {
        // When currentCard is null, null is passed to isBookmarked.
        binding.ivBookmark.setImageResource(
            if (DbUtil.isBookmarked(currentCard?.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark
        )
    }

    private fun updatePlayButton() {
        binding.ivPlay.setImageResource(if (AudioPlayer.isPlaying()) R.drawable.ic_pause else R.drawable.ic_play)
    }

    private fun loadDescription(articleId: String?) {
        APIService.getArticle(articleId, object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, response: JSONObject) {
                try {
                    binding.progressBar.visibility = View.GONE
                    // getString throws if "summary" is absent, and the catch then shows the
                    // no-description text. An empty summary also maps to that text.
                    var description = response.getString("summary")
                    if (description.isEmpty()) description = getString(R.string.no_description)
                    binding.tvDescription.text = description
                } catch (e: Exception) {
                    binding.tvDescription.setText(R.string.no_description)
                    e.printStackTrace()
                }
            }

            // A request that gets no answer (no network) passes null headers and no response.
            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                throwable: Throwable,
                errorResponse: JSONObject?
            ) {
                Log.d("Error", "Code:$statusCode")
                binding.tvDescription.setText(R.string.no_description)
            }
        })
    }

    /**
     * Whole minutes are not wrapped into hours. For example, 125000 ms gives 125 s and "02:05",
     * while 3725000 ms gives 62 minutes and "62:05". Zero or negative input gives "00:00".
     */
    private fun formatMillis(millis: Int): String {
        return if (millis <= 0) "00:00" else {
            val seconds = millis / 1000
            val minutes = seconds / 60
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds % 60)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is removed before dismissal completes, so player callbacks stop writing to
        // this dialog's views.
        AudioPlayer.removeListener(listener)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // The dialog is null if the fragment is not shown as a dialog, so sizing is skipped then.
        val dialog = dialog
        if (dialog != null) {
            val bottomSheet =
                dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            val layoutParams = bottomSheet.layoutParams
            // The sheet is fixed to the usable window height and forced to expanded, so it opens
            // fully rather than half-collapsed.
            layoutParams.height = windowHeight
            bottomSheet.layoutParams = layoutParams
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private val windowHeight: Int
        get() {
            // On API 30 and above, the height is the window bounds minus the top and bottom system
            // bar insets, taken whether or not the bars are visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = requireActivity().windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                return windowMetrics.bounds.height() - insets.top - insets.bottom
            } else {
                val displayMetrics = DisplayMetrics()
                // On older APIs, the full display height is used. If activity is null the metrics
                // stay unfilled and the height is 0.
                activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                return displayMetrics.heightPixels
            }
        }

    private class CardHolder(var binding: ItemAudioDialogBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * It is an inner class so it can read the fragment's cards, currentCard, binding and viewModel
     * directly.
     */
    private inner class CardAdapter : RecyclerView.Adapter<CardHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
            return CardHolder(
                ItemAudioDialogBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: CardHolder, position: Int) {
            val card = cards[position]
            if (card.thumbnail.isNullOrEmpty()) holder.binding.ivThumb.setImageResource(R.drawable.audio_bg) else Picasso.get()
                .load(card.thumbnail).into(holder.binding.ivThumb)
            holder.binding.tvTitle.text = card.title
            // Only the playing card gets the selected marker and hides its remove button, so the
            // current card cannot be removed from this list.
            holder.binding.vSelected.visibility =
                if (card == currentCard) View.VISIBLE else View.GONE
            holder.binding.ivRemove.visibility =
                if (card == currentCard) View.GONE else View.VISIBLE
            holder.binding.ivRemove.setOnClickListener {
                // The bound card object is removed, not a position, so the click still removes the
                // right card after reordering. A full refresh then rebinds the shifted rows.
                cards.remove(card)
                notifyDataSetChanged()
            }
            holder.itemView.setOnClickListener {
                // Clearing the play handler and showing the spinner mirrors onCompleted. onReady
                // restores both once the chosen card is loaded.
                binding.ivPlay.setOnClickListener(null)
                Utility.setProgressAnimation(
                    requireActivity(),
                    binding.ivPlay
                )
                viewModel.playCard(card)
            }
        }

        override fun getItemCount(): Int {
            return cards.size
        }
    }
}
