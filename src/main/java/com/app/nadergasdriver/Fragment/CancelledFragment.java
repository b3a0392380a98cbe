/*
 * Shows a driver's cancelled orders in a RecyclerView, loading them page by page with Volley POST
 * requests, and shows a separate total fetched through a Retrofit call. onCreateView reads the
 * driver id, asks for the total and the first page (offset "0", newest first), and adds a scroll
 * listener that asks for the next page using the current list size as the offset. Each sort menu
 * item clears the list and reloads from offset zero, switching between ascending and descending on
 * each tap. The menu handler, the scroll listener and the response callbacks share customerslist,
 * fragmentAdapter, sort, order and isLoading, and isLoading stops a second page request from
 * starting while one is pending or still being shown.
 */
package com.app.nadergasdriver.Fragment;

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
import androidx.annotation.Nullable;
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

public class CancelledFragment extends Fragment {

    /**
     * Shows the count returned by getCancelledOrdersCount, not the number of rows loaded into the
     * list.
     */
    TextView tv_noOfOrders;
    RecyclerView recyclerView;
    BaseClass baseClass = new BaseClass();
    RecyclerViewAdapter fragmentAdapter;
    /**
     * Backing list given to the adapter when the first page arrives; later pages append to it, and
     * a null entry stands for the loading row.
     */
    List<FragmentModel> customerslist = new ArrayList<>();
    FragmentModel fragmentModel;
    /**
     * A true flag means the next tap on that item sorts ascending. flag_new also starts true even
     * though the first load is new/desc, so the first tap on "new" gives ascending.
     */
    boolean flag_area = true, flag_block = true, flag_road = true, flag_new = true;
    /**
     * Scratch fields overwritten for each parsed row before it is wrapped in a FragmentModel;
     * driver_id is also sent with every request.
     */
    String sort, order, customer_name, customer_arname, road, place, request_id, status, area, subarea, block, house, building, completed_date, completed_time, comments, driver_id;
    String itemposition;
    /**
     * True while a page request is pending or its loading row is still showing; the scroll
     * listener requests nothing while it is set.
     */
    boolean isLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the sort items; onCreateOptionsMenu below
        // inflates nothing itself.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each branch clears the list before reloading, because responses append to customerslist
        // and an offset of "0" rebuilds the adapter from it. Example: the first tap on block sends
        // block/asc and sets flag_block false, and the second sends block/desc and sets it true
        // again.
        switch (item.getItemId()) {
            case R.id.action_area:
                if (flag_area) {
                    sort = "area";
                    order = "asc";
                    customerslist.clear();
                    getCancelledList(sort, order, "0");

                    flag_area = false;
                } else {
                    sort = "area";
                    order = "desc";
                    customerslist.clear();
                    getCancelledList(sort, order, "0");

                    flag_area = true;
                }
                break;
            case R.id.action_block:
                if (flag_block) {
                    sort = "block";
                    order = "asc";
                    customerslist.clear();
                    getCancelledList(sort, order, "0");

                    flag_block = false;
                } else {
                    sort = "block";
                    order = "desc";
                    customerslist.clear();
                    getCancelledList(sort, order, "0");

                    flag_block = true;
                }
                break;
            case R.id.action_road:
                if (flag_road) {
                    sort = "road";
                    order = "asc";
                    customerslist.clear();
                    getCancelledList(sort, order, "0");

                    flag_road = false;
                } else {
                    sort = "road";
                    order = "desc";
                    customerslist.clear();
                    getCancelledList(sort, order, "0");

                    flag_road = true;
                }
                break;
            case R.id.action_new:
                if (flag_new) {
                    sort = "new";
                    order = "asc";
                    customerslist.clear();
                    // The literals match the sort and order fields just set, so later pages loaded
                    // by scrolling keep this sort.
                    getCancelledList("new", "asc", "0");
                    flag_new = false;
                } else {
                    sort = "new";
                    order = "desc";
                    customerslist.clear();
                    getCancelledList("new", "desc", "0");
                    flag_new = true;
                }
                break;
        }
        // Returning false leaves the selection unconsumed, so other menu handlers still receive
        // it.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Driver id stored under "UserId", with an empty string as the default if none is saved.
        driver_id = baseClass.getSharedPreferance(getContext(), "UserId", "");
        final View view = inflater.inflate(R.layout.fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerview_fragment);
        tv_noOfOrders = view.findViewById(R.id.txt_noOfOrders);


        // The default sort is newest first. The scroll listener reads these fields, so later pages
        // follow whatever sort is current.
        sort = "new";
        order = "desc";
        getCancelledOrdersCount(driver_id);
        // customerslist is a field that outlives the view, so it is cleared here to keep a
        // recreated view from appending a second copy of the first page.
        customerslist.clear();
        getCancelledList(sort, order, "0");

        // Loads the next page once the last item is fully visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The layout manager is set only when the first page arrives, so until then this
                // is null and no paging happens.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                itemposition = baseClass.getSharedPreferance(getActivity(), "positionCancelled", "");

                if (!isLoading) {
                    // Fires when the last loaded row is fully on screen. For example, with 10
                    // rows, that is when index 9 is completely visible.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == customerslist.size() - 1) {

                        // When the stored "positionCancelled" value contains "true", the list
                        // jumps back to the top once and the flag is written back as "false".
                        if (itemposition.contains("true")) {
                            recyclerView.smoothScrollToPosition(0);
                            baseClass.setSharedPreferance(getActivity(), "positionCancelled", "false");
                        }
                        // The "limit" parameter carries the offset: with 20 rows loaded it sends
                        // "20". isLoading is set after the call, which still works because the
                        // response arrives later on the main thread.
                        getCancelledList(sort, order, String.valueOf(customerslist.size()));
                        isLoading = true;
                    }
                }
            }
        });
        return view;
    }

    /**
     * Only a message equal to "success" updates the counter; optString gives an empty string if
     * "count" is missing. Any other message is shown as a toast, and a response with a non-success
     * HTTP status is ignored.
     */
    public void getCancelledOrdersCount(String driverId) {
        BaseClass.getApi().getCancelledCount(driverId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // OkHttp response bodies can be read only once, so the text is kept in s.
                        String s = response.body().string();

                        JSONObject jsonObject = new JSONObject(s);
                        String message = jsonObject.getString("message");
                        String count = jsonObject.optString("count");

                        if (message.equals("success")) {
                            tv_noOfOrders.setText(count);
                        } else if (getActivity() != null) {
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
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * limit is the row offset as a string. "0" builds a new adapter from the list, and any other
     * value appends a page behind a loading row. getParams reads these parameters rather than the
     * fields, so the request sends the values from this call even if a menu tap changes the fields
     * first.
     */
    private void getCancelledList(String sort, String order, String limit) {

        String url = BaseClass.mainURL + "android_driver/getCancelledOrders";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Any message containing "success" is accepted. Any other message leaves the
                    // list unchanged and lets scrolling ask again.
                    if (jsonObject.getString("message").contains("success")) {

                        // getJSONArray throws if "requests" is missing, which sends control to the
                        // catch block and clears isLoading.
                        final JSONArray jsonArray = jsonObject.getJSONArray("requests");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            // getString throws if any key is missing, so a bad row ends parsing of
                            // the page. Rows added before it stay in the list, and the catch block
                            // refreshes the adapter to show them.
                            customer_name = jsonObject1.getString("name_latin");
                            customer_arname = jsonObject1.getString("name_arabic");
                            road = jsonObject1.getString("road");
                            request_id = jsonObject1.getString("request_id");
                            area = jsonObject1.getString("area");
                            subarea = jsonObject1.getString("subarea");
                            block = jsonObject1.getString("block");
                            house = jsonObject1.getString("house");
                            building = jsonObject1.getString("building");
                            completed_date = jsonObject1.getString("delivery_date");
                            completed_time = jsonObject1.getString("completed_time");
                            comments = jsonObject1.getString("comments");

                            // The status is always "cancelled" for rows built here.
                            fragmentModel = new FragmentModel("", driver_id, customer_name, place, request_id, "cancelled", area, block, subarea, road, house, building, completed_date, completed_time, customer_arname, comments);
                            customerslist.add(fragmentModel);
                        }
                        // A first page installs a new adapter and layout manager, so a change of
                        // sort also resets the view to the top, and paging is enabled again right
                        // away.
                        if (limit.equals("0")) {
                            fragmentAdapter = new RecyclerViewAdapter(getContext(), customerslist);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(fragmentAdapter);
                            isLoading = false;
                            fragmentAdapter.notifyDataSetChanged();
                        } else {
                            // A null item shows the loading row until the delayed refresh
                            customerslist.add(null);
                            // The start index is the old size. For example, 10 old rows plus 10
                            // new rows plus the placeholder give size 21, so the range starts at
                            // 21 - 10 - 1 = 10 and covers 11 items.
                            fragmentAdapter.notifyItemRangeInserted(customerslist.size() - jsonArray.length() - 1, jsonArray.length() + 1);

                            // A Handler created without a Looper uses the current thread's Looper,
                            // here the main thread, and the 2000 ms delay keeps the loading row
                            // visible.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The placeholder is the last element, because isLoading stops
                                    // any other page from being appended in the meantime, unless a
                                    // sort item has cleared the list since.
                                    customerslist.remove(null);
                                    // After the null is removed, the size equals the index the
                                    // placeholder held: for 21 items it becomes 20, and position
                                    // 20 is reported removed.
                                    int scrollPosition = customerslist.size();
                                    fragmentAdapter.notifyItemRemoved(scrollPosition);
                                    int currentSize = scrollPosition;
                                    int nextLimit = currentSize + 10;

                                    while (currentSize - 1 < nextLimit) {
                                        currentSize++;
                                    }
                                    fragmentAdapter.notifyDataSetChanged();
                                    // A page with fewer than 10 rows, including an empty one, is
                                    // treated as the end. isLoading then stays true and scrolling
                                    // stops requesting until a sort reload clears it.
                                    if (jsonArray.length() >= 10)
                                        isLoading = false;
                                }
                            }, 2000);
                        }
                    } else {
                        // A non-success message only clears isLoading, so the next scroll to the
                        // bottom asks for the same offset again.
                        isLoading = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter can be null here because a first-page parse failure happens
                    // before any adapter exists.
                    if (fragmentAdapter != null) {
                        fragmentAdapter.notifyDataSetChanged();
                    }
                    isLoading = false;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show nothing and only clear isLoading, so the next
                // scroll to the bottom retries.
                isLoading = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("driver_id", driver_id);
                params.put("sort", sort);
                params.put("order", order);
                params.put("limit", limit);
                return params;
            }
        };

        RequestQueue requestQueue = BaseClass.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Makes the same request as getCancelledList with the same parsing, but always appends behind
     * a loading row, sets completed_time to "" instead of reading it, and clears isLoading
     * whatever the page size. It calls fragmentAdapter directly, so a page must already have built
     * the adapter; otherwise a NullPointerException is thrown, which the JSONException catch does
     * not handle.
     */
    private void getMoreCancelledList(String sort, String order, String limit) {

        String url = BaseClass.mainURL + "android_driver/getCancelledOrders";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    System.out.println("Response..." + jsonObject);
                    if (jsonObject.getString("message").contains("success")) {

                        final JSONArray jsonArray = jsonObject.getJSONArray("requests");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            customer_name = jsonObject1.getString("name_latin");
                            customer_arname = jsonObject1.getString("name_arabic");
                            road = jsonObject1.getString("road");
                            request_id = jsonObject1.getString("request_id");
                            area = jsonObject1.getString("area");
                            subarea = jsonObject1.getString("subarea");
                            block = jsonObject1.getString("block");
                            house = jsonObject1.getString("house");
                            building = jsonObject1.getString("building");
                            completed_date = jsonObject1.getString("delivery_date");
                            completed_time = "";
                            comments = jsonObject1.getString("comments");

                            fragmentModel = new FragmentModel("", driver_id, customer_name, place, request_id, "cancelled", area, block, subarea, road, house, building, completed_date, completed_time, customer_arname, comments);
                            customerslist.add(fragmentModel);
                        }

                        // Uses the same placeholder index arithmetic as in getCancelledList: the
                        // inserted range starts at the old size and covers the new rows plus the
                        // null.
                        customerslist.add(null);
                        fragmentAdapter.notifyItemRangeInserted(customerslist.size() - jsonArray.length() - 1, jsonArray.length() + 1);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                customerslist.remove(null);
                                int scrollPosition = customerslist.size();
                                fragmentAdapter.notifyItemRemoved(scrollPosition);
                                int currentSize = scrollPosition;
                                int nextLimit = currentSize + 10;

                                while (currentSize - 1 < nextLimit) {
                                    currentSize++;
                                }
                                fragmentAdapter.notifyDataSetChanged();
                                // Unlike the other loader, it re-enables paging even after a short
                                // or empty page.
                                isLoading = false;
                            }
                        }, 2000);
                    } else {
                        isLoading = false;
                    }

                } catch (JSONException e) {
                    // The adapter is not notified here, so rows added before a parse failure are
                    // in the list but the view has not been told about them.
                    e.printStackTrace();
                    isLoading = false;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("driver_id", driver_id);
                params.put("sort", sort);
                params.put("order", order);
                params.put("limit", limit);
                System.out.println("Driver ID...." + "Cancel" + driver_id + "Sort...." + sort + "Order...." + order + "Limit..." + limit);

                return params;
            }
        };

        RequestQueue requestQueue = BaseClass.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

}
