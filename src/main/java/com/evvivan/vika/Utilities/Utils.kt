package com.evvivan.vika.Utilities

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Build
import android.text.Editable
import android.util.Log
import android.widget.EditText
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val COLON = ":"
const val SLASH = "/"
const val ZERO = "0"

/**
 * Shared by every date field. Each picker session first reloads it from the field's
 * contentDescription when one is stored.
 */
var dateTime = JSONObject()

// DateTime functions
// Input date
fun EditText.getDate(context: Context) {

    // Read current data or set
    readCurrentDataOrSet()

    // Step 1: Setup date picker
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Picking a date opens the time picker straight away, so date and time are always chosen
        // together.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            this.setDate(dayOfMonth, month, year).getTime(context)
        }

        // set date picker for current date
        val datePicker = DatePickerDialog(context, dateSetListener,
            dateTime.getString("year").toInt(), dateTime.getString("month").toInt() - 1, dateTime.getString("day").toInt()
        )
        // Dates before the current moment cannot be picked.
        datePicker.datePicker.minDate = System.currentTimeMillis()
        datePicker.show()
    }
}

// Input time
@SuppressLint("SetTextI18n")
fun EditText.getTime(context: Context) {
    val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
        this.setTime(hourOfDay, minute)
    }

    // Time picker set to the stored time, its 12-hour value and AM/PM read back as hour of day
    TimePickerDialog(
        context, timeSetListener,
        dateTime.getString("hour").toInt() % 12 + (if (dateTime.optString("AM_PM") == "PM") 12 else 0), dateTime.getString("minute").toInt(), false
    ).show()
}

// Set date value
fun EditText.setDate(dayOfMonth: Int, month: Int, year: Int): EditText {

    // Set day
    dateTime.put("day", if (dayOfMonth < 10) "$ZERO$dayOfMonth" else "$dayOfMonth")

    // Set month
    dateTime.put("month", if (month + 1 < 10) "$ZERO${month + 1}" else "${month + 1}")

    // Set year
    dateTime.put("year", year)
    // Returned so setTime can be chained after setDate.
    return this
}

// Set time value
fun EditText.setTime(hourOfDay: Int, minute: Int) {

    // Set time
    dateTime.put("AM_PM", if (hourOfDay < 12) "AM" else "PM")
    // Converts 24-hour to 12-hour time, e.g. 0 gives 12 AM, 12 gives 12 PM, 13 gives 01 PM.
    val hour = if (hourOfDay == 0) 12 else if (hourOfDay > 12) hourOfDay - 12 else hourOfDay
    dateTime.put("hour", if (hour < 10) "$ZERO$hour" else "$hour")
    dateTime.put("minute", if (minute < 10) "$ZERO$minute" else "$minute")
    // Keeps the JSON so the next picker opens at this value. The text shows it as "dd/MM/yyyy
    // hh:mm AM".
    this.contentDescription = dateTime.toString() // Store original value
    this.text = dateTime.toDateTimeString().toEditable()
}

// Read current data or set
fun EditText.readCurrentDataOrSet() {

    // Load current data
    if (this.contentDescription != null) dateTime = JSONObject(this.contentDescription.toString())

    // Set default data
    else {
        val calendar = Calendar.getInstance()

        // Day
        dateTime.put("day", calendar.get(Calendar.DAY_OF_MONTH))

        // month, 1-based as setDate stores it
        dateTime.put("month", calendar.get(Calendar.MONTH) + 1)

        // Year
        dateTime.put("year", calendar.get(Calendar.YEAR))

        // Hour, with its AM/PM (else the shared object keeps an earlier field's)
        dateTime.put("hour", calendar.get(Calendar.HOUR_OF_DAY))
        dateTime.put("AM_PM", if (calendar.get(Calendar.HOUR_OF_DAY) < 12) "AM" else "PM")

        // Minute
        dateTime.put("minute", calendar.get(Calendar.MINUTE))
    }
}

// JSONArray to List<String> conversor
fun JSONArray?.toStringList(): List<String> {
    // A null array gives an empty list, never null.
    return if (this == null) listOf()
    else {
        val list: MutableList<String> = mutableListOf()
        (0 until this.length()).forEach {
            list.add(getString(it))
        }
        list
    }
}

// JSONObject to date time string
fun JSONObject.toDateTimeString() : String {
    return "${getString("day")}/${getString("month")}/${getString("year")} ${getString("hour")}:${getString("minute")} ${getString("AM_PM")}"
}

// String to Editable
fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

// Iso string to date
fun String.isoToDate() : Date {
    val calendar = Calendar.getInstance()
    val isoString = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    val isoFormat = SimpleDateFormat(isoString, Locale.US)
    isoFormat.timeZone = TimeZone.getTimeZone("UTC")
    var date = calendar.time
    try {
        // Input is UTC and must end with milliseconds and a Z. If parsing fails, the current time is
        // returned instead of throwing.
        date = isoFormat.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return date
}

// Date to Colombian time
fun Date.toDateTimeCol() : String {
    return try {
        (SimpleDateFormat("dd MMMM, yyyy - hh:mmaa", Constants.LOCALE_COLOMBIA))
            .format(this)

    } catch (e: Exception) {
        Date().toString()
    }
}

// Date to Colombia time
fun Date.toDateTimeColWithEnd(end: Date) : String {
    return try {
        "${SimpleDateFormat("dd MMMM, yyyy 'de' hh:mmaa 'a'", Constants.LOCALE_COLOMBIA)
            .format(this)} ${SimpleDateFormat("hh:mmaa", Constants.LOCALE_COLOMBIA).format(end)}"
    } catch (e: Exception) {
        ""
    }
}

fun Date.isSameDay(with:Date): Boolean {
    val date1 = Calendar.getInstance()
    val date2 = Calendar.getInstance()
    date1.time = this
    date2.time = with

    // Both dates are read in the device's default time zone. They must match in both day of year
    // and year.
    return date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR) && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
}

fun Date.toDateTimeObject(et: EditText) {
    val calendar = Calendar.getInstance()
    calendar.time = this
    Log.e("Nota", this.toString())
    // Calendar.MONTH is 0-based, as setDate expects, and it adds 1 itself.
    et.setDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)).setTime(calendar.get(
        Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
}
