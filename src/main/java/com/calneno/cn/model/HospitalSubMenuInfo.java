/*
 * Holds one submenu entry: a name, an action string and a category.
 */
package com.calneno.cn.model;

/**
 * 医院二级菜单：名称、动作编号、类别。
 */
public class HospitalSubMenuInfo {

	private String menuName;
	private String action;
	/**
	 * A boxed Integer, so it stays null until set.
	 */
	private Integer category;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}
}
