/*
 * Contract between the events screen and the presenter that loads events and returns them.
 */
package com.evvivan.vika.Fragments.eventos

import com.evvivan.vika.Models.Event

interface Eventos {

    interface View {
        fun setEvents(events: List<Event>)
        fun drawEvents()
        fun refreshEvents()
    }

    interface Presenter {
        fun getEvents()
    }
}
