/*
 * Shows one order booked for the next day and lets the driver complete or cancel it. onCreate
 * reads the order id from the launching intent and the driver id from shared preferences. It then
 * starts network location updates and posts the order id to getOrder, whose reply fills the
 * labels, address and product list and sets total and driver_req_id. The Complete and Cancel
 * buttons open dialogs that post those values, plus the coordinates last written by
 * onLocationChanged, to makeComplete or cancelOrder, and return to the dashboard on success. The
 * back key and backClick also open the dashboard, with route extra 1 instead of 0.
 */
package com.app.nadergasdriver.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
 * The activity implements LocationListener itself so it can pass this to requestLocationUpdates
 * and removeUpdates. Only onLocationChanged does any work; the three provider callbacks are empty.
 */
public class Booking_TomorrowActivity extends AppCompatActivity implements LocationListener{
    Intent intent;
    TextView txt_order_number,txt_date,txt_customer,txt_phone,txt_address,txt_price,
            txt_status,txt_order_detail,txt_payment,txt_payment_collected,txt_completed_date,
            txt_delivery_by,lbl_orderno,lbl_date,lbl_customer,lbl_phone,lbl_address,
            lbl_price,lbl_completed,lbl_status,tv_comments,lbl_comments;
    Button btn_deliver,btn_cancel;
    Typeface typeface,typeface1,typeface2;
    RecyclerView recyclerView;
    ProductAdapter productAdapter;
    /**
     * Starts empty and is filled only in TomorrowDetails's success branch, then handed to
     * ProductAdapter. Until a successful reply arrives, the RecyclerView has no adapter and shows
     * nothing.
     */
    List<ProductModel> productList = new ArrayList<>();
    TextView toolbar_title;
    /**
     * Instance used for getSharedPreferance; mainURL and getRequestQueue are reached statically
     * through the class.
     */
    BaseClass baseClass = new BaseClass();

    LocationManager locationManager;
    /**
     * These are static, so the last fix is shared by every instance of this activity. They stay
     * null until onLocationChanged first runs, and until then Complete and Cancel send them empty.
     */
    static String latitude,longitude;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    int PERMISSION_ALL = 1;
    /**
     * hasPermissions needs every entry here granted before onCreate skips the prompt.
     */
    String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION

    };
    /**
     * request_id comes from the launching intent. driver_id comes from the UserId preference, read
     * in onCreate and read again in Cancel.
     */
    String request_id,driver_id;
    /**
     * total and driver_req_id are written by the getOrder reply and read when the buttons are
     * clicked; status is overwritten on each press of the cancel dialog's button.
     */
    String order_number,date,completed_date,customer,phone,price,total,driver_req_id,status;
    /**
     * opt_reasons holds the spinner's current text, written by onItemSelected and read by the
     * cancel dialog's button.
     */
    String address,order_detail,payment,opt_reasons,payment_collected,delivery_by;
    int position;
    /**
     * Binds views and applies three asset fonts, then reads the ids before the permission check,
     * the location start and the order request. The button listeners capture request_id and
     * driver_id as fields, so both must be set before any click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and only changes the window's bars and background, so it does
        // not depend on the layout.
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_booking_tomorrow);
        // The support action bar is hidden; the layout's toolbar_title view shows the screen title
        // instead.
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

        lbl_completed = findViewById(R.id.lbl_completed);
        lbl_orderno = findViewById(R.id.lbl_orderno);
        lbl_date = findViewById(R.id.lbl_date);
        lbl_customer = findViewById(R.id.lbl_customer);
        lbl_address = findViewById(R.id.lbl_address);
        lbl_price = findViewById(R.id.lbl_price);
        lbl_status = findViewById(R.id.lbl_status);
        lbl_phone = findViewById(R.id.lbl_phone);
        lbl_comments = findViewById(R.id.lbl_comments);

        btn_deliver = findViewById(R.id.btn_deliver);
        btn_cancel = findViewById(R.id.btn_cancel);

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
        toolbar_title.setText("Tomorrow");

        // The lbl_completed label is retitled to head the booking date and time that
        // TomorrowDetails writes into txt_completed_date.
        lbl_completed.setText("Booking Date");

        // Gives an empty string when no UserId is stored. Complete sends this value as driver_id.
        driver_id = baseClass.getSharedPreferance(getApplicationContext(),"UserId","");
        intent = getIntent();
        request_id = intent.getStringExtra("request_id");
        // The "route" extra defaults to 0 when the intent does not carry it.
        position = intent.getIntExtra("route",0);

        typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        toolbar_title.setTypeface(typeface2);

        // The permission prompt is asynchronous, so getLocation below still runs before any
        // answer, and runs again once the user grants it.
        if (!hasPermissions(this, PERMISSIONS)) {

            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // Location updates start before the order request, so a fix can arrive while the order is
        // still loading.
        getLocation();
        TomorrowDetails(request_id);

        // driver_req_id and total are read at click time, not when the listeners are set, so a
        // click picks up whatever the getOrder reply has stored by then.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelDialog(request_id,driver_req_id);
            }
        });

        btn_deliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCompleteDialog(driver_id, request_id,driver_req_id,total);
            }
        });
    }

    /**
     * Returns false at the first permission not granted. For example, coarse granted but fine
     * denied gives false. A null context, a null array or an empty array skips the check and
     * returns true.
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
     * Stores the manager in locationManager, which onDestroy uses to unregister. Runs from
     * onCreate and again from onRequestPermissionsResult.
     */
    void getLocation() {
        try {
            locationManager = (LocationManager)
                    getSystemService(LOCATION_SERVICE);
            // Updates come from the network provider at most every 5000 ms with no minimum
            // distance. requestPermissions returns before the user answers, so on first launch
            // this call can throw SecurityException. The exception is only printed, and the call
            // then registers nothing until onRequestPermissionsResult calls it again.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
        }
        catch(SecurityException e) {
            e.printStackTrace();
        }
    }
    /**
     * On API 21 and above, sets the status and navigation bars to transparent and uses the
     * gradient_toolbar drawable as the window background. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
     * needed for setStatusBarColor and setNavigationBarColor to take effect. Older versions are
     * left unchanged.
     */
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_toolbar);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));

            window.setBackgroundDrawable(background);
        }
    }
    /**
     * Calls getLocation again whether the user granted or denied; a denial ends in the
     * SecurityException that getLocation catches and prints.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL) {
            getLocation();
        }
    }

    /**
     * Unregisters this listener so the manager stops delivering fixes to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }

    /**
     * Each fix overwrites both static strings. Complete and Cancel read them only when Volley
     * builds the request body, so they get the latest fix at send time.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
    }

    /**
     * Left empty; provider status changes do not affect the stored coordinates.
     */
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
     * Posts request_id to android_driver/getOrder. When the message contains "success", it fills
     * the views from the first element of the request array and from the products and address
     * objects. A message without "success" leaves every view unset and shows no toast.
     */
    private void TomorrowDetails(String request_id) {
        // Not cancelable, so the screen stays blocked until a listener dismisses the dialog.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog .setMessage("Please wait...");
        dialog .setCancelable(false);
        dialog .show();
        String url = BaseClass.mainURL+"android_driver/getOrder";
        StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so a JSONException thrown below still leaves the
                    // screen usable.
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    // Uses contains rather than equals, so any message with "success" inside it
                    // passes. Complete and Cancel test with equals instead.
                    if(message.contains("success")){
                        JSONArray jsonArray = jsonObject.getJSONArray("request");
                        // getJSONObject(0) throws JSONException on an empty array, which reaches
                        // the catch and shows "No Data Available.".
                        JSONObject data = jsonArray.getJSONObject(0);

                        String request_id = data.getString("request_id");
                        String delivery_date = data.getString("delivery_date");
                        String name_latin = data.getString("name_latin");
                        String name_arabic = data.getString("name_arabic");
                        String mobile = data.getString("mobile");
                        // Kept in a field rather than a local because the Complete button later
                        // passes it to the collect dialog.
                        total = data.getString("total");
                        String comments = data.getString("comments");
                        // Kept in a field because both dialogs send it back to the server.
                        driver_req_id = data.getString("driver_req_id");
                        String delivery_status = data.getString("delivery_status");
                        String bookedDate = data.getString("booked_date");
                        String booked_time = data.getString("booked_time");

                        txt_order_number.setText(request_id);
                        txt_customer.setText(name_latin + " "+ name_arabic);
                        txt_phone.setText(mobile);
                        txt_price.setText("BD "+total);
                        txt_status.setText(delivery_status);
                        tv_comments.setText(comments);

                        // Converts the server's year-month-day text into day, full month name and
                        // year in the device's default locale. If either date fails to parse, the
                        // catch skips both date views, but products and address are still filled.
                        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        DateFormat outputFormat = new SimpleDateFormat("dd MMMM, yyyy");
                        try {
                            Date date = inputFormat.parse(delivery_date);
                            Date date_booking = inputFormat.parse(bookedDate);
                            String delivery_date_formatted = outputFormat.format(date);
                            String booking_date_formatted = outputFormat.format(date_booking);

                            txt_date.setText(delivery_date_formatted);
                            txt_completed_date.setText(booking_date_formatted + "  "+booked_time);
                            System.out.println(delivery_date_formatted);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        // A product missing any of these keys throws, which skips the address and
                        // the adapter setup and shows the no-data toast. This happens even if
                        // earlier views were filled.
                        JSONArray products = jsonObject.getJSONArray("products");
                        for(int i=0; i<products.length(); i++){
                            JSONObject object = products.getJSONObject(i);
                            String product_id = object.getString("product_id");
                            String product_name = object.getString("name_latin");
                            String unit = object.getString("unit");
                            String weight = object.getString("weight");
                            String qty = object.getString("quantity");
                            String subtype = object.getString("subtype");
                            String amount = object.getString("total");
                            // The image path from the server is appended to mainURL to form the
                            // full image address.
                            String image = BaseClass.mainURL + object.getString("image");

                            // Arguments follow ProductModel's constructor order, where subtype
                            // comes before qty and weight, not the order the keys are read above.
                            ProductModel productModel = new ProductModel(product_id,product_name,unit,subtype,qty,weight,amount,image);
                            productList.add(productModel);
                        }
                        JSONObject jsonAddress = jsonObject.getJSONObject("address");
                        String area = jsonAddress.getString("area");
                        String block = jsonAddress.getString("block");
                        String road = jsonAddress.getString("road");
                        String building = jsonAddress.getString("building");
                        String house = jsonAddress.getString("house");


                        // Each part gets a bold short label and is joined with commas.
                        // Html.fromHtml renders the b tags as bold text, not as literal tags.
                        String formattedtext = "<b> F - </b>"+house+","+
                                "<b> Bg - </b>"+building+","+
                                "<b> Rd - </b>"+road+","+
                                "<b> Bk - </b>"+block+","+
                                "<b> A - </b>"+area;

                        txt_address.setText(Html.fromHtml(formattedtext));

                        // The adapter and layout manager are attached only after the loop, so the
                        // list appears all at once with every product from the reply.
                        productAdapter = new ProductAdapter(Booking_TomorrowActivity.this, productList);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Booking_TomorrowActivity.this);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(productAdapter);

                    }
                }catch (JSONException exception){
                    exception.printStackTrace();
                    Toast.makeText(getApplicationContext(),"No Data Available.",Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error!=null) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Something went wrong.",Toast.LENGTH_LONG).show();
                }
            }
        })

        {

            // Volley calls this when it sends the request, so the body holds only the request_id
            // passed to TomorrowDetails.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("request_id",request_id);
                return params;
            }
        };
        // The queue runs the request asynchronously, and Volley delivers both listeners on the
        // main thread, which is why they can touch views directly.
        RequestQueue requestQueue = BaseClass.getRequestQueue(Booking_TomorrowActivity.this);
        requestQueue.add(request);

    }
    /**
     * Takes a View so it can serve as a click handler. Opens the dashboard with route 1 and
     * finishes, like onBackPressed.
     */
    public void backClick(View view) {
        startActivity(new Intent(Booking_TomorrowActivity.this, DashboardActivity.class).putExtra("route", 1));
        finish();
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, but the code that follows still runs, so the
        // dashboard is started with route 1.
        super.onBackPressed();
        startActivity(new Intent(Booking_TomorrowActivity.this, DashboardActivity.class).putExtra("route", 1));
        finish();
    }
    /**
     * Shows the collect dialog with the amount prefixed by BD; for example, total "12.500" shows
     * as "BD 12.500". autoDismiss(false) keeps the dialog open after the complete button is
     * pressed, so only btn_dismiss closes it, and a successful Complete finishes the whole
     * activity.
     */
    public void ShowCompleteDialog(final String driver_id, final String request_id, final  String driver_req_id, String amount) {
        final MaterialDialog dialog = new MaterialDialog.Builder(Booking_TomorrowActivity.this)
                .customView(R.layout.dialog_collect, true)
                .cancelable(true)
                .autoDismiss(false)
                .build();

        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final TextView et_amount = (TextView) dialog.findViewById(R.id.txt_comment);
        Button btn_complete = (Button) dialog.findViewById(R.id.btn_complete);
        Button btn_dismiss = (Button) dialog.findViewById(R.id.btn_cancel);

        // The amount is only displayed; makeComplete receives no amount, just payment_method Cash.
        et_amount.setText("BD "+amount);


        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Latitude...Complete...Tommorow"+latitude);
                System.out.println("Longitude...Complete...Tommorow"+longitude);
                // Each tap starts a new makeComplete request, and this dialog stays open under the
                // progress dialog.
                Complete(driver_id, request_id,driver_req_id);
            }
        });

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Posts driver_req_id, request_id, driver_id, a fixed Cash payment method and the current
     * coordinates to android_driver/makeComplete. An exact "success" toasts, opens the dashboard
     * with route 0 and finishes. "failed" shows a toast and stays, and any other message does
     * nothing visible.
     */
    private void Complete(final String driver_id, final String request_id, final String driver_req_id) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();

        String URL = BaseClass.mainURL+"android_driver/makeComplete";
        StringRequest request = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Removes newline characters before parsing; the regex "\\n" matches line feeds
                // only.
                String finalResponse = response.replaceAll("\\n", "");
                try {
                    JSONObject jsonObject = new JSONObject(finalResponse);
                    String message = jsonObject.getString("message");
                    if (message.equals("success")) {
                        Toast.makeText(Booking_TomorrowActivity.this, "Task complete successfully", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Booking_TomorrowActivity.this, DashboardActivity.class).putExtra("route", 0));
                        finish();
                    } else if (message.equals("failed")) {
                        Toast.makeText(Booking_TomorrowActivity.this, "Invalid username or password", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException exception){
                    Toast.makeText(Booking_TomorrowActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }

                // Runs after every branch, including the JSON catch and the success path that has
                // already called finish.
                dialog.dismiss();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows this toast and leaves the collect dialog open
                // for another try.
                Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("driver_req_id",driver_req_id);
                params.put("request_id",request_id);
                params.put("driver_id",driver_id);
                params.put("payment_method","Cash");
                params.put("latitude", latitude == null ? "" : latitude);
                params.put("longitude", longitude == null ? "" : longitude);
                System.out.println("Latitude...Complete...Tommorow"+latitude);
                System.out.println("Longitude...Complete...Tommorow"+longitude);
                return params;
            }
        };

        RequestQueue requestQueue = BaseClass.getRequestQueue(this);
        requestQueue.add(request);
    }
    /**
     * Fills a spinner with eight fixed reasons. Choosing Others reveals the free-text box. The
     * dialog's cancel button maps the choice to a status code and calls Cancel.
     */
    public void CancelDialog(final String request_id, final  String driver_req_id) {
        String[] reasons = new String[]{"Already received","Not interested","Door closed","No money","No parking","Nobody","Cancel","Others"};
        final MaterialDialog dialog = new MaterialDialog.Builder(Booking_TomorrowActivity.this)
                .customView(R.layout.dialog_cancel, true)
                .cancelable(true)
                .autoDismiss(false)
                .build();

        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final EditText et_cancel = (EditText) dialog.findViewById(R.id.txt_cancel);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_ordercancel);
        Button btn_dismiss = (Button) dialog.findViewById(R.id.btn_dismiss);
        Spinner spin_reasons = (Spinner) dialog.findViewById(R.id.spinner);
        final LinearLayout lin_comments = (LinearLayout) dialog.findViewById(R.id.lin_comments);


        ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item,reasons);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_reasons.setAdapter(aa);

        // A Spinner reports its first selection after layout, so opt_reasons is set to the first
        // reason even if the user changes nothing.
        spin_reasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                opt_reasons = adapterView.getSelectedItem().toString();
                // Only Others shows lin_comments, and every other choice hides it. Text typed in
                // the box is sent only while Others is selected.
                if(opt_reasons.equals("Others")){
                    lin_comments.setVisibility(View.VISIBLE);
                }
                else{
                    lin_comments.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // status "1" shifts the order to the next day, "0" cancels it
                if(opt_reasons.contains("Door closed")){
                    status = "1";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id,opt_reasons,status);
                } else if(opt_reasons.contains("No money")){
                    status = "1";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id,opt_reasons,status);
                }
                else if(opt_reasons.contains("No parking")){
                    status = "1";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id,opt_reasons,status);
                }
                else if(opt_reasons.contains("Nobody")){
                    status = "1";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id,opt_reasons,status);
                }
                else if(opt_reasons.contains("Cancel")){
                    status = "0";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id,opt_reasons,status);
                }
                else if(opt_reasons.contains("Others")){
                    status = "0";
                    System.out.println("Reasons...."+"Cancel.."+et_cancel.getText().toString());
                    Cancel(request_id, driver_req_id,et_cancel.getText().toString(),status);
                }
                else{
                    status = "0";
                    System.out.println("Status...."+status);
                    Cancel(request_id, driver_req_id,opt_reasons,status);
                }

            }
        });

        // With autoDismiss off, this button is the dialog's only way to close itself; a successful
        // Cancel finishes the activity instead.
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads driver_id from preferences again, then posts the ids, reason, status and coordinates
     * to android_driver/cancelOrder. statusCode is sent to the server and also selects which
     * success toast appears.
     */
    private void Cancel(final String request_id, final String driver_req_id, final String reason, final String statusCode) {
        driver_id = baseClass.getSharedPreferance(getApplicationContext(),"UserId","");

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();

        String URL = BaseClass.mainURL+"android_driver/cancelOrder";
        StringRequest request = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Removes line feeds before parsing, as Complete does.
                String finalResponse = response.replaceAll("\\n", "");
                try {
                    JSONObject jsonObject = new JSONObject(finalResponse);
                    String message = jsonObject.getString("message");

                        // Only an exact "success" leaves for the dashboard, with the shifted toast
                        // when statusCode is "1". Any message other than "success" or "failed"
                        // leaves the user on this screen with no toast.
                        if(message.equals("success") && statusCode.equals("1"))
                        {
                            Toast.makeText(Booking_TomorrowActivity.this, "Order is shifted to next day", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(Booking_TomorrowActivity.this, DashboardActivity.class).putExtra("route", 0));
                            finish();
                        }else if (message.equals("success")) {
                            Toast.makeText(Booking_TomorrowActivity.this, "Task cancelled successfully", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(Booking_TomorrowActivity.this, DashboardActivity.class).putExtra("route", 0));
                            finish();
                        } else if (message.equals("failed")) {
                            Toast.makeText(Booking_TomorrowActivity.this, "Invalid username or password", Toast.LENGTH_SHORT).show();
                        }


                }catch (JSONException exception){
                    Toast.makeText(Booking_TomorrowActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }

                // Dismissed on every parse outcome, after any toast and navigation above.
                dialog.dismiss();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure leaves the cancel dialog open, so the driver can press
                // its button again.
                Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("driver_req_id",driver_req_id);
                params.put("request_id",request_id);
                params.put("reason",reason);
                params.put("driver_id",driver_id);
                // The server receives the same code that chooses between the shifted and cancelled
                // toasts.
                params.put("status", statusCode);
                params.put("latitude", latitude == null ? "" : latitude);
                params.put("longitude", longitude == null ? "" : longitude);
                System.out.println("Latitude...Cancel...Tommorow"+latitude);
                System.out.println("Longitude...Cancel...Tommorow"+longitude);
                return params;
            }
        };

        RequestQueue requestQueue = BaseClass.getRequestQueue(this);
        requestQueue.add(request);
    }
}
