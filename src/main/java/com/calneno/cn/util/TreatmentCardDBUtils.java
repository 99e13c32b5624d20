/*
 * Persists a String map in Settings as a serialized string and reads one entry back by key;
 * getOrderCard yields "" when reading fails and null when the key is absent.
 */
package com.calneno.cn.util;

import android.app.Activity;

import java.io.IOException;
import java.util.HashMap;

public class TreatmentCardDBUtils {
	public static void setCard(Activity context,HashMap<String,String> map) {
		try {
			Settings.setTreatmentCard(context, StringUtils.serialize(map));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static String getOrderCard(Activity context,String hospitalBM) {
		HashMap<String,String> hashMap = null;
		try {
			hashMap = StringUtils.deSerialization(Settings.getTreatmentCard(context));
		} catch (IOException e) {
			  e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return hashMap!=null?hashMap.get(hospitalBM) :"";
	}
	

}
