/*
 * Declares four Retrofit GET requests, each sending driver_id as a query parameter to a path
 * resolved against the Retrofit base URL. Each method returns an unexecuted Call whose raw
 * ResponseBody the caller must read and close.
 */
package com.app.nadergasdriver.utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface    API {

    @GET("android_driver/getLiveCount")
    Call<ResponseBody> getLiveOrdersCount(@Query("driver_id") String driver_id);

    @GET("android_driver/getCompletedCount")
    Call<ResponseBody> getCompletedCount(@Query("driver_id") String driver_id);

    @GET("android_driver/getCancelledCount")
    Call<ResponseBody> getCancelledCount(@Query("driver_id") String driver_id);

    @GET("android_driver/getTomorrowCount")
    Call<ResponseBody> getTomorrowCount(@Query("driver_id") String driver_id);
}
