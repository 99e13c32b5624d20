/*
 * Public-field holder with no methods; praise and count are kept as text, and showCat starts
 * false.
 */
package com.calneno.cn.model;

public class NewsItemInfo
{
	public String image;//资讯图片
	public String title;//资讯标题
	public String time;//标题发布时间
	public String praise;// 点赞数
	public String count;//阅读数
	public String url;
	public String step;
	public String type;
	public String cbm;
	public boolean showCat = false;
}
