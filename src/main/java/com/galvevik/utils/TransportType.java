/*
 * Lists two transport modes: server-sent events and long polling.
 */
package com.galvevik.utils;

public enum TransportType {
    ServerSentEvents,
    LongPolling,
}
