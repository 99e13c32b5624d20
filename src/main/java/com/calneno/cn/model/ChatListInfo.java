package com.calneno.cn.model;

/**
 * Title: ChatListInfo 聊天列表<br>
 */
public class ChatListInfo {
	// 姓名
	public String name;
	// 用户描述
	public String desc;
	// 时间
	public String time;
	// 头像
	public int imageID;
	// 提醒数量
	public int count;
}
