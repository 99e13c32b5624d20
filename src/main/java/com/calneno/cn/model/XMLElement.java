/*
 * Wraps a single dom4j Element beside the XMLErrorInfo members; the setter stores the reference as
 * given.
 */
package com.calneno.cn.model;

import java.io.Serializable;

import org.dom4j.Element;

public class XMLElement extends XMLErrorInfo implements Serializable{

	private Element content;

	public Element getContent() {
		return content;
	}

	public void setContent(Element content) {
		this.content = content;
	}

	
}
