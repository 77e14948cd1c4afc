/*
 * A full-screen dialog for writing a note that mentions clients, project units and salespeople,
 * optionally with an attached event, and sends it to a cloud service to be created or, when an
 * event was handed in, updated. Picker dialogs opened from onClick pass their selections back
 * through the static setQuoted methods, which append "@" mentions to the description and rebuild
 * static id lists. Those lists are shared by every instance and reset in onStop. setLead, setUnit
 * or setEvent must be called before the view is created for their values to prefill the form.
 * saveNewNote gathers the parameters and dismisses the dialog in the service callback.
 */
package com.evvivan.vika.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Fragments.eventos.FragmentEventos;
import com.evvivan.vika.Models.Event;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.OnDialogShownListener;
import com.evvivan.vika.Utilities.Utils;
import com.evvivan.vika.Utilities.UtilsKt;
import com.evvivan.vika.Widget.EventLayout;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragmentCreateNewNote extends DialogFragment implements View.OnClickListener {

    /**
     * Read by setQuotedSalesPeople, which turns each value into a mention and an id; only the
     * values are used, not the keys.
     */
    public static HashMap<String, User.SalesPeople> salesPeopleHashMap = new HashMap<>();

    /**
     * Each setQuotedClient call appends without checking for duplicates, so mentioning the same
     * client twice yields its id twice.
     */
    public static List<User.Client> quotedClientList = new ArrayList<>();
    /**
     * This list and the two id lists below are sent as the clients, salesmen and units parameters
     * when creating a new note.
     */
    private static List<String> quotedClientsArray = new ArrayList<>();
    private static List<String> quotedSalesArray = new ArrayList<>();
    private static List<String> quotedUnitssArray = new ArrayList<>();
    private static List<Project.ProjectUnit> quotedProjectUnitList = new ArrayList<>();

    /**
     * Gates the three picker buttons; while false, clicks on them do nothing.
     */
    public static boolean enable = true;
    /**
     * These views are static so the static setQuoted methods can reach them; they point at the
     * views of whichever instance last ran onCreateView.
     */
    private static EditText et_description;
    private static TextView tv_quoted_salespeople;
    private Context context;
    private ImageView iv_back;
    private OnDialogShownListener listener;
    private boolean isShowing = false;
    private Button bt_cancel;
    private Button bt_save;
    private ImageView iv_add_client;
    private ImageView iv_select_interest;
    private ImageView iv_add_salesperson;
    private User.Client lead;
    private Project.ProjectUnit unit;
    private Event event;
    /**
     * Set in onViewCreated when an event was supplied; it chooses between update and create and
     * decides where the id lists come from.
     */
    private Boolean edit = false;

    private EventLayout el_event;

    /**
     * The window exists by onStart, so the animation and match-parent size can be applied to it
     * here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.FragmentTransactionAnimation;
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The listener is already set because onAttach runs before onCreate in the fragment lifecycle.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoteDialogStyle);
        isShowing = true;
        listener.onDialogShowing();
    }

    /**
     * A host that does not implement OnDialogShownListener fails here with a message naming the
     * context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            listener = (OnDialogShownListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDialogShownListener");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_note, container, false);

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.leads));

        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        el_event = view.findViewById(R.id.el_event);

        tv_quoted_salespeople = view.findViewById(R.id.tv_quoted_salespeople);
        tv_quoted_salespeople.setMovementMethod(new ScrollingMovementMethod());

        et_description = view.findViewById(R.id.et_description);

        bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);

        bt_save = view.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);

        iv_add_client = view.findViewById(R.id.iv_add_client);
        iv_add_client.setOnClickListener(this);

        iv_select_interest = view.findViewById(R.id.iv_select_interest);
        iv_select_interest.setOnClickListener(this);

        iv_add_salesperson = view.findViewById(R.id.iv_add_salesperson);
        iv_add_salesperson.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In edit mode the existing event is restored into the event widget, and the description
        // and header cards are hidden. Otherwise any lead or unit given beforehand is inserted as
        // a mention.
        if (event != null) {
            edit = true;
            et_description.setText(event.getDescription());
            el_event.resumeEvent(event);
            View cv_event_description = view.findViewById(R.id.cv_event_description);
            cv_event_description.setVisibility(View.GONE);
            View cv_event_headers = view.findViewById(R.id.cv_event_headers);
            cv_event_headers.setVisibility(View.GONE);
        } else {
            if (lead != null)
                setQuotedClient(lead);
            if (unit != null)
                setQuotedUnit(unit);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells the host the dialog is gone, pairing with onDialogShowing in onCreate.
        listener.enableButton();
        // These lists are static and shared by every instance, so every selection is reset here
        // to keep it from carrying over into the next dialog.
        salesPeopleHashMap = new HashMap<>();
        quotedClientList = new ArrayList<>();
        quotedClientsArray = new ArrayList<>();
        quotedSalesArray = new ArrayList<>();
        quotedUnitssArray = new ArrayList<>();
        quotedProjectUnitList = new ArrayList<>();
    }

    public static void setQuotedClient(User.Client lead) {
        String userName = lead.getFirstName().replace(" ", "") + lead.getLastName().replace(" ", "");
        et_description.setText(et_description.getText().toString() + " @" + userName + " ");
        et_description.setSelection(et_description.getText().length());
        et_description.setError(null);

        quotedClientList.add(lead);
        // The ids are rebuilt from every mentioned client, so earlier ones are not added twice.
        quotedClientsArray.clear();
        for (User.Client client : quotedClientList) {
            quotedClientsArray.add(client.getObjectId());
        }
    }

    public static void setQuotedUnit(Project.ProjectUnit unit) {
        String projectText = " @" + unit.getProject().getName().replace(" ", "") + "," +
                unit.getName().replace(" ", "");
        et_description.setText(et_description.getText().toString() + projectText + " ");
        et_description.setSelection(et_description.getText().length());
        et_description.setError(null);

        quotedProjectUnitList.add(unit);
        quotedUnitssArray.clear();
        for (Project.ProjectUnit projectUnit : quotedProjectUnitList) {
            quotedUnitssArray.add(projectUnit.getObjectId());
        }
    }

    public static void setQuotedSalesPeople() {
        if (salesPeopleHashMap.size() > 0) {
            StringBuilder textHolder = new StringBuilder();
            Iterator it = salesPeopleHashMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                User.SalesPeople sales = (User.SalesPeople) pair.getValue();
                String userName = sales.getName().replace(" ", "") + sales.getLastName().replace(" ", "");
                textHolder.append("@").append(userName);
                textHolder.append(", ");
            }

            tv_quoted_salespeople.setText(textHolder);
            tv_quoted_salespeople.setError(null);

            quotedSalesArray.clear();
            for (Map.Entry<String, User.SalesPeople> stringSalesPeopleEntry : salesPeopleHashMap.entrySet()) {
                quotedSalesArray.add(stringSalesPeopleEntry.getValue().getObjectId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back and cancel behave the same and cancel the dialog without saving.
                getDialog().cancel();
                break;
            case R.id.bt_cancel:
                getDialog().cancel();
                break;
            case R.id.bt_save:
                saveNewNote();
                break;
            case R.id.iv_add_client:
                if (enable) {
                    FragmentSelectLeadOrSalesperson fragmentSelectLeadOrSalesperson = new FragmentSelectLeadOrSalesperson();
                    // Origin 1 opens the picker for clients and origin 0 (below) opens it for
                    // salespeople; both share one fragment tag.
                    fragmentSelectLeadOrSalesperson.setOrigin(1);
                    fragmentSelectLeadOrSalesperson.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_ADD_PERSON");
                }
                break;
            case R.id.iv_select_interest:
                if (enable) {
                    FragmentSelectProject fragmentSelectProject = new FragmentSelectProject();
                    fragmentSelectProject.setOrigin("FRAGMENT_NEW_NOTE");
                    fragmentSelectProject.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_SELECT_PROJECT");
                }
                break;
            case R.id.iv_add_salesperson:
                if (enable) {
                    FragmentSelectLeadOrSalesperson fragmentSelectSalesperson = new FragmentSelectLeadOrSalesperson();
                    fragmentSelectSalesperson.setOrigin(0);
                    fragmentSelectSalesperson.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_ADD_PERSON");
                }
                break;
        }
    }

    private void saveNewNote() {
        // Text that is empty or only whitespace is rejected, and setError("") marks the field
        // instead.
        if (et_description.getText().toString().trim().length() > 0) {
            HashMap<String, Object> params = new HashMap<>();

            if (edit) {
                // In edit mode the id lists are taken from the stored event and converted to
                // strings, with an empty list when a field is null.
                params.put("id", this.event.getId());
                params.put("salesmen", this.event.getSalesmen() != null ? UtilsKt.toStringList(this.event.getSalesmen()) : new ArrayList());
                params.put("clients", this.event.getClients() != null ? UtilsKt.toStringList(this.event.getClients()) : new ArrayList());
                params.put("units", this.event.getUnits() != null ? UtilsKt.toStringList(this.event.getUnits()) : new ArrayList());
            } else {
                // The current user is always added to the salesmen of a new note.
                quotedSalesArray.add(ParseUser.getCurrentUser().getObjectId());
                params.put("salesmen", quotedSalesArray);
                params.put("clients", quotedClientsArray);
                params.put("units", quotedUnitssArray);
            }

            params.put("description", et_description.getText().toString());

            // Event fields are sent only when the widget reports an active status and returns an
            // event. endTime is optional, while reminders is always sent and falls back to an
            // empty list in every branch.
            if (el_event.getEventStatus()) {
                Event event = el_event.getEvent();

                if (event != null) {
                    params.put("eventName", event.getName());
                    params.put("startTime", Utils.convertIsoStringZ(event.getStartDate()));
                    if (event.getEndDate() != null) {
                        params.put("endTime", Utils.convertIsoStringZ(event.getEndDate()));
                    }
                    List<String> reminders = event.getReminders();
                    params.put("reminders", reminders == null ? new ArrayList<>() : reminders);
                } else {
                    params.put("reminders", new ArrayList<>());
                }
            } else {
                params.put("reminders", new ArrayList<>());
            }

            if (edit) {
                // Exceptions from the events refresh are swallowed so the dialog is still
                // dismissed after the service answers.
                CloudServices.updateNote(context, params, result -> {
                    try {
                        FragmentEventos.Companion.singleton().refreshEvents();
                    } catch (Exception ignored) {
                    }
                    getDialog().dismiss();
                });
            } else {
                CloudServices.createNote(context, params, result -> {
                    try {
                        FragmentEventos.Companion.singleton().refreshEvents();
                    } catch (Exception ignored) {
                    }
                    getDialog().dismiss();
                });
            }
        } else {
            et_description.setError("");
        }
    }

    /**
     * Takes effect only if called before onViewCreated, which is where the lead is turned into a
     * mention.
     */
    void setLead(User.Client client) {
        lead = client;
    }

    void setUnit(Project.ProjectUnit projectUnit) {
        unit = projectUnit;
    }

    /**
     * A non-null event switches the dialog into edit mode once the view is created.
     */
    public void setEvent(Event event) {
        this.event = event;
    }
}
