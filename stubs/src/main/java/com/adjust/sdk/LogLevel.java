package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's log levels: the ones the SDK's Adjust helper sets.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}
