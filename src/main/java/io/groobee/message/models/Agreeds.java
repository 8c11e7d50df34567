/*
 * Keeps the per-channel flags as Booleans, so a channel absent from the JSON stays null.
 */
package io.groobee.message.models;

/**
 * The user's agreements to receive messages, per channel.
 */
public class Agreeds {
    public Boolean push;
    public Boolean sms;
    public Boolean email;
}
