/*
 * Lists the shared project list in a full-screen fragment with a search box. Submitting a query
 * filters the adapter, and clearing the text rebuilds it over the whole list. The adapter is built
 * in onCreateView over the projectList field, and onViewCreated refills that list and attaches the
 * adapter. Back finishes the host activity.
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
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.vika.Adapters.ProjectUnitsAdapter;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentUnidades extends Fragment implements View.OnClickListener {

    private TextView tv_title, tv_no_results;
    private ImageView iv_back;
    private Context context;
    private RecyclerView rv_projects;
    private CloudServices cloudServices;
    private ProjectUnitsAdapter adapter;
    private List<Project> projectList = new ArrayList<>();

    private SearchView searchView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity as the context used to build adapters and to finish from the
        // back button.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unidades, container, false);
        iv_back = v.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        TextView title = v.findViewById(R.id.tv_comun_title);
        title.setText(getString(R.string.unidades));

        rv_projects = v.findViewById(R.id.rv_projects);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_projects.setLayoutManager(llm);
        rv_projects.setNestedScrollingEnabled(false);

        tv_title = v.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.proyectos));

        tv_no_results = v.findViewById(R.id.tv_no_results);

        searchView = v.findViewById(R.id.et_search);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Built over projectList before onViewCreated runs, so getProjects finds it ready to
        // notify and attach.
        adapter = new ProjectUnitsAdapter(projectList, context);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submitted query filters; typing alone leaves the list unchanged.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty or whitespace-only text swaps in a fresh adapter over the whole list,
                // discarding the filter.
                if (newText.equals("") || newText.trim().length() == 0) {
                    refreshProjects();
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key PROJECT_LIST. The cast holds because the field is an ArrayList.
        outState.putSerializable("PROJECT_LIST", (Serializable) projectList);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getProjects();
    }

    private void getProjects() {
        // Refills projectList, which the adapter was built over, so a recreated view lists each
        // project once; with an empty list no adapter is attached.
        projectList.clear();
        projectList.addAll(Project.getListInstance());
        if (projectList.size() > 0) {
            adapter.notifyDataSetChanged();
            rv_projects.setAdapter(adapter);
        }
    }


    public void refreshProjects() {
        // Replaces the field, so the search listener's next submit filters this new adapter
        // instead of the old one.
        adapter = new ProjectUnitsAdapter(projectList, context);
        rv_projects.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ((AppCompatActivity) context).finish();
                break;
        }
    }
}
