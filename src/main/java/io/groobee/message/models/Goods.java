/*
 * Describes one goods item in public fields that Gson fills directly from response JSON.
 */
package io.groobee.message.models;

/**
 * One item of a campaign's goods list.
 */
public class Goods {
    public String code;
    public String name;
    public Long price;
}
