/*
 * Shows one project unit: the project's cover image, the unit's name, the project name, an area
 * and price line, and two lists of client interests and user activities loaded through
 * CloudServices. The owner must call setProject and setProjectUnit before the view is created,
 * because onViewCreated and both loaders read them directly. onCreateView builds the adapters over
 * the two public lists, and onViewCreated then starts both requests. Each response is appended to
 * its list, and the adapter is attached to its RecyclerView only once that list has items. The
 * back icon pops the back stack, and the note icon opens a new-note dialog for the unit while the
 * static enable flag is true.
 */
package com.evvivan.vika.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvivan.vika.Adapters.ClientInterestsAdapter;
import com.evvivan.vika.Adapters.UserActivitiesAdapter;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.ClientInterest;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.UserActivity;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Constants;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentUnidadesDetail extends Fragment implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance; while it is false, tapping the new-note
     * icon does nothing.
     */
    public static boolean enable = true;
    private Context context;
    private ImageView iv_back;
    private ImageView iv_unidad_picture;
    private TextView tv_unidad_name;
    private TextView tv_unidad_price_area;
    private Project project;
    private Project.ProjectUnit projectUnit;
    private TextView tv_project_name;
    private ImageView iv_new_note;
    private CloudServices cloudServices;
    /**
     * Both lists are handed to their adapters in onCreateView, so items added here are what the
     * adapters show; the loaders append without clearing, so each further load adds the whole
     * response again.
     */
    public List<UserActivity> userActivityList = new ArrayList<>();
    public List<ClientInterest> clientInterestList = new ArrayList<>();
    public UserActivitiesAdapter activitiesAdapter;
    public ClientInterestsAdapter clientInterestsAdapter;
    private RecyclerView rv_interests;
    private RecyclerView rv_actividades;
    /**
     * Read only once in onCreateView; changing it after the view exists does not reach the
     * interests adapter.
     */
    private boolean hideArrow = false;
    public FragmentUnidadesDetail() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Holds the host activity; onClick later casts it to AppCompatActivity to reach the
        // fragment manager.
        this.context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unidades_detail, container, false);
        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextView tv_toolbar_title = view.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(context.getString(R.string.unidades));
        rv_interests = view.findViewById(R.id.rv_interests);
        LinearLayoutManager llm = new LinearLayoutManager(this.context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_interests.setLayoutManager(llm);
        rv_interests.setNestedScrollingEnabled(false);

        LinearLayoutManager llm2 = new LinearLayoutManager(this.context);
        llm2.setOrientation(LinearLayoutManager.VERTICAL);
        rv_actividades = view.findViewById(R.id.rv_actividades);
        rv_actividades.setLayoutManager(llm2);
        rv_actividades.setNestedScrollingEnabled(false);

        tv_project_name = view.findViewById(R.id.tv_project_name);
        tv_unidad_name = view.findViewById(R.id.tv_unidad_name);
        tv_unidad_price_area = view.findViewById(R.id.tv_unidad_price_area);
        iv_unidad_picture = view.findViewById(R.id.iv_unidad_picture);

        // The adapters are created before any data exists and keep the list objects above, so the
        // loaders only need notifyDataSetChanged and setAdapter once data arrives.
        activitiesAdapter = new UserActivitiesAdapter(userActivityList, this.context);

        clientInterestsAdapter = new ClientInterestsAdapter(clientInterestList, this.context,0);

        // Must run after the adapter is built, which is why hideArrow is passed on here and not in
        // its setter.
        if (isHideArrow()) clientInterestsAdapter.setHideArrow(true);
        iv_new_note = view.findViewById(R.id.iv_new_note);
        iv_new_note.setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Any failure while building the cover request, such as a project without a cover, is
        // caught and printed so the name, price and lists below still fill.
        try {
            Picasso.with(context).load(getProject().getCover().getUrl()).placeholder(context.getResources().getDrawable(R.drawable.placeholder_picture)).into(iv_unidad_picture);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tv_unidad_name.setText(getProjectUnit().getName());
        tv_project_name.setText(getProject().getName());
        try {
            // Example: area "80" and price 250000000 give "80 m2 - " followed by the price
            // formatted as currency in the Colombian locale. An area whose "m2" starts at index 0
            // still gets the suffix. A null area gets no suffix, and the price stands alone.
            String areaPrice = "";
            if (getProjectUnit().getArea() != null) areaPrice = getProjectUnit().getArea();
            if (getProjectUnit().getArea() != null && getProjectUnit().getArea().indexOf("m2") <= 0) areaPrice = areaPrice + " m2";
            // A price of zero or less adds nothing, so the line holds only the area text.
            if (getProjectUnit().getPrice() > 0) {
                // The separator is added only when area text is already present.
                if (areaPrice.length() > 1) areaPrice = areaPrice + " - ";
                areaPrice = areaPrice + NumberFormat.getCurrencyInstance(Constants.LOCALE_COLOMBIA).format(getProjectUnit().getPrice());
            }
            // Anything of two characters or fewer is not shown, and the TextView keeps the text
            // from its layout.
            if (areaPrice.length() > 2) tv_unidad_price_area.setText(areaPrice);
        } catch (Exception ex) {
        }
        // Each request's callback touches only its own list and RecyclerView, so the two loads do
        // not depend on each other.
        getInterests();
        getActividades();
    }

    /**
     * Asks CloudServices for the activities of the unit's objectId and parses the response as a
     * JSON array of UserActivity.
     */
    public void getActividades() {
        CloudServices.activitiesByProjectUnit(context, getProjectUnit().getObjectId(), new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String response) {
                Gson gson = new Gson();
                userActivityList.addAll(Arrays.asList(gson.fromJson(response, UserActivity[].class)));
                // An empty array leaves rv_actividades with no adapter, so nothing is drawn for
                // it.
                if (userActivityList.size() > 0) {
                    activitiesAdapter.notifyDataSetChanged();
                    rv_actividades.setAdapter(activitiesAdapter);
                }
            }
        });
    }

    /**
     * Same flow as getActividades, for the unit's client interests parsed as a JSON array of
     * ClientInterest.
     */
    public void getInterests() {
        CloudServices.interestsByProjectUnit(context, getProjectUnit().getObjectId(), new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String response) {
                Gson gson = new Gson();
                clientInterestList.addAll(Arrays.asList(gson.fromJson(response, ClientInterest[].class)));
                if (clientInterestList.size() > 0) {
                    clientInterestsAdapter.notifyDataSetChanged();
                    rv_interests.setAdapter(clientInterestsAdapter);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public Project.ProjectUnit getProjectUnit() {
        return projectUnit;
    }

    public void setProjectUnit(Project.ProjectUnit projectUnit) {
        this.projectUnit = projectUnit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_new_note:
                // The dialog receives the projectUnit field itself and is shown on the activity's
                // fragment manager under the tag FRAGMENT_NEW_NOTE.
                if (enable) {
                    FragmentCreateNewNote frag = new FragmentCreateNewNote();
                    frag.setUnit(projectUnit);
                    frag.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_NEW_NOTE");
                }
                break;
        }
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
    public boolean isHideArrow() {
        return hideArrow;
    }

    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }
}
