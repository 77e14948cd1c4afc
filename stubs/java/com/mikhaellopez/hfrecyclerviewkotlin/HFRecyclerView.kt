// Stand-in for HFRecyclerView (Kotlin): a RecyclerView adapter base with an optional header row first and footer row last.
package com.mikhaellopez.hfrecyclerviewkotlin

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * The subclass gives the row count (header and footer included) and binds the rows; this base
 * picks each row's type by its position and makes its holder through the matching get*View.
 */
abstract class HFRecyclerView<T>(private val withHeader: Boolean, private val withFooter: Boolean) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun getHeaderView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder?

    abstract fun getItemView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun getFooterView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder?

    override fun getItemViewType(position: Int): Int = when {
        withHeader && position == 0 -> TYPE_HEADER
        withFooter && position == itemCount - 1 -> TYPE_FOOTER
        else -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> getHeaderView(inflater, parent)
            TYPE_FOOTER -> getFooterView(inflater, parent)
            else -> getItemView(inflater, parent)
        } ?: throw IllegalStateException("No view for row type $viewType")
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_FOOTER = 2
    }
}
