/*
 * Sends JSON POST requests through one Volley queue owned by this client and routes each reply to
 * a handler picked by the calling method. The constructor builds and starts the queue over a disk
 * cache and opens the shared preferences file, so both exist before any post method runs. postJson
 * saves session values from selected endpoints. postPopup decides whether a popup campaign is
 * shown or handed off. The two fetch methods turn replies into model objects for a callback. Each
 * request built here overrides its body content type with the string read at construction.
 */
package app.remote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.model.consent.UserConsent;
import app.prefs.PrefStore;
import app.remote.callback.AgreedsCallback;
import app.remote.callback.RecommendCallback;

import io.groobee.message.Groobee;
import io.groobee.message.R;
import io.groobee.message.inappmessage.model.InAppMessage;
import io.groobee.message.models.Agreeds;
import io.groobee.message.models.Goods;
import io.groobee.message.utils.LoggerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class ApiClient {
    public final String contentType;
    public SharedPreferences prefs;
    public final BasicNetwork network;
    public final RequestQueue requestQueue;
    /**
     * Response cache for the queue, kept under the app cache directory and capped at 1024 * 1024
     * bytes.
     */
    public final DiskBasedCache diskCache;

    static {
        // Runs once when the class loads; the logger it returns is not kept.
        LoggerUtils.getLogger(Groobee.class);
    }

    public ApiClient(Context context) {
        // Read once here and returned by each request's getBodyContentType override, so requests
        // send this type in place of Volley's JSON default.
        this.contentType = context.getString(R.string.CONTENT_TYPE);
        this.diskCache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024);
        this.network = new BasicNetwork(new HurlStack());
        this.requestQueue = new RequestQueue(this.diskCache, this.network);
        // Added requests are only dispatched by a started queue; it is started once, here, before
        // any post method can add to it.
        this.requestQueue.start();
        // The same preferences file that saveSessionData and handleRecommendResponse write to.
        this.prefs = context.getSharedPreferences(PrefStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Errors are dropped. On success the reply and the original params go to saveSessionData,
     * which only stores anything for identify, cookie-sync and member-action endpoints.
     */
    public void postJson(final String endPoint, final JSONObject params) {
        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                endPoint,
                params,
                response -> saveSessionData(endPoint, params, response),
                error -> {}) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Does nothing when activity is null. A missing campaignMsg or any JSON error is caught and
     * printed, so no exception reaches the Volley response listener.
     */
    public void postPopup(Activity activity, String endPoint, JSONObject params) {
        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                endPoint,
                params,
                response -> {
                    if (activity != null) {
                        try {
                            JSONObject campaignMsg = response.getJSONObject("campaignMsg");
                            // Only the first popupLayerCampaign entry is used; when the array is
                            // missing or empty, showInAppMessage is called with all arguments
                            // null.
                            if (campaignMsg.has("popupLayerCampaign") && campaignMsg.getJSONArray("popupLayerCampaign").length() > 0) {
                                JSONObject popupCampaign = campaignMsg.getJSONArray("popupLayerCampaign").getJSONObject(0);
                                // When the first popup has no inAppMessage, nothing is shown and
                                // the all-null fallback is not used.
                                if (popupCampaign.has("inAppMessage")) {
                                    InAppMessage inAppMessage = new Gson().fromJson(popupCampaign.getString("inAppMessage"), InAppMessage.class);
                                    String campaignKey = popupCampaign.getString("campaignKey");
                                    String msgType = popupCampaign.getString("msgType");

                                    // Types containing Z in any case are handed to handleCampaign
                                    // instead of being shown; for example "az" upper-cases to "AZ"
                                    // and is handed off.
                                    if (!msgType.toUpperCase().contains("Z")) {
                                        Groobee.getInstance().showInAppMessage(activity, inAppMessage, campaignKey, msgType);
                                    } else {
                                        Groobee.getInstance().handleCampaign(campaignKey, msgType);
                                    }
                                }
                            } else {
                                Groobee.getInstance().showInAppMessage(activity, null, null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                error -> {}) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }
        };

        requestQueue.add(request);
    }

    /**
     * The callback gets exactly one of onSuccess or onFailure. A network error and a reply without
     * an agreeds object report the same failure text.
     */
    public void fetchAgreeds(String endPoint, JSONObject params, AgreedsCallback callback) {
        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                endPoint,
                params,
                response -> {
                    try {
                        JSONObject agreedsJson = response.getJSONObject("agreeds");
                        Gson gson = new Gson();
                        // Goes through a string because the reply is an org.json object while Gson
                        // parses text.
                        Agreeds agreeds = gson.fromJson(agreedsJson.toString(), Agreeds.class);
                        callback.onSuccess(agreeds);
                    } catch (Exception e) {
                        callback.onFailure("Failure to obtain response result.");
                    }
                },
                error -> callback.onFailure("Failure to obtain response result.")) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Network errors fail here; parsing and storing consent happen in handleRecommendResponse.
     */
    public void fetchRecommend(String endPoint, JSONObject params, RecommendCallback callback) {
        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                endPoint,
                params,
                response -> handleRecommendResponse(callback, response),
                error -> callback.onFailure("Failure to obtain response result.")) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Sends an already serialised JSON string and ignores the outcome. parseNetworkResponse turns
     * an empty body into an empty JSONObject with cache headers and returns null for any other
     * body.
     */
    public void postRaw(String endPoint, String jsonData) {
        final JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(
                Request.Method.POST, endPoint, jsonData, response -> {}, error -> {}) {

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> result = null;
                if (response.data.length == 0) {
                    JSONObject jsonResult = new JSONObject();
                    result = Response.success(jsonResult, HttpHeaderParser.parseCacheHeaders(
                            new NetworkResponse(response.statusCode, jsonResult.toString().getBytes(), response.notModified, response.networkTimeMs, response.allHeaders)));
                }
                return result;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Each endpoint test is a whole-string regex match, so ".*" + constant accepts any URL ending
     * in the constant's text. A missing key in params or response throws and is swallowed, so
     * nothing is written for that reply.
     */
    private void saveSessionData(String endPoint, JSONObject params, JSONObject response) {
        try {
            SharedPreferences.Editor editor = null;
            if (endPoint.matches(".*" + ApiEndpoints.IDENTIFY)) {
                String userId = response.getString("userId");
                editor = prefs.edit();
                PrefStore.put(editor, PrefStore.USER_ID, userId);
            } else if (endPoint.matches(".*" + ApiEndpoints.COOKIE_SYNC)) {
                String webCookieId = params.getString("webCookieId");
                String resultCode = response.getString("resultCode");
                // A cookie-sync reply whose resultCode is not success leaves the stored ids
                // untouched.
                if (!resultCode.equalsIgnoreCase("success")) {
                    return;
                }

                String userId = response.getString("userId");
                editor = prefs.edit();
                PrefStore.put(editor, PrefStore.WEB_COOKIE_ID, webCookieId);
                PrefStore.put(editor, PrefStore.USER_ID, userId);
                PrefStore.put(editor, PrefStore.COOKIE_LINKED, true);

                // ISO-8601 timestamp in UTC with milliseconds and a literal Z suffix.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formattedDate = format.format(new Date());
                PrefStore.put(editor, PrefStore.COOKIE_LINKED_AT, formattedDate);
            } else if (endPoint.matches(".*" + ApiEndpoints.MEMBER_ACTION)) {
                String actionCd = params.getString("actionCd");
                // Only action code MC, in any case, stores member data. The value comes from the
                // request params, not from the reply.
                if (!actionCd.equalsIgnoreCase("MC")) {
                    return;
                }

                String memberData = params.getString("memberData");
                editor = prefs.edit();
                PrefStore.put(editor, PrefStore.MEMBER_DATA, memberData);
            } else {
                return;
            }

            // Every branch that leaves editor null returns first, so apply is only reached with an
            // editor holding the new values.
            editor.apply();
        } catch (Exception ignored) {}
    }

    /**
     * A reply without status reports failure. A status other than 200, or one without
     * recommendCampaignMsg, still succeeds with an empty list and writes no consent.
     */
    private void handleRecommendResponse(RecommendCallback callback, JSONObject response) {
        try {
            List<Goods> goodsList = new ArrayList<>();
            JsonObject jsonObject = JsonParser.parseString(response.toString()).getAsJsonObject();

            if (!jsonObject.has("status")) {
                callback.onFailure("No recommended products found.");
                return;
            }

            if (jsonObject.get("status").getAsInt() == 200 && jsonObject.has("recommendCampaignMsg")) {
                JsonArray recommendArray = jsonObject.getAsJsonArray("recommendCampaignMsg");
                // Only the first campaign is read; an empty array throws and is reported as
                // failure.
                JsonArray goodsArray = recommendArray.get(0)
                        .getAsJsonObject()
                        .getAsJsonArray("goodsList");

                goodsList.addAll(new Gson().fromJson(goodsArray, new TypeToken<List<Goods>>() {}.getType()));

                // The first campaign object is also mapped to UserConsent. When it has no value,
                // an all-null consent is stored instead, so an earlier stored consent is
                // overwritten.
                UserConsent userConsent = new Gson().fromJson(recommendArray.get(0), UserConsent.class);
                if (userConsent == null || userConsent.getValue() == null) {
                    userConsent = new UserConsent(null, null);
                }

                String userConsentStr = new Gson().toJson(userConsent);
                SharedPreferences.Editor editor = prefs.edit();
                PrefStore.put(editor, PrefStore.USER_CONSENT, userConsentStr);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so onSuccess can run before the disk write ends.
                editor.apply();
            }
            callback.onSuccess(goodsList);
        } catch (Exception e) {
            callback.onFailure("Failure to obtain response result.");
        }
    }
}
