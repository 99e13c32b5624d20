/*
 * Plain holder with public fields and no methods; both booleans start false and each String starts
 * null.
 */
package com.calneno.cn.model;

public class LoginPic {
	/**节假日图片名*/
	public String holidayFileName;
	/**节假日图片保存路径*/
	public String holidayFilePath;
	/**节假日图片是否更新*/
	public boolean holidayPicIsUpdate;
	
	/**非节假日图片名*/
	public String normalFileName;
	/**非节假日图片保存路径*/
	public String normalFilePath;
	/**非节假日图片是否更新*/
	public boolean normalPicIsUpdate;
	
	/**今天或者明天显示的图片*/
	public String toShow;
}
