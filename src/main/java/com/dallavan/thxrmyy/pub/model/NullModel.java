package com.dallavan.thxrmyy.pub.model;

/**
 * An answer that carries no data.
 */
public class NullModel {
}
