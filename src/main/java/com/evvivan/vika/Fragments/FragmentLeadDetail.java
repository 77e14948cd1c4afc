/*
 * Shows one client's detail screen. After the view is built, getClientInfo fetches the client by
 * the objectId of the client set beforehand and replaces the stored client with the server's copy.
 * bindViews then fills the name, the person in charge, the photos and the contact rows, and starts
 * two fetches that refill the interests and activities lists. Those two public lists back the two
 * adapters and are also handed to the edit screen. Icon taps dial, send mail, open a WhatsApp
 * link, open the note dialog, open the project picker or push the edit screen, and setInterestUnit
 * creates an interest on the server and then refetches both lists.
 */
package com.evvivan.vika.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evvivan.vika.Adapters.ClientInterestsAdapter;
import com.evvivan.vika.Adapters.UserActivitiesAdapter;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Connection.PermissionHelper;
import com.evvivan.vika.Models.ClientInterest;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.Models.UserActivity;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Constants;
import com.evvivan.vika.Utilities.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentLeadDetail extends Fragment implements View.OnClickListener
{
    private ImageView iv_new_note, iv_back, iv_call, iv_mail, iv_whatsapp, iv_lead_pictutre, iv_lead_pictutre_boss, iv_edit;
    private TextView tv_lead_name, tv_lead_responsible, tv_responsible;
    private Context context;
    private RecyclerView rv_interests, rv_actividades;
    /**
     * Must be set through setClient before the view is created, or restored from the saved bundle,
     * because getClientInfo reads its objectId right after the view exists.
     */
    private User.Client client;
    private LinearLayout lo_call, lo_mail;
    private FrameLayout lo_nuevo_interes;

    /**
     * Filled by getInterestsByClient and read by clientInterestsAdapter and the edit screen; the
     * code only clears and refills it and never reassigns it, so every holder keeps seeing the
     * same list object.
     */
    public List<ClientInterest> clientInterestList = new ArrayList<>();
    public List<UserActivity> userActivityList = new ArrayList<>();
    /**
     * Number used by both the call and the WhatsApp actions; bindViews sets it, and it stays empty
     * until the client has been fetched.
     */
    private String phone = "";
    /**
     * True once bindViews has found a mobile or landline number; while it is false, tapping the
     * call icon does nothing even with the permission granted.
     */
    boolean call = false;

    /**
     * Static, so its value is shared by every instance; while it is false, the new-note and
     * new-interest taps do nothing.
     */
    public static boolean enable = true;
    public ClientInterestsAdapter clientInterestsAdapter;
    public UserActivitiesAdapter activitiesAdapter;
    /**
     * Read only in onCreateView, so setHideArrow has to be called before the view is created to
     * reach the interests adapter.
     */
    private boolean hideArrow = false;
    /**
     * Static, although setInterestUnit writes it through the instance, so the last chosen unit is
     * shared by all instances.
     */
    public static Project.ProjectUnit interestUnit;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // On recreation setClient is not called again, so the client and the User singleton come
        // back from the keys written in onSaveInstanceState; both sides must use the same key
        // strings.
        if(savedInstanceState != null)
        {
            setClient((User.Client) savedInstanceState.getSerializable("client"));
            User.setUser((User) savedInstanceState.getSerializable("user"));
        }

        View rootView = inflater.inflate(R.layout.fragment_lead_detail, container, false);

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(getString(R.string.leads));

        iv_back = rootView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_lead_pictutre = rootView.findViewById(R.id.iv_lead_pictutre);
        iv_lead_pictutre_boss = rootView.findViewById(R.id.iv_lead_pictutre_boss);
        iv_new_note = rootView.findViewById(R.id.iv_new_note);
        iv_call = rootView.findViewById(R.id.iv_call);
        iv_mail = rootView.findViewById(R.id.iv_mail);
        iv_whatsapp = rootView.findViewById(R.id.iv_whatsapp);
        iv_edit = rootView.findViewById(R.id.iv_edit);

        lo_call = rootView.findViewById(R.id.lo_call);
        lo_mail = rootView.findViewById(R.id.lo_mail);

        tv_lead_name = rootView.findViewById(R.id.tv_lead_name);
        tv_lead_responsible = rootView.findViewById(R.id.tv_lead_responsible);
        tv_responsible = rootView.findViewById(R.id.tv_responsible);

        lo_nuevo_interes = rootView.findViewById(R.id.lo_nuevo_interes);
        lo_nuevo_interes.setOnClickListener(this);

        iv_new_note.setOnClickListener(this);
        iv_call.setOnClickListener(this);
        iv_mail.setOnClickListener(this);
        iv_whatsapp.setOnClickListener(this);
        iv_edit.setOnClickListener(this);

        rv_interests = rootView.findViewById(R.id.rv_interests);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_interests.setLayoutManager(llm);
        rv_interests.setNestedScrollingEnabled(false);

        LinearLayoutManager llm2 = new LinearLayoutManager(context);
        llm2.setOrientation(LinearLayoutManager.VERTICAL);
        rv_actividades = rootView.findViewById(R.id.rv_actividades);
        rv_actividades.setLayoutManager(llm2);
        rv_actividades.setNestedScrollingEnabled(false);

        // Created here but attached to rv_interests only when a fetch returns at least one
        // interest.
        clientInterestsAdapter = new ClientInterestsAdapter(clientInterestList, context, 1);

        if (isHideArrow())
            clientInterestsAdapter.setHideArrow(true);

        activitiesAdapter = new UserActivitiesAdapter(userActivityList, context);

        try
        {
            // The result is cached in the static PermissionHelper.hasPermissionCall, which the
            // call action reads instead of checking again; any exception counts as not granted.
            PermissionHelper.hasPermissionCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;;
        }
        catch (Exception ex)
        {
            PermissionHelper.hasPermissionCall = false;
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("client",getClient());
        outState.putSerializable("user",User.getInstance());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound every view field, which bindViews needs when the fetch
        // returns.
        getClientInfo();
    }

    private void getClientInfo()
    {
        CloudServices.getClient(context, getClient().getObjectId(), response -> {

            // Anything but a client's JSON object is an error message, treated as failure, and
            // leaves the screen; a JSON object is parsed as a client.
            if(!response.trim().startsWith("{")){
                ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
            }else{
                Gson gson = new Gson();
                User.Client client = gson.fromJson(response, User.Client.class);
                // The parsed client goes through CloudServices.getClientCompanyCountryCode before
                // being stored, and bindViews then reads the company's country code from the
                // stored client.
                setClient(CloudServices.getClientCompanyCountryCode(client));
                bindViews();
            }
        });
    }

    /**
     * A mobile number takes precedence over a landline, and only the mobile path trims the number,
     * adds a country prefix and shows the WhatsApp row.
     */
    private void bindViews()
    {
        if(getClient().getMobilePhone() != null)
        {
            phone = getClient().getMobilePhone();

            // Keeps the last 10 characters; for example "+5215512345678" (14 characters) becomes
            // "5512345678".
            if(phone.length() > 10)
            {
                phone = phone.substring(phone.length() - 10);
            }

            // Only has an effect when the number had 10 characters or fewer, for example "+55123"
            // becomes "55123".
            phone = phone.replace("+", "");

            Log.e("Nota", getClient().getCompany().getCountryCode() + "?");
            // A missing or unknown country code leaves the number without a prefix.
            String prefix = Constants.COUNTRY_CODE.get(getClient().getCompany().getCountryCode());
            phone = (prefix != null ? prefix : "") + phone;

            // The WhatsApp row is looked up in the activity's view hierarchy, not in this
            // fragment's root view.
            getActivity().findViewById(R.id.lo_whatsapp).setVisibility(View.VISIBLE);
            call = true;
        }

        else if(getClient().getPhone() != null)
        {
            // A landline is used as stored, with no trimming or prefix, and the WhatsApp row keeps
            // the layout's visibility.
            phone = getClient().getPhone();
            call = true;
        }

        else
        {
            lo_call.setVisibility(View.GONE);
            call = false;
        }

        // A null or empty email hides the mail row, so the mail icon is reachable only when there
        // is an address.
        if(getClient().getEmail() == null || getClient().getEmail().equals(""))
        {
            lo_mail.setVisibility(View.GONE);
        }

        tv_lead_name.setText(getClient().getFirstName() + "\n" + getClient().getLastName());
        iv_edit.setVisibility(View.VISIBLE);

        // Any exception while reading the person in charge hides the name, the photo and the label
        // together, while a failure that only affects loading that photo leaves the name shown.
        try
        {
            tv_lead_responsible.setText(getClient().getInCharge().getName() + "\n" + getClient().getInCharge().getLastName());
            try
            {
                Picasso.with(context).load(getClient().getInCharge().getPhoto().getUrl()).centerCrop().resize(50, 50).into(iv_lead_pictutre_boss);
            }

            catch (Exception ex){}
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            tv_lead_responsible.setVisibility(View.GONE);
            iv_lead_pictutre_boss.setVisibility(View.GONE);
            tv_responsible.setVisibility(View.GONE);
        }

        try
        {
            // A client without a photo keeps the layout's default image, because the exception is
            // ignored.
            Picasso.with(context).load(getClient().getPhoto().getUrl()).resize(150, 150).centerCrop().into(iv_lead_pictutre);
        }
        catch (Exception ex)
        {

        }

        // Both lists are emptied before their fetches, which refill them.
        clientInterestList.clear();
        getInterestsByClient();

        userActivityList.clear();
        getActividades();

    }

    /**
     * On the first non-empty answer the adapter is attached to the list view; an empty answer
     * attaches nothing and sends no notification.
     */
    public void getInterestsByClient()
    {
        CloudServices.interestsByClient(context, getClient().getObjectId(), new CloudServices.ReturnResponseListener()
        {
            @Override
            public void onReturnResponse(String response)
            {
                // Each answer replaces the list, so two fetches that overlap do not show every
                // interest twice.
                clientInterestList.clear();
                // Gson reads the response as a JSON array of interests, which is then copied into
                // the shared list.
                clientInterestList.addAll(Arrays.asList(new Gson().fromJson(response, ClientInterest[].class)));

                if(clientInterestList.size() > 0)
                {
                    clientInterestsAdapter.notifyDataSetChanged();
                    rv_interests.setAdapter(clientInterestsAdapter);
                }

            }
        });
    }

    /**
     * Works like getInterestsByClient, but for the client's activities and rv_actividades.
     */
    public void getActividades()
    {
        CloudServices.activitiesByClient(context, getClient().getObjectId(), new CloudServices.ReturnResponseListener()
        {
            @Override
            public void onReturnResponse(String response)
            {
                Log.d("getActividades", "response");

                userActivityList.clear();
                userActivityList.addAll(Arrays.asList(new Gson().fromJson(response, UserActivity[].class)));

                if(userActivityList.size() > 0)
                {
                    activitiesAdapter.notifyDataSetChanged();
                    rv_actividades.setAdapter(activitiesAdapter);
                }
            }
        });
    }

    public User.Client getClient() {
        return client;
    }

    /**
     * getClientInfo later replaces this client with the copy fetched from the server.
     */
    public void setClient(User.Client client) {
        this.client = client;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
                break;

            case R.id.iv_new_note:
                if(enable) {
                    FragmentCreateNewNote frag = new FragmentCreateNewNote();
                    frag.setLead(this.client);
                    frag.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_NEW_NOTE");
                }
                break;
            case R.id.iv_call:
                // With the permission cached as granted, the call starts only if bindViews found a
                // number; otherwise, on a device with telephony, the permission is requested and
                // handlePermissionsResult places the call once it is granted.
                if(PermissionHelper.hasPermissionCall){
                    if(call){
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                }else{
                    if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
                        PermissionHelper.requestPhoneCallPermission((AppCompatActivity) context);
                    }else{
                        Toast.makeText(context, "El dispositivo no puede realizar llamadas", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.iv_mail:
                // ACTION_VIEW with a mailto URI lets the user choose a mail app, addressed to the
                // client's email.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:" + getClient().getEmail()));
                startActivity(intent);
                break;

            case R.id.iv_whatsapp:
                try
                {
                    // Uses phone as bindViews left it, prefixed in the mobile case; errors from
                    // startActivity, such as no app able to open the link, are caught and logged.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + phone));
                    startActivity(intent);
                }

                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;

            case R.id.iv_edit:
                openEditFragment();
                break;

            case R.id.lo_nuevo_interes:
                // The units the client already has an interest in are collected in list order and
                // passed to the picker, together with an origin tag naming this screen.
                if(enable) {
                    FragmentSelectProject fsp = new FragmentSelectProject();

                    List<Project.ProjectUnit> projectUnits = new ArrayList<>();
                    for (int i = 0; i < clientInterestList.size(); i++) {
                        projectUnits.add(clientInterestList.get(i).getProjectUnit());
                    }

                    fsp.setInterestedList(projectUnits);
                    fsp.setOrigin("FRAGMENT_LEAD_DETAIL");
                    fsp.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_SELECT_PROJECT");
                }
                break;
        }
    }

    /**
     * Public so that the hosting activity can forward its permission result; when
     * REQUEST_PHONE_CALL is granted, it dials the current phone value.
     */
    public void handlePermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case Constants.REQUEST_PHONE_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideKeyboard((AppCompatActivity)context);
    }

    /**
     * The edit screen is added on top of this one rather than replacing it, so this fragment keeps
     * its view and state and shows again when the back stack pops. The edit screen receives this
     * fragment's own list objects.
     */
    private void openEditFragment() {
        FragmentEditLead fragment = new FragmentEditLead();

        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_NEW_LEAD","edit");
        fragment.setArguments(bundle);

        fragment.setEditableClient(getClient());

        fragment.setClientInterestList(clientInterestList);
        fragment.setUserActivityList(userActivityList);


        ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container_crm, fragment,"FRAGMENT_EDIT_LEAD").addToBackStack("FRAGMENT_EDIT_LEAD").commit();

    }

    /**
     * Stores the unit, then picks the server action from the current user's role: "admin" or
     * "salesman" each get their own action, and any other role sends an empty action string.
     */
    public void setInterestUnit(Project.ProjectUnit interestUnit) {
        this.interestUnit = interestUnit;
        String objectAction = "";

        if(User.getInstance().getRole().getIdentifier().equals("admin"))
            objectAction = "adminCreateClientInterest";
        else if(User.getInstance().getRole().getIdentifier().equals("salesman"))
            objectAction = "vendedorCreateClientInterest";

        Log.e("interest by unit", "" +objectAction);

        CloudServices.createInterest(context, objectAction, getClient().getObjectId(), interestUnit.getObjectId(), new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String response) {
                // After creation both lists are cleared, their adapters told, and refetched.
                clientInterestList.clear();
                clientInterestsAdapter.notifyDataSetChanged();
                getInterestsByClient();

                userActivityList.clear();
                activitiesAdapter.notifyDataSetChanged();
                getActividades();
            }
        });
    }

    public boolean isHideArrow() {
        return hideArrow;
    }

    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }
}
