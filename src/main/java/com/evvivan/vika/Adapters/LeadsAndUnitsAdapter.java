/*
 * Backs a searchable RecyclerView that lists either clients (leads) or the units of one project,
 * all in the section_leads_and_units row layout. The constructor used fixes the mode: the client
 * constructor leaves the unit lists null, the unit constructors fill them, and binding, counting,
 * ids and the filter all test that. Each mode keeps a full list and a shown list; the filter
 * narrows off the UI thread and publishResults swaps the shown list in. A tap either goes to a
 * supplied listener for the whole row or, without one, pushes a detail fragment into
 * lo_fragment_container_crm on the hosting activity's back stack.
 */
package com.evvivan.vika.Adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.evvivan.vika.Fragments.FragmentLeadDetail;
import com.evvivan.vika.Fragments.FragmentUnidadesDetail;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Constants;
import com.evvivan.vika.Utilities.RecyclerViewClickListener;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class LeadsAndUnitsAdapter extends RecyclerView.Adapter<LeadsAndUnitsAdapter.ViewHolder>
                                    implements Filterable {

    private String TAG = "LeadsAndUnitsAdapter";

    private Context context;
    private List<User.Client> clientList;
    private List<User.Client> filteredClientList;
    private List<Project.ProjectUnit> projectUnitsList;
    private List<Project.ProjectUnit> filteredProjectUnitsList;
    /**
     * Stays null unless the four-argument constructor supplies it. Whether it is set decides if
     * rows report taps to it or open the unit detail screen themselves.
     */
    private RecyclerViewClickListener listener = null;
    /**
     * The project the units belong to, handed to the unit detail fragment on tap. It is null in
     * leads mode.
     */
    private Project project;

    /**
     * Leads mode: the unit lists stay null, which every mode test reads as leads. The shown list
     * starts as the caller's list itself, not a copy.
     */
    public LeadsAndUnitsAdapter(List<User.Client> clientList, Context context) {
        this.context = context;
        this.clientList = clientList;
        this.filteredClientList = clientList;
        this.setHasStableIds(true);
    }

    /**
     * Units mode with no listener, so each row opens FragmentUnidadesDetail when tapped.
     */
    public LeadsAndUnitsAdapter(List<Project.ProjectUnit> projectUnitsList, Context context, Project project){
        this.projectUnitsList = projectUnitsList;
        this.context = context;
        this.project = project;
        this.filteredProjectUnitsList = projectUnitsList;
        this.setHasStableIds(true);
    }

    /**
     * Units mode in which taps go to the listener instead of opening a detail fragment.
     */
    public LeadsAndUnitsAdapter(List<Project.ProjectUnit> projectUnitsList,
                                Context context, Project project, RecyclerViewClickListener listener) {
        this.projectUnitsList = projectUnitsList;
        this.context = context;
        this.project = project;
        this.listener = listener;
        this.filteredProjectUnitsList = projectUnitsList;
        this.setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a listener the row view gets no click handler here. Lead rows and listener-less
        // unit rows get theirs on lo_container during binding instead.
        if(listener == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            return new LeadsAndUnitsAdapter.ViewHolder(inflater.inflate(R.layout.section_leads_and_units,
                    parent, false));
        }

        View view = LayoutInflater.from(context).inflate(R.layout.section_leads_and_units, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at tap time, so it stays correct after filtering
                // moves rows.
                listener.onItemClick(view, viewHolder.getPosition());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(projectUnitsList != null){
            bindProjectUnits(holder, position);
        }else{
            bindLeads(holder, position);
        }
    }

    private void bindLeads(ViewHolder holder, final int position) {
        holder.tv_sold.setVisibility(View.GONE);
        holder.iv_picture.setVisibility(View.VISIBLE);

        try {
            Picasso.with(context).load(filteredClientList.get(position).getPhoto().getUrl())
                    .resize(50, 50)
                    .centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.user_placeholder))
                    .into(holder.iv_picture);
        }catch (Exception ex){
            holder.iv_picture.setImageResource(R.drawable.user_placeholder);
        }

        holder.tv_name.setText(filteredClientList.get(position).getFirstName() + " "
                + filteredClientList.get(position).getLastName());

        if (position == (filteredClientList.size() -1)) holder.separator.setVisibility(View.INVISIBLE);
        else holder.separator.setVisibility(View.VISIBLE);

        // The handler captures the bind-time position and reads the shown list when tapped. It
        // then adds FragmentLeadDetail on top of the current screen with a back stack entry, so
        // Back returns to this list. The cast requires the context to be an AppCompatActivity.
        holder.lo_container.setOnClickListener( view -> {
            FragmentLeadDetail f = new FragmentLeadDetail();
            f.setClient(filteredClientList.get(position));

            ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .add(R.id.lo_fragment_container_crm, f, "FRAGMENT_LEAD_DETAIL")
                    .addToBackStack("FRAGMENT_LEAD_DETAIL")
                    .commit();
        });
    }

    private void bindProjectUnits(ViewHolder holder, final int position) {
        // Unit rows opt out of recycling, so a holder bound to a unit is not handed to another
        // position.
        holder.setIsRecyclable(false);
        holder.iv_picture.setVisibility(View.GONE);
        holder.tv_name.setText(filteredProjectUnitsList.get(position).getName());

        // If there is no status, or the label lookup throws, the sold label is hidden instead of
        // failing the bind.
        try{
            holder.tv_sold.setText(filteredProjectUnitsList.get(position).getStatus().getLabel());
        }catch (Exception ex){
            holder.tv_sold.setVisibility(View.GONE);
        }

        // Builds text such as "45 m2 - " followed by the formatted price. " m2" is appended when
        // "m2" is missing or sits at index 0, so "45" becomes "45 m2" while "45m2" is kept as it
        // is. The " - " joiner needs more than one character already present. The text is set only
        // if it is longer than two characters, so a unit with no area and no positive price leaves
        // the view unchanged. Any exception drops the area and price text.
        try {
            String areaPrice = "";

            if(filteredProjectUnitsList.get(position).getArea() != null) {
                areaPrice = filteredProjectUnitsList.get(position).getArea();
            }

            if(filteredProjectUnitsList.get(position).getArea() != null
                    && filteredProjectUnitsList.get(position).getArea().indexOf("m2") <= 0){
                areaPrice += " m2";
            }

            if(filteredProjectUnitsList.get(position).getPrice() > 0){
                if(areaPrice.length() > 1){
                    areaPrice += " - ";
                }

                // Formats the price as currency in the locale held in Constants.LOCALE_COLOMBIA.
                areaPrice += NumberFormat.getCurrencyInstance(Constants.LOCALE_COLOMBIA).format(filteredProjectUnitsList.get(position).getPrice());
            }

            if(areaPrice.length() > 2) {
                holder.tv_area_price.setText(areaPrice);
            }
        }catch (Exception ex){ }

        // Hides the separator under the last shown unit, so the list ends without a line.
        if (position == (filteredProjectUnitsList.size() -1)) holder.separator.setVisibility(View.INVISIBLE);


        // When a listener exists, taps are handled by the row-level handler from
        // onCreateViewHolder, so the container gets no handler here.
        if(listener == null) {
            holder.lo_container.setOnClickListener(view -> {
                FragmentUnidadesDetail f = new FragmentUnidadesDetail();
                f.setProjectUnit(filteredProjectUnitsList.get(position));
                f.setProject(project);

                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container_crm, f, "FRAGMENT_UNIT_DETAIL")
                        .addToBackStack("FRAGMENT_UNIT_DETAIL")
                        .commit();
            });
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shown list of whichever mode is active, so a search with no match gives zero
        // rows.
        return (filteredProjectUnitsList != null)? filteredProjectUnitsList.size() : filteredClientList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the record's object id string, which keeps a row's id fixed as
        // filtering shifts positions, as stable ids require.
        return ((filteredProjectUnitsList != null)? filteredProjectUnitsList.get(position).getObjectId()
                : filteredClientList.get(position).getObjectId()).hashCode();
    }

    /** The unit shown at the position, in the list as a search has narrowed it. */
    public Project.ProjectUnit getUnit(int position) {
        // Reads the shown unit list, which stays null in leads mode, so this is only for units
        // mode.
        return filteredProjectUnitsList.get(position);
    }

    /**
     * Replaces both the full and the shown client list with the given list and drops any active
     * search result. It does not notify the adapter, so the caller has to trigger a refresh.
     */
    public void setClientList(List<User.Client> clientList){
        this.clientList = clientList;
        this.filteredClientList = clientList;
    }

    @Override public Filter getFilter() {
        return new Filter() {
            // Units match on name, and leads match on first or last name. Both are
            // case-insensitive substring tests, and each builds a new list. This runs on a worker
            // thread, so it only builds the result; publishResults swaps it in on the UI thread.
            @Override protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query returns the full list itself, which restores the list the adapter
                // was built with.
                if (charString.isEmpty()) {
                    if(projectUnitsList != null){
                        filterResults.values = projectUnitsList;
                    }else{
                        filterResults.values = clientList;
                    }
                } else {
                    // units
                    if (projectUnitsList != null) {
                        Log.e(TAG, "filter units");
                        ArrayList<Project.ProjectUnit> filteredList = new ArrayList<>();

                        for (Project.ProjectUnit unit : projectUnitsList) {
                            if (unit.getName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(unit);
                            }
                        }
                        filterResults.values = filteredList;
                    }
                    // leads
                    else{
                        Log.e(TAG, "filter leads");
                        ArrayList<User.Client> filteredList = new ArrayList<>();

                        for (User.Client client : clientList) {
                            if (client.getFirstName().toLowerCase().contains(charString.toLowerCase())
                                    || client.getLastName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(client);
                            }
                        }
                        filterResults.values = filteredList;
                    }
                }
                return filterResults;
            }
            @Override protected void publishResults(CharSequence constraint, FilterResults results) {
                // The same mode test used in binding chooses which shown list receives the result,
                // and notifyDataSetChanged then redraws every row.
                if(projectUnitsList != null){
                    filteredProjectUnitsList = (List) results.values;
                }else{
                    filteredClientList = (List) results.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Static, so holders keep no link to the adapter. The area and price view is only filled for
     * units.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private SelectableRoundedImageView iv_picture;
        private TextView tv_sold;
        private TextView tv_area_price;
        private View separator;
        private FrameLayout lo_container;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.section_leads_and_units_tv_name);
            iv_picture = itemView.findViewById(R.id.section_leads_and_units_iv_picture);
            tv_sold = itemView.findViewById(R.id.section_leads_and_units_tv_sold);
            tv_area_price = itemView.findViewById(R.id.tv_area_price);
            separator = itemView.findViewById(R.id.section_leads_and_units_separator);
            lo_container = itemView.findViewById(R.id.lo_container);
        }
    }
}
