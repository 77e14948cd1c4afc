/*
 * Shows the login form and routes its buttons. Typed email and password go to LoginSignup.Login,
 * and the demo button logs in with fixed credentials. The forgot-password link asks CloudServices
 * to send a reminder for a valid email, and sign-up and terms open web pages. Field checks happen
 * here, and a failed check shows a VikaDialogs error dialog instead of calling any service. A long
 * press on the AR image opens the AR activity on Android 7.0 (API 24) and newer.
 */
package com.evvivan.vika.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Connection.LoginSignup;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Utils;
import com.evvivan.vika.Utilities.VikaDialogs;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    // Layout
    private EditText et_email;
    private EditText et_password;
    private TextView tv_terms;
    private Button bt_login;
    private Button bt_how_it_works;
    private TextView tv_create_account;
    private TextView tv_forgot_password;
    private TextView tv_no_acount;

    // Connection
    private boolean isConnected;
    private ConnectivityManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout draw beneath it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_login);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        tv_terms = findViewById(R.id.tv_terms);
        // onClick has no case for tv_terms, so a plain click on this view does nothing there. The
        // terms page opens through the span attached below by makeLinks.
        tv_terms.setOnClickListener(this);
        bt_login = findViewById(R.id.bt_login);
        bt_how_it_works = findViewById(R.id.bt_how_it_works);
        bt_how_it_works.setOnClickListener(this);
        tv_create_account = findViewById(R.id.tv_create_account);
        tv_create_account.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        tv_create_account = findViewById(R.id.tv_create_account);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        tv_forgot_password.setOnClickListener(this);
        tv_no_acount = findViewById(R.id.tv_no_acount);

//        check if device is connected

        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // Connectivity is sampled once at creation and never refreshed afterwards. A network that
        // is still connecting counts as connected.
        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();


        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                terms();
            }
        };

        Utils.makeLinks(tv_terms, new String[]{"Términos y condiciones"}, new ClickableSpan[]{span});
        findViewById(R.id.iv_vila_AR).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // VERSION_CODES.N is API 24; older devices get a toast instead.
                if (currentapiVersion >= android.os.Build.VERSION_CODES.N){
                    Intent intent = new Intent(getApplicationContext(), VikaARActivity.class);
                    startActivity(intent);
                } else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_not_compatible_with_ar), Toast.LENGTH_LONG).show();
                }

                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling may still follow it.
                return false;
            }
        });
    }

    //    Button listener for onClick actions
    @Override
    public void onClick(View v) {
        // Ids without a case fall through and do nothing.
        switch (v.getId()){
            case R.id.bt_login:
                parseLogin();
                break;
            case R.id.bt_how_it_works:
                demoLogin();
                break;
            case R.id.tv_create_account:
                signupInBrowser();
                break;

            case R.id.tv_forgot_password:
                rememberPassword();
                break;
        }
    }

    private void demoLogin(){
        // Uses the same login path as the form, with fixed demo credentials in place of typed
        // ones.
        LoginSignup.Login(this,"demo.user@demo-account.example", "PASSWORD_PLACEHOLDER");
    }

    private void rememberPassword() {
        // The trimmed length only rejects empty or blank input. The validity check and the request
        // both use the untrimmed text, so surrounding spaces reach both as typed.
        if (et_email.getText().toString().trim().length() > 0 && Utils.isValidEmail(et_email.getText().toString())) {
            CloudServices.rememberPassword(this, et_email.getText().toString());
        } else {
                VikaDialogs.showErrorDialog(this, "TYPE_MAIL").show();
        }
    }

//    checks if fields contain text to allow login, otherwise a dialog is presented
    private void parseLogin() {
        if (et_email.getText().toString().trim().length() > 0 && et_password.getText().toString().trim().length() > 0) {
            LoginSignup.Login(this, et_email.getText().toString(), et_password.getText().toString());
        } else {
            VikaDialogs.showErrorDialog(this, "com.parse.ParseRequest$ParseRequestException: error - incorrect fields").show();
        }
    }

    private void signupInBrowser() {
        // ACTION_VIEW with a web URI lets the system choose a browser. startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.company-site.example/signup"));
        startActivity(intent);
    }

    private void terms() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.company-site.example/terminos-y-condiciones"));
        startActivity(intent);
    }
}
