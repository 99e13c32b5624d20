/*
 * Serializable record with public fields; the constructor sets items to an empty list and
 * description to an empty string, and every other field starts null.
 */
package com.calneno.cn.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayRecordItem implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public List<PayRecordSubItem> items;
	public String order;
	public String hospital;
	public String money;
	public String agency;
	public String state;
	public String stateValue;
	public String datetime;
	public String LSH;// 流水号
	public String description;

	public PayRecordItem()
	{
		items = new ArrayList<PayRecordSubItem>();
		description = "";
	}
}
