/*
 * Binds each UserActivity in the list to one row of the section_actividad layout, showing the
 * salesman's photo and name, the activity type, the client, the unit and project, the date and the
 * status change. onBindViewHolder fills each field in its own try block, so a missing piece leaves
 * that field empty and the rest of the row is still shown. createProgressViews rebuilds a row of
 * colored bars, one per entry in the shared ClientInterest.Status list, to mark how far the
 * interest has moved. Recycled holders are cleared at the start of each bind.
 */
package com.evvivan.vika.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.evvivan.vika.Models.ClientInterest;
import com.evvivan.vika.Models.UserActivity;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Utils;
import com.evvivan.vika.Utilities.VikaDialogs;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserActivitiesAdapter extends RecyclerView.Adapter<UserActivitiesAdapter.ViewHolder>{

    // region Class Fields
    private List<UserActivity> activityList;
    private Context context;
    private String TAG = "UserActivitiesAdapter";
    // endregion


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Recycled holders still carry their last row's note link, texts and hidden progress.
        holder.tv_see_note.setVisibility(View.GONE);
        // Progress is shown again here because an earlier bind of this holder may have hidden it
        // when createProgressViews threw.
        holder.lo_progress.setVisibility(View.VISIBLE);
        holder.tv_identifier.setText("");
        holder.tv_client.setText("");
        holder.tv_actividad_unidad.setText("");
        holder.tv_actividad_proyecto.setText("");
        holder.tv_process_status.setText("");

        // Load the photo of the salesman in the viewHolder
        try{
        // Any null in the salesman, photo or URL chain throws before the load starts, so a
        // recycled holder keeps the picture of the row it showed before.
        Picasso.with(context)
                .load(activityList.get(position).getSalesman().getPhoto().getUrl())
                .centerCrop()
                .resize(50,50)
                .into(holder.iv_picture);
        }catch (Exception e){}

        // Get the Salesman and show its name in the viewholder
        try{
            holder.tv_salesperson.setText(activityList.get(position).getSalesman().getName());
        }catch(Exception e){}


        try {
            String identifier = "";
            // An identifier with no matching case leaves the label empty. A null identifier
            // throws, which also skips the note listener and the client name below.
            switch (activityList.get(position).getType().getIdentifier()){
                // *********** Get the string of the activity type based in the identifier *************
                case "call":
                    identifier = context.getString(R.string.actype_call);
                    break;
                case "newclient":
                    identifier = context.getString(R.string.actype_newclient);
                    break;
                case "updateclient":
                    identifier = context.getString(R.string.actype_updateclient);
                    break;

                case "newinterest":
                    identifier = context.getString(R.string.actype_newinterest);
                    break;
                case "updateinterest":
                    identifier = context.getString(R.string.actype_updateinterest);
                    break;
                case "note":
                    identifier = context.getString(R.string.actype_note);
                    // if the identifier is note, then tv_see_note is set to visible for be able
                    // to see the description of the note.
                    holder.tv_see_note.setVisibility(View.VISIBLE);
                    break;

            }
            holder.tv_identifier.setText(identifier);

            // set the action for the note
            holder.tv_see_note.setOnClickListener(new View.OnClickListener() {
                // The listener is set on every row but can only be clicked on note rows, since the
                // link is hidden otherwise. It looks up the note by the position captured at bind
                // time.
                @Override
                public void onClick(View view) {
                    // Shows a dialog with the description of the note.
                    VikaDialogs.showNote(context, activityList.get(position).getNote(), activityList.get(position).getSalesman()).show();
                }
            });
            // Show the name of the cliente in the viewholder
            holder.tv_client.setText(activityList.get(position).getClient().getFirstName()
                    + " " + activityList.get(position).getClient().getLastName());

        }catch(Exception e){}



        // The status text set here is replaced by the block further down whenever that block
        // succeeds.
        try{
            // Show the name of the Project Unit and the Project in the viewholder
            holder.tv_actividad_unidad.setText("Unidad: " + activityList.get(position).getClientInterest().getProjectUnit().getName());
            holder.tv_actividad_proyecto.setText( "Proyecto: " + activityList.get(position).getClientInterest().getProject().getName());
            holder.tv_process_status.setText(activityList.get(position).getClientInterest().getStatus().getLabel());
        }catch (Exception e){}



        // Set the progress views from the activity list
        try{
            // If the activity has no client interest or status, the whole progress area is hidden
            // for this row.
            createProgressViews(holder,position);
        }catch(Exception e){
            holder.lo_progress.setVisibility(View.GONE);
        }




        try{
            // Sets the date of the activity
            holder.tv_actividad_date.setText(Utils.convertDate(activityList.get(position).getDate().getIso()));
        }catch (Exception e){}

        try{
            // Sets the status of the client interest
            StringBuilder status = new StringBuilder();

            // A lost sale shows the failed wording for both the past and the new status.
            String pastStatus = (activityList.get(position).getClientInterest().isLostSale())
                    ? activityList.get(position).getPastClientInterestStatus().getLabelFailed()
                    : activityList.get(position).getPastClientInterestStatus().getLabel();


            String newStatus = (activityList.get(position).getClientInterest().isLostSale())
                    ? activityList.get(position).getNewClientInterestStatus().getLabelFailed()
                    : activityList.get(position).getNewClientInterestStatus().getLabel();


            // Labels equal to the text "null" are skipped. For example, a past label of "null" and
            // a new label of "Visita" give " A: Visita".
            if(!pastStatus.equals("null")){
                status.append(" De: " + pastStatus);
            }
            if (!newStatus.equals("null")){
                status.append(" A: " + newStatus);
            }
            holder.tv_process_status.setText(status);
        }catch(Exception e2){
            // This runs when anything above throws, for example when there is no client interest.
            // It uses the plain labels and always prints both parts.
            try{
                holder.tv_process_status.setText("De: " + activityList.get(position).getPastClientInterestStatus().getLabel() + " A: " + activityList.get(position).getNewClientInterestStatus().getLabel());
            }catch(Exception e){}

        }


    }

    /**
     * The index of each bar is compared with a status order, so the list is expected to be indexed
     * in the same order as getOrder().
     */
    private void createProgressViews(final ViewHolder holder, final int position) {
        // Clearing first stops bars from a recycled row from piling up.
        holder.lo_status.removeAllViews();
        int baseAlpha = 100;
        int colorActive = Color.argb(baseAlpha, 248, 129, 64);
        int colorInactive = Color.argb(baseAlpha, 243, 243, 243);

        for (int i = 0; i < ClientInterest.Status.getListInstance().size(); i++) {
            // ***************** CREATE THE BARS FOR SHOWING THE PROCESS OF THE CLIENT INTEREST *******************
            ImageView imageView = new ImageView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 with MATCH_PARENT gives every bar an equal share of the width.
            params.weight = 1;
            params.setMarginEnd(3);
            imageView.setLayoutParams(params);
            holder.lo_status.addView(imageView);

            // Alpha grows with the index. With 5 statuses, bar 2 gets 100 + (100*2)/5 = 140, and
            // the last bar stays under 200.
            imageView.setBackgroundColor(Color.argb(baseAlpha + ((baseAlpha * i) / ClientInterest.Status.getListInstance().size()), 248, 129, 64));
            // Bars past the interest's current status order are repainted light gray with the same
            // alpha.
            if (i > activityList.get(position).getClientInterest().getStatus().getOrder())
                imageView.setBackgroundColor(Color.argb(baseAlpha + ((baseAlpha * i) / ClientInterest.Status.getListInstance().size()), 243, 243, 243));


            try {
                // This second pass uses the new status of this activity. If it throws, it is only
                // logged, and the bars from the first pass stay.
                if (i > activityList.get(position).getNewClientInterestStatus().getOrder())
                    imageView.setBackgroundColor(Color.argb(baseAlpha + ((baseAlpha * i) / ClientInterest.Status.getListInstance().size()), 243, 243, 243));
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public int getItemCount() {
        return activityList.size();
    }

    /**
     * Looks up the row's views once so each bind can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lo_progress;
        private LinearLayout lo_status;
        private SelectableRoundedImageView iv_picture;
        private TextView tv_salesperson;
        private TextView tv_client;
        private TextView tv_actividad_date;
        private TextView tv_actividad_proyecto;
        private TextView tv_actividad_unidad;
        private TextView tv_process_status;
        private TextView tv_see_note;
        private TextView tv_identifier;
        private View separator;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_salesperson = itemView.findViewById(R.id.tv_salesperson);
            iv_picture = itemView.findViewById(R.id.section_actividad_imageprofile);
            tv_identifier = itemView.findViewById(R.id.tv_identifier);
            tv_client = itemView.findViewById(R.id.tv_client);
            tv_actividad_date = itemView.findViewById(R.id.tv_actividad_date);
            tv_actividad_unidad = itemView.findViewById(R.id.tv_actividad_unidad);
            tv_process_status = itemView.findViewById(R.id.tv_process_status);
            tv_actividad_proyecto = itemView.findViewById(R.id.tv_actividad_proyecto);
            lo_progress = itemView.findViewById(R.id.lo_progress);
            lo_status = itemView.findViewById(R.id.lo_status);
            tv_see_note = itemView.findViewById(R.id.tv_see_note);
        }
    }

    /**
     * Only the list reference is kept, so changes to that list show up on the next bind.
     */
    public UserActivitiesAdapter(List<UserActivity> activityList, Context context) {
        this.activityList = activityList;
        this.context = context;
    }

    @Override
    public UserActivitiesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false lets the row's layout params apply while
        // RecyclerView does the attaching.
        View view = inflater.inflate(R.layout.section_actividad, parent, false);
        return new ViewHolder(view);
    }



}
