/*
 * Holds analytics settings in one process-wide instance. getInstance creates that instance lazily
 * under a lock on the class. init then fills every field from an XmlLoader built on the given
 * Context, and the getters return whatever init stored. Before init runs, the getters return the
 * field defaults, such as a timer of 1000 and a referrerExpired of 0.
 */
package com.lanrero.logger.analytics.data;

import android.content.Context;

import com.lanrero.logger.analytics.util.XmlLoader;

public class ConfigData {

    private static ConfigData sInstance;
    private String ak;
    private int pfno;
    private int slotCnt;
    private int pRtvtDate = 0;
    private long timer = 1000;
    private String trackUrl = "";
    private int referrerExpired = 0;
    private boolean useRetention = false;

    public static ConfigData getInstance() {
        synchronized (ConfigData.class) {
            if (sInstance == null) {
                sInstance = new ConfigData();
            }

            return sInstance;
        }
    }

    private ConfigData() {
    }

    /**
     * inject information.
     */
    public void init(Context context) {
        XmlLoader loader = new XmlLoader(context);
        this.ak = loader.getString("appKey");
        this.trackUrl = loader.getString("trkHost");
        this.pfno = loader.getInt("appServiceNo", 0);
        this.slotCnt = loader.getInt("appSlotNo", 0);
        this.pRtvtDate = loader.getInt("returnVisitDate", 0);
        // The loaded value is multiplied by 60000, so it is read in minutes and stored in
        // milliseconds: 5 becomes 300000. The long literal keeps the product from overflowing int.
        this.timer = loader.getInt("timer", 0) * 60000L;
        this.referrerExpired = loader.getInt("referrerExpireDate", 30);
        this.useRetention = loader.getBoolean("useRetention");
    }

    public String getAk() {
        return ak;
    }

    public int getPfno() {
        return pfno;
    }

    public int getSlotCnt() {
        return slotCnt;
    }

    public int getpRtvtDate() {
        return pRtvtDate;
    }

    public long getTimer() {
        return timer;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public boolean isUseRetention() {
        return useRetention;
    }

    public int getReferrerExpired() {
        return referrerExpired;
    }

}
