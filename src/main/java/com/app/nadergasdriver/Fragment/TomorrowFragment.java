/*
 * Builds one driver's order list. onCreateView reads the stored "UserId" and then starts two
 * independent requests: a Retrofit count call, and a Volley POST to android_driver/get + list +
 * Orders. Their answers fill the count label and the RecyclerView in whichever order they arrive.
 * Subclasses such as PendingFragment reuse the whole flow by setting status and list in their
 * constructors and overriding getOrdersCount and rowsLoaded. Each parsed row becomes a
 * FragmentModel tagged with status.
 */
package com.app.nadergasdriver.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.nadergasdriver.Activity.BaseClass;
import com.app.nadergasdriver.Adapter.FragmentAdapter;
import com.app.nadergasdriver.Model.FragmentModel;
import com.app.nadergasdriver.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Shows all of the driver's orders for tomorrow, with their count from the back end.
 */
public class TomorrowFragment extends Fragment {
    BaseClass baseClass = new BaseClass();
    /**
     * Cleared at the start of each answer, so a reload replaces the rows rather than appending to
     * them.
     */
    List<FragmentModel> customerslist = new ArrayList<>();
    RecyclerView recyclerView;
    TextView tv_noOfOrders;
    String driver_id;
    /**
     * The status given to each row, which picks the screen that the row opens, and the list that
     * is asked for: android_driver/getTomorrowOrders.
     */
    String status = "tomorrow", list = "Tomorrow";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before either request starts, because getParams and the count call both use this
        // field.
        driver_id = baseClass.getSharedPreferance(getContext(), "UserId", "");
        View view = inflater.inflate(R.layout.fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerview_fragment);
        tv_noOfOrders = view.findViewById(R.id.txt_noOfOrders);
        // The two calls are not chained, so the count may land before or after the rows.
        getOrdersCount(driver_id);
        getOrders();
        return view;
    }

    void getOrders() {
        // Not cancelable by the user; the success and error paths below both dismiss it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        // For example, list "Tomorrow" gives mainURL + "android_driver/getTomorrowOrders", and
        // PendingFragment's "Pending" gives getPendingOrders.
        String url = BaseClass.mainURL + "android_driver/get" + list + "Orders";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customerslist.clear();
                try {
                    JSONObject json_obj = new JSONObject(response);
                    // This uses contains, unlike the exact check in getOrdersCount. Any other
                    // message still reaches rowsLoaded(0) and installs an adapter over the empty
                    // list.
                    if (json_obj.getString("message").contains("success")) {
                        JSONArray jsonArray = json_obj.getJSONArray("requests");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            // A row missing any of these keys throws JSONException. That skips
                            // rowsLoaded and the adapter setup below, so no row from this answer
                            // is shown.
                            customerslist.add(new FragmentModel("", driver_id, row.getString("name_latin"), null,
                                    row.getString("request_id"), status, row.getString("area"), row.getString("block"),
                                    row.getString("subarea"), row.getString("road"), row.getString("house"),
                                    row.getString("building"), row.getString("booked_date"), row.getString("booked_time"),
                                    row.getString("name_arabic"), row.getString("comments")));
                        }
                    }
                    // With 3 rows, PendingFragment sets the label to "3"; in this class the call
                    // does nothing.
                    rowsLoaded(customerslist.size());
                    // The layout manager and a new adapter over the same list are set again on
                    // every answer.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(new FragmentAdapter(getContext(), customerslist));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pd.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the dialog; the list and the label keep whatever
                // they showed before.
                pd.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> Data = new HashMap<>();
                // The stored id travels as the form field driver_id.
                Data.put("driver_id", driver_id);
                return Data;
            }
        };
        BaseClass.getRequestQueue(getContext()).add(postRequest);
    }

    /**
     * The tomorrow list takes its count from the back end, not from the rows.
     */
    void rowsLoaded(int rows) {
    }

    void getOrdersCount(String driver_id) {
        BaseClass.getApi().getTomorrowCount(driver_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A non-2xx answer is ignored without notice; only a 2xx body is parsed.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body once and throws IOException on a read
                        // failure, which is caught below.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        String message = jsonObject.getString("message");
                        // optString gives "" when count is missing, so a success without a count
                        // blanks the label.
                        String count = jsonObject.optString("count");
                        if (message.equals("success")) {
                            tv_noOfOrders.setText(count);
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures show the exception's message, under the same check for a
                // detached fragment.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
