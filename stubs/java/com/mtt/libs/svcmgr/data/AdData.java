// Stand-in for the vendor service manager's data: not the real client; only the fields the app reads, filled by Gson.
package com.mtt.libs.svcmgr.data;

/** One ad id of the service: adCode "1001" AdMob, "1002" Adam. */
public class AdData {
    public String adCode;
    public String adId;
}
