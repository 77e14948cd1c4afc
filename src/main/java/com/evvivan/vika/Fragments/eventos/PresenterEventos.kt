/*
 * Fetches events through CloudServices with itself as the callback, turns the returned JSON array
 * text into Event objects, and pushes them to the view.
 */
package com.evvivan.vika.Fragments.eventos

import android.util.Log
import com.evvivan.vika.Connection.CloudServices
import com.evvivan.vika.Models.Event
import com.evvivan.vika.interfaces.Callback
import com.parse.ParseException
import org.json.JSONArray

class PresenterEventos(private val view: Eventos.View): Callback.String(), Eventos.Presenter {
    override fun getEvents() {
        Log.e("Nota", "1")
        CloudServices.getEvents(this)
    }

    override fun onSuccess(result: String) {
        // Each array element becomes one Event, in order; the list is stored in the view before
        // drawEvents reads it.
        val eventsArray = JSONArray(result)
        val events = mutableListOf<Event>()
        repeat(eventsArray.length()) {
            val event = eventsArray.getJSONObject(it)
            events.add(Event.setFromCloud(event))
        }
        view.setEvents(events)
        view.drawEvents()
    }

    override fun onError(error: ParseException) {
        super.onError(error)
        Log.e("Error", error.message)
    }
}
