/*
 * Lists clients in a RecyclerView built on HFRecyclerView, with no header and an optional footer
 * that loads more. Item rows show a Picasso photo, the full name and a separator. Tapping a row
 * pushes a FragmentLeadDetail for that client onto the back stack. The footer calls insertRange on
 * the FragmentLeads found by tag. setFullSize records the total count so the footer hides once
 * every client is in clientList.
 */
package com.evvivan.vika.Adapters

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.joooonho.SelectableRoundedImageView
import com.mikhaellopez.hfrecyclerviewkotlin.HFRecyclerView
import com.evvivan.vika.Fragments.FragmentLeadDetail
import com.evvivan.vika.Fragments.FragmentLeads
import com.evvivan.vika.Models.User
import com.evvivan.vika.R
import com.squareup.picasso.Picasso

/**
 * withFooter controls both whether a footer holder is created and the extra slot in getItemCount.
 */
class LeadsAdapter(val context: Context, private val clientList: List<User.Client>, private val withFooter: Boolean) :
        HFRecyclerView<User.Client>(false, withFooter) {

    /**
     * 0 means the total is not yet known, and the footer stays visible until a positive total is
     * set.
     */
    private var fullSize = 0

    /**
     * Adapter holder
     */
    sealed class Holder private constructor(view: View) : RecyclerView.ViewHolder(view) {
        class ItemViewHolder(val view: View) : Holder(view)
        /**
         * Never created here, since getHeaderView returns null.
         */
        class HeaderViewHolder(view: View) : Holder(view)
        class FooterViewHolder(val view: View) : Holder(view)
    }

    /**
     * Define header view
     */
    override fun getHeaderView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder? {
        return null
    }

    /**
     * Define item view
     */
    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.section_leads_and_units, parent, false)
        return Holder.ItemViewHolder(view)
    }


    /**
     * Define footer view
     */
    override fun getFooterView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder? {
        return if (withFooter) {
            val view = inflater.inflate(R.layout.template_leads_footer, parent, false)
            Holder.FooterViewHolder(view)
        } else {
            null
        }
    }

    /**
     * Return item count
     */
    override fun getItemCount(): Int {

        // With 10 clients and a footer the count is 11, and position 10 is the footer row.
        var count = clientList.size

        // Add footer if applies
        if (withFooter)
            count++

        return count
    }

    /**
     * Bind holders
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With no header, an item's position indexes clientList directly.
        if (holder is Holder.ItemViewHolder) {
            // Reset sold balloon
            holder.view.findViewById<TextView>(R.id.section_leads_and_units_tv_sold).visibility = View.GONE

            // Show picture
            holder.view.findViewById<SelectableRoundedImageView>(R.id.section_leads_and_units_iv_picture).visibility = View.VISIBLE

            // Any exception from starting the image load is ignored, so the name and click
            // listener are still bound.
            try {
                // Set picture with Picasso
                Picasso.with(context).load(clientList[position].photo.url ?: "")
                        .centerCrop().placeholder(context.resources.getDrawable(R.drawable.user_placeholder))
                        .into(holder.view.findViewById<SelectableRoundedImageView>(R.id.section_leads_and_units_iv_picture))
            } catch (e: Exception) {
            }

            // Set user name
            holder.view.findViewById<TextView>(R.id.section_leads_and_units_tv_name)
                    .text = "${clientList[position].firstName} ${clientList[position].lastName}"

            // Hide last lead's separator (the footer is not a lead)
            holder.view.findViewById<View>(R.id.section_leads_and_units_separator).visibility =
                    if (position == clientList.size - 1) View.INVISIBLE else View.VISIBLE

            // Set holder layout listeners
            holder.view.setOnClickListener {

                // Open fragment with lead details
                val fragmentLeadDetail = FragmentLeadDetail()
                // The client is read at click time using the position captured when the row was
                // bound.
                fragmentLeadDetail.client = clientList[position]
                (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container_crm, fragmentLeadDetail, "FRAGMENT_LEAD_DETAIL")
                        .addToBackStack("FRAGMENT_LEAD_DETAIL")
                        .commit()
            }

        } else if (holder is Holder.FooterViewHolder) {

            Log.e("" + fullSize, "$itemCount $position")

            // Show footer if applies
            if (fullSize > 0 && clientList.size >= fullSize) {

                // Hidden once the total is known and every client is shown.
                holder.view.visibility = View.GONE

            } else {

                // Shown while the total is unknown or clients remain, e.g. fullSize 25 with 20
                // loaded.
                holder.view.visibility = View.VISIBLE

                // Load more leads on click
                holder.view.setOnClickListener {
                    ((context as AppCompatActivity).supportFragmentManager.findFragmentByTag("FRAGMENT_LEADS") as FragmentLeads).insertRange()
                }
            }
        }
    }

    /**
     * Set elements total size
     */
    fun setFullSize(size: Int) {
        // Views are not refreshed here, so the footer's visibility changes only when it is bound
        // again.
        fullSize = size
    }
}
