package com.ralsarex.lejia.biz.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsarex.framework.log.L;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Each constructor rebuilds the shared static converter and request proxy, so the last instance
 * created decides the endpoint for every user of mRequest.
 */
public class BaseHttp {
    public static final String API_URL = "https://bapp.shopapi.example/v1/shopapp/rest";
    public static final String CAS_URL = "https://portal.shopapi.example/portal";
    public static final String UC_URL = "https://portal.shopapi.example/portal/rest";

    protected static String SESSION_ID;

    protected static GsonConverter mConverter;
    protected static HttpRequest mRequest;
    protected static ArrayList<String> COOKIE_LIST = new ArrayList<String>();

    public BaseHttp() {
        this(API_URL);
    }

    public BaseHttp(String url) {
        Gson gson = new GsonBuilder().create();

        RestAdapter.Builder builder = new RestAdapter.Builder();
        // Kept in a static field so other code can reuse the same Gson settings that the proxy
        // uses.
        mConverter = new GsonConverter(gson);
        builder.setEndpoint(url).setConverter(mConverter);

        // Full request and response logging is turned on only in debug builds, because it can
        // write passwords and session data to the log.
        if (L.debug) {
            builder.setLog(new RestAdapter.Log() {
                @Override
                public void log(String msg) {
                    L.v("http", msg);
                }
            }).setLogLevel(RestAdapter.LogLevel.FULL);
        }

        RestAdapter restAdapter = builder.build();
        mRequest = restAdapter.create(HttpRequest.class);

    }

}
