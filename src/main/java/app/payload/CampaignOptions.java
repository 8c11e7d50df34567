/*
 * Carries the per-campaign settings that CampaignPayload nests under its options field. The
 * builders fill only the variant, the boxed flags and the rule list, and leave every other slot
 * null. Gson leaves out null fields by default, so a payload's options object lists just the
 * values a builder set, in field order. When none is set it shrinks to {}.
 */
package app.payload;

import java.util.List;

/**
 * The options of one CampaignPayload, in the order of the constructor. The extra values are
 * slots that no builder fills yet.
 */
public class CampaignOptions {
    public final String extra1;
    public final String variant;
    public final String extra3;
    public final String extra4;
    public final String extra5;
    public final String extra6;
    public final String extra7;
    public final String extra8;
    public final String extra9;
    public final String extra10;
    public final String extra11;
    public final String extra12;
    public final String extra13;
    public final String extra14;
    public final String extra15;
    /**
     * Boxed rather than primitive, so an unset flag stays null and drops out of the JSON; a
     * primitive would always be written as true or false.
     */
    public final Boolean isAP;
    public final Boolean isAA;
    public final Boolean isAN;
    public final Boolean isPO;
    /**
     * Written even when false: createCampaignWithAction given false produces options
     * {"all":false}.
     */
    public final Boolean all;
    public final String extra21;
    public final String extra22;
    /**
     * Structured conditions, unlike the payload's own list of string lists; a null list leaves the
     * rules key out.
     */
    public final List<CampaignRule> rules;
    public final String extra24;

    /**
     * Every parameter is positional and most are Strings, so a shifted argument still compiles and
     * silently lands under the wrong JSON key.
     */
    public CampaignOptions(String extra1, String variant, String extra3, String extra4, String extra5,
            String extra6, String extra7, String extra8, String extra9, String extra10, String extra11,
            String extra12, String extra13, String extra14, String extra15, Boolean isAP, Boolean isAA,
            Boolean isAN, Boolean isPO, Boolean all, String extra21, String extra22,
            List<CampaignRule> rules, String extra24) {
        this.extra1 = extra1;
        this.variant = variant;
        this.extra3 = extra3;
        this.extra4 = extra4;
        this.extra5 = extra5;
        this.extra6 = extra6;
        this.extra7 = extra7;
        this.extra8 = extra8;
        this.extra9 = extra9;
        this.extra10 = extra10;
        this.extra11 = extra11;
        this.extra12 = extra12;
        this.extra13 = extra13;
        this.extra14 = extra14;
        this.extra15 = extra15;
        this.isAP = isAP;
        this.isAA = isAA;
        this.isAN = isAN;
        this.isPO = isPO;
        this.all = all;
        this.extra21 = extra21;
        this.extra22 = extra22;
        this.rules = rules;
        this.extra24 = extra24;
    }
}
