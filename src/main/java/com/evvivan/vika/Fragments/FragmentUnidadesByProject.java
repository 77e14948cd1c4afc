/*
 * Lists the units of one project in a full-screen fragment under the project's cover image,
 * fetching them as JSON from CloudServices when the view is created. The adapter is attached at
 * once over an empty list and notified when a response replaces the list contents. setProject must
 * be called before the view is created, since both the adapter and the request read the project.
 * Clearing the search text rebuilds the adapter, and back pops the host's fragment back stack.
 */
package com.evvivan.vika.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvivan.vika.Adapters.LeadsAndUnitsAdapter;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentUnidadesByProject extends Fragment implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back, iv_unidad_picture;
    private CardView cv_picture;
    private Context context;
    private LeadsAndUnitsAdapter adapter;
    private RecyclerView rv_units;
    private Project project;
    private List<Project.ProjectUnit> projectUnitList = new ArrayList<>();

    private SearchView searchView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unidades, container, false);

        TextView title = v.findViewById(R.id.tv_comun_title);
        title.setText(getString(R.string.unidades));

        iv_back = v.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = v.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.unidades));

        cv_picture = v.findViewById(R.id.cv_picture);
        cv_picture.setVisibility(View.VISIBLE);

        iv_unidad_picture = v.findViewById(R.id.iv_unidad_picture);

        rv_units = v.findViewById(R.id.rv_projects);

        // Built and attached while the unit list is still empty, so no rows show until the
        // response arrives.
        adapter = new LeadsAndUnitsAdapter(projectUnitList, context, getProject());

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_units.setLayoutManager(llm);
        rv_units.setNestedScrollingEnabled(false);
        rv_units.setAdapter(adapter);

        searchView = v.findViewById(R.id.et_search);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing here; the query is ignored and the rows stay as they
                // are.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty or whitespace-only text replaces the adapter with a new one over the same
                // unit list.
                if (newText.equals("") || newText.trim().length() == 0) {
                    refreshUnits();
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        try {
            // The placeholder shows until the cover loads. A null cover or a failing call is
            // printed and skipped, and the units still load.
            Picasso.with(context).load(getProject().getCover().getUrl())
                    .placeholder(context.getResources().getDrawable(R.drawable.placeholder_picture))
                    .into(iv_unidad_picture);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getUnits();
    }

    private void getUnits() {
        // Written as a lambda, so ReturnResponseListener must have a single abstract method, which
        // takes the response string.
        CloudServices.unitsByProject(context, getProject().getObjectId(), response -> {
            // Clearing first makes a repeated load replace the units instead of appending to them.
            projectUnitList.clear();
            projectUnitList.addAll(Arrays.asList(new Gson().fromJson(response, Project.ProjectUnit[].class)));
            // Notifies whichever adapter the field holds at that moment, including one built by
            // refreshUnits over the same list.
            adapter.notifyDataSetChanged();
        });
    }

    private void refreshUnits() {
        adapter = new LeadsAndUnitsAdapter(projectUnitList, context, getProject());
        rv_units.setAdapter(adapter);
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
