/*
 * Decides at launch whether the driver is already signed in; if not, it offers sign-in, the
 * language list and registration. signIn checks the fields and the network, masterLogin posts the
 * credentials with a device id, and loginResponseHandler stores the token, device id, car image
 * and signed-in flag before opening MainActivity. onCreate checks that stored flag on the next
 * launch, so later launches skip this screen.
 */
package com.app.taxicaredriver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.pojo.GetLanguagelist;
import com.app.utility.MyAlertDialogs;
import com.app.utility.OkHttp3Connection;
import com.app.utility.SessionManager;
import com.app.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The launcher: a signed-in driver goes straight to MainActivity; anyone else signs in here, or
 * opens the language list or the registration page.
 */
public class SplashActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    private ProgressDialog mDialog;
    private EditText et_email, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // This check comes before setContentView, so a signed-in driver never sees this layout.
        // The return skips the view setup below.
        if (sessionManager.isUserLogdIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        // One dialog is reused for every sign-in attempt, and both request callbacks dismiss it.
        mDialog = Utility.GetProcessDialog(this);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        findViewById(R.id.btn_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language ids are the positions in the languages array: 0 is English.
                ArrayList<GetLanguagelist> languages = new ArrayList<>();
                String[] names = getResources().getStringArray(R.array.languages);
                for (int i = 0; i < names.length; i++) {
                    languages.add(new GetLanguagelist(i, names[i]));
                }
                Intent intent = new Intent(SplashActivity.this, SelectLanguage.class);
                // The list can travel as an extra because both ArrayList and GetLanguagelist
                // implement Serializable.
                intent.putExtra("LANGUAGE", languages);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashActivity.this, RegisterActWithWebView.class));
            }
        });
    }

    private void signIn() {
        // The email is trimmed but the password is not, so spaces typed in a password are sent as
        // they are.
        String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString();
        // The checks run in order and stop at the first failure: an empty email is flagged before
        // the password is looked at, and no request is sent without a network.
        if (email.isEmpty()) {
            et_email.setError(getString(R.string.enter_email));
        } else if (password.isEmpty()) {
            et_password.setError(getString(R.string.enter_password));
        } else if (Utility.isNetworkAvailable(this)) {
            masterLogin(email, password);
        } else {
            new MyAlertDialogs().adNotificationAlert(this, getString(R.string.ok), getString(R.string.no_network), false);
        }
    }

    private void masterLogin(String email, String password) {
        mDialog.setMessage(getString(R.string.signing_in));
        mDialog.show();
        // A stored device id is reused. Only when the stored id is empty is a random UUID made,
        // and it is saved only on a successful login, so a failed attempt stores nothing and the
        // next try makes another.
        final String deviceId = sessionManager.getDeviceId().isEmpty() ? UUID.randomUUID().toString() : sessionManager.getDeviceId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_email", email);
            jsonObject.put("ent_password", password);
            jsonObject.put("ent_dev_id", deviceId);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            Utility.printLog("SplashActivity masterLogin Request email = " + email);
            // Both callbacks close the progress dialog first, so it comes down whether the call
            // succeeds or fails.
            OkHttp3Connection.doOkHttp3Connection("https://api.ridebackend.example/services.php/masterLogin", OkHttp3Connection.Request_type.POST,
                    jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            Utility.printLog("SplashActivity masterLogin Response = " + result);
                            // deviceId is passed on so that the id sent in this request is the one
                            // stored on success.
                            loginResponseHandler(result, deviceId);
                        }

                        @Override
                        public void onError(String error) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            Toast.makeText(SplashActivity.this, error, Toast.LENGTH_SHORT).show();
                            Utility.printLog("SplashActivity masterLogin Error" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loginResponseHandler(String rcvdJsonResponse, String deviceId) {
        try {
            JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
            int errFlag = jsnResponse.getInt("errFlag");
            // An errFlag of 0 is success. Any other value goes with errNum and errMsg to
            // Utility.apiErrorResponseHandler.
            if (errFlag == 0) {
                sessionManager.setSessionToken(jsnResponse.getString("token"));
                sessionManager.setDeviceId(deviceId);
                // optString gives an empty string when carImage is missing. getString for the
                // token throws instead, which drops into the catch below.
                sessionManager.setTypeImage(jsnResponse.optString("carImage"));
                // The signed-in flag is written after the token and device id, so the next launch
                // that finds it also finds them stored.
                sessionManager.setIsUserLogdIn(true);
                startActivity(new Intent(this, MainActivity.class));
                // Finishing this screen means back from MainActivity does not return to sign-in.
                finish();
            } else {
                Utility.apiErrorResponseHandler(this, jsnResponse.getInt("errNum"), jsnResponse.getString("errMsg"));
            }
        } catch (Exception e) {
            // A malformed reply or a missing key is only logged; the driver stays on this screen
            // and sees no message.
            Utility.printLog("SplashActivity loginResponseHandler exception : " + e);
        }
    }
}
