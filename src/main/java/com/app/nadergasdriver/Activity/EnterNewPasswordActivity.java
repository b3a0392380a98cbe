/*
 * Takes a new password twice, checks it, and posts it to android_driver/resetPassword through the
 * app's shared Volley queue, together with the driver id from the launching intent. onCreate reads
 * the id once. submitClick validates the fields and then calls UpdatePassword, which shows a
 * blocking progress dialog that is dismissed on every outcome. Only a "success" message stores the
 * id under "UserId", opens the live list and closes this screen.
 */
package com.app.nadergasdriver.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.nadergasdriver.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for the driver of the "UserId" extra, keeps that driver's id and opens the
 * dashboard.
 */
public class EnterNewPasswordActivity extends AppCompatActivity {
    EditText passwordEdittext, confirmEdittext;
    /**
     * password is set in submitClick before the request is built. getParams reads it when Volley
     * sends the request, so it holds the value that passed validation.
     */
    String user_id, password;

    BaseClass baseClass = new BaseClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResetPasswordActivity.setStatusBarGradiant(this);
        setContentView(R.layout.activity_enter_new_password);
        getSupportActionBar().hide();

        passwordEdittext = findViewById(R.id.txt_password);
        confirmEdittext = findViewById(R.id.txt_confirmpassword);
        user_id = getIntent().getStringExtra("UserId");
    }

    public void submitClick(View view) {
        password = passwordEdittext.getText().toString();
        // An empty password stops here. The confirm field is checked only once the first field is
        // non-empty, so each press shows at most one error.
        if (password.equals("")) {
            passwordEdittext.setError("Please enter password");
            passwordEdittext.requestFocus();
        } else if (!password.equals(confirmEdittext.getText().toString())) {
            confirmEdittext.setError("Passwords do not match");
            confirmEdittext.requestFocus();
        } else {
            UpdatePassword();
        }
    }

    public void backClick(View view) {
        finish();
    }

    private void UpdatePassword() {
        // The dialog cannot be dismissed by the user, which prevents a second submit while a
        // request is in flight. Each listener branch below dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(EnterNewPasswordActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String URL = BaseClass.mainURL + "android_driver/resetPassword";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    // This is an exact match. Any other message leaves the driver on this screen
                    // to try again and stores nothing.
                    if (message.equals("success")) {
                        Toast.makeText(EnterNewPasswordActivity.this, "Password changed successfully", Toast.LENGTH_SHORT).show();
                        // The id is stored before leaving, because the dashboard's lists read
                        // "UserId" from preferences when their views are created.
                        baseClass.setSharedPreferance(getApplicationContext(), "UserId", user_id);
                        startActivity(new Intent(EnterNewPasswordActivity.this, DashboardActivity.class).putExtra("route", 0));
                        finish();
                    } else {
                        Toast.makeText(EnterNewPasswordActivity.this, "Password not changed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks a "message" key.
                    Toast.makeText(EnterNewPasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                // Runs after every parse outcome, including the JSON failure, so the dialog closes
                // whatever the body held.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley routes transport failures and non-2xx answers here rather than to
                // onResponse.
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these params as a form-encoded body for the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", user_id);
                params.put("password", password);
                return params;
            }
        };
        RequestQueue requestQueue = BaseClass.getRequestQueue(EnterNewPasswordActivity.this);
        requestQueue.add(stringRequest);
    }
}
