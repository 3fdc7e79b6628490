// Stand-in for the Adjust SDK's LogLevel (Adjust 4.x is not available here).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
