/*
 * Gson target that maps the JSON key "msg" into the msg field.
 */
package com.alvolor.threeway.data;

import com.google.gson.annotations.SerializedName;

public class PushData {

	@SerializedName("msg")
	public String msg;
	
}
