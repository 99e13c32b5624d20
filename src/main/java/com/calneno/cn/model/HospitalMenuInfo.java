/*
 * Bean holding menuName, action, an int category and a list of HospitalSubMenuInfo children, plus
 * one derived check.
 */
package com.calneno.cn.model;

import java.util.ArrayList;

public class HospitalMenuInfo
{
	private String menuName;
	private ArrayList<HospitalSubMenuInfo> subMenu = new ArrayList<HospitalSubMenuInfo>();
	private String action = null;
	private int category = 0;
	
	
	public String getMenuName()
	{
		return menuName;
	}
	/**
	 * True only when category is nonzero and subMenu is empty, e.g. category 3 with no children
	 * gives true, category 0 gives false; subMenu must be non-null because size() is called.
	 */
	public boolean isOnlyOnyOneGrade(){
		if(category != 0 && subMenu.size() == 0){
			return true;
		}else{
			return false;
		}
	}
	public void setMenuName(String menuName)
	{
		this.menuName = menuName;
	}
	public String getAction()
	{
		return action;
	}
	public void setAction(String action)
	{
		this.action = action;
	}
	public ArrayList<HospitalSubMenuInfo> getSubMenu()
	{
		return subMenu;
	}
	public void setSubMenu(ArrayList<HospitalSubMenuInfo> subMenu)
	{
		this.subMenu = subMenu;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	
}
