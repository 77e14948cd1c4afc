/*
 * Bottom navigation bar with five sections. Each tap reports the tapped section layout's view id
 * to the host activity through OnNavigationButtonListener, then marks that section's text and icon
 * as selected and clears the other four. The host activity must implement both
 * OnNavigationButtonListener and SelectListener; onAttach throws if either is missing. At the end
 * of onCreateView the fragment calls SelectListener.onSelected, and since every view field is
 * assigned by then, the host can choose a starting section there by calling one of the public open
 * methods.
 */
package com.evvivan.vika.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivan.vika.R;

public class NavigationBarFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; every open method calls it first, so they must only
     * run while the fragment is attached.
     */
    private OnNavigationButtonListener listener;

    /**
     * Set in onAttach and, unlike listener, not cleared in onDetach.
     */
    private SelectListener callback;

    private LinearLayout lo_actividad;
    private LinearLayout lo_evento;
    private LinearLayout lo_leads;
    private LinearLayout lo_reportes;
    private LinearLayout lo_unidades;

    private TextView tv_reportes;
    private TextView tv_actividad;
    private TextView tv_evento;
    private TextView tv_leads;
    private TextView tv_unidades;

    private ImageView iv_actividad;
    private ImageView iv_evento;
    private ImageView iv_leads;
    private ImageView iv_reportes;
    private ImageView iv_unidades;

    /**
     * element is the view id of the tapped section layout, for example R.id.lo_leads, so hosts
     * compare it with those layout ids.
     */
    public interface OnNavigationButtonListener {
        public void onButtonPressed(int element);
    }

    /**
     * Called once per onCreateView, after all views are bound.
     */
    public interface SelectListener {
        public void onSelected();
    }

    public NavigationBarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.navigation_bar, container, false);

        this.tv_reportes = view.findViewById(R.id.tv_reportes);
        this.tv_actividad = view.findViewById(R.id.tv_actividad);
        this.tv_evento = view.findViewById(R.id.tv_evento);
        this.tv_leads = view.findViewById(R.id.tv_leads);
        this.tv_unidades = view.findViewById(R.id.tv_unidades);

        this.iv_reportes = view.findViewById(R.id.iv_reportes);
        this.iv_actividad = view.findViewById(R.id.iv_actividad);
        this.iv_evento = view.findViewById(R.id.iv_evento);
        this.iv_leads = view.findViewById(R.id.iv_leads);
        this.iv_unidades = view.findViewById(R.id.iv_unidades);

        this.lo_reportes = view.findViewById(R.id.lo_reportes);
        this.lo_reportes.setOnClickListener(this);
        this.lo_actividad = view.findViewById(R.id.lo_actividad);
        this.lo_actividad.setOnClickListener(this);
        this.lo_evento = view.findViewById(R.id.lo_evento);
        this.lo_evento.setOnClickListener(this);
        this.lo_leads = view.findViewById(R.id.lo_leads);
        this.lo_leads.setOnClickListener(this);
        this.lo_unidades = view.findViewById(R.id.lo_unidades);
        this.lo_unidades.setOnClickListener(this);
        // Runs after every field above is assigned, so an open method called from onSelected finds
        // all views in place.
        callback.onSelected();
        return view;
    }

    /**
     * The host is notified before the selected states change; both TextView and ImageView are set
     * so their selector resources can switch together.
     */
    public void openReportes() {
        listener.onButtonPressed(this.lo_reportes.getId());
        this.tv_reportes.setSelected(true);
        this.tv_actividad.setSelected(false);
        this.tv_evento.setSelected(false);
        this.tv_leads.setSelected(false);
        this.tv_unidades.setSelected(false);
        this.iv_reportes.setSelected(true);
        this.iv_actividad.setSelected(false);
        this.iv_evento.setSelected(false);
        this.iv_leads.setSelected(false);
        this.iv_unidades.setSelected(false);
    }

    /**
     * Same pattern as openReportes, with the activity section selected.
     */
    public void openActividad() {
        listener.onButtonPressed(this.lo_actividad.getId());
        this.tv_reportes.setSelected(false);
        this.tv_actividad.setSelected(true);
        this.tv_evento.setSelected(false);
        this.tv_leads.setSelected(false);
        this.tv_unidades.setSelected(false);
        this.iv_reportes.setSelected(false);
        this.iv_actividad.setSelected(true);
        this.iv_evento.setSelected(false);
        this.iv_leads.setSelected(false);
        this.iv_unidades.setSelected(false);
    }

    /**
     * Same pattern, with the event section selected.
     */
    public void openEvento() {
        listener.onButtonPressed(this.lo_evento.getId());
        this.tv_reportes.setSelected(false);
        this.tv_actividad.setSelected(false);
        this.tv_evento.setSelected(true);
        this.tv_leads.setSelected(false);
        this.tv_unidades.setSelected(false);
        this.iv_reportes.setSelected(false);
        this.iv_actividad.setSelected(false);
        this.iv_evento.setSelected(true);
        this.iv_leads.setSelected(false);
        this.iv_unidades.setSelected(false);
    }

    /**
     * Same pattern, with the leads section selected.
     */
    public void openLeads() {
        listener.onButtonPressed(this.lo_leads.getId());
        this.tv_reportes.setSelected(false);
        this.tv_actividad.setSelected(false);
        this.tv_evento.setSelected(false);
        this.tv_leads.setSelected(true);
        this.tv_unidades.setSelected(false);
        this.iv_reportes.setSelected(false);
        this.iv_actividad.setSelected(false);
        this.iv_evento.setSelected(false);
        this.iv_leads.setSelected(true);
        this.iv_unidades.setSelected(false);
    }

    /**
     * Same pattern, with the units section selected.
     */
    public void openUnidades() {
        listener.onButtonPressed(this.lo_unidades.getId());
        this.tv_reportes.setSelected(false);
        this.tv_actividad.setSelected(false);
        this.tv_evento.setSelected(false);
        this.tv_leads.setSelected(false);
        this.tv_unidades.setSelected(true);
        this.iv_reportes.setSelected(false);
        this.iv_actividad.setSelected(false);
        this.iv_evento.setSelected(false);
        this.iv_leads.setSelected(false);
        this.iv_unidades.setSelected(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException if the host does not implement OnNavigationButtonListener.
        if (context instanceof OnNavigationButtonListener) listener = (OnNavigationButtonListener) context;
        else throw new RuntimeException(context.toString() + " must implement OnNavigationButtonListener");
        // A failed cast is rethrown as a ClassCastException whose message names the host.
        try {
            callback = (SelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any open method called after this, including a click, throws because listener is null.
        listener = null;
    }

    @Override
    public void onClick(View view) {
        // Only the five section layouts register this listener, so any other id falls through and
        // is ignored.
        switch (view.getId()) {
            case R.id.lo_actividad:
                this.openActividad();
                break;
            case R.id.lo_evento:
                this.openEvento();
                break;
            case R.id.lo_leads:
                this.openLeads();
                break;
            case R.id.lo_reportes:
                this.openReportes();
                break;
            case R.id.lo_unidades:
                this.openUnidades();
                break;

        }
    }
}
