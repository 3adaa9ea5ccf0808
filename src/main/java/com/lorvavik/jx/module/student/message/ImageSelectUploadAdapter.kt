/*
 * Shows picked images as square tiles in a RecyclerView, capped at maxCount, where a trailing
 * EMPTY tile acts as the add button while there is room. Callers add an image with addNewImage,
 * which fills that trailing tile, then move the returned item through its phases with
 * updateItemState or updateItemData. Each bind maps the item's State and isFail flag to the
 * overlays that show. Taps on the empty tile, the retry icon and the delete icon go to
 * onSelectImageClick, onRetryUploadImageClick and deleteImage, all through one shared click
 * throttle.
 */
package com.lorvavik.jx.module.student.message

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.module.student.R

class ImageSelectUploadAdapter(
    private val maxCount: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts with one EMPTY item from the init block; addNewImage and deleteImage keep an EMPTY
     * item last while fewer than maxCount images are present.
     */
    private val data = mutableListOf<ItemData>()
    /**
     * Side length in pixels of each square tile; it is read only when a view holder is created, so
     * set it before the RecyclerView first builds views.
     */
    var itemWidth = 0

    /**
     * Both callbacks are lateinit and run from click listeners, so they must be assigned before
     * the user can tap a tile.
     */
    lateinit var onSelectImageClick: () -> Unit
    lateinit var onRetryUploadImageClick: (ItemData) -> Unit

    init {
        // add empty item
        addEmptyToLast()
    }

    /**
     * Returns a new list, in display order, of items whose state matches any given state; passing
     * no states yields an empty list.
     */
    fun dataFilterOf(vararg state: State): List<ItemData> {
        return data.filter { state.contains(it.state) }.toList()
    }

    /**
     * Fills the current last item, expected to be the EMPTY tile, then appends a fresh EMPTY tile
     * while the count is below maxCount. With maxCount 3: [E] becomes [A, E], then [A, A, E], then
     * [A, A, A] with no add tile. The returned item is the handle callers later pass to
     * updateItemState.
     */
    fun addNewImage(uri: Uri): ItemData {
        val lastData = data.last()
        lastData.localUri = uri
        lastData.state = State.ATTACH
        updateItemData(lastData)

        if (itemCount < maxCount) {
            addEmptyToLast()
        }
        return lastData
    }

    /**
     * Matches by equals, which is identity here since ItemData does not override it; an item
     * already removed triggers no redraw.
     */
    fun updateItemData(itemData: ItemData) {
        if (data.contains(itemData)) {
            val index = data.indexOf(itemData)
            notifyItemChanged(index)
        }
    }

    /**
     * The new state is written even when the item is no longer in the list; only the redraw is
     * skipped then.
     */
    fun updateItemState(itemData: ItemData, state: State) {
        itemData.state = state
        if (data.contains(itemData)) {
            val index = data.indexOf(itemData)
            notifyItemChanged(index)
        }
    }

    /**
     * Notifying the inserted index right after the add keeps the RecyclerView's positions in step
     * with data.
     */
    private fun addEmptyToLast() {
        data.add(ItemData.empty())
        notifyItemInserted(data.lastIndex)
    }

    private fun deleteImage(itemData: ItemData) {
        val index = data.indexOf(itemData)
        if (index == -1) return
        deleteImage(index)
    }

    /**
     * Restores the add tile when a removal drops below the cap and none is present. With maxCount
     * 3, deleting from [A, A, A] appends EMPTY; deleting from [A, A, E] leaves [A, E] unchanged
     * because the last item is already EMPTY.
     */
    private fun deleteImage(index: Int) {
        data.removeAt(index)
        notifyItemRemoved(index)

        if (itemCount == (maxCount - 1) && data.last().state != State.EMPTY) {
            addEmptyToLast()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_complanint_upload_pic,parent,false) as ViewGroup
        return ViewHolder(itemView, itemWidth)
    }

    /**
     * Listeners are reattached on every bind and capture this position's item, so a recycled view
     * acts on its current item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder

        val item = data[position]

        holder.itemView.findViewById<ImageView>(R.id.iv_delete).setThrottledClickListener(500) {
            // The item is marked DETACH before removal, so a caller still holding it can see it
            // was dropped.
            item.state = State.DETACH
            deleteImage(item)
        }

        holder.itemView.findViewById<ImageView>(R.id.iv_fail).setThrottledClickListener(500) {
            onRetryUploadImageClick(item)
        }

        when (item.state) {
            State.EMPTY -> {
                holder.showEmpty()
                holder.itemView.findViewById<FrameLayout>(R.id.fl_empty_container)
                    .setThrottledClickListener(500) {
                        onSelectImageClick()
                    }
            }
            State.ATTACH -> {
                holder.showImage(item.localUri)
                holder.itemView.findViewById<ComplaintUploadImageLoading>(R.id.loading).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_fail).visibility = View.GONE
            }
            // While compressing or uploading, isFail chooses between the loading view and the
            // delete and retry icons.
            State.COMPRESS -> {
                holder.showImage(item.localUri)
                holder.itemView.findViewById<ComplaintUploadImageLoading>(R.id.loading)
                    .visibility = if (!item.isFail) View.VISIBLE else View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_delete).visibility =
                    if (item.isFail) View.VISIBLE else View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_fail).visibility =
                    if (item.isFail) View.VISIBLE else View.GONE
            }
            State.UPLOADING -> {
                holder.showImage(item.localUri)
                holder.itemView.findViewById<ComplaintUploadImageLoading>(R.id.loading)
                    .visibility = if (!item.isFail) View.VISIBLE else View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_delete).visibility =
                    if (item.isFail) View.VISIBLE else View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_fail).visibility =
                    if (item.isFail) View.VISIBLE else View.GONE
            }
            State.UPLOADED -> {
                holder.showImage(item.localUri)
                holder.itemView.findViewById<ComplaintUploadImageLoading>(R.id.loading).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_fail).visibility = View.GONE
            }
            else -> {}
        }
    }

    override fun getItemCount() = data.size

    enum class State {
        EMPTY,
        ATTACH,
        COMPRESS,
        UPLOADING,
        UPLOADED,
        DETACH,
    }

    class ItemData(
        var state: State,
    ) {
        /**
         * Starts true, so an item in COMPRESS or UPLOADING shows the failure icons until a caller
         * sets this to false.
         */
        var isFail: Boolean = true
        lateinit var localUri: Uri
        var filePath: String? = null
        var dataCompressed: ByteArray? = null
        /**
         * localUri is set by addNewImage and read on every non-empty bind; reading uploadedSymbol
         * before assignment throws.
         */
        lateinit var uploadedSymbol: String

        companion object {
            fun empty(): ItemData {
                return ItemData(State.EMPTY)
            }
        }
    }

    /**
     * Forces each tile to an itemWidth square; reassigning layoutParams makes the view pick up the
     * changed size.
     */
    private class ViewHolder constructor(
        itemView: ViewGroup, itemWidth: Int
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemWidth
            itemView.layoutParams = itemView.layoutParams
        }

        fun showEmpty() {
            itemView.findViewById<FrameLayout>(R.id.fl_image_container).visibility = View.GONE
            itemView.findViewById<FrameLayout>(R.id.fl_empty_container).visibility = View.VISIBLE
        }

        fun showImage(uri: Uri) {
            itemView.findViewById<FrameLayout>(R.id.fl_image_container).visibility = View.VISIBLE
            // dontTransform clears earlier transformations, then center crop and rounded corners
            // are applied so each image fills its square tile.
            Glide.with(itemView).load(uri).dontTransform()
                .transform(CenterCrop(), RoundedCorners(U.dp2px(4)))
                .into(itemView.findViewById<ImageView>(R.id.iv_image))
            itemView.findViewById<FrameLayout>(R.id.fl_empty_container).visibility = View.GONE
        }
    }
}

// Ignores clicks that follow the last accepted click within [interval] ms; the timestamp is shared by all such listeners.
private inline fun View.setThrottledClickListener(interval: Int, crossinline block: (View) -> Unit) {
    // setOnClickListener replaces the view's previous listener, so rebinding does not stack
    // handlers.
    setOnClickListener { v ->
        val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
        // A missing or non-Long stored value counts as 0, so the first click passes.
        val lastClickTime = ("_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long) ?: 0L
        val currentTimeMillis = System.currentTimeMillis()
        // The gap must exceed interval, so a tap exactly 500 ms after the last accepted one is
        // ignored; the time is stored only after block returns.
        if (currentTimeMillis - lastClickTime > interval) {
            block(v)
            "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, currentTimeMillis)
        }
    }
}
