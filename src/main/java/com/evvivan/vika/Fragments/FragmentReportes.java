/*
 * Shows a reports screen with three line charts (total sales, units sold, contacts acquired) and a
 * top-ten salespeople ranking, all loaded from CloudServices and reloaded by a swipe. Each chart
 * is requested by cloud method name over a window that ends now and starts a chosen number of days
 * back. The JSON answer is parsed into ChartValues and drawn by prepareCharts. Tapping a ranking
 * row switches to a seller view, which hides the ranking and reloads the three charts through the
 * per-seller "admin" methods. The fields showingSeller and seller decide which method family the
 * period choosers and refresh use, and one instance is kept in a static field.
 */
package com.evvivan.vika.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.ChartValues;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Utils;
import com.evvivan.vika.Utilities.VikaDialogs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click and swipe-refresh listener; onClick dispatches on the view id.
 */
public class FragmentReportes extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared instance handed out by getInstance; because it outlives its views, fields such as
     * charts and salesPeopleList carry over between onCreateView calls.
     */
    public static FragmentReportes reportes;

    /**
     * Styles the chart as a static picture (no touch, no grid, no right axis, left axis starting
     * at zero) and replaces its data with one line in the given color. Each point's x is its index
     * in the list, so points are evenly spaced whatever their timestamps; for values 5, 8, 2 the
     * entries are (0,5), (1,8), (2,2). An empty list gives a data set with no entries.
     */
    void prepareCharts(LineChart chart, List<ChartValues> chartValues, int color) {
        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);
        chart.getAxisLeft().setEnabled(true);
        chart.getAxisLeft().setDrawAxisLine(true);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setDrawGridLines(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.setTouchEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);

        chart.getAxisLeft().setAxisMinValue(0);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int i = 0; i < chartValues.size(); i++) {
            // The timeframe end is also attached to each entry as its data object.
            lineEntries.add(new Entry(i, (float) chartValues.get(i).getValue(), chartValues.get(i).getTimeframe().getEnd()));
        }

        LineDataSet dataSet = new LineDataSet(lineEntries, "");
        dataSet.setLineWidth(1.5f);
        dataSet.setCircleRadius(4f);
        dataSet.setCircleHoleRadius(2.5f);
        dataSet.setCircleColor(color);
        dataSet.setColor(color);
        dataSet.setCircleColor(color);

        dataSets.add(dataSet);

        // Maps an axis position back to a date label through the same list. The cast truncates, so
        // 1.0 reads chartValues.get(1); an index past the end, such as 5.0 with three values,
        // throws and falls back to printing "5.0".
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                try {
                    return Utils.convertDateChart(chartValues.get((int) value).getTimeframe().getEnd());
                } catch (Exception e) {
                    return String.valueOf(value);
                }
            }
        });

        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);
        // Forces a redraw with the new data.
        chart.invalidate();

    }

    /**
     * Only on the first call does it clear the activity's whole support back stack and create the
     * instance; later calls return the same object and leave the back stack alone. context must be
     * an AppCompatActivity, or the cast throws.
     */
    public static FragmentReportes getInstance(Context context) {
        if (reportes == null) {
            ((AppCompatActivity) context).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            reportes = new FragmentReportes();
        }
        return reportes;
    }

    private Context context;
    private ImageView iv_back;
    private TextView tv_top10;
    private TextView tv_time, tv_time2, tv_time3;
    private RecyclerView rv_top;
    private LineChart chart_contactos, chart_unidades, chart_ventas;
    private RelativeLayout sp_time1, sp_time2, sp_time3;
    private TopVikaSalesPeopleAdapter adapter;
    private List<User.SalesPeople> salesPeopleList = new ArrayList<>();
    private List<LineChart> charts = new ArrayList<>();
    private SwipeRefreshLayout swipe;

    /**
     * Last position picked in each chart's period chooser, passed to the dialog as the preselected
     * item. The start value 1 falls into the 30-day default branch of showChoiceDialog, which
     * matches the "1 mes" labels and the 30 days used by getChart.
     */
    private int choice1 = 1, choice2 = 1, choice3 = 1;
    /**
     * True while the seller view is shown; it switches the choosers to the admin methods and makes
     * onRefresh fetch nothing.
     */
    private Boolean showingSeller = false;
    private User.SalesPeople seller = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every fetch and resource lookup reads this context, so they need the fragment to be
        // attached.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, wires the listeners and sets each period label to match the 30-day
        // window of the first fetch.
        View view = inflater.inflate(R.layout.fragment_reportes, container, false);

        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        swipe = view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);

        ((TextView) view.findViewById(R.id.tv_tittle)).setText(getString(R.string.reportes));

        rv_top = view.findViewById(R.id.rv_top);
        LinearLayoutManager iLinearLayoutManager = new LinearLayoutManager(context);
        iLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_top.setLayoutManager(iLinearLayoutManager);
        rv_top.setNestedScrollingEnabled(false);

        chart_contactos = view.findViewById(R.id.chart_contactos);
        chart_unidades = view.findViewById(R.id.chart_unidades);
        chart_ventas = view.findViewById(R.id.chart_ventas);

        tv_time = view.findViewById(R.id.tv_time);
        tv_time.setText("1 mes");
        tv_time2 = view.findViewById(R.id.tv_time2);
        tv_time2.setText("1 mes");
        tv_time3 = view.findViewById(R.id.tv_time3);
        tv_time3.setText("1 mes");

        tv_top10 = view.findViewById(R.id.tv_top10);
        // A new view opens on the company list, not on a seller left open before.
        showingSeller = false;

        sp_time1 = view.findViewById(R.id.sp_time1);
        sp_time1.setOnClickListener(this);

        sp_time2 = view.findViewById(R.id.sp_time2);
        sp_time2.setOnClickListener(this);

        sp_time3 = view.findViewById(R.id.sp_time3);
        sp_time3.setOnClickListener(this);


        // A view built again replaces the charts of the one before.
        charts.clear();
        charts.add(chart_contactos);
        charts.add(chart_unidades);
        charts.add(chart_ventas);

        // The adapter holds this same salesPeopleList object, so the ranking updates by clearing
        // and refilling that list and notifying. The adapter is attached to the RecyclerView only
        // once data arrives.
        adapter = new TopVikaSalesPeopleAdapter(salesPeopleList);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the company name under "company"; this needs User's company to be set.
        outState.putString("company", User.getInstance().getCompany().getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Starts the company-wide load of the heading, the charts and the ranking.
        tv_top10.setText("Top 10 " + User.getInstance().getCompany().getName());

        getChart();
        getTopSalesPeople();

    }

    /**
     * Company-wide fetch of all three charts over the last 30 days, each chart with its own color.
     */
    private void getChart() {
        getChartData("totalsalesData", chart_ventas, context.getResources().getColor(R.color.colorPrimary), 30);
        getChartData("soldUnitsData", chart_unidades, context.getResources().getColor(R.color.color_puerto_rico), 30);
        getChartData("contactsAdquiredData", chart_contactos, context.getResources().getColor(R.color.color_celery), 30);
    }

    /**
     * Same three charts and colors, through the per-seller methods for the given objectId.
     */
    private void getChart(String objectId) {
        getChartData(objectId, "adminTotalsalesData", chart_ventas, context.getResources().getColor(R.color.colorPrimary), 30);
        getChartData(objectId, "adminSoldUnitsData", chart_unidades, context.getResources().getColor(R.color.color_puerto_rico), 30);
        getChartData(objectId, "adminContactsAdquiredData", chart_contactos, context.getResources().getColor(R.color.color_celery), 30);
    }

    /**
     * The window runs from `days` days before the current moment up to now, both sent as strings
     * from Utils.convertIsoStringZ. The callback parses the JSON array into ChartValues, redraws
     * the chart and stops the swipe spinner.
     */
    void getChartData(String method, LineChart chart, int color, int days) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -days);
        CloudServices.chartData(context, Utils.convertIsoStringZ(from.getTime()), Utils.convertIsoStringZ(new Date()), method, data -> {
            // Whichever of the parallel chart answers arrives first clears the spinner.
            prepareCharts(chart, Arrays.asList(new Gson().fromJson(data, ChartValues[].class)), color);
            swipe.setRefreshing(false);
        });
    }

    /**
     * Empties the ranking at once, so old rows disappear while loading, then refills it from the
     * topSalesmen answer.
     */
    private void getTopSalesPeople() {
        salesPeopleList.clear();
        adapter.notifyDataSetChanged();

        CloudServices.topSalesmen(context, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String data) {
                User.SalesPeople[] salesPeople = new Gson().fromJson(data,
                        User.SalesPeople[].class);
                // Each answer replaces the ranking, so two refreshes that overlap do not repeat it.
                salesPeopleList.clear();
                salesPeopleList.addAll(Arrays.asList(salesPeople));
                adapter.notifyDataSetChanged();
                // The adapter is attached only when at least one salesperson came back; an empty
                // answer leaves the list blank.
                if (salesPeopleList.size() > 0) {
                    rv_top.setAdapter(adapter);
                }
            }
        });

        // This runs right after the request is sent, before its answer arrives.
        swipe.setRefreshing(false);
    }

    /**
     * Switches to the seller view by hiding the ranking card, showing the seller panel and loading
     * that seller's charts over 30 days. Views are found through the activity, so the fragment
     * must be attached. Any exception in the try block lands in the catch, which shows the
     * placeholder photo; a throw before getChart also skips the chart reload.
     */
    public void drawSeller(User.SalesPeople seller) {
        showingSeller = true;
        // Kept for the period choosers, which need its objectId.
        this.seller = seller;
        getActivity().findViewById(R.id.cv_top10).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ll_seller).setVisibility(View.VISIBLE);

        String name = "";
        try {
            name = seller.getName() + " " + seller.getLastName();
            ((TextView) getActivity().findViewById(R.id.tv_seller)).setText(name);
            getChart(seller.getObjectId());
            Picasso.with(context).load(seller.getPhoto().getUrl())
                    .resize(100, 100).centerCrop()
                    .into(((ImageView) getActivity().findViewById(R.id.iv_seller)));
        } catch (Exception e) {
            e.printStackTrace();
            // A seller without a photo shows the placeholder, not the previous seller's picture.
            Picasso.with(context).cancelRequest((ImageView) getActivity().findViewById(R.id.iv_seller));
            ((ImageView) getActivity().findViewById(R.id.iv_seller)).setImageResource(R.drawable.user_placeholder);
        }

    }

    /**
     * Per-seller form of getChartData; same window, parsing and drawing, but the request also
     * carries the seller's objectId.
     */
    private void getChartData(String objectId, String method, LineChart chart, int color, int days) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -days);
        CloudServices.sellerChartData(context, objectId, Utils.convertIsoStringZ(from.getTime()), Utils.convertIsoStringZ(new Date()), method, data -> {
            prepareCharts(chart, Arrays.asList(new Gson().fromJson(data, ChartValues[].class)), color);
            swipe.setRefreshing(false);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The three choosers open the period dialog with their stored choice. Back first leaves
        // the seller view, and only finishes the activity from the company view.
        switch (v.getId()) {
            case R.id.sp_time1:
                showChoiceDialog(tv_time, choice1);
                break;
            case R.id.sp_time2:
                showChoiceDialog(tv_time2, choice2);
                break;
            case R.id.sp_time3:
                showChoiceDialog(tv_time3, choice3);
                break;
            case R.id.iv_back:
                if (showingSeller) {
                    showingSeller = false;

                    getActivity().findViewById(R.id.cv_top10).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.ll_seller).setVisibility(View.GONE);

                    // Reloads company-wide data because the charts still show the seller;
                    // showingSeller is already false, so onRefresh does not skip.
                    onRefresh();

                } else {
                    ((AppCompatActivity) context).finish();
                }
                break;
        }
    }

    /**
     * Offers the time_array options and maps the picked position to days: 0 gives 7, 2 gives 90, 3
     * gives 180, and any other position, 1 included, gives 30. Only the chart whose label is tv
     * reloads, matched by reference. For example, position 3 on tv_time2 stores choice2 = 3 and
     * reloads units sold over 180 days.
     */
    private void showChoiceDialog(TextView tv, int choice) {
        List<String> options = Arrays.asList(context.getResources().getStringArray(R.array.time_array));
        VikaDialogs.singleChoiceDialog(context, "", options, choice,
                new VikaDialogs.ReturnChoice() {
                    @Override
                    public void returnChoice(int position, String choice) {
                        tv.setText(choice);

                        int days;
                        switch (position) {
                            case 2:
                                days = 90;
                                break;
                            case 3:
                                days = 180;
                                break;
                            case 0:
                                days = 7;
                                break;
                            default:
                                days = 30;
                                break;
                        }

                        if (tv == tv_time) {
                            FragmentReportes.this.choice1 = position;
                            // The seller branch reads the seller stored by drawSeller.
                            if (showingSeller) {
                                getChartData(seller.getObjectId(), "adminTotalsalesData", chart_ventas,
                                        context.getResources().getColor(R.color.colorPrimary),
                                        days);
                            } else {
                                getChartData("totalsalesData", chart_ventas,
                                        context.getResources().getColor(R.color.colorPrimary),
                                        days);
                            }
                        }

                        if (tv == tv_time2) {
                            FragmentReportes.this.choice2 = position;

                            if (showingSeller) {
                                getChartData(seller.getObjectId(), "adminSoldUnitsData", chart_unidades,
                                        context.getResources().getColor(R.color.color_puerto_rico),
                                        days);
                            } else {
                                getChartData("soldUnitsData", chart_unidades,
                                        context.getResources().getColor(R.color.color_puerto_rico),
                                        days);
                            }
                        }
                        if (tv == tv_time3) {
                            FragmentReportes.this.choice3 = position;

                            if (showingSeller) {
                                getChartData(seller.getObjectId(), "adminContactsAdquiredData", chart_contactos,
                                        context.getResources().getColor(R.color.color_celery),
                                        days);
                            } else {
                                getChartData("contactsAdquiredData", chart_contactos,
                                        context.getResources().getColor(R.color.color_celery),
                                        days);
                            }
                        }
                    }
                }).show();
    }

    @Override
    public void onRefresh() {
        // Only the company view reloads; in the seller view a swipe starts no fetch.
        if (!showingSeller) {
            getChart();
            getTopSalesPeople();
        }
    }

    /**
     * Binds each salesperson to a row with a photo and a two-line name; tapping a row opens that
     * seller through drawSeller.
     */
    private class TopVikaSalesPeopleAdapter extends RecyclerView.Adapter<TopVikaSalesPeopleAdapter.ViewHolder> {
        private List<User.SalesPeople> salesPeopleList;

        public TopVikaSalesPeopleAdapter(List<User.SalesPeople> list) {
            salesPeopleList = list;

        }

        @Override
        public TopVikaSalesPeopleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View iView = inflater.inflate(R.layout.section_top, parent, false);
            return new TopVikaSalesPeopleAdapter.ViewHolder(iView);
        }

        @Override
        public void onBindViewHolder(TopVikaSalesPeopleAdapter.ViewHolder holder, int position) {

            // A failing photo load is swallowed so the name still binds; the row then shows the
            // placeholder, not the photo of the person it showed before.
            try {
                Picasso.with(context).load(salesPeopleList.get(position).getPhoto().getUrl())
                        .resize(100, 100).centerCrop()
                        .into(holder.iv_picture);
            } catch (Exception e) {
                Picasso.with(context).cancelRequest(holder.iv_picture);
                holder.iv_picture.setImageResource(R.drawable.user_placeholder);
            }

            // First name and last name go on separate lines.
            holder.tv_name.setText(salesPeopleList.get(position).getName() + "\n" + salesPeopleList.get(position).getLastName());
            // The click handler keeps the position the row was bound with.
            holder.itemView.setOnClickListener(view -> {
                Log.e("Nota", salesPeopleList.get(position).getObjectId() + "_");
                drawSeller(salesPeopleList.get(position));
            });
        }

        @Override
        public int getItemCount() {
            return salesPeopleList.size();
        }

        /**
         * Caches the row's views so binding does not look them up again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_name;
            private View separator;
            private SelectableRoundedImageView iv_picture;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv_picture = itemView.findViewById(R.id.iv_picture);
                separator = itemView.findViewById(R.id.separator);
            }
        }
    }
}
