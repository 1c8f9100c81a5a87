/*
 * Stand-in for Google Play services' Scope (not the real library): an OAuth scope name.
 */
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String uri) {
    }
}
