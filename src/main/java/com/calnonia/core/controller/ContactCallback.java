package com.calnonia.core.controller;

/**
 * Receives the contact lists ContactHelper loads: first what the local cache holds (onLocalData,
 * null when it is empty), then what the server answers (onSuccess with the raw JSON, or
 * onFailure). Subclasses override the steps they need.
 */
public abstract class ContactCallback {

    /** The cached map of contacts, or null when there is none. */
    public void onLocalData(Object data) {
    }

    /** The raw JSON the server answered. */
    public void onSuccess(String response) {
    }

    public void onFailure(String message) {
    }

    /** A note for the user on the way (e.g. why a request was skipped). */
    public void onMessage(String message) {
    }

    public final void onLocalLoaded(Object contacts) {
        onLocalData(contacts);
    }

    public final void onLocalEmpty(Object nothing) {
        onLocalData(null);
    }

    public final void onServerSuccess(String response) {
        onSuccess(response);
    }

    public final void onServerFailure(String message) {
        onFailure(message);
    }
}
