/*
 * A full-screen dialog lists either salespeople or clients, loaded through
 * CloudServices.fetchPeople, with a search box that filters the list. origin picks the list: 0
 * loads salespeople, any other value loads clients. Picking a row stores the person in
 * FragmentCreateNewNote's static state and cancels the dialog. The hosting activity must implement
 * OnDialogShownListener, which is told in onCreate that the dialog is showing and in onStop to
 * enable its button. setOrigin must be called before the view is created, because onViewCreated
 * reads it.
 */
package com.evvivan.vika.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.evvivan.vika.Adapters.LeadsAndSalesPeopleAdapter;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.OnDialogShownListener;

import java.util.Arrays;
import java.util.List;

public class FragmentSelectLeadOrSalesperson extends DialogFragment implements View.OnClickListener {

    private Context context;
    private ImageView iv_back, iv_add_client, iv_select_interest, iv_quote;
    private Button bt_save, bt_cancel;
    /**
     * 0 selects salespeople; any other value selects clients.
     */
    private int origin;
    private boolean isShowing = false;
    private RecyclerView rv_people;
    /**
     * Set by each fetch; refreshSearch can put a different adapter on screen without updating this
     * field.
     */
    private LeadsAndSalesPeopleAdapter adapter;
    private SearchView searchView;
    private OnDialogShownListener listener;

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is used embedded rather than as a dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // Full-screen dialog with the transition animation
                dialog.getWindow().getAttributes().windowAnimations = R.style.FragmentTransactionAnimation;
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The style must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.NoteDialogStyle);
        // Indicate that the dialog has been shown
        isShowing = true;
        // onAttach runs before onCreate, so listener is already set here.
        listener.onDialogShowing();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        context = activity;

        try {
            // The cast is what checks that the host implements OnDialogShownListener.
            listener = (OnDialogShownListener) activity;
        } catch (ClassCastException e) {
            // The activity does not implement the listener.
            throw new ClassCastException(activity.toString()
                    + " must implement OnDialogShownListener");
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View iView = inflater.inflate(R.layout.fragment_select, container, false);

        iv_back = iView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        rv_people = iView.findViewById(R.id.rv_people);
        LinearLayoutManager iLinearLayoutManager = new LinearLayoutManager(context);
        iLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_people.setLayoutManager(iLinearLayoutManager);
        rv_people.setNestedScrollingEnabled(false);

        searchView = iView.findViewById(R.id.et_search);
        // Integer.MAX_VALUE lets the search field widen to the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        return iView;
    }

    /**
     * Parses the JSON array of salespeople. Only a non-empty result installs the adapter, the
     * click handling and the search; an empty one leaves the list blank and the search unwired.
     */
    private void fetchSalesPeople(String method) {
        CloudServices.fetchPeople(context, method, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String data) {
                List<User.SalesPeople> salesPeopleList = Arrays.asList(new Gson().fromJson(data, User.SalesPeople[].class));
                if (salesPeopleList.size() > 0) {
                    adapter = new LeadsAndSalesPeopleAdapter(null, salesPeopleList, context);
                    rv_people.setAdapter(adapter);
                    salesPeopleClickListener(adapter, salesPeopleList);
                    // The search receives a second, separately parsed list from the same JSON.
                    manageSearchView(adapter, null, Arrays.asList(new Gson().fromJson(data, User.SalesPeople[].class)));
                }
            }
        });
    }

    /**
     * Same flow as fetchSalesPeople, but for clients, and with the client click handling.
     */
    private void fetchLeads(String method) {
        CloudServices.fetchPeople(context, method, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String data) {
                List<User.Client> clientList = Arrays.asList(new Gson().fromJson(data, User.Client[].class));

                if (clientList.size() > 0) {
                    adapter = new LeadsAndSalesPeopleAdapter(clientList, null, context);
                    rv_people.setAdapter(adapter);

                    clientListClickListener(adapter, clientList);
                    manageSearchView(adapter, Arrays.asList(new Gson().fromJson(data, User.Client[].class)), null);
                }
            }
        });
    }

    /**
     * Submitting filters the current list. Clearing the query rebuilds a fresh adapter over the
     * full list passed in here.
     */
    void manageSearchView(LeadsAndSalesPeopleAdapter adapter, List<User.Client> clientList,
                          List<User.SalesPeople> salesPeopleList) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filters the adapter shown now, which refreshSearch may have replaced.
                ((LeadsAndSalesPeopleAdapter) rv_people.getAdapter()).getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The trim check also counts whitespace-only text such as "  " as cleared.
                if (newText.equals("") || newText.trim().length() == 0) {
                    refreshSearch(adapter, clientList, salesPeopleList);
                }
                return false;
            }
        });
    }

    /**
     * Builds a new adapter over the full list and reattaches the click handling that matches
     * whichever list is non-null. The two fetches always pass exactly one non-null list.
     */
    private void refreshSearch(LeadsAndSalesPeopleAdapter adapter, List<User.Client> clientList, List<User.SalesPeople> salesPeopleList) {
        LeadsAndSalesPeopleAdapter adapter2 = new LeadsAndSalesPeopleAdapter(clientList, salesPeopleList, context);
        rv_people.setAdapter(adapter2);

        if (clientList != null) {
            clientListClickListener(adapter2, clientList);
        } else {
            salesPeopleClickListener(adapter2, salesPeopleList);
        }
    }

    private void salesPeopleClickListener(LeadsAndSalesPeopleAdapter adapter, List<User.SalesPeople> salesPeopleList) {
        adapter.setClickListener((view, position) -> {
            // Keyed by objectId, so picking the same salesperson again replaces the entry instead
            // of duplicating it, while different picks accumulate.
            // The row's person is read from the adapter, whose list a search may have narrowed.
            User.SalesPeople person = (User.SalesPeople) adapter.getItem(position);
            // Stores the pick in the shared map and has the note screen redraw its quoted
            // salespeople.
            FragmentCreateNewNote.salesPeopleHashMap.put(person.getObjectId(), person);
            FragmentCreateNewNote.setQuotedSalesPeople();
            // Cancelling closes the dialog, which leads on to onStop and enableButton.
            getDialog().cancel();
        });
    }

    private void clientListClickListener(LeadsAndSalesPeopleAdapter adapter, List<User.Client> clientList) {
        adapter.setClickListener((view, position) -> {

            User.Client client = (User.Client) adapter.getItem(position);

            // Hands the picked client straight to the note screen.
            FragmentCreateNewNote.setQuotedClient(client);

            getDialog().cancel();
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Chooses the fetch from origin once the view exists.
        if (getOrigin() == 0) {
            fetchSalesPeople("noteSalesmenList");
        } else {
            fetchLeads("noteClientsList");
        }
    }

    @Override
    public void onStop() {
        // Calls enableButton each time the fragment stops.
        super.onStop();
        // Indicate that the dialog is dismissed.
        listener.enableButton();
    }

    public int getOrigin() {
        return origin;
    }

    /**
     * Must be called before the dialog is shown for the choice to take effect.
     */
    public void setOrigin(int origin) {
        this.origin = origin;
    }

    @Override
    public void onClick(View v) {
        // Back closes the dialog without picking anyone.
        if (v.getId() == R.id.iv_back) {
            getDialog().cancel();
        }
    }
}
