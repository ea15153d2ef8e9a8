/*
 * Exposes one static IdsApi instance that all subclasses share and call through.
 */
package com.cyletra.eid.sdk.idspapi.impl;

public abstract class ApiHolder {
    public static IdsApi api = new IdsApi();
}
