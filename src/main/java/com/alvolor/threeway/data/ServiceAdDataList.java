/*
 * Process-wide static holder for the current ad list, shared by all callers.
 */
package com.alvolor.threeway.data;

import com.mtt.libs.svcmgr.data.ServiceAdData;

import java.util.ArrayList;

public class ServiceAdDataList {
	private static ArrayList<ServiceAdData> mAdDataList;
	
	public static ArrayList<ServiceAdData> getAdDataList(){
		return mAdDataList;
	}

	public static void setAdDataList(ArrayList<ServiceAdData> adDataList){
		mAdDataList = adDataList;
	}
	
	/**
	 * Needs setAdDataList to have been called with a non-null list first.
	 */
	public static int getCount(){
		return mAdDataList.size();
	}
}
