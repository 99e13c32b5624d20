/*
 * Serializable holder of three public String fields, the element type of PayRecordItem.items.
 */
package com.calneno.cn.model;

import java.io.Serializable;

public class PayRecordSubItem implements Serializable
{
	private static final long serialVersionUID = 2L;

	public String name;
	public String value;
	public String descripton;
}
