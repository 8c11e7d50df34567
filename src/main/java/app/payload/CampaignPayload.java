/*
 * Bundles one campaign request into a flat, immutable object whose field names become the JSON
 * keys when Gson serializes it. Each ClientUtils builder fills a different subset of fields and
 * leaves the rest null. Gson omits those nulls, so each builder yields its own key set. The nested
 * options, action and goods values serialize as an object, an object and an array.
 */
package app.payload;

import io.groobee.message.models.Goods;

import java.util.List;

/**
 * One campaign request, its values in the order of the constructor. Gson writes it as the JSON
 * body that ApiClient.postRaw sends. The extra values are slots that no builder fills yet.
 */
public class CampaignPayload {
    public final String id;
    /**
     * The first two builders put their fixed code here, while the others put it in sdkType, so a
     * given builder fills one slot or the other.
     */
    public final String appType;
    public final String sdkType;
    public final String platform;
    public final String channel;
    public final String name;
    public final String extra7;
    public final String extra8;
    public final String type;
    public final String campaign;
    public final String extra11;
    public final String extra12;
    public final String extra13;
    public final CampaignOptions options;
    public final CampaignAction action;
    public final List<Goods> goods;
    public final String extra17;
    public final String extra18;
    public final String extra19;
    /**
     * Filled with the K1 argument by the delivery builder and with the BANNER argument by the
     * lists builder, which puts nothing in type.
     */
    public final String key;
    public final String category;
    public final String extra22;
    public final String subject;
    public final String extra24;
    /**
     * Plain string lists, separate from the CampaignRule list inside options; the lists builder
     * writes them as nested arrays such as [["a","b"]].
     */
    public final List<List<String>> rules;

    /**
     * Twenty-five positional parameters, mostly Strings: builders must match this order exactly,
     * because a misplaced argument is not caught at compile time.
     */
    public CampaignPayload(String id, String appType, String sdkType, String platform, String channel,
            String name, String extra7, String extra8, String type, String campaign, String extra11,
            String extra12, String extra13, CampaignOptions options, CampaignAction action,
            List<Goods> goods, String extra17, String extra18, String extra19, String key, String category,
            String extra22, String subject, String extra24, List<List<String>> rules) {
        this.id = id;
        this.appType = appType;
        this.sdkType = sdkType;
        this.platform = platform;
        this.channel = channel;
        this.name = name;
        this.extra7 = extra7;
        this.extra8 = extra8;
        this.type = type;
        this.campaign = campaign;
        this.extra11 = extra11;
        this.extra12 = extra12;
        this.extra13 = extra13;
        this.options = options;
        this.action = action;
        this.goods = goods;
        this.extra17 = extra17;
        this.extra18 = extra18;
        this.extra19 = extra19;
        this.key = key;
        this.category = category;
        this.extra22 = extra22;
        this.subject = subject;
        this.extra24 = extra24;
        this.rules = rules;
    }
}
