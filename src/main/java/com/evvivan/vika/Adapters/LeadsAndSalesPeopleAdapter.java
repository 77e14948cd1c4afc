/*
 * Backs a searchable RecyclerView that shows either salespeople or clients in one row layout, each
 * row with a photo, a full name and a separator line. The mode is fixed at construction: a
 * non-null salespeople list selects salespeople, otherwise the client list is used, and binding,
 * counting, ids, getItem and the filter all branch the same way. Each mode keeps a full list and a
 * shown list. The filter builds a narrowed list off the UI thread, and publishResults swaps it
 * into the shown list, which every binding and lookup reads. Row taps go to the listener given to
 * setClickListener, which must be set before a row is tapped.
 */
package com.evvivan.vika.Adapters;

import android.content.Context;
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
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.RecyclerViewClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LeadsAndSalesPeopleAdapter extends RecyclerView.Adapter<LeadsAndSalesPeopleAdapter.ViewHolder> implements Filterable {

    private String TAG = "people filter";
    private List<User.Client> clientList;
    private List<User.SalesPeople> salesPeopleList;
    private List<User.Client> filteredClientList;
    private List<User.SalesPeople> filteredSalesPeopleList;
    private Context context;
    private RecyclerViewClickListener listener;
    private FrameLayout lo_container;


    /**
     * The shown lists start as the same objects as the full lists, not copies, so until a search
     * runs the adapter reads the caller's lists directly. Stable ids are turned on, and getItemId
     * backs them with each record's object id.
     */
    public LeadsAndSalesPeopleAdapter(List<User.Client> clientList,
                                      List<User.SalesPeople> salesPeopleList,
                                      Context context) {
        this.clientList = clientList;
        this.salesPeopleList = salesPeopleList;
        this.filteredClientList = clientList;
        this.filteredSalesPeopleList = salesPeopleList;
        this.context = context;
        this.setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.section_leads_and_units, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        // Each created holder gets one click handler, which asks the holder for its current
        // position at tap time, so a row that filtering has moved reports where it now sits.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, viewHolder.getPosition());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The mode test reads the full salespeople list, which the filter never replaces, so the
        // mode cannot change after construction.
        if(salesPeopleList != null){
            bindSalesPeople(holder, position);
        }else{
            bindLeads(holder, position);
        }
    }

    private void bindSalesPeople(ViewHolder holder, final int position) {
        holder.tv_sold.setVisibility(View.GONE);
        holder.iv_picture.setVisibility(View.VISIBLE);

        // If building the request throws, for example when there is no photo object to read a URL
        // from, the row falls back to the placeholder. Otherwise the photo is center-cropped to
        // 100x100.
        try {
            Picasso.with(context).load(filteredSalesPeopleList.get(position).getPhoto().getUrl())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.user_placeholder))
                    .into(holder.iv_picture);
        }catch (Exception ex){
            holder.iv_picture.setImageResource(R.drawable.user_placeholder);
        }

        holder.tv_name.setText(filteredSalesPeopleList.get(position).getName() + " "
                                + filteredSalesPeopleList.get(position).getLastName());

        // Only the last shown row hides its separator, and INVISIBLE keeps its space so row
        // heights stay equal. Both branches are set because a reused holder may carry the other
        // state.
        if (position == (filteredSalesPeopleList.size() -1)) holder.separator.setVisibility(View.INVISIBLE);
        else holder.separator.setVisibility(View.VISIBLE);
    }

    /**
     * Works like bindSalesPeople but for clients: the photo is resized to 150x150 without
     * cropping, and the name joins first and last name.
     */
    private void bindLeads(ViewHolder holder, final int position) {
        holder.tv_sold.setVisibility(View.GONE);
        holder.iv_picture.setVisibility(View.VISIBLE);

        try {
            Picasso.with(context).load(filteredClientList.get(position).getPhoto().getUrl())
                    .resize(150, 150)
                    .placeholder(context.getResources().getDrawable(R.drawable.user_placeholder))
                    .into(holder.iv_picture);
        }catch (Exception ex){
            holder.iv_picture.setImageResource(R.drawable.user_placeholder);
        }

        holder.tv_name.setText(filteredClientList.get(position).getFirstName() + " "
                + filteredClientList.get(position).getLastName());

        if (position == (filteredClientList.size() -1)) holder.separator.setVisibility(View.INVISIBLE);
        else holder.separator.setVisibility(View.VISIBLE);
    }

    public void setClickListener(RecyclerViewClickListener listener) {
        this.listener = listener;
    }

    @Override public int getItemCount() {
        // Counts the shown list, so a search that matches nothing gives zero rows.
        return (filteredSalesPeopleList != null)? filteredSalesPeopleList.size() : filteredClientList.size();
    }

    @Override public long getItemId(int position) {
        // The id is the hash of the record's object id string, so a row keeps the same id when
        // filtering moves it to another position.
        return ((filteredSalesPeopleList != null)? filteredSalesPeopleList.get(position).getObjectId()
                : filteredClientList.get(position).getObjectId()).hashCode();
    }

    /** The salesperson or client shown at the position, in the list as a search has narrowed it. */
    public Object getItem(int position) {
        return (filteredSalesPeopleList != null)? filteredSalesPeopleList.get(position) : filteredClientList.get(position);
    }

    @Override public Filter getFilter() {
        return new Filter() {
            // Runs on a worker thread, so it only builds the result; publishResults then swaps it in
            // on the UI thread. Matching is a case-insensitive substring test, so "an" matches
            // both "Ana" and "Juan".
            @Override protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query hands back the full list itself, which resets the shown list to
                // the caller's list rather than to a copy.
                if (charString.isEmpty()) {
                    if(salesPeopleList != null){
                        filterResults.values = salesPeopleList;
                    }else{
                        filterResults.values = clientList;
                    }
                } else {
                    // for salespeople
                    if (salesPeopleList != null) {
                        Log.e(TAG, "filter salespeople");
                        ArrayList<User.SalesPeople> filteredList = new ArrayList<>();

                        for (User.SalesPeople salesPerson : salesPeopleList) {
                            // Salespeople are tested on getName alone, so the last name shown in
                            // the row is not searched, while clients below match on either name.
                            if (salesPerson.getName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(salesPerson);
                            }
                        }
                        filterResults.values = filteredList;
                    }

                    // for leads
                    else{
                        Log.e(TAG, "filter leads");
                        ArrayList<User.Client> filteredList = new ArrayList<>();

                        for (User.Client lead : clientList) {
                            if (lead.getFirstName().toLowerCase().contains(charString.toLowerCase())
                                    || lead.getLastName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(lead);
                            }
                        }
                        filterResults.values = filteredList;
                    }
                }
                return filterResults;
            }
            @Override protected void publishResults(CharSequence constraint, FilterResults results) {
                // The same mode test chooses the target field, so the unchecked cast only ever
                // puts a salespeople result into the salespeople field. notifyDataSetChanged
                // redraws every row because no finer change events are computed.
                if(salesPeopleList != null){
                    filteredSalesPeopleList= (List) results.values;
                }else{
                    filteredClientList = (List) results.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the row's views once per holder so that binding doesn't search the layout each
     * time. Both modes share the section_leads_and_units layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private SelectableRoundedImageView iv_picture;
        private TextView tv_sold;
        private View separator;
        private FrameLayout lo_container;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_name = itemView.findViewById(R.id.section_leads_and_units_tv_name);
            this.iv_picture = itemView.findViewById(R.id.section_leads_and_units_iv_picture);
            this.tv_sold = itemView.findViewById(R.id.section_leads_and_units_tv_sold);
            this.separator = itemView.findViewById(R.id.section_leads_and_units_separator);
            this.lo_container = itemView.findViewById(R.id.lo_container);
        }
    }

}
