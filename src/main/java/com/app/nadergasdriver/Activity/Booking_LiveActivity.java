/*
 * Shows one delivery order to a driver and lets the driver cancel, postpone or complete it.
 * onCreate reads the order id from the launching Intent, asks for location permission, posts the
 * id to the getOrder endpoint through PendingDetails and starts network location updates. The
 * getOrder response fills the text views and the product list, and stores the ids and the total in
 * fields. The cancel and deliver buttons read those fields when tapped and open dialogs that post
 * to cancelOrder or makeComplete, along with the last location held in the shared static latitude
 * and longitude. Each request shows a blocking progress dialog until its response or error
 * arrives. A successful cancel or complete opens DashboardActivity with route 0 and finishes this
 * screen.
 */
package com.app.nadergasdriver.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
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

/**
 * Registers itself as the LocationListener in getLocation, so the listener callbacks below run for
 * events from the network provider only.
 */
public class Booking_LiveActivity extends AppCompatActivity implements LocationListener {

    /**
     * Views from activity_booking_pending. onCreate gives the lbl_ labels the light font and the
     * txt_ values the medium font, and the getOrder response fills the txt_ values.
     */
    TextView txt_order_number, tv_comments, txt_customer, txt_date, txt_phone, txt_address, txt_order_detail, txt_payment, txt_price, txt_booking
            , lbl_orderno, lbl_address, lbl_comments, lbl_price, lbl_payment, lbl_phone, lbl_customer, lbl_date, lbl_booking, toolbar_title;

    Button btn_cancel, btn_deliver;
    Typeface typeface, typeface1, typeface2;
    RecyclerView recyclerView;
    /**
     * Its mainURL is the prefix for every endpoint and for each product image path, and
     * getSharedPreferance is read with the key UserId and an empty default.
     */
    BaseClass baseClass = new BaseClass();
    ProductAdapter productAdapter;
    /**
     * Filled by the getOrder response with one ProductModel per element of products, then handed
     * to ProductAdapter.
     */
    List<ProductModel> productList = new ArrayList<>();
    Intent intent;
    int position;
    /**
     * Most of these come from the getOrder response; status is set by the cancel dialog,
     * opt_reasons by its spinner, and driver_id from stored preferences. Until the response
     * arrives, total and driver_req_id are null.
     */
    String total, request_id, driver_req_id, status, opt_reasons, driver_id, booked_date, booked_time, delivery_status;
    /**
     * Static, so every instance of this activity shares the last fix. Both stay null until
     * onLocationChanged runs once; until then the cancel and complete requests send them empty.
     */
    static String latitude, longitude;
    LocationManager locationManager;
    /**
     * Request code for the permission prompt, whose answer onRequestPermissionsResult takes.
     */
    int PERMISSION_ALL = 1;
    /**
     * Both coarse and fine location must be granted for hasPermissions to return true, so missing
     * either one triggers the prompt for both.
     */
    String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window bar colours and gradient background are set before the layout is inflated,
        // and the action bar is hidden because the layout carries its own toolbar title.
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_booking_pending);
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
        toolbar_title = findViewById(R.id.toolbar_title);
        txt_booking = findViewById(R.id.txt_booking);
        lbl_booking = findViewById(R.id.lbl_booking);
        btn_deliver = findViewById(R.id.btn_deliver);
        btn_cancel = findViewById(R.id.btn_cancel);
        recyclerView = findViewById(R.id.recyclerview_pending);
        lbl_orderno = findViewById(R.id.lbl_orderno);
        lbl_date = findViewById(R.id.lbl_date);
        lbl_customer = findViewById(R.id.lbl_customer);
        lbl_address = findViewById(R.id.lbl_address);
        lbl_price = findViewById(R.id.lbl_price);
        lbl_payment = findViewById(R.id.lbl_payemnt);
        lbl_phone = findViewById(R.id.lbl_phone);
        lbl_comments = findViewById(R.id.lbl_comments);

        // Three asset fonts are loaded: light for the labels, medium for the values and buttons,
        // and regular for the toolbar title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Avenir_LTD_Light.ttf");
        lbl_orderno.setTypeface(typeface);
        lbl_date.setTypeface(typeface);
        lbl_customer.setTypeface(typeface);
        lbl_address.setTypeface(typeface);
        lbl_price.setTypeface(typeface);
        lbl_payment.setTypeface(typeface);
        lbl_phone.setTypeface(typeface);
        lbl_booking.setTypeface(typeface);
        lbl_comments.setTypeface(typeface);

        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/Avneir_Medium.ttf");
        txt_order_number.setTypeface(typeface1);
        txt_date.setTypeface(typeface1);
        txt_customer.setTypeface(typeface1);
        txt_phone.setTypeface(typeface1);
        txt_address.setTypeface(typeface1);
        txt_payment.setTypeface(typeface1);
        txt_price.setTypeface(typeface1);
        txt_booking.setTypeface(typeface1);
        btn_deliver.setTypeface(typeface1);
        btn_cancel.setTypeface(typeface1);
        tv_comments.setTypeface(typeface1);

        typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        toolbar_title.setTypeface(typeface2);

        // An empty string when no user id has been stored; Cancel reads it again before each
        // request.
        driver_id = baseClass.getSharedPreferance(getApplicationContext(), "UserId", "");

        intent = getIntent();
        // The order id from the launching Intent keys the getOrder request and is later passed to
        // the cancel and complete requests.
        request_id = intent.getStringExtra("request_id");
        position = intent.getIntExtra("route", 0);
        System.out.println("Request ID...." + request_id);

        // The permission prompt is asynchronous, so getLocation below runs before the user
        // answers. Without the grant, requestLocationUpdates throws SecurityException, which
        // getLocation catches, and the listener is registered once the user grants it.
        if (!hasPermissions(Booking_LiveActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(Booking_LiveActivity.this, PERMISSIONS, PERMISSION_ALL);
        }
        // This only queues the request. Volley delivers the response on the main thread, and the
        // views and fields are filled only then.
        PendingDetails(request_id);

        getLocation();
        // Both handlers read request_id, driver_req_id and total at tap time, so they pass
        // whatever the getOrder response has stored by then.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CancelDialog(request_id, driver_req_id);
            }
        });
        btn_deliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCompleteDialog(driver_id, request_id, driver_req_id, total);

            }
        });
    }

    /**
     * Returns false at the first permission not granted, and true only when every listed
     * permission is granted. A null context or a null array skips the loop and also yields true.
     * Example: coarse granted and fine denied gives false.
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

    /**
     * Uses only the network provider, with a minimum time and distance of 0, so every fix it
     * reports overwrites latitude and longitude. Updates are registered here and removed when the
     * activity is destroyed.
     */
    void getLocation() {
        try {
            // locationManager is assigned before the call that can throw, so onDestroy has a
            // manager to call removeUpdates on even when permission was missing.
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer to this prompt, granted or not, retries getLocation; after a denial the
        // registration fails again and the SecurityException is only logged.
        if (requestCode == PERMISSION_ALL) {
            getLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates registered in getLocation so this activity no longer receives location
        // events once it is destroyed.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept as decimal text converted from the doubles, ready to be posted as form fields by
        // Cancel and Complete.
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Shown each time the network provider this activity listens to is turned off.
        Toast.makeText(Booking_LiveActivity.this, "Please Enable GPS and Internet", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, opens the dashboard with route 0 instead of relying on
        // the previous screen.
        super.onBackPressed();
        startActivity(new Intent(Booking_LiveActivity.this, DashboardActivity.class).putExtra("route", 0));
        finish();
    }

    private void PendingDetails(final String request_id) {
        // Non-cancelable, so the driver cannot interact with the screen until the response or
        // error listener dismisses it.
        final ProgressDialog dialog = new ProgressDialog(Booking_LiveActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        String url = baseClass.mainURL + "android_driver/getOrder";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so a JSONException further down still
                            // removes the progress dialog.
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("message");

                            // Uses contains rather than equals, so any message that includes
                            // success is accepted here, unlike the other endpoints in this class,
                            // which compare exactly.
                            if (message.contains("success")) {
                                JSONArray jsonArrayRequest = jsonObject.getJSONArray("request");
                                // Only the first element of "request" is read; further elements
                                // are ignored. An empty array throws JSONException, nothing
                                // below is filled and the driver is told there is no data.
                                JSONObject jsonObject_request = jsonArrayRequest.getJSONObject(0);
                                String req_id = jsonObject_request.getString("request_id");
                                String delivery_date = jsonObject_request.getString("delivery_date");
                                String name_latin = jsonObject_request.getString("name_latin");
                                String name_arabic = jsonObject_request.getString("name_arabic");
                                String mobile = jsonObject_request.getString("mobile");
                                // total and driver_req_id are kept in fields for the deliver and
                                // cancel buttons; the other values are used only to fill the
                                // views.
                                total = jsonObject_request.getString("total");
                                driver_req_id = jsonObject_request.getString("driver_req_id");
                                delivery_status = jsonObject_request.getString("delivery_status");
                                booked_date = jsonObject_request.getString("booked_date");
                                booked_time = jsonObject_request.getString("booked_time");
                                String comments = jsonObject_request.getString("comments");

                                txt_order_number.setText(req_id);
                                tv_comments.setText(comments);
                                // An empty Latin name shows the Arabic one, an empty Arabic name
                                // shows the Latin one, and otherwise both are joined by a space.
                                // Example: Latin A and Arabic B gives A B.
                                if(name_latin.equals("")){
                                    txt_customer.setText(name_arabic);
                                }else if(name_arabic.equals("")){
                                    txt_customer.setText(name_latin);
                                }else {
                                    txt_customer.setText(name_latin + " " + name_arabic);
                                }

                                txt_phone.setText(mobile);
                                // The price is shown with a BD prefix, the same prefix the
                                // complete dialog puts before the amount.
                                txt_price.setText("BD " +total);

                                // Turns a yyyy-MM-dd value into the day, the full month name and
                                // the year. SimpleDateFormat without a locale uses the device
                                // default, so the month name follows the device language.
                                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                DateFormat outputFormat = new SimpleDateFormat("dd MMMM, yyyy");
                                try {
                                    Date date = inputFormat.parse(delivery_date);

                                    // Both dates are parsed before either view is set, so a bad
                                    // value in either leaves both date views unchanged; the
                                    // ParseException is only logged and the rest of the response
                                    // is still read.
                                    Date date_booking = inputFormat.parse(booked_date);
                                    String delivery_date_formatted = outputFormat.format(date);
                                    String booking_date_formatted = outputFormat.format(date_booking);
                                    txt_date.setText(delivery_date_formatted);
                                    txt_booking.setText(booking_date_formatted +"  "+booked_time);

                                    System.out.println(delivery_date_formatted);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                //--> Products
                                JSONArray jsonArrayProduct = jsonObject.getJSONArray("products");
                                for (int i = 0; i < jsonArrayProduct.length(); i++) {
                                    JSONObject jsonProduct = jsonArrayProduct.getJSONObject(i);
                                    String product_id = jsonProduct.getString("product_id");
                                    String name_latin_product = jsonProduct.getString("name_latin");
                                    String unit = jsonProduct.getString("unit");
                                    String subtype = jsonProduct.getString("subtype");
                                    String quantity = jsonProduct.getString("quantity");
                                    String weight = jsonProduct.getString("weight");
                                    String total_price = jsonProduct.getString("total");
                                    // The image value is appended to mainURL, so the response must
                                    // give a path relative to the server base.
                                    String image = baseClass.mainURL + jsonProduct.getString("image");

                                    ProductModel productModel = new ProductModel(product_id, name_latin_product, unit, subtype, quantity, weight, total_price, image);
                                    productList.add(productModel);
                                }

                                //--> Address
                                JSONObject jsonAddress = jsonObject.getJSONObject("address");
                                String area = jsonAddress.getString("area");
                                String block = jsonAddress.getString("block");
                                String road = jsonAddress.getString("road");
                                String building = jsonAddress.getString("building");
                                String house = jsonAddress.getString("house");
                                // Shows the parts from the smallest to the largest (house,
                                // building, road, block, area), each after a bold short label,
                                // rendered through Html.fromHtml.
                                txt_address.setText(Html.fromHtml("<b> F - </b>" + house + "," + "<b> Bg - </b>" + building + "," + "<b> Rd - </b>" + road + "," + "<b> Bk - </b>" + block + "," + "<b> A - </b>" + area));

                                // The adapter and layout manager are attached only after the
                                // address is read, so a JSONException in the products or the
                                // address leaves the list empty on screen even if productList was
                                // partly filled.
                                productAdapter = new ProductAdapter(Booking_LiveActivity.this, productList);
                                RecyclerView.LayoutManager manager = new LinearLayoutManager(Booking_LiveActivity.this);
                                recyclerView.setLayoutManager(manager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(productAdapter);

                            }

                        } catch (JSONException e) {
                            // Views already set before the failing key keep their values; only the
                            // toast reports the failure.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "No Data Available.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    // The progress dialog is dismissed only inside this check.
                    dialog.dismiss();

                    Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the order id is posted; the server returns the order, its products and its
                // address for it.
                params.put("request_id", request_id);

                return params;
            }
        };

        RequestQueue requestQueue = BaseClass.getRequestQueue(Booking_LiveActivity.this);
        requestQueue.add(stringRequest);
    }

    private void Start(final String driver_req_id) {
        final ProgressDialog dialog = new ProgressDialog(Booking_LiveActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        String url = baseClass.mainURL + "android_driver/makeStarted";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String newres = response.replaceAll("\\n", "");
                        newres = newres.replaceAll("\\n", "");
                        try {
                            JSONObject jsonObject = new JSONObject(newres);
                            String message = jsonObject.getString("message");

                            if (message.equals("success")) {
                                Toast.makeText(Booking_LiveActivity.this, "Task started successfully", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Booking_LiveActivity.this, DashboardActivity.class).putExtra("route", 0));
                                finish();

                            } else if (message.equals("failed")) {
                                Toast.makeText(Booking_LiveActivity.this, "Invalid username or password", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(Booking_LiveActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("driver_req_id", driver_req_id);

                return params;
            }
        };

        RequestQueue requestQueue = BaseClass.getRequestQueue(Booking_LiveActivity.this);
        requestQueue.add(stringRequest);
    }

    public static void setStatusBarGradiant(Activity activity) {
        // On Lollipop and later, the status and navigation bars become transparent and the
        // gradient drawable becomes the window background, so the gradient shows behind both bars.
        // On older versions, nothing is changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_toolbar);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Takes a View so that it can be used as a click handler; it navigates the same way as
     * onBackPressed.
     */
    public void backClick(View view) {

        startActivity(new Intent(Booking_LiveActivity.this, DashboardActivity.class).putExtra("route", 0));

        finish();
    }

    /**
     * Builds the cancel dialog with a fixed list of reasons. The reason picked decides the status
     * sent to Cancel, and the free-text box appears only for Others.
     */
    public void CancelDialog(final String request_id, final String driver_req_id) {
        String[] reasons = new String[]{
                "Already received",
                "Not interested",
                "Door closed",
                "No money",
                "No parking",
                "Nobody",
                "Cancel",
                "Others"
        };

        // With autoDismiss off, button presses do not close the dialog. Only btn_dismiss closes it
        // in code, and cancelable lets back or an outside tap close it.
        MaterialDialog dialog = new MaterialDialog.Builder(this)

                .customView(R.layout.dialog_cancel, true)
                .cancelable(true).autoDismiss(false).build();
        dialog.show();

        // A transparent window background lets the custom layout's own background and shape show
        // instead of the dialog's default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText et_cancel = (EditText) dialog.findViewById(R.id.txt_cancel);
        Button btn = (Button) dialog.findViewById(R.id.btn_ordercancel);
        Button btn_dismiss = (Button) dialog.findViewById(R.id.btn_dismiss);
        LinearLayout lin_comments = (LinearLayout) dialog.findViewById(R.id.lin_comments);

        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        ArrayAdapter<String> options = new ArrayAdapter<>(Booking_LiveActivity.this,
                android.R.layout.simple_spinner_item, reasons);
        options.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(options);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // opt_reasons is the field that the submit button reads, so the last selection is
                // what gets sent. Choosing Others shows the comment box, and any other reason
                // hides it.
                opt_reasons = parent.getSelectedItem().toString();
                if (opt_reasons.equals("Others")) {
                    lin_comments.setVisibility(View.VISIBLE);

                } else {
                    lin_comments.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contains checks run in this order. Door closed, No money, No parking and
                // Nobody send status 1, and everything else sends 0. Example: No parking gives 1,
                // while Not interested and Already received match no branch and reach the final
                // else with 0.
                if (opt_reasons.contains("Door closed")){
                    status = "1";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id, opt_reasons,status);
                } else if (opt_reasons.contains("No money")){
                    status = "1";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id, opt_reasons,status);

                } else if (opt_reasons.contains("No parking")){
                    status = "1";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id, opt_reasons,status);

                } else if (opt_reasons.contains("Nobody")){
                    status = "1";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id, opt_reasons,status);

                } else if(opt_reasons.contains("Cancel")){
                    status = "0";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id, opt_reasons,status);
                } else if(opt_reasons.contains("Others")){
                    status = "0";
                    System.out.println("Reasons...."+"Cancel.."+et_cancel.getText().toString());
                    // For Others, the typed text is posted as the reason instead of the word
                    // Others; an empty box posts an empty reason.
                    Cancel(request_id, driver_req_id, et_cancel.getText().toString(),status);
                } else {
                    status = "0";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id, opt_reasons,status);
                }
            }
        });

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void Cancel(final String request_id, final String driver_req_id, final String reason, final String status) {
        // driver_id is read again from preferences so that each request carries the currently
        // stored user id.
        driver_id = baseClass.getSharedPreferance(getApplicationContext(), "UserId", "");
        final ProgressDialog dialog = new ProgressDialog(Booking_LiveActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        String url = baseClass.mainURL + "android_driver/cancelOrder";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Strips newline characters from the body before it is parsed as JSON.
                        String newres = response.replaceAll("\\n", "");
                        newres = newres.replaceAll("\\n", "");
                        try {
                            JSONObject jsonObject = new JSONObject(newres);
                            String message = jsonObject.getString("message");

                            // Only an exact "success" closes the screen: with status "1" as
                            // "shifted to next day", with status "0" as cancelled.
                            if (message.equals("success") && status.equals("1")){
                                 Toast.makeText(Booking_LiveActivity.this, "Order is shifted to next day", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Booking_LiveActivity.this, DashboardActivity.class).putExtra("route", 0));
                                finish();
                            } else if (message.equals("success")) {
                                Toast.makeText(Booking_LiveActivity.this, "Task cancelled successfully", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Booking_LiveActivity.this, DashboardActivity.class).putExtra("route", 0));
                                finish();

                            } else if (message.equals("failed")) {
                                // Any message other than success or failed shows nothing and
                                // leaves the screen open.
                                Toast.makeText(Booking_LiveActivity.this, "Invalid username or password", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(Booking_LiveActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                        // Reached after both a parsed message and a JSONException, so the progress
                        // dialog always closes once a response arrives.
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // status arrives as a method parameter, so the value chosen in the dialog at tap
                // time is the one posted.
                params.put("driver_req_id", driver_req_id);
                params.put("request_id", request_id);
                params.put("reason", reason);
                params.put("driver_id", driver_id);
                params.put("status", status);
                params.put("latitude", latitude == null ? "" : latitude);
                params.put("longitude", longitude == null ? "" : longitude);
                System.out.println("Latitude...Cancel...Live" + latitude);
                System.out.println("Longitude...Cancel...Live" + longitude);

                return params;
            }
        };

        RequestQueue requestQueue = BaseClass.getRequestQueue(Booking_LiveActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * The total parameter shadows the field and is shown with the BD prefix as the amount to
     * collect. Tapping complete posts via Complete but leaves this dialog open, so a failed
     * attempt can be retried; a success finishes the whole activity.
     */
    public void ShowCompleteDialog(final String driver_id, final String request_id, final String driver_req_id, String total) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_collect, true)
                .cancelable(true).autoDismiss(false).build();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView et_amount = (TextView) dialog.findViewById(R.id.txt_comment);
        Button btn = (Button) dialog.findViewById(R.id.btn_complete);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        et_amount.setText("BD " + total);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap queues a new makeComplete request, because nothing here closes the
                // dialog or disables the button.
                Complete(driver_id, request_id, driver_req_id);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the completion with the ids, a fixed cash payment method and the last location, then
     * returns to the dashboard when the message is exactly success.
     */
    private void Complete(final String driver_id, final String request_id, final String driver_req_id) {
        final ProgressDialog dialog = new ProgressDialog(Booking_LiveActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        String url = baseClass.mainURL + "android_driver/makeComplete";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Removes newline characters from the body so it parses as one JSON
                        // object.
                        String newres = response.replaceAll("\\n", "");
                        newres = newres.replaceAll("\\n", "");
                        try {
                            JSONObject jsonObject = new JSONObject(newres);
                            String message = jsonObject.getString("message");

                            // Only an exact success leaves the screen. The message failed shows a
                            // toast, and any other message just closes the progress dialog.
                            if (message.equals("success")) {
                                Toast.makeText(Booking_LiveActivity.this, "Task complete successfully", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Booking_LiveActivity.this, DashboardActivity.class).putExtra("route", 0));
                                finish();

                            } else if (message.equals("failed")) {
                                Toast.makeText(Booking_LiveActivity.this, "Invalid username or password", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            Toast.makeText(Booking_LiveActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both the parsed path and the JSONException path, so the
                        // progress dialog closes for every response.
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("driver_req_id", driver_req_id);
                params.put("request_id", request_id);
                params.put("driver_id", driver_id);
                // Completions from this screen are always posted with the payment method Cash.
                params.put("payment_method", "Cash");
                params.put("latitude", latitude == null ? "" : latitude);
                params.put("longitude", longitude == null ? "" : longitude);
                System.out.println("Latitude...Complete...Live" + latitude);
                System.out.println("Longitude...Complete...Live" + longitude);


                return params;
            }
        };

        RequestQueue requestQueue = BaseClass.getRequestQueue(Booking_LiveActivity.this);
        requestQueue.add(stringRequest);
    }
}
