/*
 * Displays a list of events as cards in a RecyclerView. onCreateViewHolder inflates a card and
 * onBindViewHolder hands the event at that position to EventHolder.bind. bind first resets the
 * card, then fills in the name, reminder chips and date text, and wires the edit icon to open a
 * FragmentCreateNewNote dialog for the event. Finally, bind stores the holder back on the event.
 */
package com.evvivan.vika.Adapters

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.evvivan.vika.Fragments.FragmentCreateNewNote
import com.evvivan.vika.Models.Event
import com.evvivan.vika.R
import com.evvivan.vika.Utilities.isSameDay
import com.evvivan.vika.Utilities.toDateTimeCol
import com.evvivan.vika.Utilities.toDateTimeColWithEnd

class EventAdapter(val eventos: List<Event>) : RecyclerView.Adapter<EventAdapter.EventHolder>() {

    /**
     * Bind holders
     */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.widget_card_event, parent, false)
        return EventHolder(view)
    }

    override fun onBindViewHolder(holder: EventHolder, position: Int) {
        holder.bind(eventos[position])
    }

    override fun getItemCount(): Int {
        return eventos.size
    }

    /**
     * Binding holder layout
     */

    inner class EventHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(evento: Event) {

            // Recycled cards still carry their last event's reminders and end
            view.findViewById<FlexboxLayout>(R.id.fl_event_reminders).removeAllViews()
            // A previous bind may have hidden the container when its event had no reminders, so it
            // is shown again before the check below.
            view.findViewById<FlexboxLayout>(R.id.fl_event_reminders).visibility = View.VISIBLE
            // The "to" label and end date are hidden by default and shown again only for events
            // that span different days.
            view.findViewById<TextView>(R.id.tv_event_to).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_event_end_date).visibility = View.GONE

            // Set name
            view.findViewById<TextView>(R.id.tv_event_name).setText(evento.name)

            // Set reminders
            evento.remindersFormatted?.let {
                for (r in it) {
                    // The card is passed only as the parent for layout params. The chip is added
                    // to the flexbox afterwards, not to the card.
                    val templateReminder = LayoutInflater.from(view.context).inflate(R.layout.template_reminder_flow, view as ViewGroup, false) as TextView
                    templateReminder.setText(r)
                    view.findViewById<FlexboxLayout>(R.id.fl_event_reminders).addView(templateReminder)
                }
            }

            // Hiding depends on reminders, while the chips come from remindersFormatted.
            if (evento.reminders == null || evento.reminders!!.isEmpty()) {
                view.findViewById<FlexboxLayout>(R.id.fl_event_reminders).visibility = View.GONE
            }

            // Change date format
            view.findViewById<TextView>(R.id.tv_event_start_date).setText(evento.startDate.toDateTimeCol())
            // When start and end fall on the same day, the start field is rewritten with the
            // combined start-to-end text. Otherwise the end date gets its own field and the "to"
            // label is shown.
            evento.endDate?.let {
                if (evento.startDate.isSameDay(it)) {
                    // Same day
                    view.findViewById<TextView>(R.id.tv_event_start_date).setText(evento.startDate.toDateTimeColWithEnd(evento.endDate!!))
                } else {
                    // Different day
                    view.findViewById<TextView>(R.id.tv_event_end_date).setText(it.toDateTimeCol())
                    view.findViewById<TextView>(R.id.tv_event_to).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_event_end_date).visibility = View.VISIBLE
                }
            }

            // Set edit listener
            view.findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
                // A new dialog fragment is created on every click, bound to the event captured in
                // this bind.
                val fragmentEditNote = FragmentCreateNewNote()
                fragmentEditNote.setEvent(evento)
                // The cast requires the card's context to be an AppCompatActivity.
                fragmentEditNote.show((view.context as AppCompatActivity).supportFragmentManager, "FRAGMENT_NEW_NOTE")
            }

            // Set holder
            evento.holder = this
        }
    }
}
