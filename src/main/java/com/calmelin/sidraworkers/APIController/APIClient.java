package com.calmelin.sidraworkers.APIController;

import com.calmelin.sidraworkers.utils.ServerConfig;

import retrofit2.Retrofit;

/**
 * One Retrofit on the backend's address; it is built again only when that address changes.
 */
public class APIClient {

    private static Retrofit retrofit;

    public static Retrofit getApiClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(ServerConfig.getBaseHostURL())) {
            retrofit = new Retrofit.Builder().baseUrl(ServerConfig.getBaseHostURL()).build();
        }
        return retrofit;
    }
}
