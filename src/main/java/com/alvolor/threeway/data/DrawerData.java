/*
 * Describes one drawer entry: an action type from the ACTION_TYPE constants, a string resource id
 * for its label, and an optional target class.
 */
package com.alvolor.threeway.data;

public class DrawerData {
	
	public static final int ACTION_TYPE_NONE = 0;
	public static final int ACTION_TYPE_RATING = 1;
	public static final int ACTION_TYPE_GMAIL = 2;
	public static final int ACTION_TYPE_ACTIVITY = 3;
	public static final int ACTION_TYPE_VERSION = 4;
	public static final int ACTION_TYPE_SHARE = 5;
	public static final int ACTION_TYPE_OTHER_APP = 6;
	
	/** The class name. */
	private Class<?> className;
	
	private int stringId;
	
	private int actionType;
	
	
	/**
	 * Type and label are set only here, because their setters are private, so they are fixed once
	 * the object is built.
	 */
	public DrawerData(int actionType, int stringId){
		setActionType(actionType);
		setStringId(stringId);
	}

	public Class<?> getClassName() {
		return className;
	}

	/**
	 * className stays null until this is called, and it is the only field that can change after
	 * construction.
	 */
	public void setClassName(Class<?> className) {
		this.className = className;
	}

	public int getStringId() {
		return stringId;
	}

	private void setStringId(int stringId) {
		this.stringId = stringId;
	}

	public int getActionType() {
		return actionType;
	}

	private void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	
}
