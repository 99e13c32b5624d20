/*
 * Sends the given phone number as parameter PAR.3 of the KK20004|Query request through
 * NetAPI.RequestListFactory and returns the parsed list, or null if the request throws.
 */
package com.calneno.cn.webservice;

import android.content.Context;

import com.calneno.cn.model.XMLObjectList;

import java.util.HashMap;

public class MZGHAPI {
	
	public static XMLObjectList getHospitalInfo( Context context ,String tel){
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("PAR.3", tel);
		XMLObjectList XMLList = null;
		try{
			XMLList = NetAPI.RequestListFactory(context, "KK20004|Query", parMap);

		}catch (Exception e) {
			e.printStackTrace();
		}
		return XMLList;
		
	}

}
