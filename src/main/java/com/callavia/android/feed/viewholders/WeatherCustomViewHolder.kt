/*
 * Renders the weather settings block, where the user chooses between device location and a typed
 * zipcode. Binding applies the colours and prefills the zipcode field from the block. It also
 * wires the update button either to ask the activity for a location update or to validate, store
 * and load weather for the typed zipcode. It observes the shared MainViewModel zipcode stream to
 * fill the field when a zipcode is posted, then clears that stream.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.BlockWeatherCustomBinding
import com.callavia.android.db.Prefs
import com.callavia.android.dialogs.DialogSimpleMessage
import com.callavia.android.global.MainViewModel
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

/**
 *   This is the view that contains the text fields for the users to enter their
 *   location data by zipcode or to use their current location.
 */
class WeatherCustomViewHolder(private val binding: BlockWeatherCustomBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * The observer of the last bind, removed when the holder is bound again so that a holder
     * observes only once.
     */
    private var zipcodeObserver: Observer<String>? = null
    override fun bindViewHolder(block: Block) {
        binding.clMain.setBackgroundColor(block.blockBackgroundColor)
        if (block.title.isNullOrEmpty()) {
            binding.tvTitle.visibility = View.GONE
        } else {
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(Configuration.getBlockTitleColor())
            binding.tvTitle.visibility = View.VISIBLE
        }
        binding.vAccent.visibility = block.accentBarVisibility
        binding.vAccent.setBackgroundColor(block.accentColor)
        binding.tvHeader.setTextColor(block.blockTextColor)
        binding.tvHeaderDescription.setTextColor(block.blockTextColor)
        binding.tvUseCurrentLocation.setTextColor(block.blockTextColor)
        binding.tvZipcodeDescription.setTextColor(block.blockTextColor)
        Utility.setSelectedButtonColors(binding.bUpdate)
        binding.etZipcode.setText(block.zipcode)
        // The cast requires the holder to sit inside MainActivity; any other host throws
        // ClassCastException.
        val activity = itemView.activity() as MainActivity
        val viewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        binding.bUpdate.setOnClickListener(View.OnClickListener { v: View? ->
            if (binding.swLocation.isChecked) {
                activity.updateLocation()
            } else {
                val zipcode: String = binding.etZipcode.getText().toString()
                Utility.hideKeyboard(activity)
                // Only the length is checked, so "02139" passes while "213" shows the
                // invalid-zipcode dialog.
                if (zipcode.length != 5) {
                    DialogSimpleMessage.create(
                        null,
                        activity.getString(R.string.invalid_zipcode),
                        activity.supportFragmentManager
                    )
                    // Returning here skips both saving and loading, so a rejected zipcode leaves
                    // the stored one unchanged.
                    return@OnClickListener
                }
                // The zipcode is persisted before the load request, so it is stored whatever
                // loadWeather then does.
                Prefs.setZipcode(zipcode)
                viewModel.loadWeather(zipcode)
            }
        })
        zipcodeObserver = viewModel.zipcode.observeInPlaceOf(zipcodeObserver, activity) { zipcode ->
            if (zipcode.isNotEmpty()) {
                binding.etZipcode.setText(zipcode)
                // Posting an empty value consumes the zipcode. The observer skips empty values, so
                // a later bind does not write the same zipcode into the field again.
                viewModel.zipcode.postValue("")
            }
        }
    }
}
