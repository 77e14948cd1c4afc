/*
 * Wraps the app's Parse backend calls as static helpers. Most of them build a parameter map,
 * invoke a named Parse Cloud function in the background, log the raw string reply and pass it to a
 * ReturnResponseListener; failures are printed and shown through VikaDialogs error dialogs. A few
 * calls also store parsed results in shared static state (the Project list, the ClientInterest
 * status lists) or fill User.getInstance() with the signed-in user's profile. getUserData must
 * finish before the role-dependent calls such as getLeads or activitiesByClient, because those
 * pick their cloud function from the role identifier it stores. getCompanyPhone and
 * getClientCompanyCountryCode instead run blocking queries and return the object they were given.
 */
package com.evvivan.vika.Connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.evvivan.vika.Models.ClientInterest;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.Utilities.Constants;
import com.evvivan.vika.Utilities.MediaAquUtils;
import com.evvivan.vika.Utilities.VikaDialogs;
import com.evvivan.vika.interfaces.Callback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Holder of static helpers that keeps no fields of its own; every cached result lives in the model
 * classes it writes to.
 */
public class CloudServices {

    /**
     * Calls the sendresetpasswordemail cloud function with email, with a progress dialog covering
     * the request. The progress is stopped first thing in the callback, so it closes on both
     * success and failure.
     */
    public static void rememberPassword(final Context context, String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        VikaDialogs.startProgress(context);
        ParseCloud.callFunctionInBackground("sendresetpasswordemail", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                VikaDialogs.stopProgress();
                if (e == null) {

                    try {
                        // The reply is expected as a JSON array whose first element carries an
                        // email field, and that address is echoed in the confirmation dialog. A
                        // reply that is not such an array, or an empty array, or one without
                        // email, throws inside the try and only prints a stack trace, so no dialog
                        // appears.
                        JSONArray jsonArray = new JSONArray(result);

                        Log.d("reset pass response", result);

                        VikaDialogs.showInfoDialog(context, "", "Se ha enviado un mensaje al correo "
                                + jsonArray.getJSONObject(0).getString("email")
                                + ". " + "Por favor revisa tu bandeja de entrada y sigue las instrucciones").show();


                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    e.printStackTrace();
                    // A failed call shows the Parse exception message as it is, after printing the
                    // stack trace.
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    public static void callProjectsByCompany(final Context context, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        ParseCloud.callFunctionInBackground("projectsByCompany", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("projects by company", result);
                    // Gson maps the reply onto Project[], and Arrays.asList wraps that array as a
                    // fixed-size list.
                    List<Project> projectList = Arrays
                            .asList(new Gson().fromJson(result, Project[].class));
                    // An empty array leaves the previously stored project list in place, so a
                    // reply of [] never clears it; callDemoProject writes the same shared list.
                    if (projectList.size() > 0)
                        Project.setProjectList(projectList);
                    // listener may be null here; when present it still gets the raw JSON, so
                    // callers can parse it their own way.
                    if (listener != null)
                        listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    // Any exception thrown while building or showing the error dialog is
                    // swallowed, so the only trace of the failure is then the stack trace printed
                    // above.
                    try {
                        VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                    } catch (Exception ee) {

                    }
                }
            }
        });
    }

    /**
     * The cloud function name comes from the caller. projectId is sent as the "project"
     * parameter.
     */
    public static void callMediaType(final Context context, String projectId, final String method, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("project", projectId);
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(method, result);

                    // listener is called without a null check, so callers must pass one.
                    listener.onReturnResponse(result);

                } else {
                    // On failure the message is logged with the function name as tag before the
                    // dialog is shown.
                    Log.d(method, e.getMessage());
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Calls the caller-named chart function with the interval bounds passed through as strings,
     * not parsed or checked here, and timeOffset fixed to 0. The reply goes to listener, which
     * must be non-null.
     */
    public static void chartData(final Context context, String from, String to, final String method, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("intervalFrom", from);
        params.put("intervalTo", to);
        params.put("timeOffset", 0);
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(method, result);

                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    // As in callProjectsByCompany, an exception from showing the dialog is
                    // swallowed after the stack trace is printed.
                    try {
                        VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                    } catch (Exception ee) {

                    }
                }
            }
        });
    }

    /**
     * Same request as chartData with one extra entry, salesman, holding sellerId; the reply and
     * error handling match chartData.
     */
    public static void sellerChartData(final Context context, String sellerId, String from, String to, final String method, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("salesman", sellerId);
        params.put("intervalFrom", from);
        params.put("intervalTo", to);
        params.put("timeOffset", 0);
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(method, result);

                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    try {
                        VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                    } catch (Exception ee) {

                    }
                }
            }
        });
    }

    /**
     * Forwards the topSalesmen reply to listener, which must be non-null; here the error dialog is
     * shown without a surrounding try.
     */
    public static void topSalesmen(final Context context, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        ParseCloud.callFunctionInBackground("topSalesmen", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {

                    Log.d("topSalesmen", result);

                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    public static void activitiesByUser(final Context context, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        String method = "";
        // Picks the cloud function from the role identifier stored by getUserData: salesman maps
        // to vendedorActivitiesByUser and admin to adminActivitiesByCompany. Any other identifier
        // leaves method as the empty string it started with, and the call is still made with that
        // name.
        if (User.getInstance().getRole().getIdentifier().equals("salesman")) {
            method = "vendedorActivitiesByUser";
        } else if (User.getInstance().getRole().getIdentifier().equals("admin")) {
            method = "adminActivitiesByCompany";

        }
        // A final copy is needed because the anonymous callback can only capture effectively final
        // locals, and method is reassigned above.
        final String finalMethod = method;
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(finalMethod, result);

                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Reloads the signed-in user's record and copies it into User.getInstance(). It requires
     * ParseUser.getCurrentUser() to be non-null, since the username is read from it immediately.
     */
    public static void getUserData(final Context context, final ReturnResponseListener listener) {
        final ParseUser user = ParseUser.getCurrentUser();

        Log.e("get user data", user.getUsername());

        // Matching on username with role and company included fetches both pointed-to objects in
        // the same query, so getParseObject below returns filled objects rather than bare
        // pointers.
        ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("_User");
        userQuery.whereEqualTo("username", user.getUsername());
        userQuery.include("role");
        userQuery.include("company");
        userQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(final ParseObject object, ParseException e) {
                if (e == null) {
                    Log.e("get user data", "got user data");
                    // The profile fields are copied one by one; getString returns null for absent
                    // keys, so missing columns become null fields rather than errors.
                    final User user = User.getInstance();

                    user.setObjectId(object.getObjectId());
                    user.setName(object.getString("name"));
                    user.setLastName(object.getString("lastName"));
                    user.setJobPosition(object.getString("jobPosition"));
                    user.setCity(object.getString("city"));
                    user.setMobilePhone(object.getString("mobilePhone"));
                    user.setPhone(object.getString("phone"));
                    user.setAddress(object.getString("address"));
                    user.setUsername(object.getString("username"));
                    user.setCountry(object.getString("country"));
                    user.setEmail(object.getString("email"));


                    // Company, photo and role are each read in their own try block. A missing
                    // pointer makes getParseObject return null and the chained call throw, which
                    // skips only that part while the rest of the user is still stored.
                    Project.Company company = new Project.Company();
                    try {
                        company.setObjectId(object.getParseObject("company").getObjectId());
                        company.setName(object.getParseObject("company").getString("name"));
                        company.setCity(object.getParseObject("company").getString("city"));
                        company.setState(object.getParseObject("company").getString("state"));
                        user.setCompany(company);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // The photo downloads in a second background request. Its bytes reach the
                        // user only when that request ends, which can be after the listener below
                        // has already been told the load finished, so a screen reading the photo
                        // right away can find none.
                        object.getParseFile("photo").getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] bytes, ParseException e) {
                                if (e == null) {
                                    user.setpPhoto(bytes);
                                } else {
                                    Log.e("getUserData", e.getMessage());
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Log.e("getUserData", ex.toString());
                    }
                    // The role is what activitiesByUser, getLeads, interestsByClient,
                    // activitiesByClient and getClient branch on. If this block fails, setRole is
                    // never called and whatever role the instance already held stays in place.
                    User.Role role = new User.Role();
                    try {
                        Log.e("role", object.getParseObject("role").getString("identifier"));
                        role.setName(object.getParseObject("role").getString("name"));
                        role.setIdentifier(object.getParseObject("role").getString("identifier"));
                        user.setRole(role);
                    } catch (Exception ee) {
                        Log.e("get role", ee.toString());
                    }


                    // The filled instance is stored back through User.setUser before the listener
                    // is notified, so the listener sees the updated data.
                    User.setUser(user);

                    if (listener != null) {
                        // The listener receives the fixed string yes rather than any data; the
                        // loaded values are read from User instead.
                        listener.onReturnResponse("yes");
                    }

                } else {
                    // Any query failure, including no matching user, logs the user out. When
                    // context is null nothing happens at all, and in either failure case the
                    // listener is never called.
                    if (context != null)
                        LoginSignup.logOut(context, 0);
                }
            }
        });
    }

    public static void clientInterestStatusByCompany(final Context context, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        ParseCloud.callFunctionInBackground("clientInterestStatusByCompany", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("clientIntStatByCompany", result);

                    // The reply is parsed into ClientInterest.Status objects and stored as the
                    // shared status list, replacing the previous one even when the array is empty.
                    ClientInterest.Status.setStatusList(Arrays
                            .asList(new Gson().fromJson(result, ClientInterest.Status[].class)));
                    // Builds the id list in the same order as the status list, so index i in one
                    // matches index i in the other. For example, statuses with ids a and b give
                    // [a, b], and an empty reply gives an empty list.
                    List<String> statuses = new ArrayList<>();
                    if (ClientInterest.Status.getStatusList().size() > 0) {
                        for (int i = 0; i < ClientInterest.Status.getStatusList().size(); i++) {
                            statuses.add(ClientInterest.Status.getStatusList().get(i)
                                    .getObjectId());
                        }
                    }
                    ClientInterest.Status.setStatusIds(statuses);
                    // The listener is optional here; the shared lists are updated whether or not
                    // one is given.
                    if (listener != null)
                        listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Sends project under the project key to unitsByProject and passes the raw reply to listener,
     * which must be non-null.
     */
    public static void unitsByProject(final Context context, String project, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("project", project);
        ParseCloud.callFunctionInBackground("unitsByProject", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("unitsByProject", result);
                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Sends projectUnit to interestsByProjectUnit and forwards the raw reply; listener must be
     * non-null.
     */
    public static void interestsByProjectUnit(final Context context, String projectUnit, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("projectUnit", projectUnit);
        ParseCloud.callFunctionInBackground("interestsByProjectUnit", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("interestsByProjectUnit", result);
                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Same shape as interestsByProjectUnit, but it calls activitiesByProjectUnit with the
     * projectUnit id.
     */
    public static void activitiesByProjectUnit(final Context context, String projectUnit, final ReturnResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("projectUnit", projectUnit);
        ParseCloud.callFunctionInBackground("activitiesByProjectUnit", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("activitiesByProjectUnit", result);
                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    public static void getLeads(final Context context, final ReturnResponseListener listener) {

        String method = "";
        // salesman selects vendedorClientsByUser and admin selects adminClientsByCompany; any
        // other role leaves method empty, as in activitiesByUser.
        if (User.getInstance().getRole().getIdentifier().equals("salesman")) {
            method = "vendedorClientsByUser";
        } else if (User.getInstance().getRole().getIdentifier().equals("admin")) {
            method = "adminClientsByCompany";
        }


        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        final String finalMethod = method;
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(finalMethod, result);

                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });

    }

    public static void interestsByClient(final Context context, final String id, final ReturnResponseListener listener) {
        String method = "";
        // admin is tested before salesman here: admin selects adminInterestsByClient and salesman
        // selects vendedorInterestsByClient. The client id is sent under client.
        if (User.getInstance().getRole().getIdentifier().equals("admin")) {
            method = "adminInterestsByClient";
        } else if (User.getInstance().getRole().getIdentifier().equals("salesman")) {
            method = "vendedorInterestsByClient";
        }


        HashMap<String, Object> params = new HashMap<>();
        params.put("client", id);
        final String finalMethod = method;
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(finalMethod, result);

                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    public static void activitiesByClient(final Context context, final String id, final ReturnResponseListener listener) {


        String method = "";
        // admin selects adminActivitiesByClient and salesman selects vendedorActivitiesByClient;
        // id is sent under the client key.
        if (User.getInstance().getRole().getIdentifier().equals("admin")) {

            method = "adminActivitiesByClient";
        } else if (User.getInstance().getRole().getIdentifier().equals("salesman")) {

            method = "vendedorActivitiesByClient";

        }


        HashMap<String, Object> params = new HashMap<>();
        params.put("client", id);
        final String finalMethod = method;
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(finalMethod, result);

                    listener.onReturnResponse(result);

                } else {
                    // The failure message is logged under the chosen function name before the
                    // stack trace and dialog.
                    Log.d(finalMethod, e.getMessage());
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Calls the caller-named function and forwards the raw reply. The parameter map carries
     * nothing caller-specific, so the function name alone decides what comes back.
     */
    public static void fetchPeople(final Context context, final String method, final ReturnResponseListener listener) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(method, result);

                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * params is passed to createNote unchanged, so the caller must supply every field the function
     * reads; listener must be non-null.
     */
    public static void createNote(final Context context, HashMap<String, Object> params, final ReturnResponseListener listener) {
        ParseCloud.callFunctionInBackground("createNote", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("createNote", result);
                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Same as createNote but against updateNote; params again comes entirely from the caller.
     */
    public static void updateNote(final Context context, HashMap<String, Object> params, final ReturnResponseListener listener) {

        ParseCloud.callFunctionInBackground("updateNote", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("updateNote", result);
                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });

    }

    /**
     * Sends the client and projectUnit ids to the caller-named function and forwards the reply to
     * listener.
     */
    public static void createInterest(final Context context, final String method, String client, String projectUnit, final ReturnResponseListener listener) {


        HashMap<String, Object> params = new HashMap<>();
        params.put("client", client);
        params.put("projectUnit", projectUnit);

        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(method, result);
                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    public static void updateInterest(final Context context, boolean lostSale, final String method, String status, String client, String interest, final ReturnResponseListener listener) {


        HashMap<String, Object> params = new HashMap<>();
        // The interest id travels as objectId, together with the new status, the lostSale flag and
        // the client id.
        params.put("objectId", interest);
        params.put("status", status);
        params.put("lostSale", lostSale);
        params.put("client", client);

        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(method, result);
                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                    // On failure the listener is also called, with the message prefixed by error.
                    // For example, a failure message Invalid status arrives as errorInvalid
                    // status, so callers tell it apart from a success reply only by that prefix.
                    listener.onReturnResponse("error" + e.getMessage());
                }
            }
        });

    }

    /**
     * Sends token to createFirebaseToken and ignores both the reply and any error, so a failed
     * call leaves no trace in the app.
     */
    public static void createFirebaseToken(String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        ParseCloud.callFunctionInBackground("createFirebaseToken", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {

            }
        });

    }

    public static void updateClient(final Context context, final String method, Map<String, Object> params, final ReturnResponseListener listener) {
        // This helper shows a progress dialog, and it is stopped before the success or error
        // branch, so it closes either way. params and the function name are used as the caller
        // gives them.
        VikaDialogs.startProgress(context);
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                VikaDialogs.stopProgress();
                if (e == null) {
                    Log.d(method, result);
                    listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });
    }

    public static void getClient(final Context context, final String id, final ReturnResponseListener listener) {


        String method = "";
        // admin selects adminGetClient and salesman selects vendedorGetClient; the client id is
        // sent under id, not under client as in the other client helpers.
        if (User.getInstance().getRole().getIdentifier().equals("admin")) {
            method = "adminGetClient";
        } else if (User.getInstance().getRole().getIdentifier().equals("salesman")) {
            method = "vendedorGetClient";

        }


        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        final String finalMethod = method;
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d(finalMethod, result);

                    listener.onReturnResponse(result);

                } else {
                    // On failure the listener receives the exception message through the same
                    // callback used for the success JSON, before the error is logged and shown, so
                    // callers must handle a string that is not JSON.
                    listener.onReturnResponse(e.getMessage());
                    Log.e(finalMethod, e.getMessage());
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });


    }

    public static void adminUsersByCompany(final Context context, final ReturnResponseListener listener) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        ParseCloud.callFunctionInBackground("adminUsersByCompany", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("adminUsersByCompany", result);

                    listener.onReturnResponse(result);

                } else {
                    // As in getClient, a failure hands the exception message to the listener as if
                    // it were a reply, then logs it and shows it.
                    listener.onReturnResponse(e.getMessage());
                    Log.e("adminUsersByCompany", e.getMessage());
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });

    }

    /**
     * Replaces the photo of the Client whose objectId matches client, inside a progress dialog
     * that covers both the lookup and the save.
     */
    public static void savePicture(final Context context, final Bitmap bitmap, final User.Client client, final ReturnResponseListener listener) {

        VikaDialogs.startProgress(context);

        Log.e("savePicture", "save profile pic");
        // The bitmap is encoded and wrapped in a ParseFile before the query starts; the file is
        // attached to the Client only after that Client is found.
        byte[] data = MediaAquUtils.bitmapToArray(bitmap);
        final ParseFile file = new ParseFile("profile_picture.jpg".toLowerCase(), data);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Client");
        query.whereEqualTo("objectId", client.getObjectId());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                // Progress is stopped on each way out: after the save ends, or when the query
                // fails. listener gets ok only after a successful save, and a failed save shows a
                // dialog without calling it.
                if (e == null) {
                    object.put("photo", file);
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            VikaDialogs.stopProgress();
                            if (e == null) {
                                listener.onReturnResponse("ok");
                            } else {
                                VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                            }
                        }
                    });


                } else {
                    VikaDialogs.stopProgress();
                    e.printStackTrace();
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });




    }

    /**
     * Blocking lookup: query.getFirst waits for the reply on the calling thread, so this belongs
     * off the UI thread. It needs user.getCompany() to be non-null, since its objectId drives the
     * query.
     */
    public static User getCompanyPhone(User user) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Company");
            query.whereEqualTo("objectId", user.getCompany().getObjectId());

            ParseObject object = query.getFirst();

            // The company phone is set only when the company has a mobilePhone. It becomes the
            // COUNTRY_CODE entry for the company's countryCode followed by the number, or the
            // number alone when the countryCode is missing or not in COUNTRY_CODE.
            if (object.getString("mobilePhone") != null) {
                String prefix = Constants.COUNTRY_CODE.get(object.getString("countryCode"));
                user.getCompany().setMobilePhone((prefix != null ? prefix : "") + object.getString("mobilePhone"));
            }

        } catch (ParseException e) {
            // A ParseException from the query is only logged, and the user comes back with its
            // company phone unchanged.
            Log.e("Error", e.getMessage());
        }

        // The same user object is returned after being changed in place, so the return value adds
        // nothing beyond chaining.
        return user;
    }

    /**
     * Blocking like getCompanyPhone: reads the client's company and copies its countryCode onto
     * client.getCompany(). A null countryCode leaves the existing value untouched, and a
     * ParseException only prints its stack trace.
     */
    public static User.Client getClientCompanyCountryCode(User.Client client) {


        ParseQuery<ParseObject> query = ParseQuery.getQuery("Company");
        query.whereEqualTo("objectId", client.getCompany().getObjectId());
        try {
            ParseObject parseObject = query.getFirst();
            if (parseObject.getString("countryCode") != null) {
                client.getCompany().setCountryCode(parseObject.getString("countryCode"));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The argument itself is returned, changed in place when a countryCode was found.
        return client;
    }


    public static void adminSalesmenByCompany(final android.content.Context context, final ReturnResponseListener listener) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        ParseCloud.callFunctionInBackground("adminSalesmenByCompany", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("adminSalesmenByCompany", result);

                    listener.onReturnResponse(result);
                } else {
                    // Failure follows the getClient pattern: the message goes to the listener
                    // first, then it is logged and shown in a dialog.
                    listener.onReturnResponse(e.getMessage());
                    Log.e("adminSalesmenByCompany", e.getMessage());
                    VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                }
            }
        });

    }

    /**
     * Same flow as callProjectsByCompany but against demoProjects. Both write
     * Project.setProjectList, so whichever non-empty reply arrives last decides the stored list.
     */
    public static void callDemoProject(final android.content.Context context, final ReturnResponseListener listener) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        ParseCloud.callFunctionInBackground("demoProjects", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("projects by company", result.toString());
                    List<Project> projectList = Arrays
                            .asList(new Gson().fromJson(result, Project[].class));
                    if (projectList.size() > 0)
                        Project.setProjectList(projectList);
                    if (listener != null)
                        listener.onReturnResponse(result);

                } else {
                    e.printStackTrace();
                    try {
                        VikaDialogs.showErrorDialog(context, e.getMessage()).show();
                    } catch (Exception ee) {

                    }
                }
            }
        });
    }

    /**
     * Reports through Callback.String instead of ReturnResponseListener and shows no dialogs.
     * Success passes the raw reply to onSuccess, and any ParseException goes to onError, leaving
     * all error display to the caller. The parameter map is sent empty.
     */
    public static void getEvents(final Callback.String callback){
        HashMap<String, Object> params = new HashMap<>();

        ParseCloud.callFunctionInBackground("getEvents", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(e);
                }
            }
        });

    }




    /**
     * Single-method callback through which most helpers here deliver the raw cloud-function reply
     * string; getClient, adminUsersByCompany, adminSalesmenByCompany and updateInterest also
     * deliver error text through it.
     */
    public interface ReturnResponseListener {
        void onReturnResponse(String response);
    }


}
