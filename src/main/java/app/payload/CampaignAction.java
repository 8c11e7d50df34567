/*
 * Pairs an action kind with its target as two immutable public strings that serialize inside a
 * payload's action object.
 */
package app.payload;

/**
 * What a campaign does when the user acts on it: the kind of action and its target, e.g. a URL.
 */
public class CampaignAction {
    public final String type;
    public final String target;

    public CampaignAction(String type, String target) {
        this.type = type;
        this.target = target;
    }
}
