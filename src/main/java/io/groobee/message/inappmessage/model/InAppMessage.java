/*
 * Carries the title and body text that a popup campaign's dialog displays, in public mutable
 * fields.
 */
package io.groobee.message.inappmessage.model;

/**
 * What a popup campaign shows.
 */
public class InAppMessage {
    public String title;
    public String text;
}
