/*
 * Singleton HTTP client for the app's server. Public methods build either a URL from
 * ServiceConfigs.getBaseUrl plus path segments and query parameters, or a JSON POST. Every request
 * passes through request() so it carries the X-API-KEY header. send enqueues the request on OkHttp
 * and decodes the body with Gson into the requested type, or hands the raw body over for
 * downloads. The outcome is posted to the main-thread handler.
 */
package com.teltezo.treadmilltrails.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.teltezo.treadmilltrails.global.Define;
import com.teltezo.treadmilltrails.models.UserModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One shared client for the app's server. Every call is an HTTP request that carries the API key;
 * answers come back on the main thread.
 */
public class ServiceAPI {
    private static ServiceAPI instance;

    /**
     * One client for all calls. The tests read this field by the name "client" through reflection,
     * to wait for calls still in flight.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ServiceAPI getInstance() {
        if (instance == null) instance = new ServiceAPI();
        return instance;
    }

    public void getFilters(ResponseCallback<FiltersResponse> callback) {
        get(url("api/filters").build(), FiltersResponse.class, callback);
    }

    public void getVideos(int page, int perPage, ResponseCallback<VideoResponse> callback) {
        get(url("api/videos").addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("per_page", String.valueOf(perPage)).build(), VideoResponse.class, callback);
    }

    /**
     * Same call with a user and a filter. For example, page 2 and perPage 20 give
     * api/videos?user_id=…&filter_id=…&page=2&per_page=20 on the base URL.
     */
    public void getVideos(String userId, int filterId, int page, int perPage, ResponseCallback<VideoResponse> callback) {
        get(url("api/videos").addQueryParameter("user_id", userId)
                .addQueryParameter("filter_id", String.valueOf(filterId))
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("per_page", String.valueOf(perPage)).build(), VideoResponse.class, callback);
    }

    /**
     * Gson leaves out null fields by default, so only the fields set on user are sent.
     */
    public void registerUser(UserModel user, ResponseCallback<UserModel> callback) {
        send(post("api/users", gson.toJson(user)), UserModel.class, callback);
    }

    public void updatePushToken(String userId, String playerId, String androidId, ResponseCallback<MessageResponse> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("player_id", playerId);
        body.put("android_id", androidId);
        send(post("api/push_token", gson.toJson(body)), MessageResponse.class, callback);
    }

    public void getPurchaseHistory(String userId, ResponseCallback<PurchaseHistoryResponse> callback) {
        get(url("api/purchases").addQueryParameter("user_id", userId).build(), PurchaseHistoryResponse.class, callback);
    }

    public void updatePurchaseResult(String videoId, String userId, ResponseCallback<MessageResponse> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("video_id", videoId);
        body.put("user_id", userId);
        send(post("api/purchases", gson.toJson(body)), MessageResponse.class, callback);
    }

    /**
     * The body is handed over unread, for the caller to stream.
     */
    public void downloadFile(String url, ResponseCallback<ResponseBody> callback) {
        // HttpUrl.parse gives null for a malformed or non-HTTP address. That failure is reported
        // at once on the caller's thread, not through the handler.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onFailure("Bad address: " + url);
            return;
        }
        get(httpUrl, ResponseBody.class, callback);
    }

    private <T> void get(HttpUrl url, Class<T> type, ResponseCallback<T> callback) {
        send(request(url).build(), type, callback);
    }

    /**
     * addPathSegments splits on "/", so "api/filters" becomes two segments appended to the base
     * path.
     */
    private HttpUrl.Builder url(String path) {
        return HttpUrl.get(ServiceConfigs.getBaseUrl()).newBuilder().addPathSegments(path);
    }

    private Request post(String path, String json) {
        return request(url(path).build())
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)).build();
    }

    private Request.Builder request(HttpUrl url) {
        return new Request.Builder().url(url).header("X-API-KEY", Define.API_SECRET_KEY);
    }

    private <T> void send(Request request, Class<T> type, ResponseCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors. An exception without a message gets a fixed text, so onFailure
                // never receives null.
                handler.post(() -> callback.onFailure(e.getMessage() != null ? e.getMessage() : "The server can't be reached"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // Any status outside 200–299 is closed here and reported with its code, for
                // example "The server answered 404".
                if (!response.isSuccessful()) {
                    response.close();
                    handler.post(() -> callback.onFailure("The server answered " + response.code()));
                    return;
                }
                // Downloads get the body still open, and the response is not closed here, so the
                // callback owns the stream and has to close it.
                if (type == ResponseBody.class) {
                    handler.post(() -> callback.onSuccess(type.cast(body)));
                    return;
                }
                try {
                    // Gson returns null for an empty body, and that null reaches onSuccess. The
                    // finally closes the response on both the success and the error path.
                    T result = gson.fromJson(body.charStream(), type);
                    handler.post(() -> callback.onSuccess(result));
                } catch (Exception e) {
                    handler.post(() -> callback.onFailure("The server's answer can't be read"));
                } finally {
                    response.close();
                }
            }
        });
    }
}
