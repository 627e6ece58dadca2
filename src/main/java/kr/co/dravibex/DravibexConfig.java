/*
 * Gathers the ad-related enums for types, content modes, menu states and alignments, plus a lazily
 * created shared instance with two helpers. One deletes a file or directory tree bottom-up, and
 * the other reads a boolean flag from the app's private preference store.
 */
package kr.co.dravibex;

import android.content.Context;

import com.mocoplex.adlib.util.LogUtil;

import java.io.File;

public final class DravibexConfig {

	public enum DravibexType {
		ICON, BANNER, INTERSTITIAL, INTRO, HOME_SECTION, VIRTUAL
	}
	
	public enum ContentMode {
		FULL, ICON, BANNER, VIRTUAL
	}
	
	public enum MenuState {
		ALL, CLOSE_ONLY, CLOSE_EXCEPT, DISABLE
	}
	
	public enum BannerAlign {TOP, CENTER, BOTTOM}
	
	public enum IconAlign {LEFT, RIGHT}
	
	/** 버츄얼 레이아웃 정렬 */
	public enum VRAlign {
		/**
		 * DEFAULT carries the same code as BOTTOM_RIGHT, so getValue cannot tell the two apart.
		 */
		DEFAULT("BR"),
		TOP_LEFT    ("TL"),
		TOP_CENTER  ("TC"),
		TOP_RIGHT   ("TR"),
		MIDDLE_LEFT ("ML"),
		MIDDLE_CENTER("MC"),
		MIDDLE_RIGHT("MR"),
		BOTTOM_LEFT ("BL"),
		BOTTOM_CENTER("BC"),
		BOTTOM_RIGHT("BR")
		;
		
		private String value;
		private VRAlign(String value) {
			this.value = value;
		}
		public final String getValue() {
			return value;
		}
	}
	
	private static DravibexConfig instance = null;

	private final String prefName = "dravibexPref";

	/**
	 * Synchronized on the class so two threads making the first call cannot both see null and
	 * build separate instances.
	 */
	public static synchronized DravibexConfig getInstance() {
		if (instance == null) {
			instance = new DravibexConfig();
		}
		return instance;
	}
	
	public DravibexConfig() {
		
	}
	
	/**
	 * Deletes children depth-first, then the entry itself; the first child that fails aborts with
	 * false, leaving later siblings and the directory in place.
	 */
	final boolean deleteRecursive(File dir) {
		boolean result = false;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(dir, children[i]));
				if (!success) {
					return result;
				}
			}
		}

		// 디렉터리이면 내용이 미리 삭제된 상태임
		result = dir.delete();
		return result;
	}

	/**
	 * Reads from the "dravibexPref" preferences file in private mode. Returns false when context is
	 * null, the key is absent, or the read throws.
	 */
	public final boolean getSavedBoolean(Context context, String key) {
		boolean result = false;
		try {
			synchronized (this) {
				if (context != null) {
					result = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, false);
				}
			}
		} catch (Exception e) {
			LogUtil.getInstance().a(getClass(), e);
		}

		return result;
	}
}
