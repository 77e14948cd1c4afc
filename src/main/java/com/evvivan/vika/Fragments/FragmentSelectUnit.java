/*
 * Shows a full-screen dialog listing the units of one project, fetched as JSON from CloudServices,
 * and hands the tapped unit to the screen named by the origin tag. The caller must call setProject
 * before the view is created, and set the origin and interested-unit list before a unit is tapped.
 * Depending on the origin, the unit goes to the new-note fragment's static setter, to the
 * edit-lead fragment or to the lead-detail fragment; checks there may show an error instead. After
 * any pick it closes itself and, if still present, the project picker. The host activity must
 * implement OnDialogShownListener, which is told when the dialog is created.
 */
package com.evvivan.vika.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvivan.vika.Adapters.LeadsAndUnitsAdapter;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.OnDialogShownListener;
import com.evvivan.vika.Utilities.RecyclerViewClickListener;
import com.evvivan.vika.Utilities.VikaDialogs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentSelectUnit extends DialogFragment implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back, iv_unidad_picture;
    private CardView cv_picture;
    private Context context;
    private LeadsAndUnitsAdapter adapter;
    private RecyclerView rv_units;
    private Project project;
    /**
     * Filled only by appending server results. Picks are resolved against this whole list rather
     * than against the adapter's rows.
     */
    private List<Project.ProjectUnit> projectUnitList = new ArrayList<>();
    private List<Project.ProjectUnit> interestedList = new ArrayList<>();
    private OnDialogShownListener listener;
    private boolean isShowing = false;
    /**
     * Read by a String switch when a unit is picked, so it must be non-null by then; a null value
     * would throw a NullPointerException.
     */
    private String origin;
    private SearchView searchView;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Applied together with the full-screen size when setLayout below dispatches these
            // attributes.
            params.windowAnimations = R.style.FragmentTransactionAnimation;
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoteDialogStyle);
        isShowing = true;
        // The listener was set in onAttach, which the framework runs before onCreate.
        listener.onDialogShowing();
    }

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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unidades, container, false);
        Log.e("select unit", "created");

        TextView title = v.findViewById(R.id.tv_comun_title);
        title.setText(getString(R.string.unidades));

        iv_back = v.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = v.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.unidades));

        cv_picture = v.findViewById(R.id.cv_picture);
        // Made visible so this screen can show the project's cover image above the units.
        cv_picture.setVisibility(View.VISIBLE);

        iv_unidad_picture = v.findViewById(R.id.iv_unidad_picture);

        rv_units = v.findViewById(R.id.rv_projects);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_units.setLayoutManager(llm);
        rv_units.setNestedScrollingEnabled(false);

        searchView = v.findViewById(R.id.et_search);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters through the adapter. Empty or whitespace-only text rebuilds
                // it over the full list, dropping any filter. Before the units arrive, or when
                // none came back, there is no adapter and nothing to filter.
                if (adapter != null) adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.equals("") || newText.trim().length() == 0) {
                    bindUnits();
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        try {
            // If getCover returns null or the load call throws, the exception is ignored and the
            // image view stays empty, while the units still load.
            Picasso.with(context).load(getProject().getCover().getUrl()).into(iv_unidad_picture);
        } catch (Exception ignored) {
        }
        getUnits();
    }

    private void getUnits() {
        // getProject() must be non-null here, since its object id selects the units requested.
        CloudServices.unitsByProject(context, getProject().getObjectId(), new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String response) {
                // Gson maps the JSON array onto ProjectUnit objects, which are appended to what
                // the list already holds.
                projectUnitList.addAll(Arrays.asList(new Gson().fromJson(response, Project.ProjectUnit[].class)));
                // An empty result binds no adapter, so the list stays blank and both search
                // listeners do nothing.
                if (projectUnitList.size() > 0) {
                    bindUnits();
                }
            }
        });
    }

    private void bindUnits() {
        // A new adapter over the full unit list, which also needs the project, replaces any
        // filtered one.
        adapter = new LeadsAndUnitsAdapter(projectUnitList, context, getProject(), new RecyclerViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's unit, found again in the whole list that a search may narrow.
                handleUnitPicked(view, projectUnitList.indexOf(adapter.getUnit(position)));
            }
        });

        rv_units.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void handleUnitPicked(View v, int position) {
        // Both lookups happen before the switch. Either may be null when that screen is not in the
        // host's fragment manager, and the matching branch then does nothing.
        FragmentLeadDetail leadDetail = (FragmentLeadDetail)
                ((AppCompatActivity) context).getSupportFragmentManager()
                        .findFragmentByTag("FRAGMENT_LEAD_DETAIL");

        FragmentEditLead editLead = (FragmentEditLead) ((AppCompatActivity) context)
                .getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT_LEAD");

        switch (getOrigin()) {
            case "FRAGMENT_NEW_NOTE":
                // The new-note screen gets the unit only if it is present under its tag. The unit
                // goes through a static setter, and any exception is ignored.
                if (((AppCompatActivity) context).getSupportFragmentManager()
                        .findFragmentByTag("FRAGMENT_NEW_NOTE") != null) {
                    try {
                        FragmentCreateNewNote.setQuotedUnit(projectUnitList.get(position));
                    } catch (Exception ignored) {
                    }
                }
                break;
            case "FRAGMENT_EDIT_LEAD":
                if (editLead != null) {
                    Log.e("selected unit", "yes");
                    try {
                        // A unit with a status is only checked. The label "Vendido" lower-cases to
                        // "vendido" and shows the sold error, while any other label does nothing.
                        // Only a unit with no status becomes the lead's interest unit.
                        if (projectUnitList.get(position).getStatus() != null) {
                            if (projectUnitList.get(position).getStatus().getLabel().toLowerCase().equals("vendido")) {
                                VikaDialogs.showErrorDialog(context, getString(R.string.unit_sold)).show();
                            }
                        } else {
                            editLead.setInterestUnit(projectUnitList.get(position));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "FRAGMENT_LEAD_DETAIL":
                if (leadDetail != null) {
                    try {
                        if (projectUnitList.get(position).getStatus() != null) {
                            if (projectUnitList.get(position).getStatus().getLabel().toLowerCase().equals("vendido")) {
                                VikaDialogs.showErrorDialog(context, getString(R.string.unit_sold)).show();
                            }
                        } else {
                            // With an empty interested list the unit is set at once; otherwise it
                            // is compared by object id against each entry.
                            if (getInterestedList().size() > 0) {
                                boolean found = false;
                                // Example: with interested units A and B, picking B shows the
                                // interest-taken error and sets nothing, while picking C runs the
                                // whole loop without a match and is set.
                                for (int i = 0; i < getInterestedList().size(); i++) {
                                    if (getInterestedList().get(i).getObjectId()
                                            .equals(projectUnitList.get(position).getObjectId())) {
                                        VikaDialogs.showErrorDialog(context, getString(R.string.interest_taken)).show();
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    leadDetail.setInterestUnit(projectUnitList.get(position));
                                }
                            } else {
                                leadDetail.setInterestUnit(projectUnitList.get(position));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Runs after every branch, including an error dialog or an unmatched origin, so a pick
        // closes both pickers. The project picker is found by tag and closed through its own
        // dismiss override.
        FragmentSelectProject selectProject = (FragmentSelectProject) ((AppCompatActivity) context)
                .getSupportFragmentManager().findFragmentByTag("FRAGMENT_SELECT_PROJECT");
        if (selectProject != null) {
            selectProject.dismiss();
        }
        getDialog().dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back closes only this unit dialog, leaving the project picker open so another
                // project can be chosen.
                getDialog().dismiss();
                break;
        }
    }

    public Project getProject() {
        return project;
    }

    /**
     * Must be called before the dialog is shown, since onViewCreated and getUnits read the
     * project.
     */
    public void setProject(Project project) {
        this.project = project;
    }

    public List<Project.ProjectUnit> getInterestedList() {
        return interestedList;
    }

    public void setInterestedList(List<Project.ProjectUnit> interestedList) {
        // Keeps the caller's list itself, and the lead-detail branch checks picked units against
        // it.
        this.interestedList = interestedList;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }
}
