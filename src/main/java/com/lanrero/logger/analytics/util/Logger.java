/*
 * Provides a static logging facade. Each overload without a tag passes its arguments on with the
 * fixed tag below. Each overload that takes a tag has an empty body, so nothing is written,
 * although callers still build their message strings before calling.
 */
package com.lanrero.logger.analytics.util;

import java.util.Map;

/**
 * 로그 출력은 이 빌드에서 비활성화되어 있으며 모든 출력 메서드는 아무 동작도 하지 않는다.
 */
public class Logger {

    /**
     * Default tag used by every overload that does not take one.
     */
    private static final String LOGGER_TAG = "APPLOG";

    public static void info(String msg) {
        info(LOGGER_TAG, msg);
    }

    public static void info(String tag, String msg) {
    }

    public static void error(String msg) {
        error(LOGGER_TAG, msg);
    }

    public static void error(String tag, String msg) {
    }

    public static void error(String tag, String msg, Throwable tr) {
    }

    /**
     * The varargs body is passed on as an array.
     */
    public static void errorBox(String title, String... body) {
        errorBox(LOGGER_TAG, title, body);
    }

    public static void errorBox(String tag, String title, String... body) {
    }

    public static void verbose(String msg) {
        verbose(LOGGER_TAG, msg);
    }

    public static void verbose(String tag, String msg) {
    }

    public static void warn(String msg) {
        warn(LOGGER_TAG, msg);
    }

    public static void warn(String tag, String msg) {
    }

    public static void debug(String msg) {
        debug(LOGGER_TAG, msg);
    }

    public static void debug(String tag, String msg) {
    }

    /**
     * The map is passed through but never read.
     */
    public static void debugMap(String msg, Map<String, String> map) {
        debugMap(LOGGER_TAG, msg, map);
    }

    public static void debugMap(String tag, String msg, Map<String, String> map) {
    }

    public static void debugTrace(String msg) {
        debugTrace(LOGGER_TAG, msg);
    }

    public static void debugTrace(String tag, String msg) {
    }
}
