package com.ralsarex.lejia.biz.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsarex.framework.log.L;
import com.ralsarex.lejia.biz.VehicleApp;
import com.ralsarex.lejia.biz.bean.ResponseStatusBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * Each instance builds its own request proxy for the URL it was given, so an instance built for
 * the portal does not change the endpoint of the others.
 */
public class BaseHttp {
    public static final String API_URL = "https://bapp.shopapi.example/v1/shopapp/rest";
    public static final String CAS_URL = "https://portal.shopapi.example/portal";
    public static final String UC_URL = "https://portal.shopapi.example/portal/rest";

    protected static String SESSION_ID;

    protected static GsonConverter mConverter;
    protected HttpRequest mRequest;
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
        // The "lejia.server" setting (scheme and host, e.g. http://127.0.0.1:8099) replaces the
        // scheme and host of every endpoint; unset, the given URL stands.
        String server = System.getProperty("lejia.server");
        if (server != null) {
            url = url.replaceFirst("^https?://[^/]+", server);
        }
        builder.setEndpoint(url).setConverter(mConverter);
        // The session: cookies that responses set are kept in the app's cookie map and sent back.
        builder.setClient(new UrlConnectionClient() {
            @Override
            public Response execute(Request request) throws IOException {
                Response response = super.execute(request);
                for (Header header : response.getHeaders()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                        String[] cookie = header.getValue().split(";")[0].split("=", 2);
                        VehicleApp.getInstance().getCookieMap().put(cookie[0].trim(), cookie[1]);
                        SESSION_ID = VehicleApp.getInstance().getCookieMap().get("JSESSIONID");
                    }
                }
                return response;
            }
        }).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                for (Map.Entry<String, String> cookie : VehicleApp.getInstance().getCookieMap().entrySet()) {
                    request.addHeader("Cookie", cookie.getKey() + "=" + cookie.getValue());
                }
            }
        }).setErrorHandler(new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError cause) {
                // An error body's message (such as 未登录) becomes the error's message.
                try {
                    ResponseStatusBean body = (ResponseStatusBean) cause.getBodyAs(ResponseStatusBean.class);
                    return body == null || body.getMessage() == null ? cause : new RuntimeException(body.getMessage());
                } catch (RuntimeException e) {
                    return cause;
                }
            }
        });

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
