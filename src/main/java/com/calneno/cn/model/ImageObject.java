/*
 * Extends XMLErrorInfo and adds an ImageStr String and, in tag, a list of String-to-String maps.
 */
package com.calneno.cn.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageObject extends XMLErrorInfo
{
	private String ImageStr;
	/**
	 * Starts empty, and getTag returns this same list, so callers can add maps to it directly.
	 */
	private ArrayList<HashMap<String,String>> tag = new ArrayList<HashMap<String,String>>();
	public String getImageStr() {
		return ImageStr;
	}
	public void setImageStr(String imageStr) {
		ImageStr = imageStr;
	}
	public ArrayList<HashMap<String, String>> getTag() {
		return tag;
	}
	public void setTag(ArrayList<HashMap<String, String>> tag) {
		this.tag = tag;
	}
}
