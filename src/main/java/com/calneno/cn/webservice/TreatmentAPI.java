/*
 * Fetches guidance for a patient card. getGuidanceInfo builds an XML request with MessageHeader,
 * puts the card number at ASK/PAR/PAR.3, posts it to URL through WSParser.doXMLRequest, and reads
 * RES.3, RES.4 and RES.5 from the reply with dom4j.
 */
package com.calneno.cn.webservice;

import android.content.Context;
import android.util.Log;

import com.calneno.cn.model.MessageHeader;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 就诊
 */
public class TreatmentAPI {

	// 正式环境
	public static final String URL = "http://203.0.113.10:8886/YxESB/http/";

	/**
	 * Transaction code handed to CreateHeader together with the method name getGuidanceInfo.
	 */
	public final static String JiuZhenInfo = "KK20012";

	/**
	 * 通过患者的id获取就诊指导信息
	 */
	public static String[] getGuidanceInfo(Context context, String cardNum) {
		Log.i("getGuidanceInfo", "enter");
		MessageHeader header = new MessageHeader();
		// 加入报文头
		Element conElement = header.CreateHeader(context, JiuZhenInfo,
				"getGuidanceInfo", "", "", false).addElement("ASK")
				.addElement("PAR").addElement("PAR.3");
		conElement.setText(cardNum);
		String body = header.document.asXML();
		Log.i("body", body);
		// Stays null if sending, parsing or reading fails, so callers must check for null before
		// indexing.
		String[] ss = null;
		try {
			String responseString = WSParser.doXMLRequest(context, URL, body, "");
			Document responseDocument = DocumentHelper
					.parseText(responseString);
			Log.i("responseString", responseString == null ? "null"  : responseString);
			// selectSingleNode returns null for a missing node; getText then throws, and the catch
			// leaves the result null.
			String keshi = responseDocument.selectSingleNode("//RES.3").getText();
			String dizhi = responseDocument.selectSingleNode("//RES.4").getText();
			String qingkuang = responseDocument.selectSingleNode("//RES.5").getText();
			// Order matches the nodes read: index 0 is RES.3, 1 is RES.4, 2 is RES.5.
			ss = new String[]{keshi,dizhi,qingkuang };
		} catch (Exception e) {
			Log.e("getGuidanceInfo", "request failed", e);
		}
		return ss;
	}

}
