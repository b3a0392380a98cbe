/*
 * Shows the details of one completed delivery order to the driver. onCreate binds the views,
 * applies fonts, reads the order's request_id from the launching Intent, asks for location
 * permission if it is missing, and then calls CompletedDetails. That method POSTs the request_id
 * to the server and, on a success reply, fills the order, customer, date, address and product list
 * views from the JSON. The back button and the system back key both return to DashboardActivity
 * with route 3. The LocationListener callbacks only store the latest coordinates as strings.
 */
package com.app.nadergasdriver.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.nadergasdriver.Adapter.ProductAdapter;
import com.app.nadergasdriver.Model.ProductModel;
import com.app.nadergasdriver.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Booking_CompletedActivity extends AppCompatActivity implements LocationListener {

    TextView txt_order_number, tv_comments, txt_date, txt_customer, txt_phone, txt_address, txt_order_detail, txt_payment, txt_price, txt_status,txt_completed_date,txt_delivery_by,txt_payment_collected;
    TextView lbl_orderno, lbl_date, lbl_customer, lbl_address, lbl_price, lbl_status,lbl_phone,lbl_completed,lbl_comments;
    TextView toolbar_title;
    RecyclerView recyclerView;
    /**
     * Filled by CompletedDetails and handed to ProductAdapter. It is never cleared, so every
     * further call to CompletedDetails appends to the products already here.
     */
    List<ProductModel> productList = new ArrayList<>();
    BaseClass baseClass = new BaseClass();
    Typeface typeface, typeface1, typeface2;
    ProductAdapter productAdapter;
    Intent intent;
    String request_id, order_number, address, price, status, date, customer,phone,completed_date,delivery_by,payment,payment_collected,order_detail,driver_id;
    /**
     * Taken from the "route" extra, with 0 if the extra is absent.
     */
    int position;
    LocationManager locationManager;
    /**
     * Hold the last fix as decimal strings. They stay null until onLocationChanged first runs.
     */
    String  latitude,longitude;
    /**
     * Request code passed to requestPermissions for both location permissions.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the window background and bar colours are set before the
        // layout inflates.
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_booking_complete);
        // getSupportActionBar() returns null if the theme has no action bar, and this line would
        // then throw. The layout supplies its own toolbar_title instead.
        getSupportActionBar().hide();
        txt_order_number = findViewById(R.id.txt_order_number);
        tv_comments = findViewById(R.id.txt_comments);
        txt_date = findViewById(R.id.txt_date);
        txt_customer = findViewById(R.id.txt_customer);
        txt_phone = findViewById(R.id.txt_phone);
        txt_address = findViewById(R.id.txt_address);
        txt_order_detail = findViewById(R.id.txt_order_detail);
        txt_payment = findViewById(R.id.txt_payment);
        txt_price = findViewById(R.id.txt_price);
        txt_status = findViewById(R.id.txt_status);
        txt_payment_collected = findViewById(R.id.txt_paymentcollected);
        txt_completed_date = findViewById(R.id.txt_completed_date);
        txt_delivery_by = findViewById(R.id.txt_delivery_by);
        recyclerView = findViewById(R.id.recyclerview_completed);
        toolbar_title = findViewById(R.id.toolbar_title);
        lbl_orderno = findViewById(R.id.lbl_orderno);
        lbl_date = findViewById(R.id.lbl_date);
        lbl_customer = findViewById(R.id.lbl_customer);
        lbl_address = findViewById(R.id.lbl_address);
        lbl_price = findViewById(R.id.lbl_price);
        lbl_status = findViewById(R.id.lbl_status);
        lbl_phone = findViewById(R.id.lbl_phone);
        lbl_completed = findViewById(R.id.lbl_completed);
        lbl_comments = findViewById(R.id.lbl_comments);

        // Three fonts are used: the light face for the "lbl_" captions, the medium face for the
        // values and Lato for the toolbar title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Avenir_LTD_Light.ttf");
        lbl_orderno.setTypeface(typeface);
        lbl_date.setTypeface(typeface);
        lbl_customer.setTypeface(typeface);
        lbl_address.setTypeface(typeface);
        lbl_price.setTypeface(typeface);
        lbl_phone.setTypeface(typeface);
        lbl_status.setTypeface(typeface);
        lbl_completed.setTypeface(typeface);
        lbl_comments.setTypeface(typeface);

        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/Avneir_Medium.ttf");
        txt_order_number.setTypeface(typeface1);
        txt_date.setTypeface(typeface1);
        txt_customer.setTypeface(typeface1);
        txt_phone.setTypeface(typeface1);
        txt_address.setTypeface(typeface1);
        txt_order_detail.setTypeface(typeface1);
        txt_payment.setTypeface(typeface1);
        txt_price.setTypeface(typeface1);
        txt_completed_date.setTypeface(typeface1);
        tv_comments.setTypeface(typeface1);

        typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        toolbar_title.setTypeface(typeface2);
        // Read from shared preferences, with an empty string when no "UserId" has been stored.
        driver_id = baseClass.getSharedPreferance(getApplicationContext(),"UserId","");

        intent = getIntent();
        request_id = intent.getStringExtra("request_id");
        position = intent.getIntExtra("route",0);

        typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        toolbar_title.setTypeface(typeface2);


        // Permission is only requested here. The order details load on the next line whatever the
        // user answers, because they do not depend on location.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        CompletedDetails(request_id);
    }

    /**
     * Returns false at the first permission that is not granted. Returns true when all are
     * granted, when the array is empty, or when either argument is null.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    void getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Asks the network provider for updates at most every 5000 ms, with a minimum distance
            // of 0, so each update is delivered. Without location permission this throws
            // SecurityException, which is caught and only logged.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBarGradiant(Activity activity) {
        // Only runs on API 21 and later, where the status and navigation bar colours can be set.
        // The bars are made transparent and the gradient drawable becomes the window background,
        // so the gradient shows behind both bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_toolbar);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the coordinates as strings, in the form String.valueOf gives for a double.
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private void CompletedDetails(String request_id) {

        // Not cancellable, so the screen is blocked until onResponse or onErrorResponse dismisses
        // it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();

        String url = BaseClass.mainURL + "android_driver/getOrder";

        StringRequest requestOrder = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Dismissed before parsing, so the dialog closes even when the JSON is
                    // malformed and the catch block runs.
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");

                    // This is a substring test. Any message containing "success" passes. Otherwise
                    // nothing is shown and no toast appears.
                    if (message.contains("success")) {

                        // Only the first request entry is shown
                        JSONObject request = jsonObject.getJSONArray("request").getJSONObject(0);

                        // This local request_id shadows the method parameter. It is the server's
                        // value and is only used for display.
                        String request_id = request.getString("request_id");
                        String deliver_date = request.getString("delivery_date");
                        String name_latin = request.getString("name_latin");
                        String name_arabic = request.getString("name_arabic");
                        String mobile = request.getString("mobile");
                        String total = request.getString("total");
                        String status = request.getString("delivery_status");
                        String comp_date = request.getString("comp_date");
                        String completed_time = request.getString("completed_time");
                        String comments = request.getString("comments");

                        txt_order_number.setText(request_id);
                        tv_comments.setText(comments);
                        txt_customer.setText(name_latin + " " + name_arabic);
                        txt_phone.setText(mobile);
                        // Prefixes the server's total with the currency label. A total of "12.500"
                        // shows as "BD 12.500".
                        txt_price.setText("BD " + total);
                        txt_status.setText(status);

                        // Both dates are expected as year-month-day and shown as a two-digit day,
                        // the full month name and the year. If either date fails to parse, neither
                        // date view is set, because both setText calls share this try block.
                        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        DateFormat outputFormat = new SimpleDateFormat("dd MMMM, yyyy");

                        try {
                            Date date = inputFormat.parse(deliver_date);
                            Date date_completed = inputFormat.parse(comp_date);

                            String delivery_date_formatted = outputFormat.format(date);
                            String completed_date_formatted = outputFormat.format(date_completed);

                            txt_date.setText(delivery_date_formatted);
                            // The completed time is appended to the formatted date exactly as the
                            // server sends it.
                            txt_completed_date.setText(completed_date_formatted + " " + completed_time);
                            System.out.println(delivery_date_formatted);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Any missing key from here on throws JSONException. The catch then skips
                        // the address and the adapter setup, but the views filled above keep their
                        // values.
                        JSONArray jsonArray = jsonObject.getJSONArray("products");


                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String product_id = object.getString("product_id");
                            String name = object.getString("name_latin");
                            String unit = object.getString("unit");
                            String subtype = object.getString("subtype");
                            String qty = object.getString("quantity");
                            String weight = object.getString("weight");
                            String product_total = object.getString("total");
                            String image = object.getString("image");

                            // Image paths arrive relative and are made absolute by prefixing the
                            // same base URL used for the API calls.
                            String final_image = BaseClass.mainURL + image;

                            ProductModel productModel = new ProductModel(product_id, name, unit, subtype, qty, weight, product_total, final_image);
                            productList.add(productModel);


                        }
                        JSONObject jsonAddress = jsonObject.getJSONObject("address");

                        String area = jsonAddress.getString("area");
                        String block = jsonAddress.getString("block");
                        String road = jsonAddress.getString("road");
                        String building = jsonAddress.getString("building");
                        String flat = jsonAddress.getString("house");

                        // The labels are bold HTML and the values are plain. With house "12",
                        // building "34", road "5", block "6" and area "X", this renders as "F -
                        // 12, Bg - 34, Rd - 5, Bk - 6, A - X".
                        String formattedtext = "<b> F - </b>" + flat +
                                ",<b> Bg - </b>" + building +
                                ",<b> Rd - </b>" + road +
                                ",<b> Bk - </b>" + block +
                                ",<b> A - </b>" + area;

                        txt_address.setText(Html.fromHtml(formattedtext));

                        // The adapter is created only after the loop has filled productList, so
                        // the list shows the full set on its first layout.
                        productAdapter = new ProductAdapter(Booking_CompletedActivity.this, productList);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Booking_CompletedActivity.this);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(productAdapter);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shown for any JSON problem, including a missing "request" array or an empty
                    // one, since getJSONObject(0) throws on an empty array.
                    Toast.makeText(getApplicationContext(), "No Data Available.", Toast.LENGTH_LONG).show();

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed only when an error object is present.
                if (error != null) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }

            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> getparams = new HashMap<String, String>();
                getparams.put("request_id", request_id);

                return getparams;
            }

        };
        // The request is queued on the queue that BaseClass returns for this context. The
        // callbacks run later on the main thread, after CompletedDetails has returned.
        RequestQueue requestQueue = BaseClass.getRequestQueue(this);
        requestQueue.add(requestOrder);
    }

    public void backClick(View view) {
        // Route 3 is passed as an extra so DashboardActivity can choose which section to open.
        // finish removes this screen from the back stack.
        startActivity(new Intent(this, DashboardActivity.class).putExtra("route",3));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity. The dashboard is still started
        // afterwards with the same route 3 extra as backClick.
        super.onBackPressed();
        startActivity(new Intent(this, DashboardActivity.class).putExtra("route",3));
        finish();
    }


}
