package com.galvevik.utils;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

/**
 * Hub client logger that writes each message to the console with its level.
 */
public class ConsoleLogger implements Logger {
    @Override
    public void log(String message, LogLevel level) {
        System.out.println(level + ": " + message);
    }
}
