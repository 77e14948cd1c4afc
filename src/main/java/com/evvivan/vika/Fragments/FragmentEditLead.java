/*
 * Edits an existing client record (a "lead") on one form. onCreateView wires the widgets and reads
 * the "FRAGMENT_NEW_LEAD" argument. onViewCreated fills the form from editableClient and, for
 * admins, loads the salespeople in the background. Saving runs checkFields, then saveClient sends
 * the changed fields, getClient reloads the stored client and may upload a new photo, and
 * closeFragment swaps this screen for a detail screen. The host must call setEditableClient before
 * the view is built and must forward permission and activity results to handlePermissionsResult
 * and handleActivityResult, since this fragment does not receive them itself.
 */
package com.evvivan.vika.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvivan.vika.Adapters.ClientInterestsAdapter;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Connection.LoadImageAsyncTask;
import com.evvivan.vika.Connection.PermissionHelper;
import com.evvivan.vika.Models.AddressField;
import com.evvivan.vika.Models.ClientInterest;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.Models.UserActivity;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Constants;
import com.evvivan.vika.Utilities.MediaAquUtils;
import com.evvivan.vika.Utilities.Utils;
import com.evvivan.vika.Utilities.VikaDialogs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FragmentEditLead extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private EditText et_name, et_phone, et_mobile, et_city, et_country, et_email, et_lastname, et_cedula;
    private ImageView iv_back, iv_picture;
    private FrameLayout lo_new_adress, lo_new_interest;
    private Button bt_save, bt_cancel;
    private RecyclerView rv_interests;
    private TextView tv_incharge, tv_birthday, tv_user;
    private Context context;
    private LinearLayout lo_address_container, lo_interests;
    private CardView cv_incharge;
    /**
     * Static, so every instance of this fragment shares one value; addNewInterest opens the
     * project picker only while it is true.
     */
    public static boolean enable = true;
    private boolean addressCreated = false;
    /**
     * Birth date in the form sent as "birthdate"; an empty string means none, and saveClient then
     * leaves the key out.
     */
    private String birthDate = "";
    private String TAG = "new lead";


    /**
     * Bound to the adapter in onCreateView; the interest callbacks clear and refill this same list
     * object so the adapter sees the changes.
     */
    public List<ClientInterest> clientInterestList = new ArrayList<>();
    public ClientInterestsAdapter clientInterestsAdapter;

    public List<UserActivity> userActivityList = new ArrayList<>();

    /**
     * True only when the "FRAGMENT_NEW_LEAD" argument equals "edit"; only then does onViewCreated
     * fill the form.
     */
    private boolean isEditable = false;

    private User.Client editableClient;

    private List<AddressField> addressList = new ArrayList<>();
    private Map<String, String> objectCasa, objectOficina;
    /**
     * List of address maps sent as "address"; createAddressArray rebuilds it from addressList on
     * each save.
     */
    private List<Map<String, String>> arrayAddress;
    /**
     * A null value blocks saving in checkFields. Non-admins get "" at once, so they can save and
     * no inCharge is sent. Admins stay at null until the salespeople answer arrives.
     */
    private String inCharge = null;

    /**
     * These three lists run in parallel: index i in each refers to the same salesperson.
     */
    private List<User.SalesPeople> salesPeopleList = new ArrayList<>();
    private List<String> salesPeopleIdList = new ArrayList<>();
    private List<String> salesPeopleNamesList = new ArrayList<>();
    /**
     * Index that the salespeople dialog shows as selected; it is kept between openings of the
     * dialog.
     */
    private int choice = 0;
    /**
     * Photo picked in this session, if any; getClient uploads it only after the client update
     * succeeds.
     */
    public Bitmap profilePictureBitmap = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leads_new_lead, container, false);
        // toolbar title
        ((TextView) v.findViewById(R.id.tv_toolbar_title)).setText(getString(R.string.leads));

        // getArguments() must not be null here. Objects.equals lets a missing key compare as false
        // instead of throwing.
        isEditable = (Objects.equals(getArguments().getString("FRAGMENT_NEW_LEAD"), "edit"));

        iv_back = v.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        et_name = v.findViewById(R.id.et_name);
        et_lastname = v.findViewById(R.id.et_lastname);
        et_phone = v.findViewById(R.id.et_phone);
        et_mobile = v.findViewById(R.id.et_mobile);
        et_city = v.findViewById(R.id.et_city);
        et_country = v.findViewById(R.id.et_country);
        et_cedula = v.findViewById(R.id.et_cedula);
        et_email = v.findViewById(R.id.et_email);

        iv_picture = v.findViewById(R.id.iv_picture);
        iv_picture.setOnClickListener(this);

        lo_new_adress = v.findViewById(R.id.lo_new_adress);
        lo_new_adress.setOnClickListener(this);

        bt_cancel = v.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);
        bt_save = v.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);

        lo_new_interest = v.findViewById(R.id.lo_new_interest);
        lo_new_interest.setOnClickListener(this);

        tv_birthday = v.findViewById(R.id.tv_birthday);
        tv_birthday.setOnClickListener(this);

        tv_user = v.findViewById(R.id.tv_user);

        lo_interests = v.findViewById(R.id.lo_interests);

        tv_incharge = v.findViewById(R.id.tv_incharge);
        cv_incharge = v.findViewById(R.id.cv_incharge);

        lo_address_container = v.findViewById(R.id.lo_address_container);

        // Stores the current grant state of storage and camera access in PermissionHelper's static
        // flags, refreshed each time the view is built.
        PermissionHelper.hasPermissionWrite = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        PermissionHelper.hasPermissionRead = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        PermissionHelper.cameraPermission = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

        rv_interests = v.findViewById(R.id.rv_interests);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_interests.setLayoutManager(mLayoutManager);
        // The list does not take part in nested scrolling, so it does not scroll separately from
        // the surrounding layout.
        rv_interests.setNestedScrollingEnabled(false);

        // The adapter holds the list returned by getClientInterestList at this moment, so any
        // later change must happen inside that same list.
        clientInterestsAdapter = new ClientInterestsAdapter(getClientInterestList(), context, 1);
        clientInterestsAdapter.setHideArrow(true);
        rv_interests.setAdapter(clientInterestsAdapter);

        // The interests section shows only when a client has been set before the view is built.
        if (getEditableClient() != null) {
            lo_interests.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * For the camera request it reads grantResults[0] to [2], so that request must have asked for
     * three permissions; the storage request must have asked for two.
     */
    public void handlePermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CAMERA: // take photo
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                    MediaAquUtils.openCamera((AppCompatActivity) context);
                break;
            case Constants.REQUEST_WRITE_STORAGE: // select picture
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    MediaAquUtils.openGallerySingle((AppCompatActivity) context);
                break;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Flag passed to LoadImageAsyncTask: 1 for any requestCode except 1001, 0 for 1001. For
        // example, 2002 gives 1, 1001 gives 0 and 3000 gives 1.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 1 when the image comes from the gallery, 0 when it comes from the camera
            int fromGallery = (requestCode == 2002 || requestCode != 1001) ? 1 : 0;

            final LoadImageAsyncTask picLoader = new LoadImageAsyncTask(context, iv_picture, fromGallery, new LoadImageAsyncTask.ReturnBitmapListener() {
                @Override
                public void OnReturnBitmap(Bitmap pbitmap) {
                    // The decoded bitmap is only buffered here; nothing is uploaded until a save
                    // succeeds.
                    saveCoverImageInBuffer(pbitmap);
                }
            });

            // When the result Intent is null, data.getData() throws before execute runs, so the
            // task is still unstarted. The fallback can then execute it once with the image that
            // MediaAquUtils recovers.
            try {
                picLoader.execute(data.getData());
            } catch (Exception e) {
                Log.e(TAG, "camera returned null data");
                picLoader.execute(MediaAquUtils.getImageFromResult(context, resultCode, data));
            }

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the client across recreation; onViewCreated reads it back under the same key.
        // User.Client must therefore be Serializable.
        outState.putSerializable("editableClient", getEditableClient());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Restored before the form is filled below, because the edit branch dereferences
        // editableClient directly.
        if (savedInstanceState != null) {
            setEditableClient((User.Client) savedInstanceState.getSerializable("editableClient"));
        }

        // A fresh list on every view creation; createAddressArray fills it on save.
        arrayAddress = new ArrayList<>();

        // In edit mode, editableClient and its getInCharge() must be non-null, or the lines below
        // throw.
        if (isEditable) {
            tv_user.setText(getString(R.string.editar_usuario));
            et_name.setText(editableClient.getFirstName());
            et_lastname.setText(editableClient.getLastName());
            et_cedula.setText(editableClient.getNationalIdentification() != null ? editableClient.getNationalIdentification() : "");
            et_email.setText(editableClient.getEmail() != null ? editableClient.getEmail() : "");
            et_phone.setText(editableClient.getPhone() != null ? editableClient.getPhone() : "");
            et_mobile.setText(editableClient.getMobilePhone() != null ? editableClient.getMobilePhone() : "");
            et_city.setText(editableClient.getCity() != null ? editableClient.getCity() : "");
            et_country.setText(editableClient.getCountry() != null ? editableClient.getCountry() : "");

            tv_incharge.setText(editableClient.getInCharge().getName() + " " + editableClient.getInCharge().getLastName());

            // A client with no birthdate throws here, and the exception is ignored, so the label
            // keeps its layout text.
            try {
                tv_birthday.setText(editableClient.getBirthdate().getIso() != null ? Utils.convertBirthDate(editableClient.getBirthdate().getIso()) : "");
            } catch (Exception e) {

            }

            // Reset to "" on failure, so saveClient sends no birthdate for such a client.
            try {
                birthDate = editableClient.getBirthdate().getIso();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                birthDate = "";
            }


            // A missing photo or a failed load is ignored, and the default picture stays.
            try {
                Picasso.with(context)
                        .load(getEditableClient().getPhoto().getUrl())
                        .resize(150, 150)
                        .centerCrop()
                        .into(iv_picture);
            } catch (Exception e) {

            }

            // Each stored address gets its own AddressField, tracked in addressList so validation
            // and save can read it. createAddressField adds fields only while fewer than four
            // exist.
            if (getEditableClient().getAddress() != null && getEditableClient().getAddress().size() > 0) {
                for (int i = 0; i < getEditableClient().getAddress().size(); i++) {
                    AddressField mAddressField = new AddressField(context);
                    mAddressField.bindView(getEditableClient().getAddress().get(i));
                    lo_address_container.addView(mAddressField);
                    addressList.add(mAddressField);
                }
            }


            // check if it is admin

            if (!User.getInstance().getRole().getIdentifier().equals("admin")) {
                cv_incharge.setVisibility(View.GONE);
                inCharge = "";
            } else {
                inCharge = null;
                CloudServices.adminSalesmenByCompany(context, new CloudServices.ReturnResponseListener() {
                    @Override
                    public void onReturnResponse(String response) {
                        // obtain list of salespeople; a view built again asks again, so the lists
                        // start empty
                        salesPeopleList.clear();
                        salesPeopleIdList.clear();
                        salesPeopleNamesList.clear();
                        // The response must be a JSON array of salespeople; the three lists are
                        // rebuilt from it in the same order.
                        salesPeopleList.addAll(Arrays.asList(new Gson().fromJson(response, User.SalesPeople[].class)));


                        // The name becomes clickable only after the lists are filled, so the
                        // dialog never opens with empty lists.
                        tv_incharge.setOnClickListener(FragmentEditLead.this);

                        for (int i = 0; i < salesPeopleList.size(); i++) {
                            salesPeopleIdList.add(salesPeopleList.get(i).getObjectId());
                            salesPeopleNamesList.add(salesPeopleList.get(i).getName() + " " + salesPeopleList.get(i).getLastName());
                        }

                        // Setting inCharge last is what unblocks saving for admins; it defaults to
                        // the client's current salesperson.
                        inCharge = getEditableClient().getInCharge().getObjectId();

                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lo_new_adress:
                createAddressField();
                break;
            case R.id.iv_picture:
                addPicture();
                break;
            case R.id.lo_new_interest:
                addNewInterest();
                break;
            case R.id.bt_cancel:
            // Cancel and back both pop one back-stack entry without saving.
            case R.id.iv_back:
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_birthday:
                selectDate();
                break;
            case R.id.bt_save:
                // When any check fails, nothing is sent and the failing inputs are flagged
                // instead.
                if (checkFields())
                    saveClient();
                else markIncompleteFields();
                break;
            case R.id.tv_incharge:
                showSalesPeopleDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Preselects the entry whose full name matches the label. For example, with names ["Ana Ruiz",
     * "Luis Paz"] and the label "Luis Paz", choice becomes 1. With duplicate names the last match
     * wins, and with no match the previous choice stays.
     */
    private void showSalesPeopleDialog() {
        for (int i = 0; i < salesPeopleNamesList.size(); i++) {
            if (tv_incharge.getText().toString().equals(salesPeopleList.get(i).getName() + " " + salesPeopleList.get(i).getLastName())) {
                choice = i;
            }
        }

        VikaDialogs.singleChoiceDialog(context, getString(R.string.select_salesperson), salesPeopleNamesList, choice, new VikaDialogs.ReturnChoice() {
            @Override
            public void returnChoice(int selected, String choiceText) {
                // Picking an entry updates the id that saveClient sends, the label and the
                // remembered index together.
                inCharge = salesPeopleIdList.get(selected);
                tv_incharge.setText(salesPeopleNamesList.get(selected));
                choice = selected;
            }
        }).show();
    }

    /**
     * A new blank address is added only when every existing field passes checkAddres1 and fewer
     * than four exist. With an empty list the check loop passes trivially.
     */
    private void createAddressField() {
        boolean completeFields = true;
        for (int i = 0; i < addressList.size(); i++) {
            completeFields = addressList.get(i).checkAddres1();
            if (!completeFields)
                break;
        }

        if (addressList.size() < 4 && completeFields) {
            AddressField mAddressField = new AddressField(context);
            addressList.add(mAddressField);
            // The new field sits at the end of the list, so its 1-based position equals the list
            // size: the fourth field gets 4.
            mAddressField.setPosition(addressList.indexOf(mAddressField) + 1);
            lo_address_container.addView(mAddressField);
        }
        // INVISIBLE hides the add control but keeps its space. If five or more addresses were
        // loaded, the control stays visible, but the size check stops any addition.
        if (addressList.size() == 4)
            lo_new_adress.setVisibility(View.INVISIBLE);


    }

    private void addPicture() {
        MediaAquUtils.showImageGetPopUp(context);
    }

    /**
     * Passes the units already in clientInterestList to the picker, along with the origin tag
     * "FRAGMENT_EDIT_LEAD".
     */
    private void addNewInterest() {
        if (enable) {
            FragmentSelectProject mFragmentSelectProject = new FragmentSelectProject();

            List<Project.ProjectUnit> mUnitList = new ArrayList<>();
            for (int i = 0; i < clientInterestList.size(); i++) {
                mUnitList.add(clientInterestList.get(i).getProjectUnit());
            }
            mFragmentSelectProject.setInterestedList(mUnitList);
            mFragmentSelectProject.setOrigin("FRAGMENT_EDIT_LEAD");

            mFragmentSelectProject.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_SELECT_PROJECT");
        }
    }

    /**
     * Chooses the endpoint by role. Any role other than "admin" or "salesman" leaves url as "" and
     * still makes the call.
     */
    public void setInterestUnit(Project.ProjectUnit projectUnit) {
        String url = "";
        if (User.getInstance().getRole().getIdentifier().equals("admin")) {
            url = "adminCreateClientInterest";
        } else if (User.getInstance().getRole().getIdentifier().equals("salesman")) {
            url = "vendedorCreateClientInterest";
        }

        Log.e("interest by unit", "" + url);

        CloudServices.createInterest(context, url, getEditableClient().getObjectId(), projectUnit.getObjectId(), new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String response) {
                // Cleared first, with the adapter told, while getInterestsByClient refills it.
                clientInterestList.clear();
                clientInterestsAdapter.notifyDataSetChanged();
                getInterestsByClient();
            }
        });


    }

    /**
     * Replaces the interests with the server's list for this client. The adapter is refreshed and
     * set again only when the answer holds at least one interest.
     */
    public void getInterestsByClient() {
        CloudServices.interestsByClient(context, getEditableClient().getObjectId(), new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String response) {
                // Each answer replaces the list, so fetches that overlap show each interest once.
                clientInterestList.clear();
                clientInterestList.addAll(Arrays.asList(new Gson().fromJson(response, ClientInterest[].class)));
                if (clientInterestList.size() > 0) {
                    clientInterestsAdapter.notifyDataSetChanged();
                    rv_interests.setAdapter(clientInterestsAdapter);
                }
            }
        });
    }

    /**
     * Each field becomes a map with the keys "tipo", "direccionUno" and "direccionDos". A field
     * whose getAddress throws is logged and skipped, so it is left out of the request.
     */
    private void createAddressArray() {
        // Rebuilt on each save, so a second save sends each address once.
        arrayAddress.clear();
        for (int i = 0; i < addressList.size(); i++) {
            try {
                AddressField field = addressList.get(i);
                Map<String, String> object = new HashMap<>();
                object.put("tipo", field.getAddress().getTipo());
                object.put("direccionUno", field.getAddress().getDireccionUno());
                object.put("direccionDos", field.getAddress().getDireccionDos());

                arrayAddress.add(object);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The four fields that checkFields validates are always sent. Every other field is sent only
     * when it is not blank, so a field cleared to spaces is simply omitted.
     */
    private void saveClient() {
        Map<String, Object> data = new HashMap<>();
        data.put("firstName", et_name.getText().toString());
        data.put("lastName", et_lastname.getText().toString());
        data.put("nationalIdentification", et_cedula.getText().toString());
        data.put("mobilePhone", et_mobile.getText().toString());

        if (et_email.getText().toString().trim().length() > 0 && !et_email.getText().toString().equals(""))
            data.put("email", et_email.getText().toString());

        if (et_phone.getText().toString().trim().length() > 0)
            data.put("phone", et_phone.getText().toString());

        // Must run before the size check, since it refills arrayAddress from the current address
        // fields.
        createAddressArray();
        if (arrayAddress.size() > 0)
            data.put("address", arrayAddress);

        if (birthDate != null && !birthDate.equals("")) data.put("birthdate", birthDate);

        if (et_city.getText().toString().trim().length() > 0 && !et_city.getText().toString().equals(""))
            data.put("city", et_city.getText().toString());

        if (et_country.getText().toString().trim().length() > 0 && !et_country.getText().toString().equals(""))
            data.put("country", et_country.getText().toString());

        // checkFields has already made inCharge non-null for admins; non-admins never send it.
        if (User.getInstance().getRole().getIdentifier().equals("admin") && inCharge != null) {
            data.put("inCharge", inCharge);
            Log.e(TAG, inCharge);
        }


        String url = "";
        if (User.getInstance().getRole().getIdentifier().equals("admin")) {
            url = "adminUpdateClient";
        } else if (User.getInstance().getRole().getIdentifier().equals("salesman")) {
            url = "vendedorUpdateClient";
        }

        // The update is keyed by the stored client's objectId, so editableClient must be set at
        // this point.
        data.put("objectId", getEditableClient().getObjectId());

        CloudServices.updateClient(context, url, data, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String response) {

                // The update response is passed on as the id of the client to reload.
                getClient(response);
            }
        });


    }

    /**
     * Shows a progress dialog and stops it whatever the answer is.
     */
    private void getClient(String id) {
        VikaDialogs.startProgress(context);
        CloudServices.getClient(context, id, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String response) {
                VikaDialogs.stopProgress();

                // Anything but a client's JSON object is an error message: a failure, and the
                // screen stays open.
                if (response.trim().startsWith("{")) {
                    Gson gson = new Gson();
                    final User.Client client = gson.fromJson(response, User.Client.class);

                    Log.e(TAG, client.getObjectId());

                    // With a new photo, the screen closes only if the upload answers exactly "ok";
                    // any other answer leaves it open with the data already updated.
                    if (profilePictureBitmap != null) {
                        CloudServices.savePicture(context, profilePictureBitmap, client, new CloudServices.ReturnResponseListener() {
                            @Override
                            public void onReturnResponse(String response) {
                                if (response.equals("ok")) {
                                    closeFragment(client);
                                }
                            }
                        });
                    } else closeFragment(client);

                }
            }
        });

    }

    /**
     * Pops the top two back-stack entries and asks the leads list, if still found by its tag, to
     * reload. It then opens a fresh detail screen for the updated client on the back stack.
     */
    private void closeFragment(final User.Client client) {
        ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
        ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();

        FragmentLeads fragmentLeads = (FragmentLeads) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_LEADS");

        if (fragmentLeads != null) {
            fragmentLeads.getLeads();
        }

        FragmentLeadDetail fragment = new FragmentLeadDetail();
        fragment.setClient(client);
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                .add(R.id.lo_fragment_container_crm, fragment, "FRAGMENT_LEAD_DETAIL")
                .addToBackStack("FRAGMENT_LEAD_DETAIL").commit();
    }

    /**
     * Opens a date picker set to today; the chosen date arrives in onDateSet.
     */
    private void selectDate() {
        final Calendar c = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        tv_birthday.setText(Utils.cardDate(view));
        tv_birthday.setError(null);
        birthDate = Utils.deconvertDate(view);
    }

    /*
     * check empty fields
     */

    private boolean checkFields() {
        // All checks must pass. inCharge must be non-null and every address must pass
        // checkAddres1. First and last name must be 1 to 80 letters (accented ones allowed) or
        // spaces. The mobile number must be 7 to 30 characters from the bracketed class, so "+1
        // 809 5551234" passes and "555-1234" fails on the hyphen. The national ID must be digits
        // and hyphens, as in "001-1234567-8".
        return inCharge != null && checkAddressFields() && et_name.getText().toString().trim().length() > 0 && Utils.checkRegex(et_name.getText().toString(), "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$")
                && et_lastname.getText().toString().trim().length() > 0 && Utils.checkRegex(et_lastname.getText().toString(), "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$")
                && et_mobile.getText().toString().trim().length() > 0 && Utils.checkRegex(et_mobile.getText().toString(), "^[(0-9+\\s())(e?x?t?(\\d*))]{7,30}$")
                && et_cedula.getText().toString().trim().length() > 0 && Utils.checkRegex(et_cedula.getText().toString(), "^[0-9\\-]+$");
    }

    /**
     * Returns true with no addresses and stops at the first field that fails.
     */
    private boolean checkAddressFields() {
        boolean addressChecked = true;
        for (int i = 0; i < addressList.size(); i++) {
            addressChecked = addressList.get(i).checkAddres1();
            if (!addressChecked) break;
        }

        return addressChecked;
    }

    /**
     * Repeats the per-field tests from checkFields and flags each failing input with an empty
     * error message. Addresses are not flagged here, and inCharge is flagged only for admins.
     */
    private void markIncompleteFields() {
        Log.d(TAG, "incomplete fields");
        if (!(et_name.getText().toString().trim().length() > 0 && Utils.checkRegex(et_name.getText().toString(), "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$")))
            et_name.setError("");
        if (!(et_lastname.getText().toString().trim().length() > 0 && Utils.checkRegex(et_lastname.getText().toString(), "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$")))
            et_lastname.setError("");
        if (!(et_cedula.getText().toString().trim().length() > 0 && Utils.checkRegex(et_cedula.getText().toString(), "^[0-9\\-]+$")))
            et_cedula.setError("");
        if (!(et_mobile.getText().toString().trim().length() > 0 && Utils.checkRegex(et_mobile.getText().toString(), "^[(0-9+\\s())(e?x?t?(\\d*))]{7,30}$")))
            et_mobile.setError("");

        if (User.getInstance().getRole().getIdentifier().equals("admin") && inCharge == null) tv_incharge.setError("");
    }

    public User.Client getEditableClient() {
        return editableClient;
    }

    /**
     * Must be called before the view is built unless the client comes back from saved state,
     * because both view callbacks read the client.
     */
    public void setEditableClient(User.Client editableClient) {
        this.editableClient = editableClient;
    }

    public List<ClientInterest> getClientInterestList() {
        return clientInterestList;
    }

    public void setClientInterestList(List<ClientInterest> clientInterestList) {
        this.clientInterestList = clientInterestList;
    }

    public List<UserActivity> getUserActivityList() {
        return userActivityList;
    }

    public void setUserActivityList(List<UserActivity> userActivityList) {
        this.userActivityList = userActivityList;
    }

    /**
     * Called from the image loader callback; the last picked image replaces any earlier one.
     */
    private void saveCoverImageInBuffer(Bitmap pbitmap) {
        profilePictureBitmap = pbitmap;
    }
}
