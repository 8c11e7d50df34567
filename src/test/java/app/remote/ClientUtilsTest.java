/*
 * Pins the ClientUtils helpers under Robolectric. The campaign builders are checked by comparing
 * Gson's JSON for each payload with literal strings. That fixes which slots each builder fills and
 * relies on Gson dropping nulls and writing fields in declaration order. Further tests cover
 * Base64 detection, foreground detection from usage events, empty and blank strings, cookie lookup
 * and a fixed checksum.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.webkit.CookieManager;

import app.payload.CampaignAction;
import app.payload.CampaignRule;

import com.google.gson.Gson;

import io.groobee.message.models.Goods;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientUtilsTest {
    /**
     * Shared action for the builders that take one; ACTION_JSON is its expected serialization.
     */
    private static final CampaignAction ACTION = new CampaignAction("link", "https://example.com");
    /** The JSON that starts a payload with "MA" in the second slot, as the first two builders give it. */
    private static final String SECOND_MA =
            "{\"id\":\"u1\",\"appType\":\"MA\",\"platform\":\"AS\",\"channel\":\"PUSH\",\"name\":\"open\",";
    /** The same with "MA" in the third slot, as the other builders give it. */
    private static final String THIRD_MA =
            "{\"id\":\"u1\",\"sdkType\":\"MA\",\"platform\":\"AS\",\"channel\":\"open\",\"name\":\"view\",";
    private static final String ACTION_JSON = "\"action\":{\"type\":\"link\",\"target\":\"https://example.com\"}";

    /**
     * Uses a fresh default Gson, which omits nulls and keeps field order, so the expected strings
     * list only the filled slots.
     */
    private static String json(Object payload) {
        return new Gson().toJson(payload);
    }

    @Test
    public void buildersPutArgumentsInTheirSlots() {
        // Full builder: the fifth argument becomes options.variant, and with variant AP the true
        // flag sets isAP.
        assertEquals(SECOND_MA + "\"campaign\":\"c1\",\"options\":{\"variant\":\"AP\",\"isAP\":true}}",
                json(ClientUtils.createFullCampaign("u1", "PUSH", "open", "c1", "AP", true)));
        assertEquals(SECOND_MA + "\"campaign\":\"c1\"}",
                json(ClientUtils.createSimpleCampaign("u1", "PUSH", "open", "c1")));
        List<CampaignRule> rules = List.of(new CampaignRule("page", "eq", "home"));
        // Rule builder: its PO type turns the flag into isPO, the rules go under options, and the
        // action follows options.
        assertEquals(THIRD_MA + "\"type\":\"PO\",\"campaign\":\"POPUP\",\"options\":{\"isPO\":true,"
                + "\"rules\":[{\"key\":\"page\",\"operator\":\"eq\",\"value\":\"home\"}]}," + ACTION_JSON + "}",
                json(ClientUtils.createCampaignWithRule("u1", "open", "view", "PO", "POPUP", ACTION, true, rules)));
        // The boolean becomes options.all, and the BANNER argument lands in type.
        assertEquals(THIRD_MA + "\"type\":\"BANNER\",\"campaign\":\"K1\",\"options\":{\"all\":false},"
                + ACTION_JSON + "}",
                json(ClientUtils.createCampaignWithAction("u1", "open", "view", "K1", ACTION, "BANNER", false)));
        List<List<String>> lists = List.of(List.of("a", "b"));
        // Here the BANNER argument goes to key rather than type, and the string lists go to the
        // top-level rules.
        assertEquals(THIRD_MA + "\"campaign\":\"K1\",\"key\":\"BANNER\",\"rules\":[[\"a\",\"b\"]]}",
                json(ClientUtils.createCampaignWithLists("u1", "open", "view", "K1", "BANNER", lists)));
        Goods goods = new Gson().fromJson("{\"code\":\"G1\"}", Goods.class);
        // Delivery builder: fixed type DI and category RE, the goods list between campaign and
        // key, and the last text argument as subject.
        assertEquals(THIRD_MA + "\"type\":\"DI\",\"campaign\":\"MAIL\",\"goods\":[{\"code\":\"G1\"}],\"key\":\"K1\","
                + "\"category\":\"RE\",\"subject\":\"Hi\"}",
                json(ClientUtils.createDeliveryCampaign("u1", "open", "view", "K1", "MAIL", "Hi", List.of(goods))));
    }

    @Test
    public void buildersDropEmptyValuesAndUnknownFlags() {
        // An empty campaign is left out, and with the variant XX the true flag sets no flag at
        // all.
        assertEquals(SECOND_MA + "\"options\":{\"variant\":\"XX\"}}",
                json(ClientUtils.createFullCampaign("u1", "PUSH", "open", "", "XX", true)));
        // With type BA, an empty campaign and null rules, options is empty and neither a flag nor
        // the passed action appears.
        assertEquals(THIRD_MA + "\"type\":\"BA\",\"options\":{}}",
                json(ClientUtils.createCampaignWithRule("u1", "open", "view", "BA", "", ACTION, true, null)));
        // A null campaign is dropped and the action is absent here too, while the all flag still
        // comes out as true.
        assertEquals(THIRD_MA + "\"type\":\"BANNER\",\"options\":{\"all\":true}}",
                json(ClientUtils.createCampaignWithAction("u1", "open", "view", null, ACTION, "BANNER", true)));
    }

    @Test
    public void base64() {
        // Padded input passes; the same text without its padding fails, as do null and empty.
        assertTrue(ClientUtils.isBase64Encoded("aGVsbG8="));
        assertFalse(ClientUtils.isBase64Encoded("aGVsbG8"));
        assertFalse(ClientUtils.isBase64Encoded(null));
        assertFalse(ClientUtils.isBase64Encoded(""));
        // A 32-character string of only lower-case hex is refused; the same length with upper-case
        // letters or == padding is accepted.
        assertFalse(ClientUtils.isBase64Encoded("0123456789abcdef0123456789abcdef"));
        assertTrue(ClientUtils.isBase64Encoded("0123456789ABCDEF0123456789abcdef"));
        assertTrue(ClientUtils.isBase64Encoded("0123456789abcdef0123456789abcd=="));
        assertEquals("hello", ClientUtils.decodeBase64("aGVsbG8="));
    }

    @Test
    public void newestUsageEventDecidesForeground() {
        Context context = RuntimeEnvironment.getApplication();
        UsageStatsManager usageStats = context.getSystemService(UsageStatsManager.class);
        long now = System.currentTimeMillis();
        // With no usage events the app counts as background.
        assertFalse(ClientUtils.isAppInForeground(context));

        // A resume two seconds ago, the newest event, counts as foreground.
        shadowOf(usageStats).addEvent(context.getPackageName(), now - 2000, UsageEvents.Event.ACTIVITY_RESUMED);
        assertTrue(ClientUtils.isAppInForeground(context));

        // A pause one second ago is newer than the resume, so the app is back in background.
        shadowOf(usageStats).addEvent(context.getPackageName(), now - 1000, UsageEvents.Event.ACTIVITY_PAUSED);
        assertFalse(ClientUtils.isAppInForeground(context));
    }

    @Test
    public void emptyAndBlankStrings() {
        assertTrue(ClientUtils.isNullOrEmpty(null));
        assertTrue(ClientUtils.isNullOrEmpty(""));
        // isNullOrEmpty treats a single space as content, while isBlank treats any whitespace-only
        // string as blank.
        assertFalse(ClientUtils.isNullOrEmpty(" "));
        assertTrue(ClientUtils.isBlank(null));
        assertTrue(ClientUtils.isBlank(" \t\n"));
        assertFalse(ClientUtils.isBlank(" a "));
    }

    @Test
    public void cookieValue() {
        String url = "https://example.com";
        CookieManager.getInstance().setCookie(url, "a=1");
        CookieManager.getInstance().setCookie(url, "id=42");

        // The name is stripped as a literal prefix: id= leaves 42, id leaves =42, and an absent
        // name gives null.
        assertEquals("42", ClientUtils.getCookieValue(url, "id="));
        assertEquals("=42", ClientUtils.getCookieValue(url, "id"));
        assertNull(ClientUtils.getCookieValue(url, "missing="));
    }

    @Test
    public void checksum() {
        // A fixed expected output for a 16-character input pins the checksum algorithm.
        assertEquals("ca86eca9", ClientUtils.computeChecksum("1234abcd5678ef01"));
    }
}
