// Stand-in for the vendor service manager's data: not the real client; only the fields the app reads, filled by Gson.
package com.mtt.libs.svcmgr.data;

/** A related app of the service. */
public class ServiceAdData {
    public String packageName;
}
