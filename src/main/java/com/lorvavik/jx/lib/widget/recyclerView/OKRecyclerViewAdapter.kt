/*
 * Multi-type adapter that hands each list entry to the OKRecyclerViewItem registered for its exact
 * runtime class. The view type is that class's hashCode, and both create and bind scan the
 * registrations for a class with the same hash, so every data class must be registered before
 * entries of it are shown.
 */
package com.lorvavik.jx.lib.widget.recyclerView

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class OKRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list = ArrayList<Any>()
    private val registers = HashMap<Class<*>, OKRecyclerViewItem<in Any>>()
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> register(
        dataClass: Class<*>,
        item: OKRecyclerViewItem<T>,
    ): OKRecyclerViewItem<in Any>? {
        // HashMap.put replaces any item already registered for this class and returns it, or
        // returns null on a first registration.
        return registers.put(dataClass, item as OKRecyclerViewItem<in Any>)
    }

    override fun getItemViewType(position: Int): Int {
        return list[position].javaClass.hashCode()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        registers.forEach forEach@{ entry ->
            if (entry.key.hashCode() != viewType) return@forEach
            val item = registers[entry.key]!!
            val itemView: View = item.onCreateView(parent)
            // binding is done by the registered item, the holder only wraps the view
            return object : RecyclerView.ViewHolder(itemView) {}
        }
        // Reached when no registration matches, as for an entry whose exact class was never
        // registered.
        throw IllegalStateException("unknown error")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = list[position]!!
        val viewType = getItemViewType(position)
        registers.forEach forEach@{ entry ->
            if (entry.key.hashCode() != viewType) return@forEach
            val item = registers[entry.key]!!
            (item as OKRecyclerViewItem<Any>).onBind(holder, data)
            return
        }
        throw IllegalStateException("unknown error")
    }
}
