/*
 * Tests ApiClient end to end against a real local HTTP server, under Robolectric so Volley can
 * deliver its results on the emulated main looper. Each test sets the canned reply and status,
 * fires a request, then waits on a counter fed by the queue's finished listener while idling the
 * looper. The server thread records the body and Content-Type it received. Callbacks append
 * successes and failure messages to one list, so assertions index results in request order. Stored
 * session values are read back from the same preferences file that ApiClient writes.
 */
package app.remote;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import app.prefs.PrefStore;
import app.remote.callback.AgreedsCallback;
import app.remote.callback.RecommendCallback;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import io.groobee.message.Groobee;
import io.groobee.message.R;
import io.groobee.message.models.Agreeds;
import io.groobee.message.models.Goods;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Bumped once for each request that leaves the queue, whether it succeeded or failed, so
     * waiting also works for error replies.
     */
    private final AtomicInteger finished = new AtomicInteger();
    /**
     * Filled in callback order; with one request in flight at a time, index n belongs to the nth
     * request that reports through a callback.
     */
    private final List<Object> results = new ArrayList<>();
    private final Callbacks callbacks = new Callbacks();
    private HttpServer server;
    /**
     * These volatile fields cross threads: the test sets status and reply for the server's handler
     * thread, which writes received and contentType back.
     */
    private volatile int status = 200;
    private volatile String reply = "{}";
    private volatile String received;
    private volatile String contentType;
    private Context context;
    private ApiClient client;
    private SharedPreferences prefs;
    /**
     * The lambda reads client only when it runs, so it can be built here before setUp assigns the
     * client.
     */
    private final Runnable recommend = () -> client.fetchRecommend(url("/recommend"), new JSONObject(), callbacks);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Reads the whole request body before replying, so tests can compare it with what they
            // sent.
            received = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = reply.getBytes(UTF_8);
            // A length of -1 means no body, whereas HttpServer treats 0 as chunked; the empty
            // reply in postRawSendsPayloadJson therefore maps to -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Robolectric's application context, whose resources and preferences the client and the
        // assertions share.
        context = RuntimeEnvironment.getApplication();
        client = new ApiClient(context);
        // Feeds awaitRequests; it has to be registered before the first request is added, or that
        // completion is missed.
        client.requestQueue.addRequestFinishedListener(request -> finished.incrementAndGet());
        prefs = context.getSharedPreferences(PrefStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Stopping the queue ends its dispatcher threads so they do not outlive the test; the
        // server stops with no delay.
        client.requestQueue.stop();
        server.stop(0);
    }

    private String url(String path) {
        // Adds an /api prefix, so the path only ends with an ApiEndpoints value rather than
        // equalling it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api" + path;
    }

    /** Idles the main looper, where Volley delivers, until the request has finished there. */
    private void awaitRequests(int count) throws InterruptedException {
        // Runs up to 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper,
        // because Robolectric runs posted deliveries only when the looper is idled.
        for (int i = 0; i < 1000 && finished.get() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Requires an exact match, so both a timeout and an unexpected extra completion fail here.
        assertEquals(count, finished.get());
    }

    /** Answers the next request with the response, makes it and waits until it has finished. */
    private void send(String response, Runnable request) throws InterruptedException {
        reply = response;
        request.run();
        // Waiting for one more than the current count keeps calls strictly sequential; reply is
        // set before run because the server reads it when the request arrives.
        awaitRequests(finished.get() + 1);
    }

    private void postJson(String path, String params, String response) throws Exception {
        JSONObject body = new JSONObject(params);
        // postJson takes no callback, so only stored preferences and the recorded request show its
        // effect.
        send(response, () -> client.postJson(url(path), body));
    }

    @Test
    public void identifyKeepsUserIdAndSendsContentTypeFromResources() throws Exception {
        postJson(ApiEndpoints.IDENTIFY, "{\"deviceId\":\"d1\"}", "{\"userId\":\"u1\"}");

        assertEquals("u1", prefs.getString(PrefStore.USER_ID, null));
        assertEquals("{\"deviceId\":\"d1\"}", received);
        // The expected header comes from the string resource, so a change to that resource changes
        // what is sent.
        assertEquals(context.getString(R.string.CONTENT_TYPE), contentType);
    }

    @Test
    public void cookieSyncKeepsValuesOnlyOnSuccess() throws Exception {
        String params = "{\"webCookieId\":\"w1\"}";
        // A non-success resultCode stores nothing at all, not even the userId the reply carries.
        postJson(ApiEndpoints.COOKIE_SYNC, params, "{\"resultCode\":\"fail\",\"userId\":\"u1\"}");
        assertTrue(prefs.getAll().isEmpty());

        // Upper-case SUCCESS is accepted here and lower-case success in the next test, so
        // resultCode matches regardless of case. The cookie id comes from the request params, and
        // the userId comes from the reply.
        postJson(ApiEndpoints.COOKIE_SYNC, params, "{\"resultCode\":\"SUCCESS\",\"userId\":\"u2\"}");
        assertEquals("w1", prefs.getString(PrefStore.WEB_COOKIE_ID, null));
        assertEquals("u2", prefs.getString(PrefStore.USER_ID, null));
        assertTrue(prefs.getBoolean(PrefStore.COOKIE_LINKED, false));
        assertNotNull(prefs.getString(PrefStore.COOKIE_LINKED_AT, null));
    }

    @Test
    public void cookieSyncStoresLinkTimeInUtcOutsideUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Seoul is nine hours ahead of UTC, so local time written as an instant would miss the
        // five-minute window below by hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            postJson(ApiEndpoints.COOKIE_SYNC, "{\"webCookieId\":\"w1\"}",
                    "{\"resultCode\":\"success\",\"userId\":\"u1\"}");
        } finally {
            // Restored in finally, so later tests run in the usual zone even if the request fails.
            TimeZone.setDefault(zone);
        }
        // Instant.parse accepts only ISO-8601 instant text, so any other stored format throws and
        // fails the test.
        Instant linkedAt = Instant.parse(prefs.getString(PrefStore.COOKIE_LINKED_AT, null));
        assertTrue(Math.abs(Duration.between(linkedAt, Instant.now()).toMinutes()) < 5);
    }

    @Test
    public void memberActionKeepsMemberDataOnlyForMc() throws Exception {
        // An action code other than MC stores nothing; the lower-case mc below shows the match
        // ignores case.
        postJson(ApiEndpoints.MEMBER_ACTION, "{\"actionCd\":\"LO\",\"memberData\":\"m1\"}", "{}");
        assertTrue(prefs.getAll().isEmpty());

        postJson(ApiEndpoints.MEMBER_ACTION, "{\"actionCd\":\"mc\",\"memberData\":\"m2\"}", "{}");
        assertEquals("m2", prefs.getString(PrefStore.MEMBER_DATA, null));
    }

    @Test
    public void popupShowsFirstCampaignAndHandsZCampaignsOn() throws Exception {
        // A started activity is needed to host the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two campaigns: only the first one, which carries a message, is shown; the second has no
        // msgType and no message.
        String popup = "{\"campaignMsg\":{\"popupLayerCampaign\":[{\"campaignKey\":\"C1\",\"msgType\":\"PO\","
                + "\"inAppMessage\":{\"title\":\"Sale\",\"text\":\"Half price\"}},{\"campaignKey\":\"C9\"}]}}";
        send(popup, () -> client.postPopup(activity, url("/popup"), new JSONObject()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sale", shadowOf(dialog).getTitle().toString());
        assertEquals("Half price", shadowOf(dialog).getMessage().toString());

        List<String> logged = new ArrayList<>();
        Logger logger = Logger.getLogger(Groobee.class.getName());
        // Collects messages from the class-named logger, to see which campaigns were handed on
        // instead of shown.
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        logger.addHandler(handler);
        // The same popup with msgType pz and key C2 is logged, not shown; the changed key
        // identifies the log line.
        send(popup.replace("\"PO\"", "\"pz\"").replace("C1", "C2"),
                () -> client.postPopup(activity, url("/popup"), new JSONObject()));
        // An empty campaign list must neither show a dialog nor log anything.
        send("{\"campaignMsg\":{\"popupLayerCampaign\":[]}}",
                () -> client.postPopup(activity, url("/popup"), new JSONObject()));
        // Loggers are global, so the handler is removed to keep later tests from adding to this
        // list.
        logger.removeHandler(handler);

        // Across all three replies there is exactly one dialog, from the first, and one log line,
        // naming C2.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).contains("C2"));
    }

    @Test
    public void fetchAgreedsGivesAgreedsOrFailure() throws Exception {
        Runnable fetch = () -> client.fetchAgreeds(url("/agreeds"), new JSONObject(), callbacks);
        // Fields absent from the reply, such as email here, stay null in Agreeds.
        send("{\"agreeds\":{\"push\":true,\"sms\":false}}", fetch);
        Agreeds agreeds = (Agreeds) results.get(0);
        assertTrue(agreeds.push);
        assertFalse(agreeds.sms);

        // A reply without agreeds and an HTTP 500 end in the same failure message.
        send("{}", fetch);
        // status returns to 200 for other tests because JUnit creates a fresh instance for each
        // test.
        status = 500;
        send("{}", fetch);
        assertEquals("Failure to obtain response result.", results.get(1));
        assertEquals("Failure to obtain response result.", results.get(2));
    }

    @Test
    public void fetchRecommendGivesGoodsAndKeepsConsent() throws Exception {
        send("{\"status\":200,\"recommendCampaignMsg\":[{\"value\":\"Y\",\"date\":\"2026-01-01\","
                + "\"goodsList\":[{\"code\":\"G1\",\"name\":\"Shoe\",\"price\":100}]}]}", recommend);

        // Unchecked cast: results holds Objects, and this slot was filled by the goods overload.
        List<Goods> goods = (List<Goods>) results.get(0);
        assertEquals(1, goods.size());
        assertEquals("Shoe", goods.get(0).name);
        // The consent is kept as JSON holding value and then date, apart from the goods handed to
        // the callback.
        assertEquals("{\"value\":\"Y\",\"date\":\"2026-01-01\"}", prefs.getString(PrefStore.USER_CONSENT, null));
    }

    @Test
    public void fetchRecommendBranches() throws Exception {
        // Three cases in order: status 200 with an empty goods list, no status with an empty
        // message list, and status 404.
        send("{\"status\":200,\"recommendCampaignMsg\":[{\"date\":\"2026-01-01\",\"goodsList\":[]}]}", recommend);
        send("{\"recommendCampaignMsg\":[]}", recommend);
        send("{\"status\":404}", recommend);

        // After all three replies the kept consent is the empty object. Index 1 holds the failure
        // from the second reply, and index 2 the empty list from the 404.
        assertEquals("{}", prefs.getString(PrefStore.USER_CONSENT, null));
        assertEquals("No recommended products found.", results.get(1));
        assertTrue(((List<?>) results.get(2)).isEmpty());
    }

    @Test
    public void postRawSendsPayloadJson() throws Exception {
        // Gson leaves out the builder's null slots; the client must send this exact string
        // unchanged.
        String payload = new Gson().toJson(ClientUtils.createSimpleCampaign("u1", "PUSH", "open", "c1"));
        // An empty reply takes the no-body branch of the server handler.
        send("", () -> client.postRaw(url("/raw"), payload));

        assertEquals(payload, received);
    }

    /**
     * One object serves both interfaces: the two onSuccess overloads differ by parameter type, and
     * the shared onFailure records failures from either call.
     */
    private class Callbacks implements AgreedsCallback, RecommendCallback {
        @Override public void onSuccess(Agreeds agreeds) { results.add(agreeds); }
        @Override public void onSuccess(List<Goods> goodsList) { results.add(goodsList); }
        @Override public void onFailure(String message) { results.add(message); }
    }
}
