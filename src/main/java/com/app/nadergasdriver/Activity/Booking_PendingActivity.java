/*
 * Shows the details of one pending delivery order for the signed-in driver. onCreate binds the
 * views, applies fonts, reads request_id from the launching intent and asks for location
 * permissions if any is missing, then calls CompletedDetails. CompletedDetails POSTs that id to
 * the getOrder endpoint and fills the header fields, formatted dates, address and a product list
 * from the JSON reply. As a LocationListener, the activity keeps the latest coordinates that
 * getLocation registers for in its latitude and longitude fields. Both back paths open
 * DashboardActivity with route 2 and finish this screen.
 */
package com.app.nadergasdriver.Activity;

import android.Manifest;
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

public class Booking_PendingActivity extends AppCompatActivity implements LocationListener {
    TextView toolbar_title, txt_order_number, txt_date, txt_customer, txt_phone, txt_address, txt_order_detail, txt_payment, txt_price, txt_status, txt_payment_collected, txt_completed_date,txt_delivery_by;
    TextView lbl_completed, lbl_orderno, lbl_date, lbl_customer, lbl_address, lbl_price, lbl_status,lbl_phone;
    String driver_id, request_id, order_number, date, customer, phone, address, order_detail, payment, price, status, payment_collected, completed_date,delivery_by;
    RecyclerView recyclerView;
    ProductAdapter productAdapter;
    /**
     * Rows parsed from the getOrder response's products array; the list is handed to
     * ProductAdapter once parsing finishes.
     */
    List<ProductModel> productList = new ArrayList<>();
    Typeface typeface, typeface1, typeface2;
    Intent intent;
    int position;
    BaseClass baseClass = new BaseClass();
    LocationManager locationManager;
    /**
     * Set only by onLocationChanged, so both stay null until the first location fix arrives.
     */
    String latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarGradiant(Booking_PendingActivity.this);
        // The layout shared with the completed-booking screen is reused; the title and one label
        // are overridden further down to fit a pending order.
        setContentView(R.layout.activity_booking_complete);
        // The action bar is hidden because the layout supplies its own toolbar_title view.
        getSupportActionBar().hide();
        txt_order_number = findViewById(R.id.txt_order_number);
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
        lbl_completed = findViewById(R.id.lbl_completed);
        lbl_orderno = findViewById(R.id.lbl_orderno);
        lbl_date = findViewById(R.id.lbl_date);
        lbl_customer = findViewById(R.id.lbl_customer);
        lbl_address = findViewById(R.id.lbl_address);
        lbl_price = findViewById(R.id.lbl_price);
        lbl_status = findViewById(R.id.lbl_status);
        lbl_phone = findViewById(R.id.lbl_phone);

        // Three fonts are used: the light face for labels, the medium face for values and Lato for
        // the toolbar title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Avenir_LTD_Light.ttf");

        lbl_orderno.setTypeface(typeface);
       lbl_date.setTypeface(typeface);
       lbl_customer.setTypeface(typeface);
       lbl_address.setTypeface(typeface);
       lbl_price.setTypeface(typeface);
       lbl_phone.setTypeface(typeface);
       lbl_status.setTypeface(typeface);
       lbl_completed.setTypeface(typeface);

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

        typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        toolbar_title.setTypeface(typeface2);
        toolbar_title.setText("Pending");
        // The completed-date row shows the booking date and time on this screen, so its label is
        // renamed to match.
        lbl_completed.setText("Booking Date");
        // The driver id comes from shared preferences under "UserId" and is an empty string when
        // nothing is stored.
        driver_id = baseClass.getSharedPreferance(getApplicationContext(), "UserId", "");

        intent = getIntent();
        request_id = intent.getStringExtra("request_id");
        // Defaults to 0 when the launching intent has no "route" extra.
        position = intent.getIntExtra("route", 0);
        typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        toolbar_title.setTypeface(typeface2);

        // Permission is only requested here, and the result is not awaited: the order loads right
        // away whether or not the user grants it.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // request_id is whatever the intent carried and may be null when the extra is absent; it
        // is sent unchanged as the POST parameter.
        CompletedDetails(request_id);
    }

    /**
     * Request code passed to requestPermissions. Field initializers run at construction, so both
     * fields are set before onCreate reads them.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array skips the loop and returns true.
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
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
            // Uses network positioning with a 5000 ms minimum interval and a 0 m minimum distance,
            // so updates come on the interval even when the device does not move. A
            // SecurityException, thrown when location permission is missing, is caught and logged.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBarGradiant(Activity activity) {
        // Below API 21 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_toolbar);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Both system bars are made transparent so the gradient set as the window background
            // shows through behind them.
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are kept as strings, the form used for request parameters.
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

    /**
     * Shows a non-cancelable progress dialog, queues a POST and fills the screen in the response
     * listener. Either listener dismisses the dialog, and all UI updates happen there.
     */
    private void CompletedDetails(String request_id) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        String url = BaseClass.mainURL + "android_driver/getOrder";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String request_id, delivery_date, name_latin, name_arabic, mobile, total, delivery_status, booked_date, booked_time, product_id, name_eng, unit, subtype, quantity, weight, product_total, image;
                try {
                    // The dialog is dismissed before parsing, so it closes even when the JSON
                    // turns out to be malformed.
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // This is a substring match on the message. When it fails, nothing is shown
                    // and no toast appears, so the screen stays empty.
                    if (jsonObject.getString("message").contains("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("request");
                        // Only the first element of the request array is read. An empty array
                        // throws a JSONException and ends in the "No Data Available." toast.
                        JSONObject object = jsonArray.getJSONObject(0);
                        request_id = object.getString("request_id");
                        delivery_date = object.getString("delivery_date");
                        name_latin = object.getString("name_latin");
                        name_arabic = object.getString("name_arabic");
                        mobile = object.getString("mobile");
                        total = object.getString("total");
                        delivery_status = object.getString("delivery_status");
                        booked_date = object.getString("booked_date");
                        booked_time = object.getString("booked_time");

                        txt_order_number.setText(request_id);
                        txt_customer.setText(name_latin + " " + name_arabic);
                        txt_phone.setText(mobile);
                        txt_price.setText("BD " + total);
                        txt_status.setText(delivery_status);

                        // Turns a yyyy-MM-dd string into day, full month name and year, with the
                        // month written in the device's default locale.
                        SimpleDateFormat formatterFrom = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat formatterTo = new SimpleDateFormat("dd MMMM, yyyy");
                        try {
                            // Both dates are parsed before either view is set. If either fails to
                            // parse, the delivery date and booking date are both left blank while
                            // the rest still loads.
                            Date date = formatterFrom.parse(delivery_date);
                            Date date_booking = formatterFrom.parse(booked_date);
                            String delivery_date_formatted = formatterTo.format(date);
                            String booking_date_formatted = formatterTo.format(date_booking);
                            txt_date.setText(delivery_date_formatted);
                            // Booking date and raw booked_time are joined with two spaces.
                            txt_completed_date.setText(booking_date_formatted + "  " + booked_time);
                            System.out.println(delivery_date_formatted);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The header fields are already set at this point. A missing products or
                        // address key throws here, leaving a partly filled screen plus the error
                        // toast.
                        JSONArray products = jsonObject.getJSONArray("products");
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject product = products.getJSONObject(i);

                            product_id = product.getString("product_id");
                            // The product name comes from the name_latin key; no Arabic name is
                            // read for products.
                            name_eng = product.getString("name_latin");
                            unit = product.getString("unit");
                            subtype = product.getString("subtype");
                            quantity = product.getString("quantity");
                            weight = product.getString("weight");
                            product_total = product.getString("total");
                            // The relative image path is made absolute by prefixing the same base
                            // URL used for the API.
                            image = BaseClass.mainURL + product.getString("image");

                            ProductModel model = new ProductModel(product_id, name_eng, unit, subtype, quantity, weight, product_total, image);
                            productList.add(model);
                        }
                        JSONObject jsonAddress = jsonObject.getJSONObject("address");
                        String area = jsonAddress.getString("area");
                        String block = jsonAddress.getString("block");
                        String road = jsonAddress.getString("road");
                        String building = jsonAddress.getString("building");
                        String house = jsonAddress.getString("house");
                        // Parts run from the smallest unit to the largest: house, building, road,
                        // block, area. Each one is preceded by a bold abbreviation rendered
                        // through Html.fromHtml.
                        txt_address.setText(Html.fromHtml("<b> F - </b>" + house + ",<b> Bg - </b>" + building + ",<b> Rd - </b>" + road + ",<b> Bk - </b>" + block + ",<b> A - </b>" + area));
                        // The adapter is created only after every product row is added, so the
                        // list is bound once in its complete form.
                        productAdapter = new ProductAdapter(Booking_PendingActivity.this, productList);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Booking_PendingActivity.this);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(productAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "No Data Available.", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed only when an error object is present; a null error would
                // leave it showing.
                if (error != null) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("request_id", request_id);
                return param;
            }
        };
        // Uses the queue BaseClass provides for this context rather than a new one per request.
        RequestQueue requestQueue = BaseClass.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    public void backClick(View view) {
        // Route 2 is passed so the dashboard knows which view to return to.
        startActivity(new Intent(Booking_PendingActivity.this, DashboardActivity.class).putExtra("route", 2));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity. The dashboard is still started
        // afterwards, so system back and backClick reach the same screen.
        super.onBackPressed();
        startActivity(new Intent(Booking_PendingActivity.this, DashboardActivity.class).putExtra("route", 2));
        finish();
    }
}
