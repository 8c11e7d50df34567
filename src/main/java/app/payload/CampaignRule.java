/*
 * Holds one campaign condition as three immutable strings, serialized as an object inside the
 * options rule list.
 */
package app.payload;

/**
 * One condition of a campaign: a key, how it is compared, and the value it is compared with.
 */
public class CampaignRule {
    public final String key;
    public final String operator;
    public final String value;

    public CampaignRule(String key, String operator, String value) {
        this.key = key;
        this.operator = operator;
        this.value = value;
    }
}
