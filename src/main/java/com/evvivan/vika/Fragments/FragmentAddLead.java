/*
 * Runs the form that creates a new lead and then opens the created client's detail screen. When
 * the view is ready, the user's role is checked: admins must pick a salesperson from a list loaded
 * from the server, and other roles skip that choice. Save validates the fields, builds a
 * JSON-style map and sends it to a role-specific create endpoint. The returned id is used to fetch
 * the client, upload any buffered profile picture, and then close the form. Permission and
 * activity results for choosing the picture are not received through the overriding callbacks;
 * they come in through the two public handle methods.
 */
package com.evvivan.vika.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Connection.LoadImageAsyncTask;
import com.evvivan.vika.Connection.PermissionHelper;
import com.evvivan.vika.Models.AddressField;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Constants;
import com.evvivan.vika.Utilities.MediaAquUtils;
import com.evvivan.vika.Utilities.Utils;
import com.evvivan.vika.Utilities.VikaDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentAddLead extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Context context;
    private RecyclerView rv_interests;

    /**
     * Only the name, last name, mobile and national-id fields are required and checked against
     * patterns. City, country, phone and email are sent only when they are non-blank.
     */
    private EditText et_name,et_lastname, et_phone, et_mobile, et_city, et_country, et_cedula, et_email;
    private Button bt_cancel,bt_save;
    private ImageView iv_back, iv_picture;
    public static boolean enable = true;
    /**
     * This holds the birthdate in the form the server receives, which is set in onDateSet. The
     * empty string means no date was picked, and then the key is left out of the request.
     */
    private String birthDate = "";
    private String TAG = "new lead";
    private FrameLayout lo_new_adress;
    private FrameLayout lo_new_interest;
    private TextView tv_birthday;
    private LinearLayout lo_address_container;

    private CardView cv_incharge;
    private TextView tv_incharge;

    /**
     * These are the address rows currently added to lo_address_container, in display order, with
     * at most four.
     */
    private List<AddressField> addressList = new ArrayList<>();

    private List<Map<String, String>> arrayAddress;

    /**
     * The value null means an admin has not yet chosen a salesperson, and checkFields blocks
     * saving while it stays null. Non-admins get the empty string, which passes the check but is
     * never sent.
     */
    private String inCharge = null;
    /**
     * This is the index of the last chosen salesperson, so the dialog opens with that row
     * preselected.
     */
    private int choice = 0;

    /**
     * These three lists are filled together and kept index-aligned. Position i in the id and name
     * lists belongs to salesPeopleList entry i, and the dialog's choice index is read against
     * them.
     */
    private List<User.SalesPeople> salesPeopleList = new ArrayList<>();
    private List<String> salesPeopleIdList = new ArrayList<>();
    private List<String> salesPeopleNamesList = new ArrayList<>();
    /**
     * This bitmap is kept from the image picker until the client exists, and then it is uploaded
     * with savePicture.
     */
    public Bitmap profilePictureBitmap = null;

    private ProgressDialog progressDialog;

    public FragmentAddLead() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leads_new_lead, container, false);

        ((TextView)view.findViewById(R.id.tv_toolbar_title)).setText(getString(R.string.leads));

        progressDialog = new ProgressDialog(context,R.style.DialogTheme);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        ProgressBar progressBar = new ProgressBar(context);

        progressDialog.setContentView(progressBar);

        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        et_name = view.findViewById(R.id.et_name);
        et_lastname =  view.findViewById(R.id.et_lastname);
        et_phone =  view.findViewById(R.id.et_phone);
        et_mobile =  view.findViewById(R.id.et_mobile);
        et_city =  view.findViewById(R.id.et_city);
        et_country = view.findViewById(R.id.et_country);
        et_cedula =  view.findViewById(R.id.et_cedula);
        et_email =  view.findViewById(R.id.et_email);

        iv_picture = view.findViewById(R.id.iv_picture);
        iv_picture.setOnClickListener(this);

        lo_new_adress = view.findViewById(R.id.lo_new_adress);
        lo_new_adress.setOnClickListener(this);

        bt_cancel =  view.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);

        bt_save = view.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);

        lo_new_interest = view.findViewById(R.id.lo_new_interest);
        lo_new_interest.setOnClickListener(this);

        tv_birthday = view.findViewById(R.id.tv_birthday);
        tv_birthday.setOnClickListener(this);

        tv_incharge = view.findViewById(R.id.tv_incharge);

        cv_incharge = view.findViewById(R.id.cv_incharge);

        lo_address_container = view.findViewById(R.id.lo_address_container);

        // Records into PermissionHelper's shared static flags whether write, read and camera
        // permissions are granted at the moment the view is built.
        PermissionHelper.hasPermissionWrite = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        PermissionHelper.hasPermissionRead = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        PermissionHelper.cameraPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

        rv_interests = view.findViewById(R.id.rv_interests);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_interests.setLayoutManager(llm);
        // Keeps the interests list out of nested scrolling with the form around it.
        rv_interests.setNestedScrollingEnabled(false);

        return view;
    }

    /**
     * The request code picks what to open once the user answers the permission prompt. The camera
     * opens only when the first three results are all granted. The gallery opens only when the
     * first two results are granted. Any other code, or any denial, does nothing.
     */
    public void handlePermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // camera request
            case Constants.REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    MediaAquUtils.openCamera((AppCompatActivity) context);
                }
                break;
            }

            // gallery request
            case Constants.REQUEST_WRITE_STORAGE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    MediaAquUtils.openGallerySingle((AppCompatActivity) context);
                }
                break;
            }
        }
    }

    /**
     * Does nothing unless the result is RESULT_OK. Otherwise it decodes the picked or captured
     * image in a LoadImageAsyncTask that also receives iv_picture. The decoded bitmap is kept in
     * profilePictureBitmap for upload after the client is created.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);

        if (resultCode == Activity.RESULT_OK) {

            int galleryFlag = 1;

            int ACTION_CAMERA = 1001;
            int ACTION_GALLERY_SINGLE = 2002;

            // The flag is 0 only when the request code is 1001, and 1 for every other code. For
            // example, 2002 gives 1, 1001 gives 0, and an unrelated code such as 5 also gives 1.
            if (requestCode == ACTION_GALLERY_SINGLE || requestCode != ACTION_CAMERA) {
                galleryFlag = 1;
            } else {
                galleryFlag = 0;
            }

            LoadImageAsyncTask loadImageAsyncTask = new LoadImageAsyncTask(context, iv_picture, galleryFlag, new LoadImageAsyncTask.ReturnBitmapListener() {
                @Override
                public void OnReturnBitmap(Bitmap bitmap) {
                    saveCoverImageInBuffer(bitmap);
                }
            });
            // A result with no Intent makes data.getData() throw. In that case the image is taken
            // from MediaAquUtils.getImageFromResult instead, and the same task runs with that.
            try {
                loadImageAsyncTask.execute(data.getData());
            } catch (Exception e) {
                Log.e(TAG, "camera returned null data");
                loadImageAsyncTask.execute(MediaAquUtils.getImageFromResult(context, resultCode, data));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The address payload list is created here and is rebuilt from addressList on each save.
        arrayAddress = new ArrayList<>();
        // Non-admins have no salesperson picker and get an empty inCharge, so validation passes
        // without a choice. Admins start with null, and the salesperson list is requested from the
        // server.
        if(!User.getInstance().getRole().getIdentifier().equals("admin")){
            cv_incharge.setVisibility(View.GONE);
            inCharge = "";
        }else{

            inCharge = null;
            CloudServices.adminSalesmenByCompany(context, new CloudServices.ReturnResponseListener() {
                @Override
                public void onReturnResponse(String response) {
                    Gson gson = new Gson();
                    User.SalesPeople[] salesPeople = gson.fromJson(response, User.SalesPeople[].class);
                    // A view built again on this fragment asks again, so the lists start empty.
                    salesPeopleList.clear();
                    salesPeopleIdList.clear();
                    salesPeopleNamesList.clear();
                    salesPeopleList.addAll(Arrays.asList(salesPeople));
                    // The picker only becomes clickable once the list has arrived, so the dialog
                    // never opens on empty lists before the response.
                    tv_incharge.setOnClickListener(FragmentAddLead.this);

                    for(int i = 0; i < salesPeopleList.size(); i++){
                        salesPeopleIdList.add(salesPeopleList.get(i).getObjectId());
                        // The display name is the first name and the last name joined by one
                        // space.
                        salesPeopleNamesList.add(salesPeopleList.get(i).getName() + " " + salesPeopleList.get(i).getLastName());
                    }
                }
            });
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_birthday:
                selectDate();
                break;
            case R.id.iv_picture: addPicture();
                break;
            case R.id.iv_back:
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.bt_cancel:
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.bt_save:
                // Saving happens only when every check passes. Otherwise the failing fields are
                // flagged and nothing is sent.
                if(checkFields()){
                    saveClient();
                }else{
                    markIncompleteFields();
                }
                break;
            case R.id.tv_incharge:
                showSalesPeopleDialog();

                break;
            case R.id.lo_new_adress:
                createAddressField();
                break;
        }
    }

    /**
     * A new address row is added only if there are fewer than four rows and each existing row
     * passes checkAddres1. The check stops at the first failure, and an empty list counts as
     * passing. The position given to the new row is 1-based, so with three valid rows the new one
     * gets position 4. The add button is then made invisible, which keeps its layout space.
     */
    private void createAddressField(){
        boolean addField = true;
        for(int i = 0; i < addressList.size(); i++){
            addField = addressList.get(i).checkAddres1();
            if(!addField){
                break;
            }
        }

        if(addressList.size() < 4 && addField){
            AddressField addressField = new AddressField(context);
            addressList.add(addressField);
            addressField.setPosition(addressList.indexOf(addressField)+1);
            lo_address_container.addView(addressField);
        }
        if(addressList.size() == 4){
            lo_new_adress.setVisibility(View.INVISIBLE);
        }
    }

    private void showSalesPeopleDialog(){
        VikaDialogs.singleChoiceDialog(context, getString(R.string.select_salesperson), salesPeopleNamesList, choice, new VikaDialogs.ReturnChoice() {
            @Override
            public void returnChoice(int c, String name) {
                // The returned index c selects the id and the display name from the two aligned
                // lists. The index is remembered in choice so the next dialog preselects it, and
                // any error mark on the picker is cleared.
                inCharge = salesPeopleIdList.get(c);
                tv_incharge.setText(salesPeopleNamesList.get(c));
                tv_incharge.setError(null);
                choice = c;
            }
        }).show();
    }


    private void addPicture() {
        MediaAquUtils.showImageGetPopUp(context);
    }


    /**
     * Rebuilds the list with one map per address field. A field whose address cannot be read is
     * logged and skipped, not sent.
     */
    private void createAddressArray(){
        // The list is cleared first, so pressing save more than once does not send the same
        // addresses twice.
        arrayAddress.clear();
        for(int i = 0; i < addressList.size(); i++){
            try {
                AddressField addressField = addressList.get(i);

                Map<String, String> address = new HashMap<>();
                address.put("tipo",addressField.getAddress().getTipo());
                address.put("direccionUno", addressField.getAddress().getDireccionUno());
                address.put("direccionDos", addressField.getAddress().getDireccionDos());

                arrayAddress.add(address);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void saveClient(){

        // Only keys with a value are put into the map. The required fields are always sent.
        // Optional text fields are added only when their trimmed text is non-empty, so a field of
        // only spaces is left out.
        Map<String, Object> jsonBody = new HashMap<>();
        jsonBody.put("firstName", et_name.getText().toString());
        jsonBody.put("lastName", et_lastname.getText().toString());
        jsonBody.put("nationalIdentification",et_cedula.getText().toString());
        jsonBody.put("mobilePhone",et_mobile.getText().toString());

        if (et_email.getText().toString().trim().length() > 0 && !et_email.getText().toString().equals("")){
            jsonBody.put("email",et_email.getText().toString());
        }

        if (et_phone.getText().toString().trim().length() > 0 ){
            jsonBody.put("phone",et_phone.getText().toString());
        }

        createAddressArray();

        // The address key is sent only when at least one address could be read.
        if (arrayAddress.size() > 0){
            jsonBody.put("address", arrayAddress);
        }

        if (birthDate != null && !birthDate.equals("")){
            jsonBody.put("birthdate",birthDate);
        }

        if (et_city.getText().toString().trim().length() > 0 && !et_city.getText().toString().equals("")){
            jsonBody.put("city",et_city.getText().toString());
        }

        if(et_country.getText().toString().trim().length() > 0 && !et_country.getText().toString().equals("")){
            jsonBody.put("country",et_country.getText().toString());
        }

        // The inCharge key is sent only for admins. For other roles it would be the empty string
        // and is not included.
        if(User.getInstance().getRole().getIdentifier().equals("admin") && inCharge != null){
            jsonBody.put("inCharge", inCharge);
        }

        String endpoint = "";

        // The role picks the endpoint: admin uses adminCreateClient and salesman uses
        // vendedorCreateClient. Any other role leaves the endpoint as the empty string.
        if(User.getInstance().getRole().getIdentifier().equals("admin")) endpoint = "adminCreateClient";
        else if(User.getInstance().getRole().getIdentifier().equals("salesman")) endpoint = "vendedorCreateClient";

        CloudServices.updateClient(context, endpoint,jsonBody, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String objectId) {
                getClient(objectId);
            }
        });
    }

    private void getClient(String objectId){
        CloudServices.getClient(context, objectId, new CloudServices.ReturnResponseListener() {
            @Override
            public void onReturnResponse(String response) {
                // Anything but a client's JSON object is an error message: the flow ends here and
                // leaves the form open.
                if(response.trim().startsWith("{")){
                    Gson gson = new Gson();
                    User.Client client = gson.fromJson(response, User.Client.class);
                    Log.e(TAG, client.getObjectId());

                    // Without a buffered picture, the form closes at once. With one, the form
                    // closes only when the upload response is exactly "ok"; any other response
                    // leaves the form open.
                    if(profilePictureBitmap != null){
                        CloudServices.savePicture(context, profilePictureBitmap, client, new CloudServices.ReturnResponseListener() {
                            @Override
                            public void onReturnResponse(String response) {
                                if(response.equals("ok")){
                                    closeFragment(client);
                                }
                            }
                        });
                    }else{
                        closeFragment(client);
                    }

                }
            }
        });
    }

    /**
     * Pops two back-stack entries: this form and the entry below it. It then asks the leads list,
     * if it is still in the manager under its tag, to reload. Finally, it adds the new client's
     * detail screen to lo_fragment_container_crm under its own back-stack name, so back returns
     * from there. The pops and the add are queued in that order.
     */
    private void closeFragment(User.Client client){
        ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
        ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
        FragmentLeads fragmentLeads = (FragmentLeads) ((AppCompatActivity)context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_LEADS");

        if(fragmentLeads != null){
            fragmentLeads.getLeads();
        }

        FragmentLeadDetail fragmentLeadDetail = new FragmentLeadDetail();
        fragmentLeadDetail.setClient(client);
        ((AppCompatActivity)context).getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.lo_fragment_container_crm, fragmentLeadDetail, "FRAGMENT_LEAD_DETAIL")
                .addToBackStack("FRAGMENT_LEAD_DETAIL")
                .commit();
    }

    /**
     * The picker opens on today's date, and the chosen date comes back through onDateSet.
     */
    private void selectDate(){
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(context, this, mYear, mMonth, mDay);

        dpd.show();

    }

    //DatePickerReturnListener
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The label shows the date in the card format from Utils, while birthDate keeps the form
        // sent to the server. Setting the date also clears any error mark on the label.
        tv_birthday.setText(Utils.cardDate(view));
        tv_birthday.setError(null);
        birthDate = Utils.deconvertDate(view);
    }

    private boolean checkFields(){
        // The checks short-circuit in order, and a missing salesperson choice fails first. Each
        // required text must be non-blank after trimming and must match its pattern. Names and
        // last names allow only letters, including accented ones, and whitespace, with 1 to 80
        // characters. The mobile number allows digits, plus signs, whitespace, parentheses and a
        // few letters and symbols, with 7 to 30 characters, so "555 1234" passes and "12345"
        // fails. The national id must be digits and hyphens only.
        return ((inCharge != null)
                && checkAddressFields()
                && et_name.getText().toString().trim().length() > 0
                && Utils.checkRegex(et_name.getText().toString(),"^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$")
                && et_lastname.getText().toString().trim().length() > 0
                && Utils.checkRegex(et_lastname.getText().toString(),"^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$")
                && et_mobile.getText().toString().trim().length() > 0
                && Utils.checkRegex(et_mobile.getText().toString(),"^[(0-9+\\s())(e?x?t?(\\d*))]{7,30}$")
                && et_cedula.getText().toString().trim().length() > 0
                && Utils.checkRegex(et_cedula.getText().toString(),"^[0-9\\-]+$")
        );
    }

    /**
     * The result is true for an empty list. Otherwise it is the result of checkAddres1 on the rows
     * up to and including the first row that fails.
     */
    private boolean checkAddressFields(){
        boolean check = true;
        for(int i = 0; i < addressList.size(); i++){
            check = addressList.get(i).checkAddres1();
            if(!check) break;
        }
        return check;
    }

    private void markIncompleteFields(){
        Log.d(TAG, "incomplete fields");
        // Each test here repeats the matching condition in checkFields. An empty error text shows
        // only the error marker on the field, with no message.
        if(!(et_name.getText().toString().trim().length() > 0) || !Utils.checkRegex(et_name.getText().toString(),"^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$")){
            et_name.setError("");
        }
        if(!(et_lastname.getText().toString().trim().length() > 0) || !Utils.checkRegex(et_lastname.getText().toString(),"^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$")){
            et_lastname.setError("");
        }
        if(!(et_cedula.getText().toString().trim().length() > 0) || !Utils.checkRegex(et_cedula.getText().toString(),"^[0-9\\-]+$")){
            et_cedula.setError("");
        }
        if(!(et_mobile.getText().toString().trim().length() > 0) || !Utils.checkRegex(et_mobile.getText().toString(),"^[(0-9+\\s())(e?x?t?(\\d*))]{7,30}$")){
            et_mobile.setError("");
        }
        // The salesperson picker is marked only for admins. Non-admins always have a non-null
        // inCharge.
        if(User.getInstance().getRole().getIdentifier().equals("admin") && inCharge == null){
            tv_incharge.setError("");
        }
    }

    private void saveCoverImageInBuffer(Bitmap bitmap) {
        // The bitmap is only stored here. It is sent in getClient after the client has been
        // created.
        profilePictureBitmap = bitmap;
    }
}
