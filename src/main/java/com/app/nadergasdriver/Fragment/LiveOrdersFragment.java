/*
 * Shows a driver's live orders as a paged list fetched by POST from
 * "android_driver/getLiveOrders", with the total count shown in a text view from a separate
 * Retrofit call. Creating the view reads the driver id, then requests the count and the first page
 * with sort "new", order "asc" and limit "0". Scrolling to the last fully visible row requests the
 * next page, with the current list size as the limit, and appends it, while isLoading keeps later
 * scrolls from starting another page request. The menu sort options and a local
 * "registrationComplete" broadcast both reload from limit "0". The fields sort, order,
 * customerslist and fragmentAdapter are shared by all these paths: a reload clears the list and
 * builds a new adapter, and a page load appends to that same list and adapter.
 */
package com.app.nadergasdriver.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.nadergasdriver.Activity.BaseClass;
import com.app.nadergasdriver.Adapter.RecyclerViewAdapter;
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

public class LiveOrdersFragment extends Fragment {
    /**
     * Used for shared preference reads and writes; the base URL, request queue and API come from
     * static members of BaseClass.
     */
    BaseClass baseClass = new BaseClass();
    /**
     * Backing list handed to the adapter. A reload clears it and a page load appends to it. A page
     * load also adds a trailing null that stays until the delayed task removes it. Its size is the
     * limit sent for the next page.
     */
    List<FragmentModel> customerslist = new ArrayList();
    RecyclerView recyclerView;
    RecyclerViewAdapter fragmentAdapter;
    /**
     * sort and order hold the current key and direction. The menu and the receiver set them, and
     * the scroll listener reuses them, so later pages keep the order of the last reload.
     */
    String driver_id, booked_date, sort, order;
    FragmentModel fragmentModel;
    /**
     * These fields are per-row scratch, overwritten for each JSON item while a reply is parsed;
     * place is not set in this class, so each model gets null for it.
     */
    String customer_name;
    String customer_arname;
    /**
     * jsonArray_length keeps the item count of the last parsed reply as text.
     */
    String request_id, jsonArray_length;
    String road;
    String house, area, subarea, block, building, booked_time, place, itemposition,
            pendingData, comments;
    TextView tv_noOfOrders;
    /**
     * Each flag being true means the next tap on that sort option asks for "asc"; every tap flips
     * it. Each key keeps its own toggle, so tapping area and then block gives asc for both.
     */
    boolean flag_area = true, flag_block = true, flag_road = true, flag_new = true;
    /**
     * Guards scroll-triggered page loads; a true value stops the scroll listener from requesting
     * another page.
     */
    boolean isLoading = false;
    private boolean isViewShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives onOptionsItemSelected for the sort items.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every sort option reloads from limit "0" and resets isLoading so the new order can be
        // paged. For example, tapping area twice sends area/asc and then area/desc.
        switch (item.getItemId()) {


            case R.id.action_area:
                if (flag_area == true) {
                    sort = "area";
                    order = "asc";
                    isLoading = false;
                    getLiveOrders(sort, order, "0");
                    flag_area = false;
                } else {
                    sort = "area";
                    order = "desc";
                    isLoading = false;
                    getLiveOrders(sort, order, "0");
                    flag_area = true;
                }
                break;

            case R.id.action_block:
                if (flag_block == true) {
                    sort = "block";
                    order = "asc";
                    isLoading = false;
                    getLiveOrders(sort, order, "0");
                    flag_block = false;
                } else {
                    sort = "block";
                    order = "desc";
                    isLoading = false;
                    getLiveOrders(sort, order, "0");
                    flag_block = true;
                }
                break;
            case R.id.action_road:
                if (flag_road == true) {
                    sort = "road";
                    order = "asc";
                    isLoading = false;
                    getLiveOrders(sort, order, "0");
                    flag_road = false;
                } else {
                    sort = "road";
                    order = "desc";
                    isLoading = false;
                    getLiveOrders(sort, order, "0");
                    flag_road = true;
                }
                break;
            case R.id.action_new:
                if (flag_new == true) {
                    sort = "new";
                    order = "asc";
                    isLoading = false;
                    getLiveOrders(sort, order, "0");
                    flag_new = false;
                } else {
                    sort = "new";
                    order = "desc";
                    isLoading = false;
                    getLiveOrders(sort, order, "0");
                    flag_new = true;
                }
                break;

            default:
                break;
        }


        // Returning false lets normal menu processing continue after the reload has started.
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored "UserId" becomes the driver_id sent with every request; it is empty when
        // nothing is stored.
        driver_id = baseClass.getSharedPreferance(getContext(), "UserId", "");
        View view = inflater.inflate(R.layout.fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerview_fragment);
        tv_noOfOrders = view.findViewById(R.id.txt_noOfOrders);
        pendingData = baseClass.getSharedPreferance(getActivity(), "Pending Data", "");
        // First registration; onStart later unregisters and registers it again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("registrationComplete"));

        // Default ordering for the first load, the same one the broadcast receiver uses.
        sort = "new";
        order = "asc";
        // The count and the first page are separate requests, so their replies may arrive in
        // either order.
        getLiveOrdersCount(driver_id);
        getLiveOrders(sort, order, "0");


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Read again on every scroll callback, so a change to the "position" preference
                // takes effect on the next page load.
                itemposition = baseClass.getSharedPreferance(getActivity(), "position", "");
                // When the list is empty, no row is visible, so the last position is -1, which
                // equals size - 1, and a scroll callback requests limit "0".
                if (isLoading == false) {
                    // Load the next page once the last item is fully visible
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == customerslist.size() - 1) {
                        // A stored "position" containing "true" sends the list back to the top
                        // once and is then overwritten with "false".
                        if (itemposition.contains("true")) {
                            recyclerView.smoothScrollToPosition(0);
                            baseClass.setSharedPreferance(getActivity(), "position", "false");
                        }
                        // Passes the row count as the limit; for example, after ten rows it sends
                        // "10".
                        getmoreLiveOrdersList(sort, order, String.valueOf(customerslist.size()));
                        // Blocks further page loads until the delayed task below clears this flag.
                        // That happens after a non-empty page arrives, a failed request or a sort
                        // option, so an empty page leaves loading off.
                        isLoading = true;
                    }
                }
            }


        });


        return view;


    }

    /**
     * Any "registrationComplete" broadcast reloads the first page with new/asc, which the next
     * pages then keep.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sort = "new";
            order = "asc";
            getLiveOrders(sort, order, "0");
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered once at a time: this replaces the view's or an earlier start's.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops broadcasts from reloading the list once the fragment's view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Shows a non-cancelable progress dialog and posts the request. On reply it clears the list,
     * turns each item into a FragmentModel with status "live", and installs a new adapter and
     * layout manager. Nothing happens while the fragment has no activity. Every caller here passes
     * limit "0".
     */
    private void getLiveOrders(final String sort, final String order, final String limit) {
        if (getActivity() != null) {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();

            String url = BaseClass.mainURL + "android_driver/getLiveOrders";
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The list is cleared before parsing, so a reply whose message lacks
                            // "success" leaves it empty. A parse error part-way through keeps only
                            // the rows read before that error.
                            customerslist.clear();
                            try {
                                JSONObject json_obj = new JSONObject(response);
                                String status = json_obj.getString("message");
                                // Any message containing "success" is accepted here, while the
                                // count call requires an exact match.
                                if (status.contains("success")) {
                                    JSONArray jsonArray = json_obj.getJSONArray("requests");

                                    int jsonArray_length = jsonArray.length();
                                    LiveOrdersFragment.this.jsonArray_length = String.valueOf(jsonArray_length);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        customer_name = jsonObject.getString("name_latin");
                                        customer_arname = jsonObject.getString("name_arabic");
                                        road = jsonObject.getString("road");
                                        request_id = jsonObject.getString("request_id");
                                        area = jsonObject.getString("area");
                                        subarea = jsonObject.getString("subarea");
                                        block = jsonObject.getString("block");
                                        house = jsonObject.getString("house");
                                        building = jsonObject.getString("building");
                                        booked_time = jsonObject.getString("booked_time");
                                        booked_date = jsonObject.getString("booked_date");
                                        comments = jsonObject.getString("comments");
                                        // The first argument is empty and the status is fixed to
                                        // "live"; the remaining values come from the item just
                                        // read.
                                        fragmentModel = new FragmentModel("", driver_id, customer_name, place, request_id, "live", area, block, subarea, road, house, building, booked_date, booked_time, customer_arname, comments);
                                        customerslist.add(fragmentModel);

                                    }
                                }

                                // 3. create an adapter
                                fragmentAdapter = new RecyclerViewAdapter(getContext(), customerslist);

                                // 4. set adapter
                                RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext());
                                // A fresh layout manager and adapter on each reload show the
                                // rebuilt list from its first row.
                                recyclerView.setLayoutManager(recyclerViewLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(fragmentAdapter);
                                fragmentAdapter.notifyDataSetChanged();

                                // The dialog is dismissed only after the adapter is in place, so
                                // the screen stays blocked until the list is shown.
                                pd.dismiss();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse error, the previous adapter, if one exists, redraws
                                // the cleared or partly filled list.
                                if (fragmentAdapter != null) {
                                    fragmentAdapter.notifyDataSetChanged();
                                }
                                pd.dismiss();
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the list keeps its previous rows, because
                            // clearing happens only in the success listener.
                            if (error != null) {
                                pd.dismiss();
                            }

                        }

                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form fields of the POST body; the println echoes them to standard
                    // output.
                    Map<String, String> Data = new HashMap<>();

                    Data.put("driver_id", driver_id);
                    Data.put("sort", sort);
                    Data.put("order", order);
                    Data.put("limit", limit);
                    System.out.println("Driver ID....." + driver_id + "Sort...." + sort + "Order....." + order + "Limit....." + limit);
                    return Data;
                }
            };
            // Requests go through the request queue from BaseClass rather than a queue created per
            // call.
            RequestQueue requestQueue = BaseClass.getRequestQueue(getContext());
            requestQueue.add(postRequest);
        }
    }

    /**
     * Same request as getLiveOrders, but without a progress dialog or activity check, and it
     * appends to the existing list. It uses the fragmentAdapter that a previous getLiveOrders
     * reply created.
     */
    private void getmoreLiveOrdersList(final String sort, final String order, final String limit) {
        String url = BaseClass.mainURL + "android_driver/getLiveOrders";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json_obj = new JSONObject(response);
                            String status = json_obj.getString("message");
                            if (status.contains("success")) {
                                JSONArray jsonArray = json_obj.getJSONArray("requests");

                                // The number of new rows, used for the insert range below.
                                int jsonArray_length = jsonArray.length();
                                LiveOrdersFragment.this.jsonArray_length = String.valueOf(jsonArray_length);
                                // An empty page adds nothing and schedules no delayed task, so
                                // isLoading stays true.
                                if (jsonArray_length > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        customer_name = jsonObject.getString("name_latin");
                                        customer_arname = jsonObject.getString("name_arabic");
                                        road = jsonObject.getString("road");
                                        request_id = jsonObject.getString("request_id");
                                        area = jsonObject.getString("area");
                                        subarea = jsonObject.getString("subarea");
                                        block = jsonObject.getString("block");
                                        house = jsonObject.getString("house");
                                        building = jsonObject.getString("building");
                                        booked_time = jsonObject.getString("booked_time");
                                        booked_date = jsonObject.getString("booked_date");
                                        comments = jsonObject.getString("comments");
                                        fragmentModel = new FragmentModel("", driver_id, customer_name, place, request_id, "live", area, block, subarea, road, house, building, booked_date, booked_time, customer_arname, comments);
                                        customerslist.add(fragmentModel);

                                    }
                                    // A trailing null marks the end of the page in the adapter
                                    // until the delayed task runs.
                                    customerslist.add(null);
                                    // Example: ten rows before and a page of five gives size 16
                                    // after the null, so the range starts at 16 - 5 - 1 = 10 and
                                    // covers 6 rows, 10 to 15.
                                    fragmentAdapter.notifyItemRangeInserted(customerslist.size() - jsonArray_length - 1, jsonArray_length + 1);


                                    // Runs two seconds later on the thread handling the reply,
                                    // which is the main thread for Volley's default delivery.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Remove the null at last position, if a reload has
                                            // not cleared it already
                                            customerslist.remove(null);
                                            // After removal the size is the index the null held;
                                            // for example, 15 after a page of five added to ten
                                            // rows.
                                            int scrollPosition = customerslist.size();
                                            fragmentAdapter.notifyItemRemoved(scrollPosition);
                                            int currentSize = scrollPosition;
                                            int nextLimit = currentSize + 10;

                                            while (currentSize - 1 < nextLimit) {

                                                currentSize++;
                                            }

                                            // A full refresh follows the single removal so every
                                            // row is rebound.
                                            fragmentAdapter.notifyDataSetChanged();
                                            // Only now can the next scroll request a further page.
                                            isLoading = false;
                                        }
                                    }, 2000);
                                }
                            } else {
                                // A reply without "success" adds nothing, and paging is unblocked
                                // so a later scroll can try again.
                                isLoading = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isLoading = false;
                        }

                    }

                },
                new Response.ErrorListener() {
                    // A failed request lets the next scroll ask for the page again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;

                    }

                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // The same fields as the first page; limit carries the current row count.
                Map<String, String> Data = new HashMap<>();
                Data.put("driver_id", driver_id);
                Data.put("sort", sort);
                Data.put("order", order);
                Data.put("limit", limit);


                return Data;
            }
        };

        RequestQueue requestQueue = BaseClass.getRequestQueue(getContext());
        requestQueue.add(postRequest);

    }

    /**
     * Fetches the live-order count through the Retrofit API and puts it in the count text view.
     * Any message other than "success" is shown as a toast.
     */
    public void getLiveOrdersCount(final String driver_id)
    {   BaseClass.getApi().getLiveOrdersCount(driver_id).enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
        {   if (response.isSuccessful())
        {
            try
            {
                // string() reads the whole body and may throw IOException, which is caught below.
                String orderdata = response.body().string();
                JSONObject jsonObject = new JSONObject(orderdata);
                final String Message = jsonObject.getString("message");

                // A reply that is not success may come without "count".
                String count=jsonObject.optString("count");
                // The count is shown only for an exact "success"; any other message goes to a
                // toast when an activity is attached.
                if (Message.equals("success"))
                {
                    tv_noOfOrders.setText(count);
                }

                else if (getActivity() != null)
                { Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();

                }
            } catch (IOException e)
            { e.printStackTrace(); }
            catch (JSONException e)
            { e.printStackTrace(); }
        }
        }
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t)
        { if (getActivity() != null) Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show(); }
    });
    }
}
