/*
 * Shows one cancelled delivery order to a driver. onCreate binds and styles the views, reads the
 * request id from the launching Intent, asks for location permissions if they are missing, and
 * then posts that id to the getOrder endpoint through CancelledDetails. The Volley response fills
 * the order text views, reformats the delivery and cancellation dates, turns the products array
 * into ProductModel rows for the RecyclerView, and renders the address with bold HTML labels. As a
 * LocationListener the activity stores the latest coordinates once getLocation registers it, but
 * onCreate does not call getLocation. Both back paths return to DashboardActivity with route 4.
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

public class Booking_CancelledActivity extends AppCompatActivity implements LocationListener{

    /**
     * Filled only by the success branch of CancelledDetails and then handed to ProductAdapter, so
     * it is empty until the response arrives.
     */
    List<ProductModel> productList = new ArrayList<>();
    ProductAdapter productAdapter;
    RecyclerView recyclerView;
    TextView txt_order_number, tv_comments, txt_date, txt_customer, txt_address, txt_phone, txt_order_detail, txt_status, txt_payment,
            txt_completed_date, txt_price, txt_payment_collected, txt_delivery_by, toolbar_title,txt_cancelledreason;

    TextView lbl_cancel,lbl_orderno,lbl_comments,lbl_cancelled,txt_cancelled,lbl_date,lbl_customer,lbl_address,lbl_price,lbl_status,lbl_phone;
    Typeface typeface,typeface1,typeface2;
    Intent intent;

    String status, driver_id, order_number, date, customer, payment, completed_date, price,payment_collected;
    String delivery_by, phone, address, order_detail;
    /**
     * Holds the Intent's "route" extra, which defaults to 0 when the launcher did not supply one.
     */
    int position;

    /**
     * The instance is used only for the shared preference lookup; the URL base and request queue
     * are reached through BaseClass's static members.
     */
    BaseClass baseClass = new BaseClass();

    /**
     * Comes from the "request_id" extra and is sent as the only POST parameter of the getOrder
     * call.
     */
    String request_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window styling is applied before the layout is inflated so the gradient background is
        // already in place when content appears.
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_booking_cancelled);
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
        txt_cancelledreason = findViewById(R.id.txt_cancelledreason);
        lbl_cancel = findViewById(R.id.lbl_cancel);
        txt_cancelledreason = findViewById(R.id.txt_cancelledreason);

        lbl_orderno=findViewById(R.id.lbl_orderno);
        lbl_cancelled = findViewById(R.id.lbl_cancelled);
        txt_cancelled = findViewById(R.id.txt_cancelled);
        lbl_date = findViewById(R.id.lbl_date);
        lbl_customer = findViewById(R.id.lbl_customer);
        lbl_address = findViewById(R.id.lbl_address);
        lbl_price = findViewById(R.id.lbl_price);
        lbl_status = findViewById(R.id.lbl_status);
        lbl_phone = findViewById(R.id.lbl_phone);
        lbl_cancel=findViewById(R.id.lbl_cancel);
        lbl_comments=findViewById(R.id.lbl_comments);

        // Labels use the light face, values use the medium face and the toolbar title uses Lato;
        // createFromAsset needs each font file to exist under assets/fonts.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Avenir_LTD_Light.ttf");
        lbl_orderno.setTypeface(typeface);
        lbl_date.setTypeface(typeface);
        lbl_customer.setTypeface(typeface);
        lbl_address.setTypeface(typeface);
        lbl_price.setTypeface(typeface);
        lbl_phone.setTypeface(typeface);
        lbl_status.setTypeface(typeface);
        lbl_cancel.setTypeface(typeface);
        lbl_cancelled.setTypeface(typeface);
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
        txt_cancelledreason.setTypeface(typeface1);
        txt_cancelled.setTypeface(typeface1);
        tv_comments.setTypeface(typeface1);


        typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        toolbar_title.setTypeface(typeface2);

        // Reads the stored "UserId", falling back to an empty string when no user has been saved.
        driver_id = baseClass.getSharedPreferance(getApplicationContext(), "UserId", "");

        intent = getIntent();

        request_id = intent.getStringExtra("request_id");

        position = intent.getIntExtra("route", 0);

        typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        toolbar_title.setTypeface(typeface2);

        // The permission request is asynchronous and its result is not waited for, so the order
        // fetch below runs whether or not the user grants location access.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        CancelledDetails(request_id);

        System.out.println("Request ID.."+request_id);

    }

    /**
     * Returns false at the first permission that is not granted; a null context, a null array or
     * an empty array all yield true, since the loop never runs.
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

    LocationManager locationManager;
    String latitude, longitude;



    /**
     * Asks the network provider for updates at most every 5000 ms with a minimum distance of 0
     * metres; if location permission is missing, the SecurityException is caught and printed and
     * no listener is registered.
     */
    void getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);

        } catch(SecurityException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only acts on Lollipop and later: the status and navigation bars are made transparent and the
     * gradient drawable becomes the window background behind them, and older versions keep their
     * default window.
     */
    public static void setStatusBarGradiant(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background =activity.getResources().getDrawable(R.drawable.gradient_toolbar);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Coordinates are kept as strings, overwritten on every update from the provider.
        latitude=String.valueOf(location.getLatitude());
        longitude=String.valueOf(location.getLongitude());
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
     * Request code passed with the location permission request in onCreate.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    private void CancelledDetails(final String request_id){

        // The dialog cannot be dismissed by the user; only the response or error callback closes
        // it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();

        String url = BaseClass.mainURL + "android_driver/getOrder";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so the dialog also closes when the JSON turns out
                    // to be malformed.
                    dialog.dismiss();

                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");

                    // A substring test, so any message containing "success" passes; any other
                    // message leaves every view blank and shows no toast.
                    if (message.contains("success")){

                        JSONArray requestArray = jsonObject.getJSONArray("request");

                        // Only the first entry is used; an empty array makes getJSONObject throw,
                        // which ends in the "No Data Available." toast.
                        JSONObject object = requestArray.getJSONObject(0);

                        String requestid = object.getString("request_id");

                        String delivery_date = object.getString("delivery_date");

                        // getString throws when a key is missing, which aborts the rest of the
                        // handler at that point.
                        String name_latin = object.getString("name_latin");
                        String name_arabic = object.getString("name_arabic");

                        String mobile = object.getString("mobile");

                        String order_price = object.getString("total");

                        String delivery_status = object.getString("delivery_status");

                        String comp_date = object.getString("comp_date");

                        String cancellation_reason = object.getString("cancellation_reason");

                        String completed_time = object.getString("completed_time");

                        String comments = object.getString("comments");



                        txt_order_number.setText(requestid);
                        // The Latin and Arabic names are shown together, separated by one space.
                        txt_customer.setText(name_latin+" "+name_arabic);
                        txt_phone.setText(mobile);
                        // The total is shown as "BD " followed by the raw value from the server.
                        txt_price.setText("BD "+order_price);
                        txt_status.setText(delivery_status);
                        txt_cancelledreason.setText(cancellation_reason);
                        tv_comments.setText(comments);

                        // Converts yyyy-MM-dd into a two-digit day, full month name in the default
                        // locale, a comma and the year; parse reads from the start and ignores
                        // trailing text, so a value with a time suffix still parses.
                        DateFormat createFormat = new SimpleDateFormat("yyyy-MM-dd");
                        DateFormat displayFormat = new SimpleDateFormat("dd MMMM, yyyy");
                        try {

                            // Both dates are parsed before either view is set, so a failure on
                            // either one leaves both date fields unchanged.
                            Date date = createFormat.parse(delivery_date);
                            Date date_cancelled = createFormat.parse(comp_date);

                            String delivery_date_formatted = displayFormat.format(date);
                            String cancelled_date_formatted = displayFormat.format(date_cancelled);

                            txt_date.setText(delivery_date_formatted);
                            // The cancellation date is followed by completed_time exactly as the
                            // server sent it.
                            txt_cancelled.setText(cancelled_date_formatted+" "+completed_time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        JSONArray products = jsonObject.getJSONArray("products");
                        // Each product is appended to productList; the list is not cleared first,
                        // so it relies on this request running once per activity.
                        for (int i = 0; i < products.length(); i++){

                            JSONObject product = products.getJSONObject(i);

                            String product_id = product.getString("product_id");

                            String product_name = product.getString("name_latin");

                            String unit = product.getString("unit");

                            String subtype = product.getString("subtype");

                            String quantity = product.getString("quantity");

                            String weight = product.getString("weight");

                            String product_price = product.getString("total");


                            // The server returns a relative image path, which is prefixed with the
                            // same base URL used for API calls.
                            String image = BaseClass.mainURL+product.getString("image");


                            ProductModel model = new ProductModel(product_id, product_name, unit, subtype,
                                    quantity, weight, product_price, image);
                            productList.add(model);
                        }



                        // A missing "address" object throws here, after the order fields and
                        // products have already been filled.
                        JSONObject jsonAddress = jsonObject.getJSONObject("address");

                        String area = jsonAddress.getString("area");

                        String block = jsonAddress.getString("block");

                        String road = jsonAddress.getString("road");

                        String building = jsonAddress.getString("building");

                        String flat = jsonAddress.getString("house");

                        // F, Bg, Rd, Bk and A label flat, building, road, block and area; fromHtml
                        // turns the <b> tags into bold spans.
                        txt_address.setText(Html.fromHtml("<b> F - </b>" + flat +",<b> Bg - </b>" + building +
                                ",<b> Rd - </b>" + road + ",<b> Bk - </b>" + block + ",<b> A - </b>" + area));


                        // The adapter is created only after the loop, so it receives the complete
                        // product list in a single pass.
                        productAdapter = new ProductAdapter(Booking_CancelledActivity.this, productList);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(Booking_CancelledActivity.this);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(productAdapter);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON error, whether a missing key, a wrong type or an invalid body, is
                    // reported with this single generic message.
                    Toast.makeText(getApplicationContext(), "No Data Available.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog is closed only inside this check, so the error path relies on Volley
                // delivering a non-null error.
                if (error != null) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            // Sent as form parameters in the POST body; request_id is the final parameter captured
            // by CancelledDetails.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("request_id", request_id);
                return params;
            }
        };

        // Uses the application's shared queue from BaseClass rather than creating a new queue for
        // each request.
        RequestQueue requestQueue = BaseClass.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Reopens the dashboard on route 4 and finishes this screen so it does not remain on the back
     * stack.
     */
    public void backClick(View view) {
        startActivity(new Intent(this, DashboardActivity.class).putExtra("route",4));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the dashboard is then started with
        // the same route 4 that backClick uses.
        super.onBackPressed();
        startActivity(new Intent(this, DashboardActivity.class).putExtra("route",4));
        finish();
    }



}
