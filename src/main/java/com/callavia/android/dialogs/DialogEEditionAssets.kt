/*
 * Shows a full-screen pager of e-edition page assets that opens on the asset whose id matches
 * startId, with caption, byline, counter and share controls. create() fills the fields and shows
 * the dialog. onViewCreated then wires the adapter, jumps to the start item and registers the page
 * callback, and selectImage updates the text for each page. Touching an image hides the caption
 * and byline and shows the info button, which brings them back. Sharing sends the current bitmap
 * through a FileProvider cache file, or the asset URL as text when there is no bitmap.
 */
package com.callavia.android.dialogs

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.DialogImageCollectionBinding
import com.callavia.android.databinding.ItemCollectionGalleryBinding
import com.callavia.android.models.eedition.PageAsset
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * assets and startId are plain fields that create() sets before show(). A dialog the system
 * recreates (rotation, restored process) has neither and closes itself.
 */
class DialogEEditionAssets : DialogFragment(R.layout.dialog_image_collection) {
    private lateinit var binding: DialogImageCollectionBinding
    private lateinit var assets: List<PageAsset>
    private lateinit var startId: String
    /**
     * This is the index last passed to selectImage, or 0 if none was, and share reads the asset at
     * this index.
     */
    private var currentPosition = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without this guard, the first read of the lateinit assets would throw
        // UninitializedPropertyAccessException.
        if (!::assets.isInitialized) {
            dismiss()
            return
        }
        binding = DialogImageCollectionBinding.bind(view)
        binding.vpImages.adapter = GalleryAdapter()
        // Each asset with a matching id moves the pager, so with duplicate ids the last match
        // wins. selectImage is called directly because the page callback is registered only
        // afterwards. If no id matches, the pager stays at 0 and no text is set here.
        assets.forEachIndexed { index, pageAsset ->
            if (pageAsset.id == startId) {
                binding.vpImages.currentItem = index
                selectImage(index = index)
            }
        }
        binding.vpImages.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectImage(position)
            }
        })

        // Lets long captions scroll inside the TextView.
        binding.tvCaption.movementMethod = ScrollingMovementMethod()
        binding.ivClose.setOnClickListener {
            dismiss()
        }

        // The text size and bookmark controls are hidden in this dialog.
        binding.tvTextSize.visibility = View.GONE
        binding.ivBookmark.visibility = View.GONE
        binding.ivInfo.setOnClickListener {
            binding.tvCaption.visibility = View.VISIBLE
            binding.tvByline.visibility = View.VISIBLE
            binding.ivInfo.visibility = View.GONE
        }

        // On tapping the share button
        binding.ivShare.setOnClickListener {
            val asset = assets[currentPosition]

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, asset.title)
            if (asset.bitmap != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(asset.bitmap!!))
            } else {
                // Without a bitmap the URL travels as plain text, or an empty string if the asset
                // has none.
                shareIntent.putExtra(Intent.EXTRA_TEXT, asset.url ?: "")
            }
            // The MIME type follows the same bitmap check as the extra above, so image/jpeg goes
            // with EXTRA_STREAM and text/plain with EXTRA_TEXT.
            shareIntent.type = if (asset.bitmap != null) "image/jpeg" else "text/plain"

            // Launch sharing chooser
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)))
        }
    }

    private fun selectImage(index: Int) {
        // An empty list returns before indexing and changes no text.
        if (assets.isEmpty()) {
            return
        }
        currentPosition = index
        val asset = assets[index]
        binding.tvByline.text = asset.byline
        binding.tvCaption.text = asset.title
        binding.tvByline.visibility = View.VISIBLE
        binding.tvCaption.visibility = View.VISIBLE
        binding.ivInfo.visibility = View.GONE

        // The swipe hint is hidden when there is one asset or once the shown asset is not the
        // start one, and nothing here shows it again. For example, starting on page 3 of 5 and
        // swiping to page 4 hides it for the rest of the dialog.
        if (assets.size < 2 || startId != asset.id) {
            binding.tvSwipeForNext.visibility = View.GONE
        }

        // With one asset the counter becomes INVISIBLE and keeps its space. Otherwise index 2 of 5
        // assets reads "3/5".
        if (assets.size < 2) {
            binding.tvCount.visibility = View.INVISIBLE
        } else {
            binding.tvCount.text = String.format(Locale.getDefault(), "%d/%d", index + 1, assets.size)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Remove status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30 and above hide the status bar through the insets controller, and older
            // releases use the fullscreen window flag.
            dialog?.window?.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            dialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Writes the image to a cache file and returns a shareable Uri for it
     * @param inImage the image to share
     */
    private fun getImageUri(inImage: Bitmap): Uri? {
        var bmpUri: Uri? = null
        val imagesFolder: File = File(context?.cacheDir, "images")
        try {
            imagesFolder.mkdirs()
            // The fixed file name means each share overwrites the previous capture, written as a
            // quality-100 JPEG.
            val file = File(imagesFolder, "capture_image.jpg")
            val fileOutputStream = FileOutputStream(file)
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            // If no provider is configured for this authority, getUriForFile throws, and the catch
            // leaves the result null.
            bmpUri =
                FileProvider.getUriForFile(requireContext(), "com.callavia.android.fileprovider", file)
        } catch (e: Exception) {
            // Any failure to write the file or resolve the Uri is printed, and null is returned.
            e.printStackTrace()
        }
        return bmpUri
    }

    class GalleryHolder(var binding: ItemCollectionGalleryBinding) :
        RecyclerView.ViewHolder(binding.root)

    inner class GalleryAdapter : RecyclerView.Adapter<GalleryHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryHolder {
            val binding =
                ItemCollectionGalleryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return GalleryHolder(binding)
        }

        override fun onBindViewHolder(holder: GalleryHolder, position: Int) {
            val asset = assets[position]
            // An in-memory bitmap is preferred, and Picasso loads the URL only when there is no
            // bitmap and the URL is non-empty.
            if (asset.bitmap != null) {
                holder.binding.ivThumb.setImageBitmap(asset.bitmap)
            } else {
                if (!asset.url.isNullOrEmpty()) {
                    Picasso.get().load(asset.url).into(holder.binding.ivThumb)
                }
            }
            // binding here is the dialog's own binding, because this adapter is an inner class.
            // Returning false leaves the touch unconsumed, so normal touch handling still runs.
            holder.binding.ivThumb.setOnTouchListener { _, _ ->
                binding.tvCaption.visibility = View.GONE
                binding.tvByline.visibility = View.GONE
                binding.ivInfo.visibility = View.VISIBLE
                false
            }
        }

        override fun getItemCount(): Int {
            return assets.size
        }
    }

    companion object {
        /**
         * The fields are set before show() so they are in place when onViewCreated runs, and the
         * fragment is added under the tag "dialog".
         */
        fun create(manager: FragmentManager, startId: String, assets: List<PageAsset>): DialogEEditionAssets {
            val dialog = DialogEEditionAssets()
            dialog.assets = assets
            dialog.startId = startId
            dialog.show(manager, "dialog")
            return dialog
        }
    }
}
