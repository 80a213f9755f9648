// Stand-in for the Appodeal ad SDK, which no registry here serves: only what CDVAppodeal calls.
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel { none, debug, verbose }
}
