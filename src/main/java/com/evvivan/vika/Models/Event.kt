/*
 * Builds Event values from cloud JSON and can redraw an event through its bound adapter holder. A
 * reminder is kept only when its offset from the start matches a value in
 * Constants.REMINDER_LIST_VALUES, filling parallel raw and label lists.
 */
package com.evvivan.vika.Models

import android.text.format.DateUtils
import com.evvivan.vika.Adapters.EventAdapter
import com.evvivan.vika.Utilities.Constants
import com.evvivan.vika.Utilities.isoToDate
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

data class Event(
    val id: String,
    var name: String,
    var startDate: Date,
    var endDate: Date?,
    var reminders: List<String>?,
    var remindersFormatted: List<String>?,
    var description: String?,
    var salesmen: JSONArray?,
    var clients: JSONArray?,
    var units: JSONArray?,
    var holder: EventAdapter.EventHolder?
){
    companion object {
        fun setFromCloud(value: JSONObject): Event {
            val reminders = mutableListOf<String>()
            val remindersFormatted = mutableListOf<String>()
            // A missing reminders key yields an empty array, so the loop does nothing.
            val arrayReminders = if (value.has("reminders")) value.getJSONArray("reminders")
            else JSONArray()
            val startTime = value.getJSONObject("startTime").getString("iso").isoToDate()
            for (i in 0 until arrayReminders.length()) {
                val dateString = arrayReminders.getJSONObject(i).getString("iso")
                val date = dateString.isoToDate()
                // Offset in whole minutes; for a 10:00 start and a 9:30 reminder, diff is 30.
                val diff = (startTime.time - date.time) / DateUtils.MINUTE_IN_MILLIS
                reminders.add(dateString)
                try {
                    // With no matching value, indexOf gives -1, indexing the key list then throws,
                    // and the catch removes the reminder just added so both lists stay the same
                    // length.
                    val remindersFormattedIndex = Constants.REMINDER_LIST_VALUES.values.indexOf(diff)
                    val remindersFormattedElement = Constants.REMINDER_LIST_VALUES.keys.toList()[remindersFormattedIndex]
                    remindersFormatted.add(remindersFormattedElement)
                } catch (e: Exception) {
                    reminders.remove(dateString)
                }
            }
            return Event(
                id = value.getString("objectId"),
                name = value.getString("eventName"),
                startDate = startTime,
                endDate = if (value.has("endTime")) value.getJSONObject("endTime").getString("iso").isoToDate() else null,
                reminders = reminders,
                remindersFormatted = remindersFormatted,
                description = value.getString("description"),
                salesmen = value.getJSONArray("salesmen"),
                clients = value.getJSONArray("clients"),
                units = value.getJSONArray("units"),
                holder = null
            )
        }
    }

    /**
     * Rebinds the attached holder, if any; events built by setFromCloud start with none.
     */
    fun refresh() {
        holder?.bind(this)
    }
}
