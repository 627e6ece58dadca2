/*
 * Maintains the current visit in TBL_SESSION. updateSession starts a new session when visitDate is
 * missing or past the SESSION_EXPIRED limit computed by TimeUtil.convertTime. A new session gets a
 * random uppercase sid, a slot number derived from that sid, a visit-uniqueness code and a new
 * vtTz start time, and visitDate is refreshed on every call. success sets visitNew back to "N" and
 * isUniVt to 0.
 */
package com.lanrero.logger.analytics.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.util.TimeUtil;
import com.lanrero.logger.analytics.util.Util;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class SessionData {

    private static final int SESSION_EXPIRED = 30;

    static public void updateSession() {
        ContentValues values = new ContentValues();

        String currentTime = TimeUtil.getCurrentDateTime();
        String beforeTime = MTTDB.getInstance().getString("TBL_SESSION", "visitDate");

        if (sessionExpired(beforeTime)) {
            String beforeSidTime = MTTDB.getInstance().getString("TBL_SESSION", "vtTz");

            String session = UUID.randomUUID().toString().toUpperCase(Locale.US);
            values.put("sid", session);
            values.put("slotNo", updateSlotNum(session));
            values.put("visitNew", "Y");
            // The code is computed against vtTz, the previous session's start, which was read
            // before vtTz is overwritten on the next line.
            values.put("isUniVt", visitInverval(beforeSidTime, currentTime));
            values.put("vtTz", currentTime);
        }

        // Written on every call, so steady activity keeps the same session alive as long as each
        // call falls within the limit.
        values.put("visitDate", currentTime);

        MTTDB.getInstance().update("TBL_SESSION", values);
    }

    static public void success() {
        ContentValues values = new ContentValues(2);

        values.put("visitNew", "N");
        values.put("isUniVt", 0);

        MTTDB.getInstance().update("TBL_SESSION", values);
    }

    static private int updateSlotNum(String session) {
        int slotCnt = ConfigData.getInstance().getSlotCnt();
        // Parses the result of Util.first on the sid as base 16 and reduces it modulo the
        // configured slot count. A slotCnt of 0 throws ArithmeticException.
        return Integer.parseInt(Util.first(session), 16) % slotCnt;
    }

    /**
     * Returns 3 when there is no earlier session. Otherwise the result depends on which of day,
     * week and month differ: 1 for day only, 2 for day and week, 3 for all three, 4 for day and
     * month without week. The same day of the year gives 0.
     */
    static private int visitInverval(String beforeDate, String currentDate) {
        int isUniVt = 0;

        if (TextUtils.isEmpty(beforeDate)) {
            isUniVt = 3;
        } else {
            Calendar calBefore = TimeUtil.convertCalendar(beforeDate);
            Calendar calCurrent = TimeUtil.convertCalendar(currentDate);
            int compare = calCurrent.compareTo(calBefore);
            if (compare == 0) {
                // 동일 날짜 중복방문
            } else {
                boolean isDaily = isDailyUnique(calCurrent, calBefore);
                boolean isWeekly = isWeeklyUnique(calCurrent, calBefore);
                boolean isMonthly = isMonthlyUnique(calCurrent, calBefore);
                if (isDaily && !isWeekly && !isMonthly) isUniVt = 1;
                if (isDaily && isWeekly && !isMonthly) isUniVt = 2;
                if (isDaily && isWeekly && isMonthly) isUniVt = 3;
                if (isDaily && !isWeekly && isMonthly) isUniVt = 4;
            }
        }

        return isUniVt;
    }

    static private boolean sessionExpired(String beforeTime) {
        boolean isExpired = false;
        if (TextUtils.isEmpty(beforeTime)
                || Long.parseLong(TimeUtil.getCurrentTime()) >= TimeUtil.convertTime(beforeTime, SESSION_EXPIRED)) {
            isExpired = true;
        }

        return isExpired;
    }

    static private boolean isDailyUnique(Calendar current, Calendar before) {
        // Compares only the day of the year, so the same date in different years does not count as
        // a new day.
        int bDay = before.get(Calendar.DAY_OF_YEAR);
        int cDay = current.get(Calendar.DAY_OF_YEAR);
        return bDay != cDay;
    }

    static private boolean isWeeklyUnique(Calendar current, Calendar before) {
        int bWeek = before.get(Calendar.WEEK_OF_YEAR);
        int cWeek = current.get(Calendar.WEEK_OF_YEAR);
        return bWeek != cWeek;
    }

    static private boolean isMonthlyUnique(Calendar current, Calendar before) {
        int bMonth = before.get(Calendar.MONTH);
        int cMonth = current.get(Calendar.MONTH);
        return bMonth != cMonth;
    }
}
