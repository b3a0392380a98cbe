/*
 * Resets a driver's password in two steps. The driver enters a phone number, and submitClick
 * passes it to CheckMobile, which posts it to the server's checkMobile endpoint. If the server
 * answers "success", the returned driver id is kept and SendOtp makes a four-digit code in myotp.
 * The driver types that code into four one-digit boxes that move focus forward as they fill.
 * otpClick joins the boxes and, if they match myotp, opens EnterNewPasswordActivity with the
 * driver id.
 */
package com.app.nadergasdriver.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.nadergasdriver.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {
    EditText phoneEdittext;
    EditText editText, editText1, editText2, editText3;
    /**
     * user_id is filled only by a successful CheckMobile response. myotp stays "" until SendOtp
     * runs, so any code typed before then is rejected.
     */
    String phone, user_id, myotp = "";
    Button btn_submit, btn_otp;

    /**
     * Supplies mainURL, the base address that CheckMobile appends its endpoint path to.
     */
    BaseClass baseClass = new BaseClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the window background and bar colours are set before the
        // layout is inflated over them.
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_reset_password);
        getSupportActionBar().hide();

        phoneEdittext = findViewById(R.id.txt_phonenumber);
        editText = findViewById(R.id.editext);
        editText1 = findViewById(R.id.editext1);
        editText2 = findViewById(R.id.editext2);
        editText3 = findViewById(R.id.editext3);

        btn_submit = findViewById(R.id.btn_submit);
        btn_otp = findViewById(R.id.btn_otp);

        // Each of the first three boxes moves focus to the next one once it holds a character.
        // editText3 has no watcher because it is the last box.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Because of trim, a single space does not count, so focus stays in the box.
                if (editText.getText().toString().trim().length() == 1) {
                    editText.clearFocus();
                    editText1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (editText1.getText().toString().trim().length() == 1) {
                    editText1.clearFocus();
                    editText2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (editText2.getText().toString().trim().length() == 1) {
                    editText2.clearFocus();
                    editText3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Makes the status and navigation bars transparent and uses the gradient drawable as the
     * window background, so the gradient shows behind both bars.
     */
    public static void setStatusBarGradiant(Activity activity) {
        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_toolbar);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    public void submitClick(View view) {
        // Counts characters in the field, so "1234567" (7 characters) shows the error and
        // "12345678" is accepted.
        if (phoneEdittext.length() < 8) {
            phoneEdittext.setError("Please enter valid phone number");
            phoneEdittext.requestFocus();
        } else {
            // phone must be set before CheckMobile runs, because its getParams reads this field
            // when the request is sent.
            phone = phoneEdittext.getText().toString();
            CheckMobile();
        }
    }

    public void otpClick(View view) {
        // The code is the four boxes joined in order. A box left empty simply shortens the string.
        String code = editText.getText().toString() + editText1.getText().toString() +
                editText2.getText().toString() + editText3.getText().toString();
        // The string is empty only when all four boxes are empty. Partly filled input falls
        // through to the comparison and fails it.
        if (code.equals("")) {
            Toast.makeText(ResetPasswordActivity.this, "Please enter otp", Toast.LENGTH_SHORT).show();

        } else {
            if (myotp.equals(code)) {
                Intent intent = new Intent(ResetPasswordActivity.this, EnterNewPasswordActivity.class);
                // Passes the driver id that CheckMobile stored on the "success" response.
                intent.putExtra("UserId", user_id);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finish();
            } else {
                Toast.makeText(ResetPasswordActivity.this, "Invalid otp", Toast.LENGTH_SHORT).show();
                // Clears all four boxes so the code can be typed again from the first box.
                editText.setText("");
                editText1.setText("");
                editText2.setText("");
                editText3.setText("");
            }
        }
    }

    public void backClick(View view) {
        finish();
    }

    /**
     * Posts the phone number and acts on the JSON "message" field. "success" leads to SendOtp,
     * "failed" shows a not-registered toast, and any other value only closes the dialog.
     */
    private void CheckMobile() {
        final ProgressDialog progressDialog = new ProgressDialog(ResetPasswordActivity.this);
        progressDialog.setMessage("Please wait...");
        // The dialog cannot be cancelled, so the screen stays blocked until one of the listeners
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String URL = baseClass.mainURL + "android_driver/checkMobile";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Strips newline characters from the body before JSONObject parses it.
                String res = response.replaceAll("\\n", "");
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String message = jsonObject.getString("message");
                    if (message.equals("success")) {
                        user_id = jsonObject.getString("driver_id");
                        SendOtp();
                    } else if (message.equals("failed")) {
                        Toast.makeText(ResetPasswordActivity.this, "Mobile number not registered", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ResetPasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                // Placed after the try/catch, so the dialog closes after a parse error as well as
                // after either message.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the form field "mobile", taken from the phone value set in submitClick.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phone);
                return params;
            }
        };
        //Getting the app's Request Queue
        RequestQueue requestQueue = BaseClass.getRequestQueue(ResetPasswordActivity.this);
        //Adding StringRequest to RequestQueue
        requestQueue.add(stringRequest);
    }

    /**
     * nextInt(10000) gives 0 to 9999, and %04d pads it to four digits, so 42 becomes "0042". That
     * fills exactly one digit per box.
     */
    public void SendOtp() {
        SecureRandom random = new SecureRandom();
        int number = random.nextInt(10000);
        myotp = String.format("%04d", number);
        Toast.makeText(getApplicationContext(), myotp, Toast.LENGTH_LONG).show();
        // Moves the cursor to the first box so the code can be typed right away.
        editText.requestFocus();
    }
}
