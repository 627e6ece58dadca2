/*
 * Shows the splash screen while it sets up ads, push registration and service info, then opens
 * MainActivity. onCreate seeds AppAD from preferences or resources and checks Play Services. It
 * then either registers for GCM in the background or goes straight to the service request, and
 * both paths end in requestSvcMgr. SvcMgrAPI answers through the onResultFor* callbacks, and
 * onResultForService applies the returned ads and notices, sometimes by showing a dialog first.
 * Each path that moves on posts a message to mHandler, whose handleMessage starts MainActivity and
 * finishes this screen.
 */
package com.alvolor.threeway.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mtt.libs.svcmgr.OnSvcMgrAPI;
import com.mtt.libs.svcmgr.SvcMgrAPI;
import com.mtt.libs.svcmgr.data.AdData;
import com.mtt.libs.svcmgr.data.NoticeData;
import com.mtt.libs.svcmgr.data.RegistMemberAPIData;
import com.mtt.libs.svcmgr.data.ServiceAdData;
import com.mtt.libs.svcmgr.data.ServiceData;
import com.mtt.libs.svcmgr.data.UpdateMemberAPIData;
import com.alvolor.threeway.MTTPreference;
import com.alvolor.threeway.R;
import com.alvolor.threeway.ads.AppAD;
import com.alvolor.threeway.base.BaseActivity;
import com.alvolor.threeway.data.ServiceAdDataList;
import com.alvolor.threeway.utils.Logger;
import com.alvolor.threeway.utils.Util;

import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends BaseActivity implements Handler.Callback, OnSvcMgrAPI {

	/**
	 * Bound to this activity as callback, so any message posted here runs handleMessage, which
	 * starts MainActivity and closes the splash unless the activity is finishing.
	 */
	private final Handler mHandler = new Handler(this);
	/**
	 * Set in onCreate when Play Services is present; registerInBackground also creates it if it is
	 * still null.
	 */
	private GoogleCloudMessaging mGcm;
	/**
	 * GCM registration id; an empty value from getRegistrationId means a new registration is
	 * needed.
	 */
	private String mRegId = null;

    /**
     * Created in onCreate with this activity as its listener, so its replies arrive in the
     * onResultFor* methods below.
     */
    private SvcMgrAPI mSvcMgrAPI = null;

    private ServiceAdData mAdData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

        mSvcMgrAPI = new SvcMgrAPI(this, this);

        // AD 세팅
        initAd();

        // When Play Services is unavailable no message is posted and the service request is not
        // made; the splash stays until the user comes back from the error dialog's fix
        // (onActivityResult starts over) or the activity finishes.
        if (checkPlayServices()) {
            mGcm = GoogleCloudMessaging.getInstance(this);
            mRegId = getRegistrationId(mContext);

            // getRegistrationId returns an empty string rather than null when no usable id exists,
            // so isEmpty alone decides whether to register.
            if (mRegId.isEmpty()) {
                registerInBackground();
            } else {
                Logger.debug("Request 서비스 관리 api");
                requestSvcMgr();
            }
        } else {
            Logger.debug("No valid Google Play Services APK found.");
        }
	}

    /**
     * Fills AppAD with both ad slots before any service reply arrives. Each id is the value saved
     * by an earlier onResultForService, or the string resource when nothing is saved, so a first
     * launch still has ids to use.
     */
    private void initAd() {
        // CHECK ADAM AD
        String adamId = MTTPreference.getInstance().getString("ADAM_ID", "");
        if (adamId.isEmpty()) {
            adamId = getString(R.string.adam_client_id);
        }
        AppAD.sAdam = new AdData();
        AppAD.sAdam.adCode = "1002";
        AppAD.sAdam.adId = adamId;

        // CHECK ADMOB AD
        String admobId = MTTPreference.getInstance().getString("ADMOB_ID", "");
        if (admobId.isEmpty()) {
            admobId = getString(R.string.admob_unit_id);
        }
        AppAD.sAdmob = new AdData();
        AppAD.sAdmob.adCode = "1001";
        AppAD.sAdmob.adId = admobId;
    }

    /**
     * Puts the service's ads into AppAD by their codes, as initAd sets them; codes not known here are
     * left out.
     */
    private void setAdData(ArrayList<AdData> ads) {
        if (ads == null) {
            return;
        }
        for (AdData ad : ads) {
            if ("1001".equals(ad.adCode)) {
                AppAD.sAdmob = ad;
            } else if ("1002".equals(ad.adCode)) {
                AppAD.sAdam = ad;
            }
        }
    }

	@Override
	public boolean handleMessage(Message msg) {

		// When the activity is already finishing, for example after a back press during the 1.5
		// second delay, MainActivity is not started.
		if (!isFinishing()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}

		// Returning false lets the Handler go on to its own handleMessage, which does nothing by
		// default.
		return false;
	}

    @Override
    public void onResultForUpdateMember(boolean isFailure, String failMsg, UpdateMemberAPIData data) {
        if (isFailure) {
            Logger.debug("[onResultForUpdateMember() is failure] err message : " + failMsg);
        }
    }

    @Override
    public void onResultForRegistMember(boolean isFailure, String failMsg, RegistMemberAPIData data) {
        if (isFailure) {
            Logger.debug("[onResultForRegistMember() is failure] err message : " + failMsg);
        } else {
            Logger.debug("resgist member]seq=" + data.memberSeq);
            // Once a nonzero seq is stored here, the MEMBER_SEQ check in onResultForService skips
            // the registration request on later launches.
            MTTPreference.getInstance().setLong("MEMBER_SEQ", data.memberSeq);
        }
    }

    @Override
    public void onResultForService(boolean isFailure, String failMsg, ServiceData data) {
        // A failed reply still moves on to MainActivity after 1.5 seconds, keeping the ads that
        // initAd set.
        if (isFailure) {
            Logger.debug("[onResultForService] failure Msg : " +failMsg);

            mHandler.sendEmptyMessageDelayed(0, 1500);
        } else {

            // A successful but empty reply is handled the same way: move on after the delay with
            // the ads from initAd.
            if (data == null) {
                Logger.debug("[onResultForService] ServiceData is null");

                mHandler.sendEmptyMessageDelayed(0, 1500);
            } else {
                Logger.debug("retrieve service]seq=" + data.seq);

                setAdData(data.ads);

                // Writing the ids back lets the next initAd start from the service's ids before
                // that launch's reply arrives.
                MTTPreference.getInstance().setString("ADAM_ID", AppAD.sAdam.adId);
                MTTPreference.getInstance().setString("ADMOB_ID", AppAD.sAdmob.adId);

                // Registration runs while no member seq is stored. It sends the GCM id saved by
                // storeRegistrationId, which is empty if nothing has been stored under GCM_ID.
                if (MTTPreference.getInstance().getLong("MEMBER_SEQ", 0) == 0) {
                    String registrationId = MTTPreference.getInstance().getString("GCM_ID", "");
                    mSvcMgrAPI.requestRegistMember(registrationId);
                }

                // The three passes below run in order, and each later match overrides the earlier
                // ones, so the priority is update notice (2), then related-service ads (1), then
                // plain notice (0). Example: notices hold a 1203 notice, relateSvcAds is non-empty
                // and there is no 1201 notice. noticeType ends at 1 while noticeData still holds
                // the 1203 notice, and processService case 1 shows it.
                int noticeType = -1;
                NoticeData noticeData = null;
                if (data.notices != null && data.notices.size() != 0) {

                    // 공지 메세지 - 우선순위
                    for (NoticeData notice : data.notices) {
                        if (notice.type.equalsIgnoreCase("1203")) {
                            noticeType = 0;
                            noticeData = notice;
                            break;
                        }
                    }

                    // 연관 서비스 Ad
                    if (data.relateSvcAds != null && !data.relateSvcAds.isEmpty()) {
                        noticeType = 1;
                        ServiceAdDataList.setAdDataList(data.relateSvcAds);
                    }

                    // 버전 업데이트 - 우선순위
                    for (NoticeData notice : data.notices) {
                        if (notice.type.equalsIgnoreCase("1201")) {
                            noticeType = 2;
                            noticeData = notice;
                            break;
                        }
                    }

                    processService(noticeType, noticeData, mAdData);
                } else {
                    // Without notices, the related ads are still stored and the screen moves on
                    // after the usual delay.
                    if (data.relateSvcAds != null && !data.relateSvcAds.isEmpty()) {
                        ServiceAdDataList.setAdDataList(data.relateSvcAds);
                    }

                    mHandler.sendEmptyMessageDelayed(0, 1500);
                }
            }
        }
    }

    /**
     * Acts on the flag chosen in onResultForService: 0 shows the notice with an OK button that
     * continues at once, 1 does the same only if a 1203 notice matched, 2 asks for an update, and
     * any other value continues after 1.5 seconds. The dialog text is the Korean message when the
     * device country code is KR and the English one otherwise.
     */
    private void processService(final int noticeFlag, NoticeData noticeData, ServiceAdData serviceAd) {
        switch (noticeFlag) {
            case 0:
            {
                String msg = noticeData.engMessage;
                if ("KR".equals(Util.getCountryCode(mContext))) {
                    msg = noticeData.korMessage;
                }


                mDialogUtil.showNoticeDialog(
                        getString(R.string.notice)
                        , msg
                        , getString(android.R.string.ok)
                        , null
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                        , null
                );
                break;
            }
            case 1:
            {
                // Case 1 has a notice to show only when the 1203 pass matched. Otherwise only
                // related ads were found, and the screen moves on after the delay.
                if (noticeData != null && noticeData.type.equalsIgnoreCase("1203")) {
                    String msg = noticeData.engMessage;
                    if ("KR".equals(Util.getCountryCode(mContext))) {
                        msg = noticeData.korMessage;
                    }


                    mDialogUtil.showNoticeDialog(
                            getString(R.string.notice)
                            , msg
                            , getString(android.R.string.ok)
                            , null
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                            , null
                    );
                } else {
                    mHandler.sendEmptyMessageDelayed(0, 1500);
                }
                break;
            }
            case 2:
            {
                // Case 2 is chosen only when a 1201 notice matched, so noticeData is set here.
                final String packageName = noticeData.packageName;

                String msg = noticeData.engMessage;
                if ("KR".equals(Util.getCountryCode(mContext))) {
                    msg = noticeData.korMessage;
                }
                mDialogUtil.showNoticeDialog(
                        getString(R.string.notice)
                        , msg
                        , getString(android.R.string.ok)
                        , getString(android.R.string.cancel)
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the store page built from the notice's package name and posts
                        // no message, so this screen stays open behind it. Only Cancel continues
                        // to MainActivity.
                        startIntentActivity(getString(R.string.go_to_playstore, packageName));
                    }
                }
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
                );
                break;
            }
            default:
                // no matching notice: continue to the main screen
                mHandler.sendEmptyMessageDelayed(0, 1500);
                break;
        }
    }

    /**
     * Request code for the Play Services error dialog; onActivityResult matches it to restart the
     * screen.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            // Back from the Play Services fix: start over, which checks again.
            recreate();
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
     * library's fix dialog, whose result comes back through onActivityResult. Any other error
     * finishes the activity. Both failure cases return false, so onCreate makes no request.
     */
    private boolean checkPlayServices() {
        boolean result = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Logger.debug("This device is not supported.");
                finish();
            }
            result = false;
        }

        return result;
    }

    /**
     * Returns the stored GCM id, or an empty string when none is stored or when the app version
     * saved with it differs from the installed one. Example: APP_VER was saved as 3 and the
     * installed version is 4, so the result is empty and onCreate registers again.
     */
    private String getRegistrationId(Context context) {
        String registrationId = MTTPreference.getInstance().getString("GCM_ID", "");
        if (registrationId.isEmpty()) {
            Logger.debug("Registration not found.");

            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = MTTPreference.getInstance().getInt("APP_VER", 0);
        int currentVersion = Util.getAppVersion(context);
        if (registeredVersion !=  currentVersion) {
            Logger.debug("App version changed.");
            return "";
        }

        return registrationId;
    }

    private void registerInBackground() {
        // Registration waits on the network, so it runs in doInBackground. onPostExecute runs on
        // the main thread and starts the service request whether registration worked or threw
        // IOException.
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (mGcm == null) {
                        mGcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    mRegId = mGcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + mRegId;

                    // The id is saved together with the current app version, so getRegistrationId
                    // can reject it after an update.
                    storeRegistrationId(mContext, mRegId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                requestSvcMgr();
            }
        }.execute(null, null, null);
    }

    private void storeRegistrationId(Context context, String regId) {
        int appVersion = Util.getAppVersion(context);
        Logger.debug("Saving regId on app version " + appVersion);

        MTTPreference.getInstance().setInt("APP_VER", appVersion);
        MTTPreference.getInstance().setString("GCM_ID", regId);
    }

    private void requestSvcMgr() {
        mSvcMgrAPI.requestRetrieveServiceInfo();
    }
}
