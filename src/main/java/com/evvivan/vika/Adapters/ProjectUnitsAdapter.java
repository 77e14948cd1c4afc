/*
 * Backs a searchable RecyclerView of projects in the section_unidades row layout, each row showing
 * the project's cover image, its name and a separator. A full list and a shown list are kept. The
 * name filter builds a narrowed list off the UI thread and publishResults swaps it in, while
 * binding, getItem, getItemId and getItemCount all read the shown list. When a listener is
 * supplied, taps on the whole row go to it; otherwise tapping a row's lo_units container opens
 * FragmentUnidadesByProject for that project on the hosting activity's back stack.
 */
package com.evvivan.vika.Adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.vika.Fragments.FragmentUnidadesByProject;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.RecyclerViewClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProjectUnitsAdapter extends RecyclerView.Adapter<ProjectUnitsAdapter.ViewHolder> implements Filterable {

    private String TAG = "ProjectUnitsAdapter";

    private Context context;
    private RecyclerViewClickListener listener;
    private List<Project> projectList;
    private List<Project> projectsFilteredList;


    /**
     * No listener, so rows open the project's units screen themselves. The shown list starts as
     * the caller's list itself, not a copy.
     */
    public ProjectUnitsAdapter(List<Project> projectList, Context context) {
        this.projectList = projectList;
        this.context = context;
        this.projectsFilteredList = projectList;
        this.setHasStableIds(true);
    }

    public ProjectUnitsAdapter(List<Project> projectList, Context context, RecyclerViewClickListener listener) {
        this.projectList = projectList;
        this.context = context;
        this.projectsFilteredList = projectList;
        this.listener = listener;
        this.setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a listener the row itself gets no click handler, and onBindViewHolder sets one
        // on lo_units instead.
        if(listener == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new ViewHolder(inflater.inflate(R.layout.section_unidades, parent, false));
        }

        View view = LayoutInflater.from(context).inflate(R.layout.section_unidades, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener( v -> {
            // The position is read at tap time, so it matches the row's place after filtering.
            listener.onItemClick(v, holder.getPosition());
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // The cover is center-cropped to 200x200. A project without a cover shows the
            // placeholder.
            Picasso.with(context).load(projectsFilteredList.get(position).getCover().getUrl())
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.placeholder_picture))
                    .into(holder.iv_unidad_picture);
        }catch (Exception ex){
            // Cancels any load still pending for this reused image view, so that load cannot
            // finish later and replace the placeholder with another project's cover.
            Picasso.with(context).cancelRequest(holder.iv_unidad_picture);
            holder.iv_unidad_picture.setImageResource(R.drawable.placeholder_picture);
        }

        holder.tv_unit_name.setText(projectsFilteredList.get(position).getName());

        // INVISIBLE on the last row keeps its height equal to the others. Every other row shows
        // the line, which matters because holders are reused.
        holder.separator.setVisibility(position == (projectsFilteredList.size() -1) ? View.INVISIBLE : View.VISIBLE);

        if(listener == null) {
            holder.lo_units.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures the bind-time position and adds the project's units screen on top
                    // of this one with a back stack entry, so Back returns here. It needs the
                    // context to be an AppCompatActivity.
                    FragmentUnidadesByProject f = new FragmentUnidadesByProject();
                    f.setProject(projectsFilteredList.get(position));

                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_crm, f, "FRAGMENT_UP_DETAIL")
                            .addToBackStack("FRAGMENT_UP_DETAIL")
                            .commit();
                }
            });
        }
    }

    /** The project shown at the position, in the list as a search has narrowed it. */
    public Project getItem(int position) {
        return projectsFilteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Hash of the project's object id string, so a project keeps its id when filtering moves
        // it, as stable ids require.
        return projectsFilteredList.get(position).getObjectId().hashCode();
    }

    @Override
    public int getItemCount() {
        return projectsFilteredList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_unit_name;
        private ImageView iv_unidad_picture;
        private TextView tv_unit_status;
        private View separator;
        private FrameLayout lo_units;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_unit_name = itemView.findViewById(R.id.tv_unit_name);
            this.iv_unidad_picture = itemView.findViewById(R.id.iv_unidad_picture);
            this.tv_unit_status = itemView.findViewById(R.id.tv_unit_status);
            this.separator = itemView.findViewById(R.id.section_leads_and_units_separator);
            this.lo_units = itemView.findViewById(R.id.lo_units);

        }
    }

    @Override public Filter getFilter() {
            return new Filter() {
                @Override protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's own thread, so the shown list is only swapped in
                // publishResults, on the UI thread.
                List<Project> filtered;
                // An empty query hands back the full list itself. Otherwise a new list holds each
                // project whose name contains the query, ignoring case, so "tow" matches "Park
                // Tower".
                if (charString.isEmpty()) {
                    filtered = projectList;
                } else {
                    ArrayList<Project> filteredList = new ArrayList<>();

                    for (Project project : projectList) {
                        if (project.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(project);
                        }
                    }
                    filtered = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }
            @Override protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row. The full list is never changed,
                // so clearing the query restores it.
                projectsFilteredList = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
