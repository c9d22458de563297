/*
 * Replaces the maker's library com.app.tanklib, which no registry serves: a name and a value that
 * a request sends as one form field.
 */
package com.app.tanklib.http;

public class BsoftNameValuePair {
    private final String name;
    private final String value;

    public BsoftNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
