/*
 * Builds the ordered list of blocks for the home and section feeds and publishes it through
 * blocks, with failures published through errorMessage. Home data comes from Configuration.
 * Section data is fetched from the repository and parsed by Gson into section, which topics then
 * reads. Both lists get banner ads and prepended special blocks before posting. updateMainConfig
 * fetches and applies the main configuration first and then rebuilds the home list. Work launched
 * on Dispatchers.IO publishes with postValue, which may be called off the main thread.
 */
package com.callavia.android.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.callavia.android.db.Prefs
import com.callavia.android.global.AppConfiguration
import com.callavia.android.models.Block
import com.callavia.android.models.Section
import com.callavia.android.models.SectionTopic
import com.callavia.android.repository.MainRepository
import com.callavia.android.utilities.Configuration
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedViewModel @Inject constructor(private val mainRepository: MainRepository) : ViewModel() {

    private val _blocks: MutableLiveData<List<Block>> = MutableLiveData()
    private val _errorMessage: MutableLiveData<String?> = MutableLiveData()

    private var section: Section? = null

    val blocks: LiveData<List<Block>>
        get() = _blocks

    /**
     * Empty until loadSectionData has parsed a section, and null entries are dropped.
     */
    val topics: List<SectionTopic>
        get() = section?.topics?.filterNotNull() ?: emptyList()

    val errorMessage: LiveData<String?>
        get() = _errorMessage

    /************************************* ERROR HANDLING ***************************************/

    fun consumeError() {
        // Posting null lets the observer clear an error it has shown so it is not shown again.
        _errorMessage.postValue(null)
    }

    /************************************** HOME DATA PROVIDER ***********************************/

    fun loadHomeData() {

        // GETTING HOME PAGE BLOCKS

        val blocks = Configuration.getHomePageBlocks().toMutableList()

        // ADDING SPECIAL CONTENT TO HOME PAGE

        addHomeSpecialContent(blocks)

        // DELIVERY DATA

        _blocks.postValue(blocks)
    }

    private fun addHomeSpecialContent(blocks: MutableList<Block>){

        // ADDING SUGGEST BLOCK
        if (Configuration.getSiteExpModel().showStoriesMarketing() && blocks.size>3){
            // pos counts positions in the snapshot iterated below, while propBlocks counts blocks
            // whose style_2 is not empty.
            var pos = 0
            var propBlocks = 0
            for(blk in blocks.toList()) {
                // Once three styled blocks have been counted, each later pass tries to insert the
                // suggestion at pos. Whether repeats are kept out depends on how Block defines
                // equality for contains.
                if (propBlocks==3){
                    // SUGGEST STORIES
                    val suggestB = Block()
                    suggestB.id = "your_stories_suggest"
                    suggestB.style_2 = "your_stories_suggest"
                    if (!blocks.contains(suggestB)) {
                        blocks.add(pos, suggestB)
                    }
                }
                else if (!blk.style_2.isNullOrEmpty()){
                    propBlocks++
                }
                pos++
            }
        }

        // Ads are inserted only when the interval display mode is "blocks", compared
        // case-insensitively.
        if (AppConfiguration.bannerAdIntervalDisplay.equals(other = "blocks", ignoreCase = true)){

            /// ADDING ADS

            val interval: Int = AppConfiguration.bannerAdInterval

            var i:Int = 0
            // blocks.size is read again on each pass, so the bound grows as ads go in. Example:
            // with interval 3 and blocks b0 to b4, i goes from 0 to 3. An ad goes in at 3, i
            // becomes 4 and then 7, and 7 is not below 7. The result is b0 b1 b2 ad b3 b4.
            while (i<blocks.size+1){

                if (i>0){
                    val ads = Block()
                    ads.style_2 = "banner"
                    ads.id = "banner"

                    blocks.add(i, ads)
                    // Steps past the ad just inserted, so the interval counts only the blocks
                    // after it.
                    i+=1
                }

                i+=interval
            }
        }

        /// CHECKING IF THE PINNED CONTENT IS AVAILABLE OR NOT

        if (Configuration.getPinnedContent().isNotEmpty()){

            /// GETTING PINNED CONTENT AND MARKING THEIR VIEW TYPE

            val pinnedContent = Configuration.getPinnedContent()[0]

            pinnedContent.style_2 = "pinned_content"
            pinnedContent.id = "pinned_content"

            if (!blocks.contains(pinnedContent))
                // Each later add at index 0 goes in front of the earlier ones. The final home
                // order is the breaking-news block, then live video, then pinned content, then the
                // rest.
                blocks.add(0, pinnedContent)
        }

        /// ADD LIVE VIDEO BLOCK

        val liveVideo = Block()
        liveVideo.id = "live_video"
        liveVideo.style_2 = "live_video"
        if(!blocks.contains(liveVideo))
            blocks.add(0, liveVideo)

        /// CHECKING IF THE BREAKING NEWS IS AVAILABLE OR NOT

        if (Configuration.getBreakingNews().isNotEmpty()){

            /// ADDING BREAKING NEWS
                val alertBlock: Block = Configuration.getBreakingNews()[0]

                alertBlock.style_2 = "alert_banner"
                alertBlock.style_2 = "alert_banner"

                if (!blocks.contains(alertBlock)) {
                    blocks.add(0, alertBlock);
                }
        }
    }

    /*********************************** SECTION DATA PROVIDER ***********************************/

    fun loadSectionData(url: String) {

        viewModelScope.launch(Dispatchers.IO) {
            try {

                //  FETCHING SECTION FEED

                val feedResponse = mainRepository.getSectionFeed(url)
                AppConfiguration.setConfiguration(feedResponse)
                // section is stored before the list is posted, so topics reflects the same
                // response as the blocks.
                section = Gson().fromJson(feedResponse, Section::class.java)
                val blocks = section?.asset_feed?.blocks?: listOf()

                // ADDING SPECIAL CONTENT TO SECTION PAGE

                val sectionBlocks = blocks.toMutableList()
                // If Gson yields null, the !! throws and the catch below reports it like any other
                // failure.
                addSectionSpecialContent(sectionBlocks, section!!)

                // DELIVERY DATA

                _blocks.postValue(sectionBlocks)

            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)

                // Falls back to "Error" when the exception carries no message, so observers get
                // non-null text from this path.
                _errorMessage.postValue(if (e.message != null) e.message else "Error")
            }
        }
    }

    private fun addSectionSpecialContent(blocks: MutableList<Block>, section: Section){

        /// GETTING THE INTERVAL AND ADDING SUB-BLOCKS

        if (AppConfiguration.bannerAdIntervalDisplay.equals(other = "blocks", ignoreCase = true)){

            // Uses the same interval insertion as the home page, applied to the section's own
            // blocks.
            val interval:Int = AppConfiguration.bannerAdInterval

            var i:Int = 0
            while (i<blocks.size+1){

                if (i>0){

                    val ads = Block()
                    ads.style_2 = "banner"
                    ads.id = "banner"

                    blocks.add(i, ads)
                    i+=1
                }

                i += interval
            }
        }

        /// NOW CHECKING IF THE PINNED CONTENT IS AVAILABLE OR NOT

        if (section.pinned_content?.blocks?.isNotEmpty() == true) {

            /// GETTING PINNED CONTENT

            val pinnedContent = section?.pinned_content?.blocks?.get(0)

            if (pinnedContent != null) {

                /// MARKING VIEW TYPE AS PINNED CONTENT

                pinnedContent.style_2 = "pinned_content";
                pinnedContent.id = "pinned_content"

                // ADDING PINNED CONTENT AT THE BEGINNING OF MAIN CONTENT

                if (!blocks.contains(pinnedContent))
                    // Breaking news is prepended after this, so on a section page it ends up above
                    // the pinned block.
                    blocks.add(0, pinnedContent)
            }
        }

        /// NOW CHECKING IF THE BREAKING NEWS IS AVAILABLE OR NOT

        if (section.breaking_news != null && section.breaking_news?.blocks?.isNotEmpty() == true) {

            /// GETTING BREAKING NEWS AND MARKING AS ALERT BANNER

            val alertBanner = section.breaking_news?.blocks?.get(0)

            if (alertBanner != null) {
                alertBanner.style_2 = "alert_banner"
                alertBanner.style_2 = "alert_banner"

                /// ADDING ALERT BANNER AT THE BEGINNING OF MAIN CONTENT

                if (!blocks.contains(alertBanner))
                    blocks.add(0, alertBanner)
            }
        }

    }

    /************************************** MAIN CONFIG ******************************************/

    fun updateMainConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            try {

                // The customization flag picks which main-config endpoint is requested.
                val endpoint = if (Configuration.getCustomization().useNativeEndPoint()) { "native" } else { "nowapp" }

                val mainConfigResponse = mainRepository.getMainConfig(endpoint)
                // The configuration is applied before it is persisted and before loadHomeData
                // rebuilds the list, so the rebuilt home feed uses the new values.
                AppConfiguration.setConfiguration(mainConfigResponse)

                Prefs.setMainConfig(mainConfigResponse)

                // Runs on the IO thread, which loadHomeData allows because it publishes with
                // postValue.
                loadHomeData()

            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                _errorMessage.postValue(if (e.message != null) e.message else "Error")
            }
        }
    }
}
