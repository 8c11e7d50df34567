/*
 * Pairs the consent value with the time it was given as two immutable strings; only the value has
 * a getter.
 */
package app.model.consent;

/**
 * The user's consent as the recommend campaign gives it: its value and when it was given.
 */
public class UserConsent {
    private final String value;
    private final String date;

    public UserConsent(String value, String date) {
        this.value = value;
        this.date = date;
    }

    public String getValue() {
        return value;
    }
}
