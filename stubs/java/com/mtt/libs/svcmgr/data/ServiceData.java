// Stand-in for the vendor service manager's data: not the real client; only the fields the app reads, filled by Gson.
package com.mtt.libs.svcmgr.data;

import java.util.ArrayList;

/** The service info: its ads, notices and related apps. */
public class ServiceData {
    public long seq;
    public ArrayList<AdData> ads;
    public ArrayList<NoticeData> notices;
    public ArrayList<ServiceAdData> relateSvcAds;
}
