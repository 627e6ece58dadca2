/*
 * Reads app resources by name rather than by id, looking up an identifier of the given type in the
 * app's own package. An id of 0 means the resource is missing, and each getter then falls back to
 * its own default.
 */
package com.lanrero.logger.analytics.util;

import android.content.Context;

public class XmlLoader {

	private Context mContext;

	public XmlLoader(Context context) {
		if (context == null) {
			throw new NullPointerException("Context cannot be null");
		}
		mContext = context;
	}

	public String getString(String key) {
		int id = getResourceIdForType(key, "string");
		// Returns null when the string is missing.
		return id == 0 ? null : mContext.getString(id);
	}

	public boolean getBoolean(String key) {
		int id = getResourceIdForType(key, "bool");
		// Returns false when the resource is missing. Otherwise the resource text is compared to
		// "true", ignoring case.
		return id == 0 ? false : "true".equalsIgnoreCase(mContext.getString(id));
	}

	public int getInt(String key, int defaultValue) {
		int id = getResourceIdForType(key, "integer");
		if(id != 0) {
			try {
				// An unparsable value keeps the given default.
				defaultValue = Integer.parseInt(mContext.getString(id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return defaultValue;
	}

	private int getResourceIdForType(String key, String type) {
		if (mContext == null)
			return 0;

		String resourcePackageName = mContext.getPackageName();
		return mContext.getResources().getIdentifier(key, type, resourcePackageName);
	}
}
