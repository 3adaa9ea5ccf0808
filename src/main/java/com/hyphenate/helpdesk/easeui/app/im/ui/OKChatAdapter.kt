/*
 * Lists chat messages in a RecyclerView and hands view creation and binding to OKChatViewItem
 * objects registered per view type. handleItemViewType maps each message's direction and mime type
 * to a type code. onCreateViewHolder and both onBindViewHolder overloads use that code to find the
 * same registered item, so every code the list can produce needs an item registered before
 * binding, or an IllegalStateException follows.
 */
package com.hyphenate.helpdesk.easeui.app.im.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.ui.adapter.OKChatViewItem

class OKChatAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type codes returned by handleItemViewType and used as keys in registers; send and receive of
     * each content kind get separate codes.
     */
    val CHATROW_TEXT_SEND = 1
    val CHATROW_TEXT_RECEIVE = 2
    val CHATROW_IMAGE_SEND = 3
    val CHATROW_IMAGE_RECEIVE = 4
    val CHATROW_UNSUPPORT_SEND = 5
    val CHATROW_UNSUPPORT_RECEIVE = 6

    /**
     * Backing data read by position; the adapter never changes it itself.
     */
    val list: ArrayList<Message.Chat> = ArrayList()

    private val registers = HashMap<Int, OKChatViewItem<in Message.Chat>>()

    /**
     * Stores item under msgType after an unchecked cast, replacing any earlier item for that code;
     * returns the replaced item, or null if none.
     */
    fun <T> register(msgType: Int, item: OKChatViewItem<T>): OKChatViewItem<in Message.Chat>? {
        return registers.put(msgType, item as OKChatViewItem<in Message.Chat>)
    }

    override fun getItemViewType(position: Int): Int {
        return handleItemViewType(position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Scans for the item whose key equals viewType; the holder is a bare ViewHolder, so all
        // per-type view handling lives in the OKChatViewItem.
        registers.keys.forEach { typeLabel ->
            if (typeLabel == viewType) {
                val chatViewItem = registers[typeLabel]!!
                val view = chatViewItem.onCreateView(parent)
                return object : RecyclerView.ViewHolder(view) {}
            }
        }
        throw IllegalStateException("unknown error")
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null payload asks the item for a full bind.
        this.handleBindViewHolder(position, holder, null)
    }

    private fun handleBindViewHolder(
        position: Int,
        holder: RecyclerView.ViewHolder,
        payload: List<Any>?
    ) {
        val chat = list[position]
        // Recomputes the type from the message so the item that created this view also binds it.
        val itemViewType = getItemViewType(position)
        registers.keys.forEach { key ->
            if (key == itemViewType) {
                val value = registers[key]!!
                return value.onBind(
                    holder,
                    chat,
                    position,
                    payload
                )
            }
        }
        throw IllegalStateException("unknown error")

    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payload: MutableList<Any>
    ) {
        this.handleBindViewHolder(position, holder, payload)
    }

    /**
     * Example: a SEND TEXT message yields 1 and a RECEIVE IMAGE yields 4; any other direction
     * yields 0, which only works if an item is registered under 0.
     */
    fun handleItemViewType(position: Int): Int {
        val chat = list[position]
        return when (chat.direct) {
            Message.Chat.Direct.SEND -> {
                when (chat.mimetype) {
                    Message.Chat.MimeType.TEXT -> {
                        CHATROW_TEXT_SEND
                    }
                    Message.Chat.MimeType.IMAGE -> {
                        CHATROW_IMAGE_SEND
                    }
                    is Message.Chat.MimeType.NotSupported -> {
                        CHATROW_UNSUPPORT_SEND
                    }
                }

            }
            Message.Chat.Direct.RECEIVE -> {
                when (chat.mimetype) {
                    Message.Chat.MimeType.TEXT -> {
                        CHATROW_TEXT_RECEIVE
                    }
                    Message.Chat.MimeType.IMAGE -> {
                        CHATROW_IMAGE_RECEIVE
                    }
                    is Message.Chat.MimeType.NotSupported -> {
                        CHATROW_UNSUPPORT_RECEIVE
                    }
                }
            }
            else -> {
                0
            }
        }
    }
}
