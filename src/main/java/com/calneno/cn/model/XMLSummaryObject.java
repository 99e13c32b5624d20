/*
 * Holds a summary map and two lists of string maps, CFContent and BGContent, alongside the
 * XMLErrorInfo members. All three start as empty collections, and the getters return the stored
 * instances. Entries added through a getter are therefore visible to every holder of this object,
 * while the setters replace the reference outright.
 */
package com.calneno.cn.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class XMLSummaryObject extends XMLErrorInfo implements Serializable{

	private HashMap<String,String> summary = new HashMap<String,String>();
	
	private ArrayList<HashMap<String,String>> CFContent = new ArrayList<HashMap<String,String>>();
	
	private ArrayList<HashMap<String,String>> BGContent = new ArrayList<HashMap<String,String>>();

	public HashMap<String,String> getSummary() {
		return summary;
	}

	public void setSummary(HashMap<String,String> summary) {
		this.summary = summary;
	}

	public ArrayList<HashMap<String,String>> getCFContent() {
		return CFContent;
	}

	public void setCFContent(ArrayList<HashMap<String,String>> cFContent) {
		CFContent = cFContent;
	}

	public ArrayList<HashMap<String,String>> getBGContent() {
		return BGContent;
	}

	public void setBGContent(ArrayList<HashMap<String,String>> bGContent) {
		BGContent = bGContent;
	}

}
