/*
 * Sends form POSTs to the configured server through one shared AsyncHttpClient, and each public
 * call only names a path and its parameters. Every answer goes through one parser. It first
 * refreshes Constants.serverTime, Tracker's AppConfig.features and Session's badge setting, then
 * wraps code, message, data and timestamp in a Response. Calls that take a ResponseCallback turn a
 * data object into a YopingUser, while the reply calls keep the raw JSON and hand it to an
 * ApiRequest. Network failures and unparsable bodies become Responses with code -1, so failures
 * also reach the callback as a Response and not as an exception.
 */
package com.elmetia.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.Session;
import com.elmetia.core.Tracker;
import com.elmetia.model.AppConfig;
import com.elmetia.model.YopingUser;
import com.elmetia.net.Response;
import com.elmetia.net.ResponseCallback;
import com.elmetia.request.ApiRequest;
import com.elmetia.ui.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the social server, whose base URL is the manifest meta-data ELMETIA_SERVER. Every call
 * is a form POST answered with {"code", "message", "data", "timestamp", "serverTime"}; code 0 is
 * success. Answers to calls that name the app also carry its config: "features" (the bit mask of
 * AppConfig.features) and "memberBadge" (Session settings). Answers arrive on the calling thread's
 * looper (the main thread for UI callers).
 */
public class ApiClient {
    /**
     * Created lazily by getInstance under the class lock, then kept for the process.
     */
    private static ApiClient instance;
    private final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Every path is appended to this with no separator, so it must end with "/" for "login/email"
     * to become its own path segment.
     */
    private final String baseUrl;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            // AppContext.init must have run before the first call, or context is null and this
            // line throws NullPointerException.
            Context context = AppContext.getContext();
            try {
                instance = new ApiClient(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("ELMETIA_SERVER"));
            } catch (PackageManager.NameNotFoundException e) {
                // Rethrown unchecked so that getInstance declares no checked exception.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public void loginWithEmail(String email, String appId, ResponseCallback callback) {
        // Uses the same path as the four-argument overload but sends only email and appId, and the
        // answer's data arrives as a YopingUser.
        post("login/email", params("email", email, "appId", appId), true, callback);
    }

    /** Logs in with the e-mail account, or binds it to the signed-in user when it is new. */
    public void loginWithEmail(String email, String password, String appId, ResponseCallback callback) {
        post("login/email", withToken(params("email", email, "password", password, "appId", appId)), true, callback);
    }

    public void loginWithSns(String appId, String snsType, String snsId, ResponseCallback callback) {
        post("login/sns", params("appId", appId, "snsType", snsType, "snsId", snsId), true, callback);
    }

    public void bindSns(String snsType, String snsId, String appId, ResponseCallback callback) {
        // Acts on the signed-in user, whose token withToken appends after the other parameters.
        post("account/bindSns", withToken(params("snsType", snsType, "snsId", snsId, "appId", appId)), true, callback);
    }

    public void unbindEmail(String appId, String anonymousId, String password, ResponseCallback callback) {
        post("account/unbindEmail", withToken(params("appId", appId, "anonymousId", anonymousId, "password", password)), true, callback);
    }

    /** Switches to another e-mail account. */
    public void changeEmail(String email, String password, String appId, ResponseCallback callback) {
        post("account/changeEmail", params("email", email, "password", password, "appId", appId), true, callback);
    }

    /** Byte array values (images) are sent as Base64. */
    public void updateUserInfo(LinkedHashMap<String, Object> values, String token, ResponseCallback callback) {
        // The token goes first, and the map's entries follow in the insertion order that
        // LinkedHashMap keeps.
        RequestParams params = params("token", token);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            // Other values are sent as String.valueOf text, so the Integer 3 becomes "3". NO_WRAP
            // keeps the Base64 on one line with no newlines.
            params.put(e.getKey(), v instanceof byte[] ? Base64.encodeToString((byte[]) v, Base64.NO_WRAP) : String.valueOf(v));
        }
        post("user/update", params, true, callback);
    }

    public void likeReply(int replyType, int topicId, int replyId, int type, String token, ApiRequest request) {
        // The ints are sent as decimal text. The answer's raw JSON data goes to request, which
        // runs its callback and then onFinish.
        post("reply/like", params("replyType", "" + replyType, "topicId", "" + topicId, "replyId", "" + replyId,
                "type", "" + type, "token", token), request);
    }

    public void setReplyEvent(int replyType, int topicId, int event, String token, ApiRequest request) {
        post("reply/event", params("replyType", "" + replyType, "topicId", "" + topicId, "event", "" + event,
                "token", token), request);
    }

    public void deleteReply(int replyType, int replyId, int topicId, String token, ApiRequest request) {
        post("reply/delete", params("replyType", "" + replyType, "replyId", "" + replyId, "topicId", "" + topicId,
                "token", token), request);
    }

    private static RequestParams params(String... keysAndValues) {
        RequestParams params = new RequestParams();
        // Arguments alternate key and value, so params("a", "1", "b", "2") puts a=1 and b=2. An
        // odd count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Adds the signed-in user's token, if any. */
    private static RequestParams withToken(RequestParams params) {
        params.put("token", UserManager.getInstance().getAccessToken());
        return params;
    }

    private void post(String path, RequestParams params, final ApiRequest request) {
        // userData false keeps data as a raw JSONObject, or null, instead of a YopingUser.
        post(path, params, false, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                request.deliver(response);
            }
        });
    }

    private void post(String path, RequestParams params, final boolean userData, final ResponseCallback callback) {
        client.post(baseUrl + path, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                Response response;
                try {
                    // A body that is not JSON throws here, before any shared state is touched, and
                    // becomes a code -1 Response.
                    JSONObject json = new JSONObject(body);
                    // These three updates run before "code" is read, so an answer that fails later
                    // has already changed the shared config. Each one keeps its old value when its
                    // key is absent.
                    Constants.serverTime = json.optString("serverTime", Constants.serverTime);
                    AppConfig config = Tracker.getInstance().getConfig();
                    config.features = json.optInt("features", config.features);
                    Session.getInstance().getSettings().enabled = json.optBoolean("memberBadge", Session.getInstance().getSettings().enabled);
                    // optJSONObject gives null when data is missing or is not an object, such as
                    // an array.
                    JSONObject data = json.optJSONObject("data");
                    // A missing or non-numeric code throws JSONException here, which also yields
                    // code -1.
                    response = new Response(json.getInt("code"), json.optString("message", null),
                            userData && data != null ? toUser(data) : data, json.optString("timestamp", null));
                } catch (Exception e) {
                    response = new Response(-1, "bad answer: " + e.getMessage(), null, null);
                }
                callback.onResponse(response);
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                // With no Throwable the HTTP status is shown instead, as in "network error: 503".
                callback.onResponse(new Response(-1, "network error: " + (error == null ? status : error.getMessage()), null, null));
            }
        });
    }

    private static YopingUser toUser(JSONObject json) {
        // String fields that are missing stay null, and a missing expireTime becomes 0.
        YopingUser user = new YopingUser();
        user.userId = json.optString("id", null);
        user.nickname = json.optString("nickname", null);
        user.avatarUrl = json.optString("avatarUrl", null);
        user.subtitle = json.optString("subtitle", null);
        user.status = json.optString("status", null);
        user.expireTime = json.optLong("expireTime");
        user.token = json.optString("token", null);
        user.snsType = json.optString("snsType", null);
        return user;
    }
}
