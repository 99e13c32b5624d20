/*
 * Application class whose static fields hold state shared between screens: payment parameters, the
 * current treatment and treatment list, a message string, a queue of pending WSTask objects and a
 * session ID. onCreate records the instance, loads the message from resources, installs
 * CrashHandler and initializes the Baidu map SDK.
 */
package com.calneno.cn;

import android.app.Application;
import android.os.HandlerThread;

import com.baidu.mapapi.SDKInitializer;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class YiXinApp extends Application {
	private static YiXinApp instance;
	public static HashMap<String, Object> payParam;
	public static TreatmentObject treatmentObject =  new TreatmentObject();
	public static ArrayList<TreatmentObject> treatmentList = new ArrayList<TreatmentObject>();
	public static String message = "";
	public static ArrayList<WSTask> pendingTaskQueue = new ArrayList<WSTask>();
	public static String sessionID = "";
	private HandlerThread mTaskThread;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		message = getString(R.string.user_must_content);
		CrashHandler crashHandler = CrashHandler.getInstance();  
		crashHandler.init(this.getApplicationContext());  
		
		try {
			// Catching here keeps a map SDK failure from stopping application start.
			SDKInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static YiXinApp getInstance(){
		if(instance==null){
			instance =new YiXinApp();
		}
		return instance;
	}

}
