/*
 * Binds ClientInterest rows into one layout, chosen by origin: activity rows show the client's
 * photo, name and status change, and lead rows show unit, project and current status. Each row
 * draws a segmented status bar with createProgressViews. Users whose role isn't "client" can tap
 * the bar: showDialog collects a status, plus a sale outcome for the last one, then changeStatus
 * writes the model, calls CloudServices and, on success, redraws the row and reloads any open
 * detail or edit fragment found by tag. Unless hideArrow is set, tapping the row pushes a detail
 * fragment. The shared lostSale flag carries the outcome to the request.
 */
package com.evvivan.vika.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Fragments.FragmentEditLead;
import com.evvivan.vika.Fragments.FragmentLeadDetail;
import com.evvivan.vika.Fragments.FragmentUnidadesDetail;
import com.evvivan.vika.Models.ClientInterest;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.VikaDialogs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientInterestsAdapter extends RecyclerView.Adapter<ClientInterestsAdapter.ViewHolder> {

    private String TAG = ClientInterestsAdapter.class.getSimpleName();
    /**
     * Kept as passed in and not copied; positions index straight into it.
     */
    private List<ClientInterest> clientInterestList;
    /**
     * Must be an AppCompatActivity, because the click handlers and changeStatus cast it to reach
     * the fragment manager.
     */
    private Context context;
    public final int TYPE_ACTIVIDAD = 0;
    public final int TYPE_LEAD = 1;
    /**
     * Only compared with TYPE_ACTIVIDAD: 0 binds activity rows, and any other value binds
     * lead-interest rows.
     */
    private int origin;
    /**
     * Overwritten with the status order of each row as it binds. changeStatus is given the tapped
     * row's own order instead, and redraws the bar at it when the server reply contains "error".
     */
    private int oldChoice;
    /**
     * Set by the sale-outcome dialog and cleared for any other status; sent with every status
     * update.
     */
    private boolean lostSale = false;
    /**
     * When true, rows show no arrow and get no tap that opens a detail screen. It is read during
     * binding, so it applies only to rows bound after it is set.
     */
    private boolean hideArrow = false;

    /**
     * Holds the views of one section_progress row, looked up once for each inflated view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_lead_name;
        private TextView tv_unit_status;
        private ImageView iv_picture;
        private View separator;
        private ImageView iv_next;
        private LinearLayout lo_status;
        private TextView tv_actividad_proyecto;
        private FrameLayout lo_progress;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_lead_name = itemView.findViewById(R.id.tv_actividad_unidad);
            tv_unit_status = itemView.findViewById(R.id.tv_process_status);
            iv_picture = itemView.findViewById(R.id.iv_actividad_unidades);
            separator = itemView.findViewById(R.id.lo_progress_separator);
            iv_next = itemView.findViewById(R.id.iv_next);
            lo_status = itemView.findViewById(R.id.lo_status);
            tv_actividad_proyecto = itemView.findViewById(R.id.tv_actividad_proyecto);
            lo_progress = itemView.findViewById(R.id.lo_progress);
        }
    }

    public ClientInterestsAdapter(List<ClientInterest> clientInterestList, Context context, int origin) {
        this.clientInterestList = clientInterestList;
        this.context = context;
        this.origin = origin;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = layoutInflater.inflate(R.layout.section_progress,
                parent,
                false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (origin == TYPE_ACTIVIDAD) {
            bindActividad(holder, position);
        } else {
            bindLeadInterest(holder, position);
        }
    }

    /**
     * Fills a row for a unit the client is interested in: unit and project names with their
     * prefixes, the status label, and a bar drawn up to the status order.
     */
    private void bindLeadInterest(final ViewHolder holder, final int position) {
        holder.iv_picture.setVisibility(View.GONE);
        holder.tv_lead_name.setText(context.getString(R.string.unidad__) + clientInterestList.get(position).getProjectUnit().getName());
        // A lost sale shows the status's failed label, or "Venta perdida" when there is none;
        // otherwise the normal label is shown.
        if (clientInterestList.get(position).isLostSale()) {
            if (clientInterestList.get(position).getStatus().getLabelFailed() != null) {
                holder.tv_unit_status.setText(clientInterestList.get(position).getStatus().getLabelFailed());
            } else {
                holder.tv_unit_status.setText("Venta perdida");
            }
        } else {
            holder.tv_unit_status.setText(clientInterestList.get(position).getStatus().getLabel());
        }
        // The first row has no separator above it.
        if (position == 0) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
        holder.iv_next.setVisibility(View.VISIBLE);
        holder.tv_actividad_proyecto.setText(context.getString(R.string.proyecto__) + clientInterestList.get(position).getProject().getName());
        oldChoice = clientInterestList.get(position).getStatus().getOrder();
        createProgressViews(holder, position, clientInterestList.get(position).getStatus().getOrder());

        // Users whose role is "client" can only look at the bar; every other role gets the status
        // dialog on tap.
        if (!User.getInstance().getRole().getIdentifier().equals("client")) {
            holder.lo_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(holder, position);
                }
            });
        }

        if (isHideArrow()) {
            holder.iv_next.setVisibility(View.INVISIBLE);
        } else {
            holder.lo_progress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the unit detail over the CRM container with its arrow hidden. The back
                    // stack entry lets Back return to this list.
                    FragmentUnidadesDetail fragmentUnidadesDetail = new FragmentUnidadesDetail();
                    fragmentUnidadesDetail.setProjectUnit(clientInterestList.get(position).getProjectUnit());
                    fragmentUnidadesDetail.setProject(clientInterestList.get(position).getProject());

                    fragmentUnidadesDetail.setHideArrow(true);

                    ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right,
                                    R.anim.exit_to_left,
                                    R.anim.enter_from_left,
                                    R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_crm, fragmentUnidadesDetail, "FRAGMENT_UNIT_DETAIL")
                            .addToBackStack("FRAGMENT_UNIT_DETAIL")
                            .commit();
                }
            });
        }
    }

    /**
     * Fills a row for a status-change activity: the client's photo cropped to 100x100, the full
     * name, and the from and to labels.
     */
    private void bindActividad(final ViewHolder holder, final int position) {
        holder.iv_picture.setVisibility(View.VISIBLE);
        // If building the image request throws, the picture is cleared so that a recycled row
        // doesn't keep another client's photo.
        try {
            Picasso.with(context).load(clientInterestList.get(position).getClient().getPhoto().getUrl()).resize(100, 100).centerCrop().into(holder.iv_picture);
        } catch (Exception ignored) {
            holder.iv_picture.setImageDrawable(null);
        }
        holder.tv_lead_name.setText(clientInterestList.get(position).getClient().getFirstName()
                + " " + clientInterestList.get(position).getClient().getLastName());
        // Rows without a past or new status throw here and fall back to the current status label,
        // with the same lost-sale rule as lead rows.
        try {
            holder.tv_unit_status.setText("De: " + clientInterestList.get(position).getPastClientInterestStatus().getLabel()
                    + "  A: " + clientInterestList.get(position).getNewClientInterestStatus().getLabel());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            if (clientInterestList.get(position).isLostSale()) {
                if (clientInterestList.get(position).getStatus().getLabelFailed() != null) {
                    holder.tv_unit_status.setText(clientInterestList.get(position).getStatus().getLabelFailed());
                } else {
                    holder.tv_unit_status.setText("Venta perdida");
                }
            } else {
                holder.tv_unit_status.setText(clientInterestList.get(position).getStatus().getLabel());
            }
        }
        if (position == 0) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
        holder.iv_next.setVisibility(View.VISIBLE);
        oldChoice = clientInterestList.get(position).getStatus().getOrder();
        createProgressViews(holder, position, clientInterestList.get(position).getStatus().getOrder());

        if (!User.getInstance().getRole().getIdentifier().equals("client")) {
            holder.lo_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(holder, position);
                }
            });
        }

        if (isHideArrow()) {
            holder.iv_next.setVisibility(View.INVISIBLE);
        } else {
            holder.lo_progress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens that client's lead detail with its arrow hidden, stacked so that Back
                    // returns here.
                    FragmentLeadDetail fragmentLeadDetail = new FragmentLeadDetail();
                    fragmentLeadDetail.setHideArrow(true);
                    fragmentLeadDetail.setClient(clientInterestList.get(position).getClient());
                    ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right,
                                    R.anim.exit_to_left,
                                    R.anim.enter_from_left,
                                    R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_crm, fragmentLeadDetail, "FRAGMENT_LEAD_DETAIL")
                            .addToBackStack("FRAGMENT_LEAD_DETAIL")
                            .commit();
                }
            });
        }
    }

    /**
     * Offers every status label, starting at the row's current order. Picking the last label asks
     * about the sale outcome before anything is sent. Any other pick clears lostSale and updates
     * at once.
     */
    private void showDialog(final ViewHolder holder, final int position) {
        VikaDialogs.singleChoiceDialog(context, context.getString(R.string.interest_title), ClientInterest.Status.getStatusLabels(),
                clientInterestList.get(position).getStatus().getOrder(),
                new VikaDialogs.ReturnChoice() {
                    @Override
                    public void returnChoice(final int choice, String s) {
                        // Example: with 5 statuses, only index 4 opens the sale-outcome dialog.
                        if (choice == ClientInterest.Status.getStatusLabels().size() - 1) {
                            List<String> options = new ArrayList<>();
                            // With a failed label, the outcomes are a closed sale and that label;
                            // otherwise they come from the sold_array resource.
                            if (clientInterestList.get(position).getStatus().getLabelFailed() != null) {
                                options.add("Venta Cerrada");
                                options.add(clientInterestList.get(position).getStatus().getLabelFailed());
                            } else {
                                options = Arrays.asList(context.getResources().getStringArray(R.array.sold_array));
                            }
                            VikaDialogs.singleChoiceDialog(context,
                                    context.getString(R.string.choose_sale),
                                    options,
                                    -1,
                                    new VikaDialogs.ReturnChoice() {
                                        @Override
                                        public void returnChoice(int saleOption, String s) {
                                            Log.e(TAG, choice + " " + s);
                                            // Outcome 0 is a closed sale; every other index marks
                                            // the sale as lost.
                                            if (saleOption == 0) {
                                                lostSale = false;
                                            } else {
                                                lostSale = true;
                                            }
                                            // The row's order is read before changeStatus
                                            // overwrites it, so it arrives as the order from
                                            // before the change.
                                            changeStatus(holder, position, choice, clientInterestList.get(position).getStatus().getOrder());
                                        }
                                    })
                                    .show();
                        } else {
                            lostSale = false;
                            changeStatus(holder, position, choice, clientInterestList.get(position).getStatus().getOrder());
                        }
                    }
                }).show();
    }

    /**
     * Writes the new order into the model and empties the bar at once, then asks the server to
     * store it. The label, the bar and any open detail screens change only when the reply arrives.
     */
    private void changeStatus(final ViewHolder holder, final int position, final int choice, final int oldChoice) {
        clientInterestList.get(position).getStatus().setOrder(choice);
        holder.lo_status.removeAllViews();
        String function = "";
        // Salesmen and admins call different cloud functions; any other role sends an empty
        // function name.
        if (User.getInstance().getRole().getIdentifier().equals("salesman")) {
            function = "vendedorUpdateClientInterest";
        } else if (User.getInstance().getRole().getIdentifier().equals("admin")) {
            function = "adminUpdateClientInterest";
        }
        try {
            // The status id is taken at the same index as the chosen label, so getStatusIds and
            // getStatusLabels must list the statuses in the same order.
            CloudServices.updateInterest(context,
                    lostSale,
                    function,
                    String.valueOf(ClientInterest.Status.getStatusIds().get(choice)),
                    clientInterestList.get(position).getClient().getObjectId(),
                    clientInterestList.get(position).getObjectId(),
                    new CloudServices.ReturnResponseListener() {
                        @Override
                        public void onReturnResponse(String response) {
                            // A reply that contains the text "error" counts as a failure, and
                            // anything else as success.
                            if (!response.contains("error")) {
                                try {
                                    // A lost sale shows the failed label or "Venta perdida";
                                    // otherwise the chosen label is shown. If that lookup throws,
                                    // the chosen label is used.
                                    if (lostSale) {
                                        String labelFailed = clientInterestList.get(position).getStatus().getLabelFailed();
                                        holder.tv_unit_status.setText(labelFailed != null ? labelFailed : "Venta perdida");
                                    } else {
                                        holder.tv_unit_status.setText(ClientInterest.Status.getStatusLabels().get(choice));
                                    }
                                    Log.e(TAG, "update interest choice" + choice);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    holder.tv_unit_status.setText(ClientInterest.Status.getStatusLabels().get(choice));
                                }
                                createProgressViews(holder, position, choice);
                                // Open screens are found by the tags they were added with. A
                                // screen that isn't in the manager comes back null and is skipped.
                                FragmentLeadDetail fragmentLeadDetail = (FragmentLeadDetail) ((AppCompatActivity) context).getSupportFragmentManager()
                                        .findFragmentByTag("FRAGMENT_LEAD_DETAIL");
                                FragmentUnidadesDetail fragmentUnidadesDetail = (FragmentUnidadesDetail) ((AppCompatActivity) context).getSupportFragmentManager()
                                        .findFragmentByTag("FRAGMENT_UNIT_DETAIL");
                                FragmentEditLead fragmentEditLead = (FragmentEditLead) ((AppCompatActivity) context).getSupportFragmentManager()
                                        .findFragmentByTag("FRAGMENT_EDIT_LEAD");

                                if (fragmentLeadDetail != null) {
                                    // Each list is emptied and its adapter told before the
                                    // refetch, since RecyclerView must be notified whenever its
                                    // backing list changes.
                                    fragmentLeadDetail.clientInterestList.clear();
                                    fragmentLeadDetail.clientInterestsAdapter.notifyDataSetChanged();
                                    fragmentLeadDetail.getInterestsByClient();

                                    fragmentLeadDetail.userActivityList.clear();
                                    fragmentLeadDetail.activitiesAdapter.notifyDataSetChanged();
                                    fragmentLeadDetail.getActividades();
                                }

                                if (fragmentUnidadesDetail != null) {
                                    Log.e(TAG, "interest updated");
                                    fragmentUnidadesDetail.clientInterestList.clear();
                                    fragmentUnidadesDetail.clientInterestsAdapter.notifyDataSetChanged();
                                    fragmentUnidadesDetail.getInterests();

                                    fragmentUnidadesDetail.userActivityList.clear();
                                    fragmentUnidadesDetail.activitiesAdapter.notifyDataSetChanged();
                                    fragmentUnidadesDetail.getActividades();
                                }

                                if (fragmentEditLead != null) {
                                    fragmentEditLead.clientInterestsAdapter.notifyDataSetChanged();
                                    // Its list may be the lead detail's, emptied above: fetched again
                                    // for this screen too, so that its adapter is told.
                                    fragmentEditLead.getInterestsByClient();
                                }
                            } else {
                                // On a failure reply, the bar is drawn again at the order from
                                // before the change; the label was never touched.
                                createProgressViews(holder, position, oldChoice);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // If sending throws, the bar is drawn at the new choice, matching the order already
            // written into the model.
            createProgressViews(holder, position, choice);
        }
    }

    @Override
    public int getItemCount() {
        return clientInterestList.size();
    }

    /**
     * Replaces the bar with one equal-weight segment per status. Segments up to and including
     * choice are orange, and later ones light grey. Alpha rises with the index using integer
     * division. Example: 5 statuses give alphas 100, 120, 140, 160 and 180, always below 200.
     */
    private void createProgressViews(ViewHolder holder, int position, int choice) {
        // Recycled holders still carry the segments of their last row.
        holder.lo_status.removeAllViews();
        for (int i=0; i<ClientInterest.Status.getListInstance().size(); i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Equal weights split the bar's width evenly among the segments, and the 3-pixel end
            // margin leaves a gap between them.
            layoutParams.weight = 1;
            layoutParams.setMarginEnd(3);
            imageView.setLayoutParams(layoutParams);
            holder.lo_status.addView(imageView);
            // With no statuses the loop never runs, so this divisor is never zero when it is used.
            int factor = (ClientInterest.Status.getListInstance().size());
            // Every segment is painted orange first, and those past choice are repainted light
            // grey with the same alpha. Example: choice 2 out of 5 statuses gives three orange
            // segments and two grey ones.
            imageView.setBackgroundColor(Color.argb(100 + (100 * i) / factor, 248, 129, 64));
            if (i > choice) {
                imageView.setBackgroundColor(Color.argb(100 + (100 * i) / factor, 243, 243, 243));
            }
        }
    }

    /**
     * Read during binding to decide whether rows show the arrow and open a detail screen on tap.
     */
    public boolean isHideArrow() {
        return hideArrow;
    }

    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }
}
