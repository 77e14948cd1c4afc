/*
 * A LinearLayout form for an event's name, start and end date and reminder rows, which it builds
 * into an Event. The switch shows or hides the details card and sets the visibility flag. Each
 * reminder row opens a single-choice dialog over remindersTimeList. A chosen time leaves that list
 * and returns when its row is removed, so each time can be used once. getEvent checks the fields,
 * parses the dates and stores the start date before getReminders turns each row into an ISO time
 * relative to it; resumeEvent fills the form from an existing Event.
 */
package com.evvivan.vika.Widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evvivan.vika.Models.Event
import com.evvivan.vika.R
import com.evvivan.vika.Utilities.Constants
import com.evvivan.vika.Utilities.Utils
import com.evvivan.vika.Utilities.VikaDialogs
import com.evvivan.vika.Utilities.getDate
import com.evvivan.vika.Utilities.toDateTimeObject
import com.evvivan.vika.Utilities.toEditable
import kotlinx.android.synthetic.main.widget_events.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EventLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    /**
     * Written by the switch listener and setEventVisibility; read by getEventVisibility and
     * getEventStatus.
     */
    private var eventVisible = false

    fun setEventVisibility(visibility: Boolean) {
        eventVisible = visibility
    }

    fun getEventVisibility(): Boolean {
        return eventVisible
    }

    /**
     * Assigned only in getEvent just before getReminders; as a lateinit, reading it before any
     * successful getEvent throws.
     */
    private lateinit var selectedStartDate: Date
    /**
     * True once the newest row has a time chosen; while false, addRememberElement flags that row
     * instead of adding another.
     */
    private var lastAddedChoosed = true

    private val reminders = arrayListOf<View>()

    /**
     * Times still free to pick: removed when chosen, appended back on row removal, so the order
     * can drift from the resource array.
     */
    private val remindersTimeList: MutableList<String> by lazy {
        resources.getStringArray(R.array.lista_recordatorios_tiempos).toMutableList()
    }

    init {
        // Must run before setupEvents, whose synthetic view properties look up children inflated
        // here.
        LayoutInflater.from(context).inflate(R.layout.widget_events, this)
        setupEvents()
    }

    private fun setupEvents() {
        s_event_new.setOnCheckedChangeListener { compoundButton, visible ->
            this.setEventVisibility(visible)
            cv_event_details.visibility = if (visible) View.VISIBLE else View.GONE
        }

        et_event_date_from.setOnFocusChangeListener { view, hasFocus -> pickDate(view as EditText, hasFocus) }
        et_event_date_to.setOnFocusChangeListener { view, hasFocus -> pickDate(view as EditText, hasFocus) }
        rl_event_add_reminder.setOnClickListener {
            ll_event_reminder.visibility = LinearLayout.VISIBLE
            addRememberElement()

        }
    }

    /**
     * Acts only on gaining focus; clearing focus afterwards lets a later tap on the same field
     * open the picker again.
     */
    private fun pickDate(et: EditText, focus: Boolean) {
        if (focus)
            try {
                et.getDate(context)
                et.clearFocus()
            } catch (e: Exception) {
            }
    }

    /**
     * Does nothing once every time has been picked.
     */
    private fun addRememberElement() {
        if (remindersTimeList.size > 0) {
            if (lastAddedChoosed) {
                val reminder = LayoutInflater.from(context).inflate(R.layout.widget_reminder, this, false)
                reminders.add(reminder)

                reminder.setOnClickListener {
                    val reminderTxt = reminder.findViewById<TextView>(R.id.tv_reminder)
                    // The label's contentDescription holds the last chosen index and preselects it
                    // in the dialog; toInt throws if that text is not numeric.
                    showReminderDialog(reminder, reminderTxt.contentDescription.toString().toInt())
                }
                ll_event_reminder.addView(reminder)
                lastAddedChoosed = false
            } else {
                val reminderTxt = reminders[reminders.size - 1].findViewById<TextView>(R.id.tv_reminder)
                reminderTxt.error = resources.getString(R.string.seleccionar_fecha)
            }
        }
    }

    private fun getReminders(): MutableList<String> {
        val remindersList: MutableList<String> = arrayListOf()
        reminders.forEach {
            val cal = Calendar.getInstance()
            cal.time = selectedStartDate
            // A row's label is a key of REMINDER_LIST_VALUES once a time is chosen; a row still
            // showing its placeholder is skipped. The value in minutes is subtracted from the
            // start, so a 10:00 start with 30 gives 09:30.
            val minutesToSubtract = Constants.REMINDER_LIST_VALUES.get(it.findViewById<TextView>(R.id.tv_reminder).text.toString())
                    ?: return@forEach

            // Negating the minutes moves the calendar back from the start date.
            cal.add(Calendar.MINUTE, minutesToSubtract.toInt() * -1)

            val reminderDate = cal.time
            val reminderFormattedToISO = Utils.convertIsoStringZ(reminderDate)
            remindersList.add(reminderFormattedToISO)
        }

        return remindersList
    }

    /**
     * The row's contentDescription is the option text set in setReminderChoice, so that text goes
     * back into the free list.
     */
    private fun removeReminder(reminder: View) {
        //Restaurar item eliminado a la lista
        remindersTimeList.add(reminder.contentDescription.toString())
        ll_event_reminder.removeView(reminder)
        reminders.remove(reminder)

        System.gc()
        // Hiding the container when no rows remain also stops getEvent from reading reminders.
        if (reminders.size <= 0)
            ll_event_reminder.visibility = LinearLayout.GONE
    }

    private fun showReminderDialog(reminder: View, currentChoice: Int) {
        VikaDialogs.singleChoiceDialog(context, "", remindersTimeList, currentChoice, VikaDialogs.ReturnChoice { choice, option ->
            setReminderChoice(reminder, option, choice)
        }).show()
    }

    /**
     * Locks a row to one option: its own click is cleared and the icon becomes a remove button,
     * and the option leaves the free list.
     */
    private fun setReminderChoice(reminder: View, option: String, choice: Int) {
        reminder.findViewById<TextView>(R.id.tv_reminder).text = option
        reminder.findViewById<TextView>(R.id.tv_reminder).setTextColor(resources.getColor(R.color.black))
        reminder.findViewById<TextView>(R.id.tv_reminder).contentDescription = Integer.toString(choice)
        reminder.findViewById<ImageView>(R.id.iv_reminder).setImageDrawable(context.getDrawable(R.drawable.ic_remove))
        reminder.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
        reminder.contentDescription = option
        remindersTimeList.remove(option)
        reminder.setOnClickListener {  }
        reminder.findViewById<ImageView>(R.id.iv_reminder).setOnClickListener { removeReminder(reminder) }
        reminder.findViewById<TextView>(R.id.tv_reminder).error = null
        lastAddedChoosed = true
    }

    /**
     * Forces the switch on and hides it, so the details stay shown. Each stored label adds a row
     * and sets its choice at once, which keeps lastAddedChoosed true for the next one.
     */
    fun resumeEvent(event: Event) {
        s_event_new.isChecked = true
        s_event_new.visibility = View.GONE
        et_event_name.text = event.name.toEditable()
        val startDate = event.startDate
        startDate.toDateTimeObject(et_event_date_from)

        val endDate = event.endDate
        if (endDate != null) {
            endDate.toDateTimeObject(et_event_date_to)
        }

        val reminders = event.remindersFormatted
        if (reminders.isNullOrEmpty().not()) {
            //Agregar remordatorio
            ll_event_reminder.visibility = View.VISIBLE
            reminders?.forEach { option ->
                addRememberElement()
                // The index among REMINDER_LIST_VALUES keys, e.g. 2 for the third key and -1 if
                // the label is not a key.
                val choice = Constants.REMINDER_LIST_VALUES.keys.toList().indexOf(option)
                // this.reminders is the row list, not the local list of labels.
                setReminderChoice(this.reminders[this.reminders.size - 1], option, choice)
            }

        }
    }


    fun getEventStatus() = eventVisible

    /**
     * Returns null and puts an empty error on the first missing required field, name before start
     * date.
     */
    fun getEvent(): Event? {
        if (et_event_name.text.isNullOrBlank())
            et_event_name.error = ""
        else if (et_event_date_from.text.isNullOrBlank()) {
            et_event_date_from.error = ""
        } else {
            // Day/month/year with 12-hour time and AM/PM in the US locale; parse throws
            // ParseException on text in any other shape.
            val dateF = SimpleDateFormat("dd/M/yyyy hh:mm a", Locale.US)
            val sDate = dateF.parse(et_event_date_from.text.toString())
            var eDate: Date? = null
            if (!et_event_date_to.text.isNullOrBlank()) eDate = dateF.parse(et_event_date_to.text.toString())
            var name = et_event_name.text.toString()
            var event = Event("1", name, sDate, eDate, null, null, null, null, null, null, null)
            selectedStartDate = sDate
            // Visible only while at least one reminder row exists, since removing the last row
            // hides it.
            if (ll_event_reminder.visibility == LinearLayout.VISIBLE)
                event.reminders = getReminders()
            return event

        }
        return null

    }
}
