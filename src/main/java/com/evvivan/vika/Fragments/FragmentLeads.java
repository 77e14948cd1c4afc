/*
 * Lists all leads and pages them on the client side. getLeads fetches every lead into
 * fullClientList, applies the chosen sort and copies the first block of PAGE_SIZE items into
 * clientList, which backs the LeadsAdapter. Each call to the public insertRange copies the next
 * block, and the adapter learns the total through setFullSize. Picking a sort in the dialog stores
 * the choice and reloads everything from the server. The add icon pushes the new-lead screen on
 * top, and the back icon finishes the activity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvivan.vika.Adapters.LeadsAdapter;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Constants;
import com.evvivan.vika.Utilities.Utils;
import com.evvivan.vika.Utilities.VikaDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentLeads extends Fragment implements View.OnClickListener{

    private ImageView iv_back, iv_add;
    private Context context;
    private SearchView searchView;
    private RecyclerView rv_projects;
    private TextView tv_title;
    private LeadsAdapter adapter;
    private CloudServices cloudServices;
    /**
     * Only the part shown so far; the adapter holds this same list, so it is changed in place and
     * never reassigned.
     */
    private List<User.Client> clientList = new ArrayList<>();
    /**
     * Every lead from the last fetch, in sorted order; insertRange copies its blocks from here.
     */
    private List<User.Client> fullClientList = new ArrayList<>();
    /**
     * copiedCount counts the items already copied into clientList, so between calls
     * clientList.size() equals copiedCount.
     */
    private int currentSortChoise = 0, currentListSize = 0, copiedCount = 0;
    /**
     * Size of each block insertRange copies, and also the threshold below which getLeads swaps in
     * an adapter built with false.
     */
    private final int PAGE_SIZE = 100;

    public FragmentLeads() {

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The context is the host activity itself, which the casts to AppCompatActivity below rely
        // on.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_unidades, container, false);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(getString(R.string.leads));

        iv_back = rootView.findViewById(R.id.iv_back);
        iv_add = rootView.findViewById(R.id.iv_add);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);

        iv_add.setVisibility(View.VISIBLE);
        iv_add.setOnClickListener(this);

        iv_back.setOnClickListener(this);

        rv_projects = rootView.findViewById(R.id.rv_projects);
        // Built with true as its last argument; getLeads replaces it with one built with false
        // when fewer than PAGE_SIZE leads arrive.
        adapter = new LeadsAdapter(context, clientList, true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_projects.setLayoutManager(llm);
        rv_projects.setNestedScrollingEnabled(true);
        rv_projects.setAdapter(adapter);

        searchView = rootView.findViewById(R.id.et_search);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.clearFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query)
            {
                // Clearing the query calls refreshLeads, which only writes a log line; both
                // callbacks return false, so the SearchView keeps its default handling.
                if(query.equals("") || query.trim().length() == 0){refreshLeads();}
                return false;
            }
        });

        rootView.findViewById(R.id.rl_sort).setOnClickListener(this);
        rootView.findViewById(R.id.rl_sort).setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the User singleton is saved, and onViewCreated restores it before fetching.
        outState.putSerializable("user",User.getInstance());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        if(savedInstanceState != null){
            User.setUser((User) savedInstanceState.getSerializable("user"));
        }
        getLeads();
    }

    public void getLeads()
    {
        // Needs the fragment's view, which exists on both callers: onViewCreated and the sort
        // dialog.
        getView().findViewById(R.id.pb_fu_loading).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.cv_fu_card_results).setVisibility(View.GONE);
        CloudServices.getLeads(context, response ->
        {
            // The screen may be closed before the answer arrives; then there is nothing to show.
            if (getView() == null) return;
            getView().findViewById(R.id.cv_fu_card_results).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.pb_fu_loading).setVisibility(View.GONE);
            // The adapter is told the list is empty and copiedCount is reset before the refill,
            // keeping clientList.size() equal to copiedCount as insertRange requires.
            clientList.clear();
            adapter.notifyDataSetChanged();
            fullClientList.clear();
            copiedCount = 0;
            fullClientList.addAll(Arrays.asList(new Gson().fromJson(response, User.Client[].class)));

            currentListSize = fullClientList.size();
            // For example, 40 leads swap in a new adapter built with false, while 250 leads keep
            // the current one.
            if(currentListSize < PAGE_SIZE) {
                adapter = new LeadsAdapter(context, clientList, false);
                rv_projects.setAdapter(adapter);
            }
            adapter.setFullSize(currentListSize);

            if(fullClientList.size() > 0)
            {
                Constants.SORT sort;
                // The stored choice index maps to an order: 0 to creation date, 1 to last name,
                // anything else to none; sort only reorders for LAST_NAME, and other values keep
                // the server's order.
                switch (currentSortChoise){
                    case 0:
                        sort = Constants.SORT.CREATE_DATE;
                        break;
                    case 1:
                        sort = Constants.SORT.LAST_NAME;
                        break;
                    default:
                        sort = Constants.SORT.NO_SORT;
                        break;
                }
                sort(fullClientList, sort);
                insertRange();
            }
        });
    }

    /**
     * Sorts the given list in place and returns that same list; getLeads ignores the return value.
     */
    private static List<User.Client> sort(List<User.Client> clientList, Constants.SORT sort) {

        if(sort == Constants.SORT.NO_SORT){
            return clientList;
        }else{
            switch (sort){
                case LAST_NAME:
                    Collections.sort(clientList, (o1, o2) -> o1.getLastName().compareTo(o2.getLastName()));
                    break;
        }
        }
        return clientList;
    }

    public void refreshLeads() {
        Log.e("refreshLeads: ","yes");
    }

    @Override
    public void onResume() {
        super.onResume();
        searchView.clearFocus();
        Utils.hideKeyboard((AppCompatActivity)context);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                ((AppCompatActivity)context).finish();
                break;

            // The new-lead screen is added over this list and put on the back stack, so going back
            // returns here.
            case R.id.iv_add:
                FragmentAddLead fragment = new FragmentAddLead();
                Bundle bundle = new Bundle();
                bundle.putString("FRAGMENT_NEW_LEAD","new");
                fragment.setArguments(bundle);
                ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right,
                        R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container_crm, fragment,"FRAGMENT_NEW_LEAD").addToBackStack("FRAGMENT_NEW_LEAD").commit();
                break;

            case R.id.rl_sort:
                // The dialog opens with the current sort choice already checked.
                showChoiceDialog((TextView)getView().findViewById(R.id.tv_sort), currentSortChoise);
                break;
        }
    }

    private void showChoiceDialog(TextView tv_sort, int checkedItem) {
        List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.list_leads_sort));
        VikaDialogs.singleChoiceDialog(context,"",list,checkedItem,new VikaDialogs.ReturnChoice() {
            @Override
            public void returnChoice(int position, String choice) {
                // Updates the label, stores the chosen index and refetches everything, so the new
                // order applies from the first block.
                tv_sort.setText(choice);
                currentSortChoise = position;
                getLeads();
            }
        }).show();
    }

    /**
     * Moves the next block from the full list. With 250 leads: 0→100, 100→200, then 200+100 > 250
     * so 50 are taken and copiedCount becomes 250. Once everything is copied the block size is 0 and
     * nothing is inserted.
     */
    public void insertRange(){
        int blockSize = copiedCount + PAGE_SIZE > fullClientList.size() ? fullClientList.size() - copiedCount : PAGE_SIZE;
        clientList.addAll(fullClientList.subList(copiedCount,copiedCount+blockSize));
        // Notifies from the old copiedCount for exactly the items just added; this relies on
        // clientList.size() having equalled copiedCount before the add.
        adapter.notifyItemRangeInserted(copiedCount,clientList.size() - copiedCount);
        // The last row (the footer, when there is one) is bound again to show or hide itself.
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
        // Advanced last, because the two notifications above must use the old value.
        copiedCount+=blockSize;
    }

    /**
     * Total number of leads from the last fetch, not the number currently shown.
     */
    public int size() {
     return currentListSize;
    }
}
