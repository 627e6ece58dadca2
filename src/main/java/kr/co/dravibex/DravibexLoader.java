/*
 * Drives one ad slot for a host Activity. loadAd creates a fresh adlib instance and, 500 ms later,
 * asks AdrraAgent for an ad, passing this loader as its listener. parseAdData reads the response
 * JSON, stores the report URLs and rule, and on success builds a DravibexViewLoader and attaches
 * it through showAdView. The view loader calls back through onTrigger, which sends the impression,
 * duration, interaction and expand reports and runs rule actions. The host drives the lifecycle
 * through pauseAd, resumeAd and destroyAd, and VIRTUAL ads re-request themselves through a
 * one-shot timer that posts to messageHandler.
 */
package kr.co.dravibex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mocoplex.adlib.AdError;
import com.mocoplex.adlib.adrra.trid.OnNotifyListener;
import com.mocoplex.adlib.dravibex.view.ViewOnDravibexListener;
import com.mocoplex.adlib.platform.c;
import com.mocoplex.adlib.util.LogUtil;
import com.mocoplex.adlib.util.d;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.dravibex.DravibexConfig.BannerAlign;
import kr.co.dravibex.DravibexConfig.DravibexType;
import kr.co.dravibex.DravibexConfig.IconAlign;
import kr.co.dravibex.DravibexConfig.MenuState;
import kr.co.dravibex.DravibexConfig.VRAlign;

import org.json.JSONObject;

/**
 * Loads one Dravibex ad of a given type into the host Activity, reports impressions, view duration
 * and interactions to the URLs from the ad response, and, for the VIRTUAL type, re-requests the ad
 * on a timer.
 */
public class DravibexLoader implements ViewOnDravibexListener, DravibexAdListener {
	private Activity activity = null;
	private Context context = null;

	com.mocoplex.adlib.a adlibAd;
	private String adlibKey = null;

	private DravibexType dravibexType = null;
	private DravibexAdListener adListener = null;
	private MenuState menuState = MenuState.ALL;
	
	private String impUrl = null;
	private String viewUrl = null;
	private String interactionUrl = null;
	private String expandUrl = null;
	private String pkgType = null;

	private int timerCount = 0;
	/**
	 * Number of one-second duration ticks before the DURATION report is sent; cg_time replaces it
	 * when present, otherwise the previous value carries over.
	 */
	private int cgTime = 3;			//최소노출시간
	private TimerTask durationTask = null;
	private Timer durationTimer = null;
	private boolean timerSuspended = false;

	/**
	 * Total interaction count at which the IRCNT report is sent; cg_ircnt replaces it when
	 * present.
	 */
	private int interactionThreshold = 1;		/* 필요한 액션 횟수 */
	/**
	 * One counter per rule index 1 to 10, matching the IDX01 to IDX10 placeholders; replaced with
	 * zeros for each parsed ad.
	 */
	private int[] interactionCounts = new int[10];		/* 인덱스별 인터랙션 횟수 */
	private boolean hasInteraction = false;
	private JSONObject ruleJson = null;
	/**
	 * Stamped once when the duration timer starts and used for {START}; endTime is restamped on
	 * every report, both in the 14-digit yyyyMMddHHmmss form.
	 */
	private String startTime = null;
	private String endTime = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private DravibexViewLoader viewLoader;
	private ViewOnDravibexListener dravibexListener = null;
	private OnNotifyListener notifyListener = null;
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * Set by ImpressionHandler after the impression request; sendReport does nothing until then,
	 * and nothing here resets it.
	 */
	boolean sendReady = false;
	
	private boolean resumeNeeded = false;
	private FrameLayout adContainer;
	
	/**
	 * Set when a rule action 05 is run; from then on pauseAd fully destroys the ad, so resumeAd
	 * finds no key to reload.
	 */
	private boolean destroyOnPause = false; 

	// 가상레이아웃 광고 재요청 타이머 처리
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dravibexType != null && dravibexType.equals(DravibexType.VIRTUAL)) {
				reloadVirtualAd();
			}
		}
	};
	
    /**
     * Without a container, showAdView picks the content root the first time an ad view is shown.
     */
    public DravibexLoader(Context ctx, DravibexAdListener listener) {
        attachFlickerView(ctx);
        this.adListener = listener;
    }
    
    /**
     * With a container, the ad view is added to this layout instead of the content root.
     */
    public DravibexLoader(Context ctx, DravibexAdListener listener, FrameLayout rootlayout) {
        attachFlickerView(ctx);
        this.adListener = listener;
        this.adContainer = rootlayout;
    }
    
    private void attachFlickerView(Context ctx){
    	this.context = ctx;
        // The cast sits outside the try block, so ctx must be an Activity or construction throws
        // ClassCastException.
        this.activity = (Activity) ctx;
    	
    	try {
    		if (ctx != null) {
    			ViewGroup rootView = (ViewGroup) ((Activity) ctx).findViewById(android.R.id.content);
    			if (rootView != null) {
    				// Only one hidden "DravibexFlicker" view is added per content root, so several
    				// loaders sharing an Activity do not stack these views.
    				boolean isNewContext = true;
    				for (int i = 0; i < rootView.getChildCount(); i++) {
    					View v = rootView.getChildAt(i);
    					if (v != null && v.getTag() != null && ((String)v.getTag()).equals("DravibexFlicker")) {
    						isNewContext = false;
    						break;
    					}
    				}

    				if(isNewContext){
	    				//adView
	    				SurfaceView adView = new SurfaceView(ctx);
	    				// A zero-size GONE view takes no space, and index 0 puts it first in
	    				// drawing order under the other content.
	    				FrameLayout.LayoutParams adViewLP =
	    				    new FrameLayout.LayoutParams(0, 0);
	    				adView.setLayoutParams(adViewLP);
	    				adView.setVisibility(View.GONE);
	    				adView.setTag("DravibexFlicker");
	    				rootView.addView(adView, 0);
    				}
    			}
    		}
    	} catch(Exception e) {
    		LogUtil.getInstance().b(this.getClass(), e);
    	}
    }
    
	public void setDravibexListener( ViewOnDravibexListener listener) {
		dravibexListener = listener;
	}

	public void setDravibexMenuState(MenuState menuState) {
		this.menuState = menuState;
	}
	
    public void setTestMode(boolean test){
    	// adlibAd is only created in loadAd, which applies the saved mode to each new instance.
    	this.testMode = test;
    	if (adlibAd != null) adlibAd.setAdlibTestMode(test);
    }
	
	public String getAdlibKey() {
		return adlibKey;
	}
	
	public boolean isVRTestMode() {
		return vrTestMode;
	}

	public void setVRTestMode(boolean vrTestMode) {
		this.vrTestMode = vrTestMode;
	}

	//Banner Icon
	private String alignName = "NONE";
	private boolean vrTestMode = false;
	private boolean testMode = false;

	/**
	 * 아이콘 광고 요청
	 *
	 * loadIconAd
	 * @param key
	 * @param align
	 */
	public void loadIconAd(String key, IconAlign align) {
		// A null align falls back to LEFT; the enum name is what reaches viewLoader as contentsId.
		if (align != null) {
			this.alignName = align.name();
		} else {
			this.alignName = IconAlign.LEFT.name();
		}
		loadAd(key, DravibexType.ICON);
	}

	/**
	 * 배너 광고 요청
	 *
	 * loadBannerAd
	 * @param key
	 */
	public void loadBannerAd(String key) {
		// Banners always use BOTTOM; there is no align parameter.
		this.alignName = BannerAlign.BOTTOM.name();
		loadAd(key, DravibexType.BANNER);
	}

	/**
	 * 가상레이아웃 광고 요청
	 *
	 * loadVirtualAd
	 * @param key
	 * @param align
	 */
	public void loadVirtualAd(String key, VRAlign align) {
		if (align != null) {
			// Unlike the icon case, getValue rather than the enum name is stored; null falls back
			// to DEFAULT.
			this.alignName = align.getValue();
		} else {
			this.alignName = VRAlign.DEFAULT.getValue();
		}
		loadAd(key, DravibexType.VIRTUAL);
	}

	/**
	 * Must run on a thread with a looper, such as the UI thread, because the delayed request uses
	 * a Handler bound to the caller's looper.
	 */
	public void loadAd(final String adlibKey, final DravibexType dravibexType) {
		if(context == null){
			return;
		}
		
		this.adlibKey = adlibKey;
		this.dravibexType = dravibexType;
		// Cleared so sendReport stays silent until parseAdData stores the new ad's view URL.
		viewUrl = null;
		
		if(adlibAd != null) {
			adlibAd.onDestroy(context);
			adlibAd = null;
		}
		
		adlibAd = new com.mocoplex.adlib.a(adlibKey);
		adlibAd.c();
    	adlibAd.onCreate(context);
    	adlibAd.setAdlibTestMode(testMode);
        
        new Handler().postDelayed( new Runnable(){
            public void run() {
            			AdrraAgent adrraAgent = new AdrraAgent(context, DravibexLoader.this);
                        adrraAgent.requestAd(dravibexType, DravibexLoader.this);
                      }
          }, 500);
	}

	/**
	 * Returns viewLoader.start's code, "5" when no container can be found, or "0" once the view is
	 * attached; the loader view is created once and reused until releaseViews nulls it.
	 */
	private String showAdView(Map<String, String> pakInfo) {
		
		if(activity != null) {
			// Runs at once when already on the UI thread, otherwise it is queued and may run after
			// the code below.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					removeDravibexView();
				}
			} );
		}
		
		if (viewLoader == null) {
			viewLoader = new DravibexViewLoader(context);
			viewLoader.setTag("DravibexView");
			viewLoader.setActivity((Activity) context);
			viewLoader.setNotifyListener(notifyListener);
		}
		
		viewLoader.setDravibexType(dravibexType);
		viewLoader.setDravibexMenuState(menuState);
		
		String rnt;
		// Each embedded type passes alignName as contentsId; any other type starts as FULL and
		// keeps the previous contentsId.
		if (dravibexType ==  DravibexType.BANNER) {
			viewLoader.screenType = "BANNER";
			viewLoader.contentsId = alignName;
			rnt = viewLoader.start(activity, this, pakInfo);
		} else if (dravibexType ==  DravibexType.ICON) {
			viewLoader.screenType = "ICON";
			viewLoader.contentsId = alignName;
			rnt = viewLoader.start(activity, this, pakInfo);
		} else if (dravibexType ==  DravibexType.VIRTUAL) {
			viewLoader.screenType = "VIRTUAL";
			viewLoader.contentsId = alignName;
			rnt = viewLoader.start(activity, this, pakInfo);
		} else {
			viewLoader.screenType = "FULL";
			rnt = viewLoader.start(activity, this, pakInfo);
		}
		LogUtil.getInstance().b(this.getClass(),"[GI] rlt : "+rnt);
		if (rnt.equals("0")) {
        	if(adContainer==null){
        		ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        		
				ViewGroup root = null;
				// The hidden flicker SurfaceView is not a ViewGroup, so its cast throws and the
				// loop moves on; the first child that is a ViewGroup is used.
				for(int i=0; i<rootView.getChildCount(); i++){
					try{
						root = (ViewGroup) rootView.getChildAt(i);
						break;
					}catch(Exception e){
						continue;
					}
				}
	    		if(root==null){
	    			destroyAd();
	    			return "5";
	    		}

		   	  	// root is a child of the content root, so its parent is the content root itself,
		   	  	// which the ad view then covers with MATCH_PARENT.
		   	  	adContainer = (FrameLayout)root.getParent();
        	}
        	// Removing first lets a reused viewLoader be added again, since addView rejects a
        	// child that still has a parent.
        	adContainer.removeView(viewLoader);
			ViewGroup.LayoutParams layoutParam =
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			adContainer.addView(viewLoader, layoutParam);

	    
			rnt = "0";
		}
		return rnt;
	}
	
	/**
	 * Zero or negative minutes become 5, e.g. 5 gives 5 * 60 * 1000 = 300000 ms, and vrTestMode
	 * forces 20000 ms; the timer fires once and replaces any pending one.
	 */
	private void scheduleTimeout(int timeoutMin) {
		cancelTimeout();
		if(timerTask == null) {
			timerTask = new TimerTask() {
				public void run() {
					messageHandler.sendEmptyMessage(0);
				}
			};
		}
		timer = new Timer();
		if (timeoutMin <= 0) timeoutMin = 5;
		long timeoutMil = timeoutMin * 60 * 1000;
		if (vrTestMode) {
			timeoutMil = 20 * 1000;
		}
		timer.schedule(timerTask, timeoutMil);
	}
	
	// 타이머 해제
	private void cancelTimeout() {
		try {
			if(timer!=null){
				timer.cancel();
				timer.purge();
				timer = null;
			}
			// Dropping the task makes scheduleTimeout build a new one, since a TimerTask that was
			// scheduled once cannot be scheduled again.
			if (timerTask != null) timerTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the timeout fires. Does nothing after destroyAd, because that sets adlibKey to
	 * "" and dravibexType to null, and the handler checks dravibexType.
	 */
	private void reloadVirtualAd() {
		// Unlike loadAd, keeps the current adlib instance and requests at once; releaseViews first
		// clears the old view and duration timer.
		if (adlibKey != null && context != null && adlibAd != null) {
			timerCount = 0;
			releaseViews();
			AdrraAgent adrraAgent = new AdrraAgent(context, this);
			adrraAgent.requestAd(DravibexType.VIRTUAL, this);
		}
	}
	
	private void cancelDurationTimer() {
		try {
			if(durationTimer!=null){
				durationTimer.cancel();
				durationTimer.purge();
				durationTimer = null;
			}
			if (durationTask != null) durationTask = null;
		} catch (Exception e) {
		}
	}
  
	/**
	 * Type 0 fills {IRCNT} with the interaction total, and type 1 fills {DURATION} with the tick
	 * count; for example, with cgTime 3 the duration timer calls sendReport(1, 3), so {DURATION}
	 * becomes 3. {START} is left as is if the duration timer never started.
	 */
	private void sendReport(int type, int count) {
		try {
			if (!sendReady) {
				LogUtil.getInstance().e(this.getClass(), "Failed to send 3D Ad impression.");
                return;
			}
			if (viewUrl == null) return;
			
			endTime = dateFormat.format(new Date());
			String repURL = viewUrl;
			if (startTime != null) {
				repURL = repURL.replace("{START}", startTime+"");
			}
			if (endTime != null) {
				repURL = repURL.replace("{END}", endTime+"");
			}
			
			switch (type) {
			case 0:
				repURL = repURL.replace("{IRCNT}", count+"");
				break;
				
			case 1:
				repURL = repURL.replace("{DURATION}", count+"");
				break;
			}
			
			if (repURL != null) {
				LogUtil.getInstance().b(this.getClass(), "[GI] sendReport [" + type + "] : " + repURL);
				d request = new d();
				request.a(repURL, null, d.a.GET);
			}
		} catch(Exception e) {
			LogUtil.getInstance().a(this.getClass(), e);
		}
	}
	
	private void sendInteractionReport() {
		try {
			if (interactionUrl == null) return;
			String repURL = interactionUrl;
			// Placeholders are two-digit: index 0 fills {IDX01}, index 8 fills {IDX09}, index 9
			// fills {IDX10}, each with that slot's count, zeros included.
			for (int i = 0; i < interactionCounts.length; i++) {
				if (i < 9) {
					repURL = repURL.replace("{IDX0"+(i+1)+"}", interactionCounts[i]+"");
				} else {
					repURL = repURL.replace("{IDX"+(i+1)+"}", interactionCounts[i]+"");
				}
			}
			
			LogUtil.getInstance().b(this.getClass(), "[GI] sendReport [transInteractionURL] : " + repURL);
			d request = new d();
			request.a(repURL, null, d.a.GET);
		} catch(Exception e) {
			LogUtil.getInstance().a(this.getClass(), e);
		}
	}
	
	/**
	 * Returns "0" when the view was shown, "1" when engineVersionNo is 0 or the engine path is
	 * null, "5" when value is not a JSONObject, lacks ad, imp or pak_path, or any step throws, and
	 * otherwise showAdView's code; any result other than "0" ends in destroyAd.
	 */
	public final String parseAdData(Object value) {
		String rltCode = "0";
		try {
			JSONObject resultInfo = (JSONObject) value;
			
			JSONObject ad = resultInfo.getJSONObject("ad");
			
			// Optional fields: a missing or invalid cg_time, cg_ircnt, rule, view, interaction,
			// expand or pkg_type keeps the earlier value, so these can carry over from a previous
			// ad.
			try {
				cgTime = ad.getInt("cg_time");
			} catch (Exception e) {}
			try {
				interactionThreshold = ad.getInt("cg_ircnt");
			} catch (Exception e) {}
			// Reset per ad so duration ticks and interaction totals never mix two ads.
			timerCount = 0;
			interactionCounts = new int[10];
			hasInteraction = false;
			
			impUrl = ad.getString("imp");
			try {
				ruleJson = ad.getJSONObject("rule");
			} catch (Exception e) {}
			
			try {
				viewUrl = ad.getString("view");
			}catch (Exception e) {}
			
			try {
				interactionUrl = ad.getString("interaction");
			}catch (Exception e) {}
			
			if (!ad.isNull("expand")) {
				expandUrl = ad.getString("expand");
			}
			
			if (!ad.isNull("pkg_type")) {
				pkgType = ad.getString("pkg_type");
			}
			
			int engineVersionNo = c.a().h_2.u();
			String engineApkFilePath = c.a().h_2.t();
			
			LogUtil.getInstance().b(this.getClass(),"i ver >>> " + engineVersionNo);
			LogUtil.getInstance().b(this.getClass(),"i path >>> " + engineApkFilePath);
			LogUtil.getInstance().b(this.getClass(),"i pakpath >>> " + resultInfo.getString("pak_path"));
			
			// Cleanup repeats on every parse until the saved flag is true: the tridadrra directory
			// suffixed by the same value as engineVersionNo is deleted, and the flag stores
			// whether that worked, so a failed delete is retried. When the directory is absent the
			// flag is never written.
			if (!DravibexConfig.getInstance().getSavedBoolean(context, "4.300")) {
				// 이전 엔진 버전의 컨텐츠 폴더 삭제
				DravibexConfig config = DravibexConfig.getInstance();
				if (context != null) {
					try {
						String engineVersion = c.a().h_2.u() + "";
						File contentsDir = new File(context.getFilesDir().getAbsolutePath() + "/tridadrra" + engineVersion);
						if (contentsDir.exists() && contentsDir.isDirectory()) {
							boolean deleted = config.deleteRecursive(contentsDir);
							try {
								SharedPreferences.Editor editor = context.getSharedPreferences("dravibexPref", Context.MODE_PRIVATE).edit();
								editor.putBoolean("4.300", deleted);
								editor.commit();
							} catch (Exception e) {
								LogUtil.getInstance().a(config.getClass(), e);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
    		}
			
			// Both engine values and pak_path are handed to showAdView under ENGINE_VERSION,
			// ENGINE_PATH and CONTENTS_PATH.
			if (engineVersionNo != 0 && engineApkFilePath != null && resultInfo.getString("pak_path") != null) {
				Map<String, String> res = new HashMap<String, String>();
				res.put("ENGINE_VERSION", c.a().h_2.u() + "");
				res.put("ENGINE_PATH", c.a().h_2.t());
				res.put("CONTENTS_PATH", resultInfo.getString("pak_path"));
				
				rltCode = showAdView(res);
			} else {
				rltCode = "1";
			}
		} catch(Exception e) {
			LogUtil.getInstance().a(this.getClass(), e);
			rltCode = "5";
		}	
		
		if(!rltCode.equals("0")){
			destroyAd();
		}
		
		return rltCode;
	}
	
	/**
	 * Reloads only after a pauseAd and only if the key is non-empty and the type set; after
	 * destroyAd neither holds. The flag is cleared either way.
	 */
	public void resumeAd(){ 
		if(viewLoader !=null){
			viewLoader.onResume();
		}
		
		if(resumeNeeded) {
			if(adlibKey != null && !adlibKey.equals("") && dravibexType != null){
	            loadAd(adlibKey, dravibexType);
			}
            resumeNeeded = false;
		}
	}
	
	
	/**
	 * Without destroyOnPause, only the views and refresh timer go, so key and type survive for
	 * resumeAd.
	 */
	public void pauseAd(){
		if(viewLoader !=null){
			viewLoader.onPause();
		}
		
		resumeNeeded = true;
		
		if(destroyOnPause) {
			destroyAd();
		} else {
			releaseViews();
			cancelTimeout();
		}
	}
	
	/**
	 * adlibAd and adListener stay in place; the next loadAd replaces adlibAd.
	 */
	public void destroyAd(){
		releaseViews();
		cancelTimeout();
		dravibexListener = null;
		adlibKey = "";
		dravibexType = null;
		viewUrl = null;
	}
	
	/**
	 * Relays out the existing view after 300 ms with its stored screenType and contentsId;
	 * viewLoader is checked again because releaseViews may null it in between.
	 */
	public void reloadAd(){
		if(viewLoader !=null){
            new Handler().postDelayed( new Runnable(){
	            public void run() {
	            	if(viewLoader !=null){
	            		viewLoader.updateScreenLayout(viewLoader.screenType, viewLoader.contentsId);
	            	}
	            }
	          }, 300);
		}
	}

	/**
	 * Removes only the first matching child; breaking right after removal also avoids reading a
	 * shifted index.
	 */
	private void removeFlickerView() {
		try {
			if (context != null) {
				ViewGroup rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
				if (rootView != null) {
					for (int i = 0; i < rootView.getChildCount(); i++) {
						View v = rootView.getChildAt(i);
						if (v != null && v.getTag() != null && ((String)v.getTag()).equals("DravibexFlicker")) {
							rootView.removeView(v);
							break;
						}
					}
				}
			}
		} catch(Exception e){
			LogUtil.getInstance().b(this.getClass(), e);
		}
	}

	/**
	 * Same search as removeFlickerView, for the tag showAdView gives viewLoader.
	 */
	private void removeDravibexView() {
		try {
			if (context != null) {
				ViewGroup rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
				if (rootView != null) {
					for (int i = 0; i < rootView.getChildCount(); i++) {
						View v = rootView.getChildAt(i);
						if (v != null && v.getTag() != null && ((String)v.getTag()).equals("DravibexView")) {
							rootView.removeView(v);
							break;
						}
					}
				}
			}
		} catch(Exception e){
			LogUtil.getInstance().b(this.getClass(), e);
		}
	}
	
	/**
	 * View teardown is posted to the UI thread. The timers, adlib instance and notify listener are
	 * cleared right away, so they can go before the views are removed. The host's listener stays
	 * until destroyAd.
	 */
	private void releaseViews(){
		try{
			activity.runOnUiThread(new Runnable() {
				public void run() {
					removeFlickerView();
					removeDravibexView();
					
					if(viewLoader != null){
						viewLoader.onPause();
						viewLoader.onDestroy();

						DravibexViewLoader loader = viewLoader;
						if (loader.contentsView != null) {
							loader.contentsView.release();
							loader.contentsView = null;
						}
						if (loader.triDLoader != null) {
							loader.triDLoader = null;
						}
						if (loader.rootLayout != null) {
							loader.rootLayout.removeAllViews();
							loader.rootLayout = null;
						}
						loader.removeAllViews();
						
						viewLoader = null;
						System.gc();
					}
				}
			} );
		} catch(Exception e) {
			e.printStackTrace();
		}

		cancelDurationTimer();
		
		if(adlibAd != null) {
			adlibAd.onDestroy(context);
		}
		
		if(notifyListener != null) {
			notifyListener = null;
		}
	}
	
	/**
	 * Reads action_no and action_value from the rule entry idx<key>, e.g. key "3" reads idx3; a
	 * missing rule or entry leaves the code null and nothing runs.
	 */
	private void performAction(String key) {
		int rltCnt = 0;
		String advrts_actn_cd = null;
		String actn_val = null;
		
		try {
			advrts_actn_cd = ruleJson.getJSONObject("idx"+key).getString("action_no");
			actn_val = ruleJson.getJSONObject("idx"+key).getString("action_value");
		} catch (Exception e) {
			LogUtil.getInstance().a(this.getClass(), e);
		}
		LogUtil.getInstance().b(this.getClass(),"[GI] performAction indexNo : "+key+", advrts_actn_cd : " + advrts_actn_cd+", actn_val : "
				+ actn_val);

		if(advrts_actn_cd == null) return;
		
		// Action 03 opens the dialer with action_value as the tel: number.
		if (advrts_actn_cd.equals("03")) { //전화
        	if (!actn_val.equals("")) {
        		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + actn_val));
        		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(it);
        	}
        } else if (advrts_actn_cd.equals("05")) {
        	if (!actn_val.equals("")) {
        		int ad_type = 0;
        		// ad_type follows the loader's type (ICON 100, BANNER 5, INTERSTITIAL 6, INTRO 7,
        		// HOME_SECTION 8, VIRTUAL 9); any other type skips the call.
        		if (this.dravibexType == DravibexType.ICON) ad_type = 100;
        		else if (this.dravibexType == DravibexType.BANNER) ad_type = 5;
				else if (this.dravibexType == DravibexType.INTERSTITIAL) ad_type = 6;
				else if (this.dravibexType == DravibexType.INTRO) ad_type = 7;
				else if (this.dravibexType == DravibexType.HOME_SECTION) ad_type = 8;
				else if (this.dravibexType == DravibexType.VIRTUAL) ad_type = 9;
        		
				if (ad_type != 0) {
					destroyOnPause = true;
					c.a().a(context, actn_val, adlibKey, 4, ad_type, 3); 
				}
        	}
        } else if (advrts_actn_cd.equals("07")) {  //Interaction
        	try {
        		// Key "3" increments slot 2; a key outside 1 to 10 or not numeric throws and is
        		// only logged. The report is sent only when the total equals interactionThreshold
        		// exactly, so at most once per ad, since counts only grow until the next parse.
        		int indexNum = Integer.parseInt(key) - 1;
        		interactionCounts[indexNum]++;
        		
        		for (int i = 0; i < interactionCounts.length; i++) {
        			rltCnt += interactionCounts[i];
        		}
        		if (rltCnt > 0) hasInteraction = true;
        		LogUtil.getInstance().b(this.getClass(),"interactionCnt >> " +rltCnt+", chkInteractionCnt >>" + interactionThreshold);
        		
        		if (rltCnt == interactionThreshold)
        			sendReport(0, rltCnt);
        		
        	} catch (Exception e) {
				LogUtil.getInstance().a(this.getClass(), e);
        	}
        }
	}
	
	/**
	 * For VIRTUAL, arms the refresh with c.a().h_2.y() as minutes before notifying the host; other
	 * types never refresh.
	 */
	@Override
	public void onReceiveAd() {
		if (dravibexType != null) {
			if (dravibexType.equals(DravibexType.VIRTUAL)) {
				int cacheTime = c.a().h_2.y();
				scheduleTimeout(cacheTime);
			}
		}
		adListener.onReceiveAd();
	}

	/**
	 * Only NO_AD and DRAVIBEX_NO_PAK rearm the VIRTUAL refresh; any other error leaves no timer,
	 * so refreshing stops until the next load.
	 */
	@Override
	public void onFailedToReceiveAd(AdError errorCode) {
		if (dravibexType != null) {
			if (dravibexType.equals(DravibexType.VIRTUAL)) {
				if (errorCode.equals(AdError.NO_AD) || errorCode.equals(AdError.DRAVIBEX_NO_PAK)) {
					int cacheTime = c.a().h_2.y();
					scheduleTimeout(cacheTime);
				}
			}
		}
		
		adListener.onFailedToReceiveAd(errorCode);
	}
	
	/**
	 * Ignored while no view is loaded; otherwise the host's dravibexListener sees each trigger
	 * before it is handled here.
	 */
	@Override
	public void onTrigger(int category, String command) {
		LogUtil.getInstance().b(this.getClass(),"[GI] onTrigger message : " + command + ", result : " + category);
		if(viewLoader == null){
			return;
		}
		
		if(dravibexListener != null) {
			dravibexListener.onTrigger(category, command);
		}
		
		//Contents
		if (category == 100) {
			if (command.equals("1")) {
				View v = new View(context);
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(1, 1);
				v.setLayoutParams(layoutParam);
				v.setVisibility(View.INVISIBLE);
			} else if (command.equals("3")) {
				
				try {
					if (impUrl != null) {
						// 광고 노출 
						ImpressionHandler handler = new ImpressionHandler(this);
						d request = new d(handler);
						request.a(impUrl, null, d.a.GET);		
					}
				} catch (Exception e) {}

				// One duration timer per ad: it ticks each second after a one-second delay,
				// counting on the main looper, and at tick cgTime (the third with the default 3)
				// sends the DURATION report and cancels itself.
				if (durationTask == null) {
					durationTask = new TimerTask() {
						public void run() {
							Handler durationHandler = new Handler(Looper.getMainLooper());
							durationHandler.post(new Runnable() {
								public void run() {
									if (!timerSuspended) {
										timerCount++;
										if (timerCount == cgTime) {
											sendReport(1, timerCount);
											cancelDurationTimer();
										}
									}
								}
							});
						}
					};
				
					durationTimer = new Timer();
					durationTimer.schedule(durationTask, 1000, 1000);

					startTime = dateFormat.format(new Date());
				}

			} else if (command.equals("6") || command.equals("7") || command.equals("9")) {
				// Commands 6, 7 and 9 only pause the view loader.
				if (viewLoader != null) viewLoader.onPause();
			} else if (command.equals("8")) {
				// Command 8 sends the per-index counts only if some interaction was counted.
				if (hasInteraction) {
					sendInteractionReport();
				}
			} else if (command.equals("10")) {
				try {
					if (expandUrl != null) {
						LogUtil.getInstance().b(this.getClass(), "[GI] sendReport [expandURL] : " + expandUrl);
						d request = new d();
						request.a(expandUrl, null, d.a.GET);
					}
				} catch(Exception e) {
					LogUtil.getInstance().a(this.getClass(), e);
				}
			}
		// Advertising Rule	
		} else if (category == 200) {
			// Category 200 carries either close or a rule index for performAction.
			if(command.equals("close")){
				destroyAd();
			}else{
				performAction(command);
			}
		} else if (category == 300) {
			if (command.equals("0")) {
				// For VIRTUAL only the views go, and key, type and refresh timer stay, so the next
				// timeout loads a new ad; other types are fully destroyed.
				if (dravibexType.equals(DravibexType.VIRTUAL)) {
					releaseViews();
				} else {
					destroyAd();
				}
			}
		} 
	}
	
}
