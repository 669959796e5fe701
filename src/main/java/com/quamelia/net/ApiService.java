/*
 * Retrofit 1 description of the backend's device registration call. The query parameters are sent
 * in declaration order, and the answer arrives through the callback, not as a return value.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/** The provider backend's calls. */
public interface ApiService {
    @GET("/app/register")
    void registerDevice(@Query("regid") String regId, @Query("package") String packageName,
                        @Query("version") String version, @Query("deviceid") String deviceId,
                        Callback<Response> callback);
}
