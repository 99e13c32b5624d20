/*
 * Holds one menu row as five strings, with no parsing or validation.
 */
package com.calneno.cn.model;

/**
 * 就诊页菜单（KK20121|QryMenus）：编号 CCDBM、名称、是否启用、说明、图标名。
 */
public class MenusOrderInfo {

	private String menuID;
	private String menuName;
	/**
	 * The enabled state is kept as the raw text passed to setMenuUse.
	 */
	private String menuUse;
	private String menuExplain;
	/**
	 * Holds an image name, not an image; turning it into a resource is left to the caller.
	 */
	private String menuIMG;

	public String getMenuID() {
		return menuID;
	}

	public void setMenuID(String menuID) {
		this.menuID = menuID;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public void setMenuUse(String menuUse) {
		this.menuUse = menuUse;
	}

	public String getMenuExplain() {
		return menuExplain;
	}

	public void setMenuExplain(String menuExplain) {
		this.menuExplain = menuExplain;
	}

	public String getMenuIMG() {
		return menuIMG;
	}

	public void setMenuIMG(String menuIMG) {
		this.menuIMG = menuIMG;
	}
}
