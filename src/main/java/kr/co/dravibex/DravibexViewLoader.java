/*
 * Embeds an engine-driven contents view and an overlay button menu in a RelativeLayout added to
 * this LinearLayout, and reports progress as numbered onTrigger codes. start() checks three paths
 * from a data map, builds the layout and two main-looper handlers, then checks GLES support and
 * engine readiness, and returns a result code string. messageHandler is passed to TriDLoader; its
 * message 0 creates the views and loads the contents, 100 starts playback and 200 sets up the menu
 * buttons. Engine notifications are mapped to trigger groups: 100 for lifecycle, 200 for actions,
 * 300 for close and 500 for device features. The soundOff and vibrateMode flags come from the
 * ringer mode, are toggled by the menu, and drive both the sound icon and the sound notifications.
 */
package kr.co.dravibex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mocoplex.adlib.adrra.trid.OnNotifyListener;
import com.mocoplex.adlib.adrra.trid.TriDLoader;
import com.mocoplex.adlib.dravibex.util.EngineConfig;
import com.mocoplex.adlib.dravibex.util.LogUtil;
import com.mocoplex.adlib.dravibex.util.StringUtil;
import com.mocoplex.adlib.dravibex.view.DravibexMenuListener;
import com.mocoplex.adlib.dravibex.view.ViewDravibexMenu;
import com.mocoplex.adlib.dravibex.view.ViewOnDravibexListener;
import com.mocoplex.adlib.dravibex.view.ViewTriDContentsView;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts a TriD engine contents view and an overlay menu inside a RelativeLayout, and turns engine
 * notifications into numbered onTrigger codes for the ViewOnDravibexListener passed to start().
 */
public class DravibexViewLoader extends LinearLayout implements DravibexMenuListener
{
	/**
	 * Set by both constructors and used for system services, the loader, both views and the sensor
	 * reader.
	 */
	Context context;
	/**
	 * Set by start() or setActivity(); its runOnUiThread is used to add rootLayout and the two
	 * views.
	 */
	Activity activity;
	/**
	 * Created in start() and added to this view; it holds contentsView and then dravibexMenu, both
	 * added with contentsLayoutParams.
	 */
	RelativeLayout rootLayout;
	ViewTriDContentsView contentsView;
	/**
	 * Created by isEngineReady() during start(), and created again in message 0 only if it is
	 * still null; stateHandler reads its state with no null check.
	 */
	TriDLoader triDLoader;
	ViewOnDravibexListener dravibexListener;
	RelativeLayout.LayoutParams contentsLayoutParams;
	String engineVersion = "";
	/**
	 * Required in dataMap; message 0 may replace it with the loader's path or with a fallback
	 * under the app files directory.
	 */
	String enginePath = "";
	/* package */ static boolean localEngine = false;
	/**
	 * Read when message 0 is handled and passed to goToApp; a path containing "banner" makes the
	 * contents fill the layout, and any other path makes them wrap.
	 */
	private String contentsPath = "";
	/**
	 * vibrateMode only changes which icon is shown, while soundOff decides the on or off value
	 * sent to the engine.
	 */
	private boolean vibrateMode = false;
	boolean soundOff = false;
	ViewDravibexMenu dravibexMenu;
	/**
	 * Set by a play/tap or play/ready notification; if it is still false 4000 ms after message 0,
	 * the timer reports trigger 7.
	 */
	boolean ready = false;
	/**
	 * Stored by updateScreenLayout, so play and replay can resend the same layout; with these
	 * defaults the engine gets a FULL layout.
	 */
	String screenType = "FULL";
	String contentsId = "";
	String dataPath = "";
	/**
	 * Latched true by DISABLE, or by the first setup pass that sets a button; showButton and
	 * message 200 both skip setup once it is true.
	 */
	boolean menuConfigured = false;
	DravibexConfig.MenuState menuState = DravibexConfig.MenuState.ALL;
	DravibexConfig.DravibexType dravibexType = DravibexConfig.DravibexType.INTERSTITIAL;

	Handler messageHandler;
	Handler stateHandler;

	/**
	 * Top value from the last four-part layout notification, passed to the menu's setTopOffset.
	 */
	float touchAdTop = 0f;

	/**
	 * Non-null only between a vr "on" notification and stopSensor().
	 */
	kr.co.dravibex.sensor.SensorReader sensor;

	/**
	 * Optional; it gets every engine notification before this class handles it, with a null key or
	 * value already replaced by an empty string.
	 */
	OnNotifyListener notifyListener;

	/**
	 * Only stores the context; the view stays empty until start() is called.
	 */
	public DravibexViewLoader(Context context)
	{
		super(context);
		this.context = context;
	}

	public DravibexViewLoader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LogUtil.trace("{");
		this.context = context;
		LogUtil.trace("}");
	}

	/**
	 * Does nothing until message 0 has created contentsView.
	 */
	public void onPause()
	{
		LogUtil.trace("{");
		if( contentsView != null ) {
			contentsView.onPause();
		}
		LogUtil.trace("}");
	}

	/**
	 * Resends the sound state, requests focus only if the view lacks it, and then asks for a
	 * redraw.
	 */
	public void onResume()
	{
		LogUtil.trace("{");
		if( contentsView != null ) {
			contentsView.onResume();
			updateSoundIcon();
			if( !contentsView.isFocused() )
				contentsView.requestFocus();
			contentsView.requestRender();
		}
		LogUtil.trace("}");
	}

	public void onDestroy()
	{
		LogUtil.trace("{");
		// The sensor is stopped first, so no sensor callback reaches contentsView after release().
		stopSensor();
		// onTrigger(100,"8") is sent only when a listener is set; release() happens either way.
		if( contentsView != null ) {
			if( dravibexListener != null ) {
				dravibexListener.onTrigger(100,"8");
			}
			contentsView.release();
		}
		// With the listener cleared, any later trigger from timers, handlers or notifications is
		// dropped.
		dravibexListener = null;
		// Removes pending messages 0, 100 and 200; the 4-second ready timer can still fire after
		// destroy, but finds no listener.
		if(messageHandler != null){
			messageHandler.removeCallbacksAndMessages(null);
		}

		LogUtil.trace("}");
	}

	/**
	 * Returns "1" if ENGINE_VERSION, ENGINE_PATH or CONTENTS_PATH is empty, "2" if setup throws,
	 * "4" if the engine check fails, and "0" on success. The map lookups run outside the try, so a
	 * null dataMap throws to the caller. A result of "0" means only that the engine check passed;
	 * the contents load later, through message 0.
	 */
	public final String start(
			final Activity activity, 
			ViewOnDravibexListener listener,
			Map<String, String> dataMap 
			) {
		LogUtil.trace("{");
		String result = ""; 
		this.activity = activity;

		engineVersion = StringUtil.getInstance().nvl(dataMap.get("ENGINE_VERSION"), "");
		enginePath = StringUtil.getInstance().nvl(dataMap.get("ENGINE_PATH"), "");
		contentsPath = StringUtil.getInstance().nvl(dataMap.get("CONTENTS_PATH"), "");
		
		// All three checks give the same code "1", so the caller cannot tell which path was empty.
		if( engineVersion.equals("") ){
			result = "1";
			LogUtil.error("path does not exist");
			
		}else if( enginePath.equals("") ){
			result = "1";
			LogUtil.error("path does not exist");
			
		}else if( contentsPath.equals("") ){
			result = "1";
			LogUtil.error("path does not exist");
			
		}else{
			try{
				// The listener is stored first, so it receives trigger 100/"1" before any layout
				// work starts.
				this.dravibexListener = listener;
				if( this.dravibexListener != null ) 
					this.dravibexListener.onTrigger(100,"1");

				rootLayout = new RelativeLayout(activity);
				rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT 
						));

				// If this already runs on the UI thread, runOnUiThread adds rootLayout at once;
				// otherwise the addView is posted. A failure there reports trigger 7.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							addView(rootLayout);
						}catch (Exception e) {
							if(dravibexListener != null ){
								dravibexListener.onTrigger(100,"7");
							}
							LogUtil.error("Exception : " + e.toString());
						}
					}
				});

				// Runs on the main looper: 0 builds the views and loads contentsPath, 100 starts
				// playback, and 200 sets up the menu; any other value is only logged.
				messageHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						LogUtil.trace("{");
						LogUtil.debug("msg.what : "+msg.what);

						switch (msg.what) {
						case 0:{
							LogUtil.trace("{");
							String path = contentsPath;

							LogUtil.debug("path : "+path);

							// Report a failure if the contents did not become ready in time
							new Timer().schedule(new TimerTask(){
								@Override
								public void run() {
									if( dravibexListener != null ) {
										if( !ready && dravibexListener != null ){
											dravibexListener.onTrigger(100,"7");
										}
										LogUtil.info("readyState : "+String.valueOf(ready));
									}
								}
							}, 4000);

							// For example, "res/banner_a" gets MATCH_PARENT on both axes, while
							// "res/full_a" gets WRAP_CONTENT. The same params object is used for
							// both contentsView and the menu.
							if( path.contains("banner")){
								contentsLayoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT
										);
							}else{
								contentsLayoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, 
									RelativeLayout.LayoutParams.WRAP_CONTENT 
									);
							}
									
							// Turns each engine key and value into a trigger or a reply to the
							// engine, and returns 0 unless a step throws.
							OnNotifyListener contentsNotifyListener = new OnNotifyListener() {

								@SuppressWarnings("unused")
								@Override
								public int onNotify(String key, String value) {
									// The null checks come before the equals chains below, so
									// those chains never call equals on null.
									if( key==null ) key = "";
									if( value==null ) value = "";
									if( notifyListener != null ) 
										notifyListener.onNotify(key, value);

									LogUtil.debug("key : "+key);
									LogUtil.debug("value : "+value);

									if( key.equals("play") ){
										if( value.equals("tap") ){

											// A tap also sets ready, which stops the timeout
											// failure, and it resends the current sound state.
											ready = true;
											if( contentsView != null ) {
												contentsView.notify("sound", soundOff?"off":"on");
											}
											
										}else
										if( value.equals("ready") ){

											// ready posts message 100 at once to start playback,
											// and message 200 after 3200 ms as a second chance for
											// the menu setup.
											ready = true;
											if( dravibexListener != null ) {
												dravibexListener.onTrigger(100,"2");
											}
				                            messageHandler.sendEmptyMessage(100);
											messageHandler.sendEmptyMessageDelayed(200,3200);
											LogUtil.info("ready");
											
										}else
										if( value.equals("end") ){

											if( dravibexListener != null ) {
												dravibexListener.onTrigger(100,"4");
											}
											LogUtil.info("end");
											
										}else
										if( value.equals("getDataPath") ){

											contentsView.notify("getData", dataPath);
											
										}else
										if( value.equals("showButton") ){

											// This is the same setup as message 200, so whichever
											// runs first configures the menu. With INTERSTITIAL:
											// ALL sets close, replay and the sound icon;
											// CLOSE_ONLY sets only close; CLOSE_EXCEPT sets replay
											// and the sound icon. HOME_SECTION gets only close,
											// and none at all with CLOSE_EXCEPT. Other types set
											// nothing, so menuConfigured stays false.
											if( !menuConfigured ) {
												if( dravibexMenu != null ){
													if( menuState == DravibexConfig.MenuState.DISABLE ){
														menuConfigured = true;
													}else{
														if( menuState != DravibexConfig.MenuState.CLOSE_EXCEPT ) {
															if( dravibexType == DravibexConfig.DravibexType.INTERSTITIAL ||
																dravibexType == DravibexConfig.DravibexType.HOME_SECTION ) {
																dravibexMenu.setClosePath("adlib/dravibex_btn_close.png" );
																menuConfigured = true;
															}
														}
														if( menuState != DravibexConfig.MenuState.CLOSE_ONLY ) {
															if( dravibexType == DravibexConfig.DravibexType.INTERSTITIAL ) {
																dravibexMenu.setReplayPath("adlib/dravibex_btn_replay.png" );
																updateSoundIcon();
																menuConfigured = true;
															}
														}
														if(dravibexMenu != null){
	                                                            dravibexMenu.setTopOffset(touchAdTop);
														}
													}
												}
											}
											
										}

									}else if( key.equals("actn") ){

										// "close" gives the same trigger 300/"0" as the close
										// button; any other non-empty value is forwarded as
										// trigger 200 with the value as its message.
										if( value.equals("") ){
											LogUtil.error("value does not exist");
										}else if( value.equals("close") ){
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(300,"0");
										}else{
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(200,value);
										}
										
									}else if( key.equals("expend") ){

										if( value.equals("") ){
											LogUtil.error("value does not exist");
										}else if( value.equals("start") ){
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(100,"10");
										}else if( value.equals("complete") ){
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(100,"11");
										}
										
									}else if( key.equals("layout") ){

										// Expects exactly four comma-separated numbers. For
										// example, "0,120,720,300" turns on touch-ad mode with
										// those values and stores 120 in touchAdTop. Any other
										// count is ignored, and a part that is not a number throws
										// NumberFormatException out of onNotify.
										if( !value.equals("") ){
										    String[] attribute = value.split(",");
										    if( attribute.length == 4 ){
												contentsView.setTouchAdMode(true, Float.valueOf(attribute[0]),Float.valueOf(attribute[1]),Float.valueOf(attribute[2]),Float.valueOf(attribute[3]));
	                                            touchAdTop = Float.valueOf(attribute[1]);
                                            }
										}
										
									}else if( key.equals("point") ){
										
										// point events are ignored
										
									}else if( key.equals("gyro") ){

										if( value.equals("") ){
											LogUtil.error("value does not exist");
										}else if( value.equals("on") ){
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(500,"1");
										}else if( value.equals("off") ){
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(500,"2");
										}
										
									}else if( key.equals("mic") ){

										if( value.equals("") ){
											LogUtil.error("value does not exist");
										}else if( value.equals("on") ){
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(500,"3");
										}else if( value.equals("off") ){
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(500,"4");
										}
										
									}else if( key.equals("vr") ){

										if( value.equals("") ){
											LogUtil.error("value does not exist");
										}else if( value.equals("on") ){
											// Stopping first drops any earlier reader, so only one
											// listener is registered. Registration is skipped when
											// the reader has no manager or target sensor, but
											// trigger 500/5 is still sent.
											stopSensor();
											sensor = new kr.co.dravibex.sensor.SensorReader(context, "ROTATION_VECTOR", sensorCallback);
											if( sensor.sensorManager != null && sensor.targetSensor != null ) {
												sensor.sensorManager.registerListener(sensor, sensor.targetSensor, SensorManager.SENSOR_DELAY_FASTEST);
											}
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(500,"5");
										}else if( value.equals("off") ){
											stopSensor();
											if( dravibexListener != null ) 
												dravibexListener.onTrigger(500,"6");
										}
										
									}else{

										LogUtil.error("Unknown key : "+ key + " (value : " + value + ")");
										
									}

									return 0;
								}
							};


							// isEngineReady() usually created the loader already; this retry runs
							// only when it did not, and an exception from the constructor leaves
							// it null.
							if( triDLoader==null ){
								LogUtil.warn("tridloader is null");
								try{
									triDLoader = new TriDLoader(context,messageHandler,engineVersion,enginePath,stateHandler,EngineConfig.getInstance().isEnabled());
								}catch (Exception e) {
									LogUtil.warn("Exception : " + e.toString());
								}
							}
							if( triDLoader==null ){
								LogUtil.error("tridloader is null");
							}else{
								// The loader's engine path and local flag override the values
								// taken from dataMap.
								enginePath = triDLoader.getEnginePath();
								localEngine = triDLoader.isLocalEngine();
							}
							

							// For example, with no loader path and engineVersion "3", the engine
							// path becomes the files directory plus "/tridadrra3", with
							// localEngine false.
							if( enginePath.equals("") ){
								LogUtil.debug("tridloader is none : try set value...");

								enginePath = context.getFilesDir().getPath() + "/tridadrra" + engineVersion;
								localEngine = false;
							}
							LogUtil.info("engine_path : "+enginePath);
							LogUtil.info("is_local_engine : "+String.valueOf(localEngine));
							
							try{
							 	File engineFile = new File(enginePath);

							 	// New views are made only when the engine file exists; otherwise
							 	// trigger 6 is reported and any earlier contentsView is kept.
							 	if( engineFile.exists() ){

									if(contentsView!=null){
										contentsView.release();
									}

									// The menu takes this loader as its listener, so button
									// presses arrive in onMenuClick.
									dravibexMenu = new ViewDravibexMenu(context, DravibexViewLoader.this);
									dravibexMenu.setZOrderOnTop(true);
						        	contentsView = new ViewTriDContentsView(
						        			context, contentsNotifyListener, 
						        			enginePath, localEngine
						        			);
						        	contentsView.setFocusable(true);
						        	contentsView.setFocusableInTouchMode(true);
						        	contentsView.setZOrderOnTop(true);
						        	// These params are replaced by contentsLayoutParams when the
						        	// view is added to rootLayout.
						        	contentsView.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT, 
											RelativeLayout.LayoutParams.MATCH_PARENT 
									));

									// This handler runs on the main looper, so runOnUiThread
									// performs both addView calls right away: the contents first,
									// then the menu. Both are attached before goToApp runs below.
									DravibexViewLoader.this.activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try{
												rootLayout.addView(contentsView,contentsLayoutParams);
												rootLayout.addView(dravibexMenu,contentsLayoutParams);
											}catch (Exception e) {
												if( dravibexListener != null ){
													dravibexListener.onTrigger(100,"7");
													LogUtil.error("Exception : " + e.toString());
												}
											}
										}
									});

							 		
								}else{

									if( dravibexListener != null ){
										dravibexListener.onTrigger(100,"6");
									}
									LogUtil.error("internal-engine does not exist");

							 	}
						 		
							}catch (Exception e) {
								if( dravibexListener != null ){
									dravibexListener.onTrigger(100,"7");
								}
								LogUtil.error("Exception : " + e.toString());
							}

							// If no view exists, nothing is loaded, but the goToApp log line is
							// still written.
							if( contentsView != null ) {
								contentsView.setVisibility(View.VISIBLE);
								contentsView.goToApp(path,null);
							}
							LogUtil.info("gotoapp ["+path+"]");

							LogUtil.trace("}");
						}break;

                            // Sends play, then the current sound state, then the stored screen
                            // layout, and reports trigger 3; a missing view reports trigger 7
                            // instead.
                            case 100: {

                                if (contentsView == null) {
                                    if (dravibexListener != null) {
                                        dravibexListener.onTrigger(100, "7");
                                        LogUtil.error("triDContentsView is null");
                                    }
                                    break;
                                }

                                contentsView.notify("action", "play");
                                contentsView.notify("sound", soundOff ? "off" : "on");
                                // getWidth and getHeight are read at this point, so the layout
                                // sent reflects the view's size when playback starts.
                                updateScreenLayout(screenType, contentsId);

                                if (dravibexListener != null) {
                                    dravibexListener.onTrigger(100, "3");
                                }

                                LogUtil.info("try play...");
                            }
                            break;

							// Runs 3200 ms after ready and does nothing if a showButton
							// notification has already configured the menu.
							case 200: {

								if( !menuConfigured ) {
									if( dravibexMenu != null ){
										if( menuState == DravibexConfig.MenuState.DISABLE ){
											menuConfigured = true;
										}else{
											if( menuState != DravibexConfig.MenuState.CLOSE_EXCEPT ) {
												if( dravibexType == DravibexConfig.DravibexType.INTERSTITIAL ||
													dravibexType == DravibexConfig.DravibexType.HOME_SECTION ) {
													dravibexMenu.setClosePath("adlib/dravibex_btn_close.png" );
													menuConfigured = true;
												}
											}
											if( menuState != DravibexConfig.MenuState.CLOSE_ONLY ) {
												if( dravibexType == DravibexConfig.DravibexType.INTERSTITIAL ) {
													dravibexMenu.setReplayPath("adlib/dravibex_btn_replay.png" );
													updateSoundIcon();
													menuConfigured = true;
												}
											}
											if(dravibexMenu != null){
                                                dravibexMenu.setTopOffset(touchAdTop);
											}
										}
									}
								}
							
							}break;
						}

						LogUtil.trace("}");
					}
				};

				// Reads the loader's state on any message; state 2 reports trigger 100/"9", and
				// states 0 and 1 are only logged.
				stateHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						LogUtil.trace("{");
						LogUtil.debug("msg.what : "+msg.what);

						int state = triDLoader.getState();

						switch(state){
							case 0:
								break;
							case 1:
								break;
							case 2:
								if( dravibexListener != null ) 
									dravibexListener.onTrigger(100,"9");
								break;
						}
						LogUtil.debug("triDLoader state : "+String.valueOf(state));
						LogUtil.trace("}");
					}
				};

				rootLayout.setVisibility(View.VISIBLE);

				// isEngineReady() passes both handlers to the new loader, so they have to be
				// created before this call.
				if( isEngineReady() ) {

					LogUtil.trace("{");
					// Silent turns sound off; vibrate turns sound off and shows the vibrate icon;
					// normal turns sound on. Any other mode leaves both flags as they were.
					int ringerMode = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

					if( ringerMode == AudioManager.RINGER_MODE_SILENT ) {
						LogUtil.debug("AudioManager.RINGER_MODE_SILENT");
						vibrateMode = false;
						soundOff = true;
					}else if( ringerMode == AudioManager.RINGER_MODE_VIBRATE ) {
						LogUtil.debug("AudioManager.RINGER_MODE_VIBRATE");
						vibrateMode = true;
						soundOff = true;
					}else if( ringerMode == AudioManager.RINGER_MODE_NORMAL ){
						LogUtil.debug("AudioManager.RINGER_MODE_NORMAL");
						vibrateMode = false;
						soundOff = false;
					}else{
						LogUtil.debug("AudioManager.unknown");
						LogUtil.debug("AudioManager.getRingerMode() : "+String.valueOf(ringerMode));
					}
					// Music that is already playing forces sound off, even in normal ringer mode.
					if( ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive() ){
						LogUtil.info("music active");
						soundOff = true;
					}
					LogUtil.trace("}");

					result = "0";
				}else{
					result = "4";
				}

			}catch (Exception e) {
				result = "2";
				LogUtil.error("Exception : "+e.toString());
			}
		}
		
		LogUtil.debug("result : "+result);
		LogUtil.trace("}");
		return result;
	}


	
	/**
	 * Passes every trigger on to dravibexListener unchanged and does nothing while it is null.
	 */
	protected ViewOnDravibexListener triggerListener = new ViewOnDravibexListener()
	{
		@Override
		public void onTrigger(int result, final String message)
		{
			LogUtil.debug("result : "+String.valueOf(result));
			LogUtil.debug("message : " + message);

			if(dravibexListener != null)
				dravibexListener.onTrigger(result,message);
		}
	};
	
	/**
	 * Forwards sensor values to the engine under its own key names: ORIENTATION becomes gyro,
	 * ROTATION_VECTOR becomes setSensorRotation, and MIC becomes decibel. Other keys are dropped.
	 */
	kr.co.dravibex.sensor.SensorCallback sensorCallback = new kr.co.dravibex.sensor.SensorCallback()
	{
		@Override
		public void onSensorValue(String key, String value)
		{
			if( key.equals("ORIENTATION") ) {
				contentsView.notify("gyro",value);
			}else if( key.equals("ROTATION_VECTOR") ) {
				contentsView.notify("setSensorRotation",value);
			}else if( key.equals("MIC") ) {
				contentsView.notify("decibel",value);
			}
		}
	};



	/**
	 * For the icon, vibrate mode takes priority over soundOff: vibrateMode true with soundOff true
	 * shows the vibrate icon. The engine still only receives "on" or "off".
	 */
	final void updateSoundIcon()
	{
		String soundPath =
			vibrateMode
			?
			"adlib/dravibex_vib_mode.png"
			:
			(
				soundOff
				?
				"adlib/dravibex_sound_off.png" 
				:
				"adlib/dravibex_sound_on.png"
			);
		
		if( dravibexMenu != null ){
			dravibexMenu.setSoundPath(soundPath);
		}
		
		if( contentsView != null ) {
			contentsView.notify("sound", soundOff?"off":"on");
		}
	}


	
	/**
	 * Needs OpenGL ES 2.0 or later; reqGlEsVersion keeps the major version in its upper 16 bits,
	 * so 0x00020000 is 2.0 and 0x00030000 also passes. It replaces any earlier loader and returns
	 * ready(). If that is false, it returns true for state 0 or 1, and false if getState throws.
	 */
	private boolean isEngineReady()
	{
		LogUtil.trace("{");
		boolean result = false;

		LogUtil.trace("{");
		int reqGlEsVersion = ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
		LogUtil.trace("}");

		if( reqGlEsVersion >= 0x00020000 ){

			if( context != null ) {
				triDLoader = new TriDLoader(context,messageHandler,engineVersion,enginePath,stateHandler,EngineConfig.getInstance().isEnabled());
				
			}else{
				LogUtil.error("context is null");
			}

			if( triDLoader != null ){
				result = triDLoader.ready();
				
				if( !result ){
					try{
						int state = triDLoader.getState();
						LogUtil.trace("state ::: " + state);
						result = state==0 || state==1;
						LogUtil.debug("state : "+String.valueOf(state));
						
					}catch (Exception e) {
					}
				}				
			}

		}else{
			LogUtil.error("Check the GLES version used by an application");
		}

		LogUtil.debug("resut : "+String.valueOf(result));
		LogUtil.trace("}");
		return result;
	}


	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Applies to notifications that arrive after this call.
	 */
	public void setNotifyListener(OnNotifyListener l)
	{
		this.notifyListener = l;
	}

	/**
	 * Read during the menu setup, so it must be set before showButton or message 200 runs.
	 */
	public void setDravibexType(DravibexConfig.DravibexType type)
	{
		this.dravibexType = type;
	}

	public void setDravibexMenuState(DravibexConfig.MenuState state)
	{
		this.menuState = state;
	}

	/**
	 * Example with id "a" at 1080x1920: ICON sends "ICON,a,1080,1920,1,1,0.3,0.3", BANNER and
	 * VIRTUAL send four fields, and any other type sends "FULL,1080,1920" without the id.
	 */
	final void updateScreenLayout(String type, String contentsId)
	{
		this.screenType = type;
		this.contentsId = contentsId;
		
		int width = getWidth();
		int height = getHeight();

		String screenLayout =
			type.equals("ICON") ? 
			String.format("%s,%s,%s,%s,1,1,0.3,0.3", type, contentsId, String.valueOf(width), String.valueOf(height)) 
			:
			type.equals("BANNER") ? 
			String.format("%s,%s,%s,%s", type, contentsId, String.valueOf(width), String.valueOf(height))
			:
			type.equals("VIRTUAL") ? 
			String.format("%s,%s,%s,%s", type, contentsId, String.valueOf(width), String.valueOf(height)) 
			:
			String.format("FULL,%s,%s", String.valueOf(width), String.valueOf(height));
		
		if( contentsView != null ) {
			contentsView.notify("screenLayout", screenLayout);
		}
	}

	/**
	 * Does nothing when no reader exists, so it can run before each new registration and in
	 * onDestroy.
	 */
	final void stopSensor()
	{
		if( sensor != null ) {
			sensor.sensorManager.unregisterListener(sensor);
			sensor = null;
		}
	}



	/**
	 * Button 0 closes with trigger 300/"0". Button 1 replays, resends the sound state and layout,
	 * and reports 100/"5". Button 2 clears vibrate mode and flips soundOff, so from the vibrate
	 * icon one press turns sound on. Any other number is ignored.
	 */
	@Override
	public final void onMenuClick(int button)
	{
		if( button==0 ){
			if( dravibexListener != null )
				dravibexListener.onTrigger(300,"0");
		
		}else if( button==1 ){
			contentsView.notify("Replay", "");
			contentsView.notify("sound", soundOff?"off":"on");
			updateScreenLayout(screenType, contentsId);
			if( dravibexListener != null ) 
				dravibexListener.onTrigger(100,"5");
			
		}else if( button==2 ){
			vibrateMode = false;
			soundOff = !soundOff;
			updateSoundIcon();
			if(dravibexMenu != null){
				dravibexMenu.refresh();
			}
		}

	}

}
