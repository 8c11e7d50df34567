/*
 * Static helpers: factories that fill the long positional argument lists of CampaignPayload and
 * CampaignOptions for several campaign shapes, plus string, Base64, cookie, checksum and
 * foreground checks. Each factory passes "MA" and "AS" in fixed slots and leaves unused slots
 * null. Which slot a given argument lands in differs between factories, so a caller must pick the
 * factory for the payload shape it needs. No state is shared. Results depend only on the
 * arguments, except that the cookie and foreground checks also query system services.
 */
package app.remote;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LongSparseArray;
import android.webkit.CookieManager;

import app.payload.CampaignAction;
import app.payload.CampaignOptions;
import app.payload.CampaignPayload;
import app.payload.CampaignRule;
import app.util.AppUtils;

import io.groobee.message.models.Goods;

import java.util.List;
import java.util.regex.Pattern;

public class ClientUtils {
    /**
     * variant picks which one of three option flags receives sendCampaign; any other variant
     * leaves all three null but is still stored as the second option argument. An empty campaign
     * string is stored as null.
     */
    public static CampaignPayload createFullCampaign(String id, String channelType, String name,
                                                    String campaign, String variant, boolean sendCampaign) {
        CampaignOptions options = null;
        Boolean isAP = null;
        Boolean isAA = null;
        Boolean isAN = null;
        String campaignValue = null;

        // variant must be non-null, because a switch on a null String throws NullPointerException.
        switch (variant) {
            case "AP": isAP = sendCampaign; break;
            case "AA": isAA = sendCampaign; break;
            case "AN": isAN = sendCampaign; break;
        }

        options = new CampaignOptions(null, variant, null, null, null, null, null, null, null, null,
                null, null, null, null, null, isAP, isAA, isAN, null, null,
                null, null, null, null);

        if (campaign != null && ! campaign.isEmpty()) {
            campaignValue = campaign;
        }
        return new CampaignPayload(id, "MA", null, "AS", channelType,
                name, null, null, null, campaignValue, null, null, null, options, null, null, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * Same fixed values as createFullCampaign, but with no options, and campaign is passed as
     * given even when empty.
     */
    public static CampaignPayload createSimpleCampaign(String id, String channelType, String name, String campaign) {
        return new CampaignPayload(id, "MA", null, "AS", channelType,
                name, null, null, null, campaign, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null);
    }

    /**
     * Options are always built and carry rules; the fourth-from-last flag is set from all only
     * when campaignKey is "PO". campaignKey must be non-null because equals is called on it.
     * campaignAction is kept only when msgType is non-empty.
     */
    public static CampaignPayload createCampaignWithRule(String id, String name, String eventType,
                                                                String campaignKey, String msgType, CampaignAction campaignAction, boolean all, List<CampaignRule> rules) {
        CampaignOptions options = null;
        Boolean isPO = null;
        String msgValue = null;
        CampaignAction action = null;

        if (campaignKey.equals("PO")) {
            isPO = all;
        }

        options = new CampaignOptions(null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, isPO, null,
                null, null, rules, null);

        if (msgType != null && ! msgType.isEmpty()) {
            if (campaignAction != null) {
                action = campaignAction;
            }
            msgValue = msgType;
        }
        return new CampaignPayload(id, null, "MA", "AS", name,
                eventType, null, null, campaignKey, msgValue, null, null, null, options, action, null, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * Compared with createCampaignWithRule, msgType and campaignKey trade slots, and all is always
     * stored. campaignAction is dropped when campaignKey is null or empty.
     */
    public static CampaignPayload createCampaignWithAction(String id, String name, String eventType,
                                                        String campaignKey, CampaignAction campaignAction, String msgType, boolean all) {
        CampaignOptions options = null;
        String keyValue = null;
        CampaignAction action = null;

        options = new CampaignOptions(null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, all,
                null, null, null, null);

        if (campaignKey != null && ! campaignKey.isEmpty()) {
            if (campaignAction != null) {
                action = campaignAction;
            }
            keyValue = campaignKey;
        }
        return new CampaignPayload(id, null, "MA", "AS", name,
                eventType, null, null, msgType, keyValue, null, null, null, options, action, null, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * No options or action. msgType and the nested rule lists go into later slots, and an empty
     * campaignKey becomes null.
     */
    public static CampaignPayload createCampaignWithLists(String id, String name, String eventType,
                                                           String campaignKey, String msgType, List<List<String>> rules) {
        String keyValue = null;

        if (campaignKey != null && ! campaignKey.isEmpty()) {
            keyValue = campaignKey;
        }
        return new CampaignPayload(id, null, "MA", "AS", name,
                eventType, null, null, null, keyValue, null, null, null, null, null, null, null, null,
                null, msgType, null, null, null, null, rules);
    }

    /**
     * Fixed "DI" and "RE" markers, the goods list, campaignKey and subject fill their own slots;
     * an empty msgType is stored as null.
     */
    public static CampaignPayload createDeliveryCampaign(String id, String name, String eventType,
                                                          String campaignKey, String msgType, String subject, List<Goods> goodsList) {
        String msgValue = null;

        if (msgType != null && ! msgType.isEmpty()) {
            msgValue = msgType;
        }
        return new CampaignPayload(id, null, "MA", "AS", name,
                eventType, null, null, "DI", msgValue, null, null, null, null, null, goodsList, null, null,
                null, campaignKey, "RE", null, subject, null, null);
    }

    /**
     * Decodes without expecting line breaks and builds the text with the platform default charset.
     * Malformed input makes Base64.decode throw IllegalArgumentException.
     */
    public static String decodeBase64(String hash) {
        byte[] decodedBytes = Base64.decode(hash, Base64.NO_WRAP);
        return new String(decodedBytes);
    }

    public static boolean isBase64Encoded(String content) {
        if (content == null || content.isEmpty()) {
            return false;
        }

        // Whole-string match: groups of four alphabet characters, with optional padding of one or
        // two '=' at the end, so the length must be a multiple of four. For example "abcd" passes
        // and "abc" fails.
        Pattern base64Pattern = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$");
        boolean isBase64 = base64Pattern.matcher(content).find();

        // a 32-character value without upper case letters or padding is taken as a plain hash
        if (isBase64 && content.length() == 32) {
            Pattern uppercasePattern = Pattern.compile("[A-Z]");
            boolean hasUppercase = uppercasePattern.matcher(content).find();
            boolean hasEqualSign = content.contains("=");

            // Example: 32 lowercase hex digits match the pattern but return false here.
            return hasUppercase || hasEqualSign;
        }

        return isBase64;
    }

    /**
     * On API 28 and later, reads this app's own usage events from the last five minutes and
     * reports whether the newest one is a resume event (API 29 and later) or a move-to-foreground
     * event; no events gives false. Earlier versions compare the class name of the top task's
     * activity with the package name.
     */
    public static boolean isAppInForeground(Context context) {
        boolean foreground;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            long time = System.currentTimeMillis();
            UsageEvents usageEvents = usm.queryEventsForSelf(time - 1000 * 60 * 5, time);

            LongSparseArray<Object> events = new LongSparseArray<>();

            long lastEventTime = 0;
            while (usageEvents.hasNextEvent()) {
                boolean inForeground;
                UsageEvents.Event e = new UsageEvents.Event();
                usageEvents.getNextEvent(e);

                long currentTimeStamp = e.getTimeStamp();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    inForeground = e.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED;
                } else {
                    inForeground = e.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND;
                }

                // Keyed by timestamp, so when two events share a time, the one read later replaces
                // the earlier.
                events.put(currentTimeStamp, inForeground);

                if (e.getTimeStamp() > lastEventTime) {
                    lastEventTime = e.getTimeStamp();
                }
            }

            if (events.size() == 0) {
                foreground = false;
            } else {
                // lastEventTime is the largest timestamp stored, so the lookup finds that event's
                // flag.
                foreground = (Boolean) events.get(lastEventTime, "");

            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);

            // A regex prefix match, so each dot in the package name matches any character.
            foreground = taskInfo.topActivity.getClassName().matches(AppUtils.getPackageName(context) + ".*");
        }

        return foreground;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Takes the cookie string for url, starts at the first occurrence of key, cuts at the next
     * semicolon and removes every occurrence of key from that piece, so key should include its
     * '='. For example key "id=" on "a=1; id=42; b=2" gives "42". Returns null when there is no
     * cookie or the key is absent.
     */
    public static String getCookieValue(String url, String key) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(url);

        String cookieValue = null;

        if ((cookieString != null) && (cookieString.indexOf(key) >= 0)) {
            String cookie = cookieString.substring(cookieString.indexOf(key));
            String cookieParts[] = cookie.split(";");
            if (!TextUtils.isEmpty(cookieParts[0])) {
                cookieValue = cookieParts[0].replace(key, "");
            }
        }

        return cookieValue;
    }

    /**
     * Reads hash as four-digit hex words. Words at offsets 0, 8, 16 and so on add to the first
     * sum, and words at 4, 12, 20 and so on add to the second. Each sum is written in hex and
     * reversed, and its first four characters are kept. For example, 16 f's give 0x1fffe per sum,
     * reversed "efff1", so the result is "efffefff".
     */
    public static String computeChecksum(String hash) {
        int oddSum = 0;
        int evenSum = 0;
        for (int i = 0; i < hash.length(); i = i + 4) {
            if (i % 8 == 0)
                evenSum += Integer.parseInt(hash.substring(i, i + 4), 16);
            else
                oddSum += Integer.parseInt(hash.substring(i, i + 4), 16);
        }

        StringBuilder hexString1 = new StringBuilder();
        StringBuilder hexString2 = new StringBuilder();

        hexString1.append(Integer.toHexString(evenSum)); //first checksum
        // Reversing puts the lowest hex digits first, so the four characters kept are the
        // low-order end of each sum.
        hexString1 = hexString1.reverse();
        hexString2.append(Integer.toHexString(oddSum)); //second checksum
        hexString2 = hexString2.reverse();

        return hexString1.substring(0, 4) + hexString2.substring(0, 4); // the 8 characters concatenated checksum
    }
}
