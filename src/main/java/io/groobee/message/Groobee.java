/*
 * Holds one shared instance that handles campaigns in one of two ways. It either puts a campaign's
 * message in a modal dialog over an activity, or, for a campaign that is not displayed, writes one
 * INFO line to the java.util.logging logger named after this class.
 */
package io.groobee.message;

import android.app.Activity;
import android.app.AlertDialog;

import io.groobee.message.inappmessage.model.InAppMessage;
import io.groobee.message.utils.LoggerUtils;

/**
 * Shows the in-app messages that ApiClient receives.
 */
public class Groobee {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static final Groobee INSTANCE = new Groobee();

    public static Groobee getInstance() {
        return INSTANCE;
    }

    /** Shows the message in a dialog over the activity; a null message shows nothing. */
    public void showInAppMessage(Activity activity, InAppMessage message, String campaignKey, String msgType) {
        // Returning early here means no dialog is built, so nothing appears on screen.
        if (message == null) {
            return;
        }
        // The OK button has no listener, so tapping it just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(message.title)
                .setMessage(message.text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A campaign that is not displayed is logged. */
    public void handleCampaign(String campaignKey, String msgType) {
        // Goes through LoggerUtils, so any handler attached to the logger named after this class
        // receives the message.
        LoggerUtils.getLogger(Groobee.class).info("campaign " + campaignKey + " (" + msgType + ")");
    }
}
