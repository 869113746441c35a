// Stand-in for the Fast Android Networking library (com.androidnetworking): entry point that keeps the
// OkHttp client and starts POST requests. Only the members the app calls.
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;

    public static void initialize(Context context) {
        initialize(context, new OkHttpClient());
    }

    /**
     * Every later request goes through this client (tests give one whose interceptor redirects
     * requests to a local service).
     */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    static synchronized OkHttpClient getClient() {
        if (client == null)
            client = new OkHttpClient();
        return client;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
