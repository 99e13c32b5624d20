/*
 * Seeds the local SelfTreatmentDB from bundled XML assets on a background thread. initial records
 * the activity and starts the thread. run loads the symptom, hospital and sickness tables in that
 * order, each only when isInited reports it is not yet filled. It inserts one row per child
 * element of the asset's root, then resets the showing flag in Settings.
 */
package com.calneno.cn.busy;

import android.app.Activity;

import com.calneno.cn.db.SelfTreatmentDB;
import com.calneno.cn.util.Settings;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class InitialBusy implements Runnable{
	/**
	 * This field is static and shared, so a running thread uses whichever activity the latest
	 * initial call stored.
	 */
	private static Activity mContext;
	
	public static void initial(Activity act){
		mContext = act;
		new Thread(new InitialBusy()).start();
	}

	@Override
	public void run() {
		clearPsersonInfo();
		initialSelfTreatment();
		Settings.setIsShowing(mContext, false);
	}

	private void initialHospital() {
		try {
			InputStream dIn = mContext.getResources().getAssets().open("hospital.xml");
			SAXReader saxReader = new SAXReader();
			Document document;
			try {
				document = saxReader.read(dIn);
			} finally {
				// Closing in finally releases the asset stream even when parsing throws.
				dIn.close();
			}
			Element root = document.getRootElement();
			List<Element> childElements = root.elements();
			SelfTreatmentDB stdb = new SelfTreatmentDB(mContext);
			// Unlike the other two tables, this asset is parsed before the check, so it is read
			// even when the table is already filled.
			boolean isInited = stdb.isInited("HOSPITAL");
			if(!isInited){
				for (Element child : childElements) {
					stdb.insert("HOSPITAL", child);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initialCommonsSickness() {
			SelfTreatmentDB stdb = new SelfTreatmentDB(mContext);
			try {
				boolean isInited = stdb.isInited("SICKNESS");
				if(!isInited){
					InputStream dIn = mContext.getResources().getAssets().open("sickness.xml");
					SAXReader saxReader = new SAXReader();
					Document document;
					try {
						document = saxReader.read(dIn);
					} finally {
						dIn.close();
					}
					Element root = document.getRootElement();
					List<Element> childElements = root.elements();
					for (Element child : childElements) {
						stdb.insert("SICKNESS", child);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	private void initialSelfTreatment() {
		try {
			SelfTreatmentDB stdb = new SelfTreatmentDB(mContext);
			boolean isInited = stdb.isInited("SYMPTOM");
			if(!isInited){
				InputStream dIn = mContext.getResources().getAssets().open("symptoms.xml");
				SAXReader saxReader = new SAXReader();
				Document document;
				try {
					document = saxReader.read(dIn);
				} finally {
					dIn.close();
				}
				Element root = document.getRootElement();
				List<Element> childElements = root.elements();
				for (Element child : childElements) {
					stdb.insert("SYMPTOM", child);
				}
			}
		} catch (Exception e) {
			// The exception is only printed, so a failure here still lets the hospital and
			// sickness tables load below.
			e.printStackTrace();
		}
		initialHospital();
		initialCommonsSickness();
	}
	private void clearPsersonInfo() {
	}
}
