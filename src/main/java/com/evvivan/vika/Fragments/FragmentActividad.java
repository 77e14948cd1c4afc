/*
 * Shows a list of user activities loaded through CloudServices.activitiesByUser and offers
 * pull-to-refresh and a back icon. When the view exists, the JSON array in the response is parsed
 * with Gson into UserActivity objects and added to one shared list. If that list has entries, it
 * is bound to the vertical RecyclerView; if it is empty, the empty-state layout is shown. A
 * refresh clears the shared list and runs the same load again, because each load only appends.
 */
package com.evvivan.vika.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvivan.vika.Adapters.UserActivitiesAdapter;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.UserActivity;
import com.evvivan.vika.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentActividad extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    public static FragmentActividad actividad;
    private Context context;
    private ImageView iv_back;
    private EditText et;

    private RecyclerView rv_actividades;
    private UserActivitiesAdapter adapter;
    /**
     * This list is shared by every load. The load callback only appends to it, so onRefresh must
     * empty it first or the same entries would appear twice.
     */
    private List<UserActivity> userActivityList = new ArrayList<>();

    private RelativeLayout lo_no_activities;
    private SwipeRefreshLayout swipe;

    public FragmentActividad() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This runs after super.onAttach, so getActivity already returns the host. The host is
        // kept as the context for the layout manager, the adapter and the back action.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actividad, container, false);
        iv_back = view.findViewById(R.id.iv_back);
        swipe = view.findViewById(R.id.swipe);
        iv_back.setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_toolbar_title)).setText(getString(R.string.actividad));

        et = view.findViewById(R.id.et);

        rv_actividades = view.findViewById(R.id.rv_actividades);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_actividades.setLayoutManager(linearLayoutManager);
        // Keeps the list out of nested scrolling with its parent views.
        rv_actividades.setNestedScrollingEnabled(false);

        lo_no_activities = view.findViewById(R.id.lo_no_activities);

        swipe.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getActivitiesByUser();
    }

    private void getActivitiesByUser(){
        // Each response stops the refresh spinner and builds a new adapter over the whole list.
        // For example, three parsed items added to an emptied list give three rows and hide the
        // empty-state layout. An empty array leaves the size at 0, so the empty-state layout is
        // shown instead.
        CloudServices.activitiesByUser(context, response -> {
            Gson gson = new Gson();
            UserActivity[] userActivities = gson.fromJson(response, UserActivity[].class);

            userActivityList.addAll(Arrays.asList(userActivities));

            swipe.setRefreshing(false);

            if(userActivityList.size() > 0){
                lo_no_activities.setVisibility(View.GONE);
                adapter = new UserActivitiesAdapter(userActivityList, context);
                rv_actividades.setAdapter(adapter);
            }else{
                lo_no_activities.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                ((AppCompatActivity) context).finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The adapter stays null until a load has returned at least one activity, so the notify
        // call is wrapped and any failure is ignored. The emptied list is then refilled by the new
        // load.
        userActivityList.clear();
        try{
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
        getActivitiesByUser();
    }

}
