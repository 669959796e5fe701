/*
 * Builds the Retrofit client for ApiService.
 */
package com.quamelia.net;

import retrofit.RestAdapter;

public class ApiServiceAdapter {
    private static final String ENDPOINT = "https://apps.provider.example";

    /** The backend at the system property api.endpoint (a run points it at this machine), else the provider's. */
    public static ApiService getInstanceWithoutClient() {
        // A new adapter is built on each call, and the property is read each time, so setting it
        // before a launch redirects that launch.
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("api.endpoint", ENDPOINT))
                .build()
                .create(ApiService.class);
    }
}
