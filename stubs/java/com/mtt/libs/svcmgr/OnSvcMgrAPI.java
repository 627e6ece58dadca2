// Stand-in for the vendor service manager's callback: not the real client; the three answers the app takes.
package com.mtt.libs.svcmgr;

import com.mtt.libs.svcmgr.data.RegistMemberAPIData;
import com.mtt.libs.svcmgr.data.ServiceData;
import com.mtt.libs.svcmgr.data.UpdateMemberAPIData;

/** Called on the main thread; isFailure with a message when the call or its parsing failed. */
public interface OnSvcMgrAPI {
    void onResultForUpdateMember(boolean isFailure, String failMsg, UpdateMemberAPIData data);

    void onResultForRegistMember(boolean isFailure, String failMsg, RegistMemberAPIData data);

    void onResultForService(boolean isFailure, String failMsg, ServiceData data);
}
