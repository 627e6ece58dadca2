// Stand-in for the vendor service manager's data: not the real client; only the fields the app reads, filled by Gson.
package com.mtt.libs.svcmgr.data;

/** The answer to a member update; the app reads none of its fields. */
public class UpdateMemberAPIData {
}
