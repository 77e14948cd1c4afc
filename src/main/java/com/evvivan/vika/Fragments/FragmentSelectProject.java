/*
 * Shows a full-screen dialog that lists the shared project list. When a project is tapped, it
 * opens the unit picker dialog for that project and passes on the interested-unit list and origin
 * tag it was given. The host activity must implement OnDialogShownListener, which is told when the
 * dialog is created and again when it stops. Submitting a search filters the project adapter, and
 * clearing the text rebuilds the adapter over the whole list. Once a unit is chosen, the unit
 * picker may close this dialog through the dismiss override.
 */
package com.evvivan.vika.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.vika.Adapters.ProjectUnitsAdapter;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.OnDialogShownListener;
import com.evvivan.vika.Utilities.RecyclerViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectProject extends DialogFragment implements View.OnClickListener {

    public static boolean enable = true;

    private TextView tv_title, tv_no_results;
    private ImageView iv_back;
    private Context context;
    private RecyclerView rv_projects;
    private ProjectUnitsAdapter adapter;
    private List<Project> projectList = new ArrayList<>();
    private OnDialogShownListener listener;
    /**
     * Starts empty, which matches none of the origins FragmentSelectUnit switches on. A unit
     * picked without a prior setOrigin therefore only closes the dialogs.
     */
    private String origin = "";
    /**
     * Passed on by reference to the unit picker, which checks a picked unit against it when the
     * origin is the lead-detail screen.
     */
    private List<Project.ProjectUnit> interestedList = new ArrayList<>();
    private boolean isShowing = false;

    private SearchView searchView;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            // setLayout below writes width and height into these same window attributes and
            // dispatches them, which also applies the animation set here.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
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
        // The framework runs onAttach before onCreate, so the listener cast there is already set
        // when the host is told the dialog is showing.
        listener.onDialogShowing();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A host that does not implement the interface fails here at attach time, before
            // onCreate or onStop can call it.
            listener = (OnDialogShownListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDialogShownListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only submitting a query filters; typing alone does not narrow the list. Without
                // projects there is no adapter and nothing to filter.
                if (adapter != null) adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the search, or leaving only spaces, rebuilds the adapter over the full
                // list and drops any earlier filter. Any other typed text leaves the rows as they
                // are.
                if (newText.equals("") || newText.trim().length() == 0) {
                    bindProjects();
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Appends the shared project list into this fragment's own list; click positions index
        // into the adapter's list, which a search narrows.
        projectList.addAll(Project.getListInstance());
        bindProjects();
    }

    @Override
    public void dismiss() {
        // Closes the dialog window directly instead of going through DialogFragment's own
        // dismissal. FragmentSelectUnit calls this after a unit is picked.
        getDialog().dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the host re-enable its button once this dialog stops, pairing with the
        // onDialogShowing call in onCreate.
        listener.enableButton();
    }

    void bindProjects() {
        // With no projects no adapter is created, so both search listeners find adapter null and
        // do nothing.
        if (projectList.size() > 0) {
            // Each call builds a fresh adapter over the full projectList, so a filter applied
            // through the previous adapter is lost.
            adapter = new ProjectUnitsAdapter(projectList, context, new RecyclerViewClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    FragmentSelectUnit fsu = new FragmentSelectUnit();
                    fsu.setProject(adapter.getItem(position));
                    fsu.setInterestedList(getInterestedList());
                    fsu.setOrigin(getOrigin());
                    // Shown through the host's fragment manager, so the context must be an
                    // AppCompatActivity. The unit picker later looks this dialog up by the tag
                    // FRAGMENT_SELECT_PROJECT, so it must have been shown under that tag to be
                    // closed after a pick.
                    fsu.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_SELECT_UNIT");
                }
            });
            rv_projects.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public List<Project.ProjectUnit> getInterestedList() {
        return interestedList;
    }

    public void setInterestedList(List<Project.ProjectUnit> interestedList) {
        this.interestedList = interestedList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Uses cancel rather than dismiss, so a cancel listener on the dialog also runs.
                // Only this dialog closes.
                getDialog().cancel();
                break;
        }
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
