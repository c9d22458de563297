/*
 * Carries one text message; the API test reads a reply's data into it.
 */
package com.dallavan.thxrmyy.pub.model;

public class StringModel {
    public String message;
}
