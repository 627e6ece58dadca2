package com.alvolor.threeway.utils;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers over android.util.Log; the overloads without a tag use "TRANSLATE", and most of
 * them drop a null message instead of logging it.
 */
public class Logger {

    /**
     * 주요 정보를 출력한다. (asd는 잘 작동하나? 이런 수준의 것을 여기서 출력한다.)
     *
     * @param msg 메시지
     */
    public static void info(String msg) {
        info("TRANSLATE", msg);
    }

    public static void info(String tag, String msg) {
        if (msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void error(String msg) {
        error("TRANSLATE", msg);
    }

    /**
     * 에러 메시지를 표시한다.
     *
     * @param msg 메시지
     */
    public static void error(String tag, String msg) {
        if (msg != null) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (msg != null) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * 박스 형태의 로그를 찍어 준다.
     *
     * @param msgs 메시지리스트
     */
    public static void errorBox(String title, String... msgs) {
        errorBox("TRANSLATE", title, msgs);
    }

    /**
     * Every entry in msgs must be non-null, since its length is read. The title bar decides the
     * box width, and message lines are padded to that width, not truncated.
     */
    public static void errorBox(String tag, String title, String... msgs) {
        int maxLen = 0;
        for (int i = 0; i < msgs.length; i++) {
            if (msgs[i].length() > maxLen) maxLen = msgs[i].length();
        }
        // A title longer than every message gets no dashes beside it.
        int len = Math.max(0, maxLen - (("[" + title + "]").length()));
        char[] sBar = new char[len / 2];
        for (int i = 0; i < sBar.length; i++) sBar[i] = '-';
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(sBar);
        stringBuilder.append("[");
        stringBuilder.append(title);
        stringBuilder.append("]");
        stringBuilder.append(sBar);
        // An odd difference loses one dash to the halving, so one is added back. Example: maxLen
        // 11 and "[ab]" of length 4 give len 7, 3 dashes a side, plus 1 extra, for a bar of 11.
        if (len % 2 != 0) {
            stringBuilder.append("-");
            maxLen++;
        }
        String sTitle = stringBuilder.toString();
        Log.e(tag, "+-" + sTitle + "-+");
        // The built title length overrides the earlier maxLen, so message padding and the bottom
        // bar always match the top bar.
        maxLen = sTitle.length();

        for (int i = 0; i < msgs.length; i++) {
            // The width is put into the format string, so "%-11s" left-aligns each message in 11
            // columns.
            String sd = String.format("| %-" + maxLen + "s |", msgs[i]);
            Log.e(tag, sd);
        }
        sBar = new char[maxLen];
        for (int i = 0; i < maxLen; i++) sBar[i] = '-';
        stringBuilder = new StringBuilder();
        stringBuilder.append("+-");
        stringBuilder.append(sBar);
        stringBuilder.append("-+");
        String sBottom = stringBuilder.toString();
        Log.e(tag, sBottom);
    }

    public static void verbose(String msg) {
        verbose("TRANSLATE", msg);
    }

    /**
     * 아주 시시콜콜한 로그 전문 로그를 출력한다.
     *
     * @param msg 메시지
     */
    public static void verbose(String tag, String msg) {
        if (msg != null) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String msg) {
        debug("TRANSLATE", msg);
    }

    /**
     * 디버깅용 로그를 출력한다.
     *
     * @param msg 메시지
     */
    public static void debug(String tag, String msg) {
        if (msg != null) {
            // Messages are split into 4000-character pieces so each piece fits one logcat entry.
            if (msg.length() > 4000) {
                // Example: length 8000 gives 3 slots; the last substring(8000, 8000) is empty, so
                // an empty line is logged.
                String[] log = new String[msg.length() / 4000 + 1];
                for (int i = 0; i < log.length; i++) {
                    if (i == log.length - 1) {
                        Log.d(tag, msg.substring(i * 4000, msg.length()));
                    } else {
                        Log.d(tag, msg.substring(i * 4000, (i + 1) * 4000));
                    }
                }
            } else {
                Log.d(tag, msg);
            }
        }
    }

    public static void debugMap(String msg, Map<String, String> map) {
        debugMap("TRANSLATE", msg, map);
    }

    /**
     * Map 구조로 담아진 데이터 내역을 출력한다.
     *
     * @param tag 로그태그
     * @param msg 메시지
     * @param map 맵데이터
     */
    public static void debugMap(String tag, String msg, Map<String, String> map) {
        if (msg != null) {
            // map must be non-null when msg is non-null; only msg is checked.
            Iterator<String> k = map.keySet().iterator();
            Log.d(tag, "_______(" + msg + ") >>>>>>>>>>>>>");
            while (k.hasNext()) {
                String key = k.next();
                // Keys are right-aligned in 15 columns; longer keys are not cut.
                String skeyFormat = String.format("|%1$15s", key);
                Log.d(tag, "_______(" + msg + ") " + skeyFormat + " | " + map.get(key));
            }
            Log.d(tag, "_______(" + msg + ") <<<<<<<<<<<<<");
        }
    }

    public static void debugTrace(String msg) {
        debugTrace("TRANSLATE", msg);
    }

    /**
     * 찍는 위치에 대한 스택 정보를 추적하여 출력한다.
     *
     * @param msg 추가메시지
     */
    public static void debugTrace(String tag, String msg) {
        // Index 1 is the caller of this method; when that is the one-argument overload in this
        // class, its caller is the user's code.
        StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace();
        StackTraceElement element = stack[Logger.class.getName().equals(stack[1].getClassName()) ? 2 : 1];
        msg = "[TRACE] " + element.getClassName() + "." + element.getMethodName() + "(" + element.getLineNumber() + ")" + "\t" + msg;
        debug(tag, msg);

    }

}
