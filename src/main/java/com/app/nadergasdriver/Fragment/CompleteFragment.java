/*
 * Shows the signed-in driver's completed orders in a RecyclerView, fetched page by page from the
 * getCompletedOrders endpoint, while a separate Retrofit call fills in the order count.
 * onCreateView reads the driver id from shared preferences, requests the count and a first page
 * sorted new/desc, and attaches a scroll listener that appends further pages. Menu selections
 * reload from the start with a new sort column and direction, replacing the list. Both list
 * loaders write into the shared customerslist and the sort/order fields. isLoading keeps the
 * scroll listener from starting another page request before the previous one has settled.
 */
package com.app.nadergasdriver.Fragment;

import android.app.ProgressDialog;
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

public class CompleteFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Scratch fields overwritten for every JSON row in both parse loops before each FragmentModel
     * is built; sort and order also hold the current sorting, so the scroll listener requests
     * later pages in the same order.
     */
    String driver_id, status,  customer_name,  driver_req_id,
            request_id,  area, building,  place,completed_date,customer_arname,house,block,road,sort,order,
            subarea,completed_time,comments;
    /**
     * Used here for shared-preference reads and writes; the URL base, request queue and Retrofit
     * API come from its static members.
     */
    BaseClass baseClass = new BaseClass();
    RecyclerViewAdapter fragmentAdapter;
    TextView tv_noOfOrders;
    FragmentModel fragmentModel;
    /**
     * Backs the adapter directly: a full load clears and refills it, a further page appends to it,
     * and for about two seconds after each appended page its last entry is null.
     */
    List<FragmentModel> customerslist = new ArrayList<>();
    /**
     * One direction toggle per sort column, each starting true so the first tap on that column
     * sorts ascending.
     */
    boolean flag_area=true,flag_block=true,flag_road=true,flag_new=true;
    /**
     * True from the moment a further page is requested until that request fails, returns without
     * success, or its delayed cleanup runs.
     */
    boolean isLoading = false;
    /**
     * Last value read from the "position" preference in the scroll listener.
     */
    String itemposition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host activity routes menu creation and item selection to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Each branch sets sort and order, reloads with limit "0" (replacing the list), then flips
        // that column's flag. Example: the first tap on area sends area/asc and sets flag_area
        // false; a second tap sends area/desc and sets it true again. The flags are independent,
        // so switching columns leaves the others as they were.
        switch (item.getItemId()) {

            case R.id.action_area:
                if (flag_area){
                sort = "area";
                order="asc";
                getCompletedList(sort,order,"0");
                flag_area = false;
                }
                else {
                    sort = "area";
                    order = "desc";
                    getCompletedList(sort,order,"0");
                    flag_area = true;
                }
                break;

            case R.id.action_block:
                if (flag_block) {
                    sort = "block";
                    order = "asc";
                    getCompletedList(sort, order, "0");
                    flag_block = false;
                }
                else {
                    sort = "block";
                    order = "desc";
                    getCompletedList(sort, order, "0");
                    flag_block = true;
                }
                break;

            case R.id.action_road:
                if (flag_road) {
                    sort = "road";
                    order = "asc";
                    getCompletedList(sort, order, "0");
                    flag_road = false;
                }
                else {
                    sort = "road";
                    order = "desc";
                    getCompletedList(sort, order, "0");
                    flag_road = true;
                }
                break;

            // The initial load already uses new/desc, but flag_new starts true, so the first tap
            // on this item sends new/asc.
            case R.id.action_new:
                if (flag_new) {
                    sort = "new";
                    order = "asc";
                    getCompletedList("new", "asc", "0");
                    flag_new = false;
                }
                else {
                    sort = "new";
                    order = "desc";
                    getCompletedList("new", "desc", "0");
                    flag_new = true;
                }
                break;

        }

        // Returns false for every item, including the handled ones.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty string when no "UserId" preference is stored; that value is then sent as is in
        // every request.
        driver_id = baseClass.getSharedPreferance(getContext(),"UserId","");
        View view = inflater.inflate(R.layout.fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerview_fragment);
        tv_noOfOrders = view.findViewById(R.id.txt_noOfOrders);

        // The count and the first page are requested independently and may complete in either
        // order.
        getCompleteOrdersCount(driver_id);
        sort = "new";
        order = "desc";
        getCompletedList(sort,order,"0");

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Null until a layout manager is set, which first happens when getCompletedList's
                // response arrives.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                 itemposition = baseClass.getSharedPreferance(getActivity(),"position","");

                // Load the next page once the last item is fully visible
                if (!isLoading) {
                    // Fires when the last row is fully visible. Example: with 10 rows, the last
                    // completely visible position must be 9. During the two-second window the last
                    // entry is the null row, but isLoading is still true then, so no request is
                    // made.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == customerslist.size() - 1) {
                        // A stored value containing "true" scrolls the list back to the top and
                        // resets the preference to "false", so later triggers do not scroll until
                        // "true" is stored again.
                        if (itemposition.contains("true")){
                            recyclerView.smoothScrollToPosition(0);
                            baseClass.setSharedPreferance(getActivity(),"position","false");
                        }
                        // The current list size is sent as limit, so with 10 rows held the next
                        // request carries "10".
                        getMoreCompletedList(sort,order, String.valueOf(customerslist.size()));
                        // Set after the call returns; Volley delivers the response later on the
                        // main thread, so the flag is already true when the callbacks run.
                        isLoading = true;
                    }
                }

            }
        });
        return view;
    }


    /**
     * Full reload: fetches rows for the given sort, order and limit, then replaces the list and
     * installs a new adapter and layout manager.
     */
    private void getCompletedList(final String sort, final String order, final String limit) {

        // Non-cancelable dialog; it is dismissed after a parsed response, after a JSON error, and
        // when the error listener receives a non-null error.
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();

        String url=BaseClass.mainURL+"android_driver/getCompletedOrders";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Cleared before parsing, so a response without success leaves the list empty, and
                // one that fails to parse leaves it partly filled.
                customerslist.clear();

                try {
                    JSONObject jsonObject=new JSONObject(response);

                    // Matches any message containing "success"; otherwise no rows are added, but
                    // the empty list is still installed below.
                    if (jsonObject.getString("message").contains("success")){
                        JSONArray jsonarray=jsonObject.getJSONArray("requests");

                        for (int i = 0; i<jsonarray.length();i++){
                            JSONObject jsonobject=jsonarray.getJSONObject(i);

                            // driver_req_id and request_id both take the "request_id" value. Any
                            // missing key throws JSONException, which ends the loop and keeps the
                            // rows read so far.
                            driver_req_id=jsonobject.getString("request_id");
                            customer_name=jsonobject.getString("name_latin");
                            customer_arname=jsonobject.getString("name_arabic");
                            road=jsonobject.getString("road");
                            request_id=jsonobject.getString("request_id");
                            area=jsonobject.getString("area");
                            subarea=jsonobject.getString("subarea");
                            block=jsonobject.getString("block");
                            house=jsonobject.getString("house");
                            building=jsonobject.getString("building");
                            completed_date=jsonobject.getString("completed_date");
                            completed_time=jsonobject.getString("completed_time");
                            comments=jsonobject.getString("comments");

                            // Every row is tagged with the status "completed".
                            fragmentModel = new FragmentModel(driver_req_id,driver_id,customer_name,
                                    place,request_id,"completed",area,block,subarea,road,house,building,completed_date,completed_time,customer_arname,comments);
                            customerslist.add(fragmentModel);

                        }

                    }
                    // A new adapter and layout manager are created on every full load, which also
                    // gives the scroll listener a layout manager to read.
                    fragmentAdapter = new RecyclerViewAdapter(getContext(), customerslist);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(fragmentAdapter);
                    fragmentAdapter.notifyDataSetChanged();
                    progress.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is null if no full load has built one yet, so it is notified
                    // only when it exists.
                    if (fragmentAdapter != null) {
                        fragmentAdapter.notifyDataSetChanged();
                    }
                    progress.dismiss();

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed only for a non-null error; the list is left as it was.
                if (error != null){
                    progress.dismiss();
                }
            }

        })
        {
            @Override

            protected Map<String, String> getParams() {

                // Volley calls getParams when building the POST body and form-encodes these pairs;
                // the final parameters shadow the fields of the same names.
                Map<String,String> MyData = new HashMap<String, String>();

                MyData.put("driver_id",driver_id);
                MyData.put("sort",sort);
                MyData.put("order",order);
                MyData.put("limit",limit);

                return MyData;

            }
        };

        RequestQueue rQueue = BaseClass.getRequestQueue(getContext());
        rQueue.add(stringRequest);

    }

    /**
     * Appends one more page for the current sort, with no dialog, followed by a temporary loading
     * row. It calls notifyItemRangeInserted on fragmentAdapter, so a full load must have built the
     * adapter first.
     */
    private void getMoreCompletedList(final String sort, final String order, final String limit) {

        String url=BaseClass.mainURL+"android_driver/getCompletedOrders";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject=new JSONObject(response);

                    if (jsonObject.getString("message").contains("success")){
                        JSONArray jsonarray=jsonObject.getJSONArray("requests");

                        // Used for the insert range. Example: with 10 rows held, a page of 10 plus
                        // the null gives 21 entries, so the range starts at 21 - 10 - 1 = 10 and
                        // spans 11 positions. An empty page inserts only the null row at the end.
                        int count = jsonarray.length();

                        for (int i = 0; i<jsonarray.length();i++){
                            JSONObject jsonobject=jsonarray.getJSONObject(i);

                            driver_req_id=jsonobject.getString("request_id");
                            customer_name=jsonobject.getString("name_latin");
                            customer_arname=jsonobject.getString("name_arabic");
                            road=jsonobject.getString("road");
                            request_id=jsonobject.getString("request_id");
                            area=jsonobject.getString("area");
                            subarea=jsonobject.getString("subarea");
                            block=jsonobject.getString("block");
                            house=jsonobject.getString("house");
                            building=jsonobject.getString("building");
                            completed_date=jsonobject.getString("completed_date");
                            completed_time=jsonobject.getString("completed_time");
                            comments=jsonobject.getString("comments");

                            fragmentModel = new FragmentModel(driver_req_id,driver_id,customer_name,
                                    place,request_id,"completed",area,block,subarea,road,house,building,completed_date,completed_time,customer_arname,comments);
                            customerslist.add(fragmentModel);

                        }

                        // Temporary null entry stands for the loading row
                        customerslist.add(null);
                        // The rows just appended and the loading row after them are inserted.
                        // Only a success message adds them.
                        fragmentAdapter.notifyItemRangeInserted(customerslist.size() - count - 1, count + 1);

                        // Handler() binds to the current thread's looper, which is the main thread
                        // here because Volley delivers responses there, so the list is changed on
                        // the same thread as the adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // After 2000 ms the trailing null is removed, unless a reload has
                                // cleared it. Its old index equals the new size, e.g. 31 entries
                                // become 30 and index 30 is reported removed.
                                customerslist.remove(null);
                                int scrollPosition = customerslist.size();
                                fragmentAdapter.notifyItemRemoved(scrollPosition);
                                int currentSize = scrollPosition;
                                int nextLimit = currentSize + 10;

                                while (currentSize - 1 < nextLimit) {
                                    currentSize++;
                                }

                                // A full refresh follows the single removal, and isLoading is
                                // cleared here, or at once when a page fails.
                                fragmentAdapter.notifyDataSetChanged();
                                isLoading = false;
                            }
                        }, 2000);
                    } else {
                        // A response without success clears isLoading at once, so the next scroll
                        // to the end sends the same list size again.
                        isLoading = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoading = false;
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error also clears the flag; the list is unchanged.
                isLoading = false;
            }

        })
        {
            @Override

            protected Map<String, String> getParams() {

                Map<String,String> MyData = new HashMap<String, String>();

                MyData.put("driver_id",driver_id);
                MyData.put("sort",sort);
                MyData.put("order",order);
                MyData.put("limit",limit);

                return MyData;

            }
        };

        RequestQueue rQueue = BaseClass.getRequestQueue(getContext());
        rQueue.add(stringRequest);

    }


    /**
     * Asks the Retrofit API for the driver's completed-order count and shows it in tv_noOfOrders;
     * on Android, Retrofit runs these callbacks on the main thread.
     */
    public void getCompleteOrdersCount(String driver_id){

        Call<ResponseBody> getCount = BaseClass.getApi().getCompletedCount(driver_id);
        getCount.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once. A non-2xx response skips this block, so
                        // nothing is shown.
                        String responseString = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseString);

                        String message = jsonObject.getString("message");
                        // optString gives an empty string when count is absent, so the label is
                        // then emptied.
                        String count = jsonObject.optString("count");

                        // Exact match here, unlike the contains check in the list loaders; any
                        // other message is shown as a toast.
                        if (message.equals("success")) {
                            tv_noOfOrders.setText(count);
                        }
                        else if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }


                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures show the throwable's message as a toast while the list is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
