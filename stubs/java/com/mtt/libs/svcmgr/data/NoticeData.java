// Stand-in for the vendor service manager's data: not the real client; only the fields the app reads, filled by Gson.
package com.mtt.libs.svcmgr.data;

/** A notice of the service: type "1201" update offer, "1203" plain notice. */
public class NoticeData {
    public String type;
    public String engMessage;
    public String korMessage;
    public String packageName;
}
