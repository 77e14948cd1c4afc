/*
 * Shows the event list in a RecyclerView. When the view is created it sets the title and layout
 * manager, then asks a lazily built PresenterEventos for events. The presenter later calls
 * setEvents with the parsed list and then drawEvents, which wraps that stored list in a new
 * EventAdapter. setEvents must come first, or drawEvents shows the previous list.
 */
package com.evvivan.vika.Fragments.eventos

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvivan.vika.Adapters.EventAdapter
import com.evvivan.vika.Models.Event
import com.evvivan.vika.R

class FragmentEventos : Fragment(), Eventos.View {


    private var eventos = emptyList<Event>()
    private val presenter: PresenterEventos by lazy { PresenterEventos(this) }
    private var adapter: EventAdapter? = null

    companion object {
        /**
         * Holds one shared instance, created on the first singleton call and reused afterwards.
         */
        private var self: FragmentEventos? = null

        fun singleton(): FragmentEventos {
            if (self == null) {
                self = FragmentEventos()
            }
            return self!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_eventos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
    }

    private fun setup() {
        setupUI()
        refreshEvents()
    }

    private fun setupUI() {
        view!!.findViewById<TextView>(R.id.tv_bar_title).text = getString(R.string.eventos)
        view!!.findViewById<RecyclerView>(R.id.rv_eventos).apply {
            layoutManager = LinearLayoutManager(this@FragmentEventos.context)
        }
    }

    override fun setEvents(events: List<Event>) {
        eventos = events
    }

    override fun drawEvents() {
        // Runs from the presenter's callback; if the fragment has no view by then, view!! throws
        // and the catch leaves the screen untouched.
        try {
            adapter = EventAdapter(eventos)
            view!!.findViewById<RecyclerView>(R.id.rv_eventos).adapter = adapter
        } catch (e: Exception) {
        }
    }

    override fun refreshEvents() {
        presenter.getEvents()
    }

}
