/*
 * Two public String fields; searchCount is text, so sorting by count needs parsing first.
 */
package com.calneno.cn.model;

public class SearchHotWord
{
	public String searchCount;	//检索次数
	public String keyword;		//热词
}
