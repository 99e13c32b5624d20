/*
 * Keeps the app's user and session values in one private SharedPreferences file named by SETTINGS,
 * each under its own string key, plus an in-memory static KEY and a helper that rewrites server
 * addresses. Nearly every method opens that same file again and either reads one key with a
 * default (usually "") or writes one key through an editor and commit(). A setter and the getter
 * for the same key therefore share state across screens and process restarts. A few reads combine
 * keys: login state comes from "cid", and the treatment area and nickname fall back to the
 * account's grid and name when unset. clear() wipes the whole file and then writes "first_used"
 * back as "false".
 */
package com.calneno.cn.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序设置，采用sharedPreference方式
 * 
 *
 */

public class Settings {
	/**
	 * Held only in memory and never in the preferences file, so it starts as "" on each process
	 * start, and clear() leaves it untouched.
	 */
	private static String KEY = "";
	
	public static String getKey() {
		return KEY;
	}

	public static void setKey(String kEY) {
		// Overwrites the in-memory value for the rest of the process; nothing here saves it, so it
		// is lost on restart.
		KEY = kEY;
	}	
	
	/**
	 * 获取登录状态
	 * @param context
	 * @return
	 */
	public static boolean isLogined(Activity context) {
		// Login is inferred solely from the "cid" key that setCID writes. Any non-empty value
		// counts as logged in; a missing key reads as "", so the result is false, as it is right
		// after clear().
		return !context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("cid", "").equals("");
	}
	
	/**
	 * 获取行政地区
	 * @param context
	 * @return
	 */
	public static String getGrid(Context context) {
		// Reads the value saved by setGrid, or "" when none has been saved; getTreatmentGRID also
		// uses it as its fallback.
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("grid", "");
	}
	/**
	 * 获取用户名
	 * @param context
	 * @return
	 */
	public static String getName(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("name", "");
	}
	
	/**
	 * 获取当前就诊行政地区，未设置的情况下，直接返回户籍行政地区
	 * 
	 * @param context
	 * @return
	 */
	public static String getTreatmentGRID(Activity context) {
		// Reads the area saved by setTreatmentGrid under "treatment_grid".
		String grid  = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("treatment_grid", "");
		
		// When StringUtils.isNull judges the stored treatment area empty, the account's own area
		// from getGrid is returned instead. For example, with "grid" saved as "A" and no
		// "treatment_grid", the result is "A"; once a treatment area "B" is saved, the result is
		// "B".
		return StringUtils.isNull(grid)? getGrid(context) : grid;
	}
	
	/**
	 * 设置是否刷新户籍信息
	 * 
	 * @param context
	 */
	public static void setRefreshUser(Activity context, boolean refresh) {
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("refresh_user", refresh);
		// commit() writes to disk synchronously before returning, so a later isRefreshUser call
		// sees the new value.
		editor.commit();
	}
	
	/**
	 * 是否刷新户籍信息
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isRefreshUser(Activity context) {
		// Defaults to false, so no refresh is signalled until setRefreshUser(context, true) has
		// run.
		boolean refresh = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getBoolean("refresh_user", false);
		return refresh;
	}
	
	/**
	 * 获取当前就诊人昵称，未设置的情况下，直接返回用户名
	 * 
	 * @param context
	 * @return
	 */
	public static String getTreatmentNickname(Activity context) {
		String cnc  = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("treatment_cnc", "");
		// Same fallback as getTreatmentGRID: when the "treatment_cnc" value from setTreatmentCNC
		// is judged empty, the account name from getName is returned instead.
		return StringUtils.isNull(cnc)? getName(context) : cnc;
	}
	/**
	 * Name of the single preferences file that every accessor here opens; renaming it would leave
	 * all values stored under the old name unreachable by this class.
	 */
	public static final String SETTINGS = "settings";
	/**
	 * 获取当前应用程序分享参数
	 * 
	 * @param 程序上下文
	 */
	public static SharedPreferences instance(Context baseContext) {
		// Hands callers the same file, for keys that have no dedicated accessor here.
		return baseContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	/**
	 * 是否是第一次安装
	 * 
	 * @return
	 */
	public static String getFirstUsed(Context context) {
		String firstUsed = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("first_used", "");
		// The flag is kept as a string, not a boolean. With nothing stored it reports "true", so a
		// fresh install counts as first use until setFirstUsed saves another value. clear() writes
		// "false" here.
		return StringUtils.isNull(firstUsed)? "true" : firstUsed;
	}

	/**
	 * 保存是否第一次使用
	 */
	public static void setFirstUsed(Context context, String isFirst) {
		SharedPreferences setting = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("first_used", isFirst);
		editor.commit();
	}

	/**
	 * @return 获取手机号
	 */
	public static String getMobile(Context mContext) {
		// Unlike the other accessors, this one accepts a null context and then returns "" instead
		// of dereferencing it.
		return mContext == null ? "":mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("mobile", "");
	}
	
	/**
	 * 
	 * @param mContext
	 * @return 获取身份
	 */
	public static String getNickName(Activity mContext) {
		// Reads the "nickname" key that setNickName writes. It is separate from "my_nickname",
		// which getMyNickName reads.
		String nickname = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("nickname", "");
		return nickname;
	}
	
	/**
	 * 提示音播放控制
	 */
	public static void setTipSoundOpenClose(Context mContext,boolean isTrue) {
		SharedPreferences setting = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("sound_open_close", isTrue);
		editor.commit();
	}
	
	public static boolean getTipSoundOpenClose(Context mContext) {
		// Defaults to true, so the tip sound counts as on until setTipSoundOpenClose stores false.
		boolean openclose =  mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getBoolean("sound_open_close", true);
		return openclose;
	}
	
	public static void setTipReliefOpenClose(Context mContext,boolean isTrue) {
		SharedPreferences setting = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("tip_relief", isTrue);
		editor.commit();
	}
	public static boolean getTipReliefOpenClose(Context mContext) {
		// Defaults to false, the opposite of the sound setting, so this tip stays off until it is
		// enabled explicitly.
		boolean openclose =  mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getBoolean("tip_relief", false);
		return openclose;
	}
	
	/**
	 * @return 获取名字或昵称
	 */
	public static String getMyNickName(Activity mContext) {
		// Reads what setMyNickName writes, or "" when unset.
		String nickname = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("my_nickname", "");
		return nickname;
	}
	
	/**
	 * 当前就诊人的区域
	 * cgrid  行政地区
	 */
	public static void setTreatmentGrid(Activity mContext,String cgrid) {
		SharedPreferences setting = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// getTreatmentGRID reads this value and falls back to getGrid whenever StringUtils.isNull
		// judges it empty.
		editor.putString("treatment_grid", cgrid);
		editor.commit();
	}
	
	/**
	 * 当前就诊人的昵称
	 */
	public static void setTreatmentCNC(Activity mContext,String cnc) {
		SharedPreferences setting = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// getTreatmentNickname reads this key and falls back to the account name from getName when
		// the value is judged empty.
		editor.putString("treatment_cnc", cnc);
		editor.commit();
	}
	
	/**
	 * 保存身份
	 */
	public static void setNickName(Activity mContext,String cnc) {
		SharedPreferences setting = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// Stored under "nickname" and read back by getNickName.
		editor.putString("nickname", cnc);
		editor.commit();
	}
	
	/**
	 * 设置登陆是疑似患者还是患者
	 * @param mContext
	 * @param showing  true 是 患者
	 */
	public static void setIsShowing(Activity mContext,boolean showing) {
		SharedPreferences setting = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// Per the Javadoc, true marks a confirmed patient and false a suspected one; isShowing
		// returns false when nothing has been stored.
		editor.putBoolean("showing", showing);
		editor.commit();
	}
	/**
	 * 是否是患者
	 * @return true 是患者 
	 */
	public static boolean isShowing(Activity mContext) {
		return mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getBoolean("showing", false);
	}
	
	/**
	 * 保存用户手机号
	 * @param context
	 * @param mobile
	 */
	public static void setMobile(Activity context, String mobile) {
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("mobile", mobile);
		// Read back by getMobile, which is the only getter here that tolerates a null context.
		editor.commit();
	}
	
	/**
	 * 保存用户名
	 * @param context
	 * @param name
	 */
	public static void setName(Activity context, String name) {
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// This account name is also what getTreatmentNickname returns when no treatment nickname
		// has been set.
		editor.putString("name", name);
		editor.commit();
	}
	
	/**
	 * 保存行政地区
	 * @param context
	 * @param grid
	 */
	public static void setGrid(Activity context, String grid) {
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// This account area is also what getTreatmentGRID returns when no treatment area has been
		// set.
		editor.putString("grid", grid);
		editor.commit();
	}
	
	public static void setMyName(Activity context, String name) {
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// Stored under "my_name", a key separate from "name" written by setName, so the two names
		// never overwrite each other.
		editor.putString("my_name", name);
		editor.commit();
	}
	
	/**
	 * 获取本人名字
	 * @param activity
	 * @return
	 */
	public static String getMyName(Activity activity){
		String nickname = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("my_name", "");
		return nickname;
	}
	
	/**
	 * 保存名字或昵称
	 */
	public static void setMyNickName(Activity context,String nickName) {
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("my_nickname", nickName);
		editor.commit();
	}
	/**
	 * 医疗卡卡号
	 * @param context
	 * @param card
	 */
	public static void setYLKH(Activity context, String card) {
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// Stored under the key "YLKH", which getYLKH reads back.
		editor.putString("YLKH", card);
		editor.commit();
	}
	/**
	 * 获取医疗卡卡号
	 * @param context
	 * @return
	 */
	public static String getYLKH(Activity context){
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("YLKH", "");
	}
	/**
	 * 已经提示过的医院，再遇到不重复提示
	 * @param context
	 * @param hospitalID
	 */
	public static void addTipedHospital(Activity context,String hospitalID){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		// Hospital IDs already tipped are kept as one plain concatenated string with no separator
		// between them.
		String hospital = settings.getString("HospitalID", "");
		SharedPreferences.Editor editor = settings.edit();
		// Appends without checking for duplicates, so adding the same ID twice stores it twice.
		// For example, adding "A1" and then "B2" leaves "A1B2".
		editor.putString("HospitalID", hospital+hospitalID);
		editor.commit();
	}
	
	/**
	 * 是否已经提示过该医院
	 * @param context
	 * @param hospitalID
	 * @return
	 */
	public static boolean isTipedHospital(Activity context,String hospitalID){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		String hospital = settings.getString("HospitalID", "");
		// Uses a substring test against the concatenation: with "A1B2" stored, "B2" reports true.
		// An empty hospitalID always reports true, because every Java string contains "".
		return hospital.contains(hospitalID);
	}
	public static String getString(Activity  context,String name){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		// Generic read of any string key in the file, returning "" when the key is absent. For
		// example, getString(context, "cid") returns the same value as getCID.
		return settings.getString(name, "");
	}
	
	/*
	 *  密码问题
	 */
	public static void setCTSDLWT(Activity  context,String pwdQuestion){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// Per the comment above, this holds the password question; getCTSDLWT reads it back and
		// returns "" when unset.
		editor.putString("CTSDLWT", pwdQuestion);
		editor.commit();
	}
	public static String getCTSDLWT(Activity  context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getString("CTSDLWT", "");
	}

	/**
	 * 是否提示过马上要过期
	 * @param context
	 * @return
	 */
	public static boolean getTipedIDcard(Activity context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		// Defaults to false. Once setTipedIDcard has run it stays true until clear() wipes the
		// file.
		return settings.getBoolean("tipedIdcard", false);
	}
	/**
	 * 标记已提示过马上要过期
	 * @param context
	 */
	public static void setTipedIDcard(Activity context){
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor  edit = settings.edit();
		// Only ever writes true; apart from clear(), nothing here resets it.
		edit.putBoolean("tipedIdcard", true);
		edit.commit();
	}
	public static void setPassWord(Activity context, String password) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor  edit = settings.edit();
		// This key has no dedicated getter; getString(context, "password") or instance() reaches
		// it.
		edit.putString("password", password);
		edit.commit();
	}
	
	public static void clear(Activity context) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor  edit = settings.edit();
		// Removes every key in the file, including cid, profile, hospital, payment and attachment
		// values, so each getter then returns its default and isLogined reports false.
		edit.clear();
		edit.commit();
		// Must run after the clear commit, or it would be wiped as well. Afterwards getFirstUsed
		// returns "false" instead of its default "true", so a cleared app is not treated as a
		// fresh install.
		setFirstUsed(context, "false");
	}
	
	/**
	 * 支付预下单id
	 * @param context
	 * @param prePayId
	 */
	public static void setPrepayId(Activity context, String prePayId) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor  edit = settings.edit();
		edit.putString("prepayId", prePayId);
		edit.commit();
	}
	
	public static String getPrePayId(Activity context) {
		// Returns "" when no pre-order id has been saved or after clear().
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("prepayId", "");
	}
	
	/**
	 * 就医关系
	 * @param context
	 * @param relation
	 */
	public static void setRelationShip(Activity context,String relation){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("relation", relation);
		editor.commit();
	}
	public static String getRelationShip(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("relation", "");
	}
	
	/**
	 * 医院编号
	 * @param context
	 * @param hospital
	 */
	public static void setHospitalBM(Activity context, String hospital){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// Each hospital setter writes only its own key. Saving a new code leaves the saved
		// hospital name and url unchanged until their own setters are called.
		editor.putString("hospital", hospital);
		editor.commit();
	}
	public static String getHospitalBM(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("hospital", "");
	}
	/**
	 * 医院名称
	 * @param context
	 * @param hospitalname
	 */
	public static void setHospitalName(Activity context, String hospitalname){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("hospitalname", hospitalname);
		editor.commit();
	}
	public static String getHospitalName(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("hospitalname", "");
	}
	/**
	 * 医院url
	 * @param context
	 * @param url
	 */
	public static void setHospitalURL(Activity context, String url){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// Stored under the generic key "url", which getHospitalURL reads back.
		editor.putString("url", url);
		editor.commit();
	}
	public static String getHospitalURL(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("url", "");
	}
	/**
	 * 支付Url
	 * @param context
	 * @param payurl
	 */
	public static void setPayURL(Activity context, String payurl){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// getPaylURL reads this same "payurl" key back.
		editor.putString("payurl", payurl);
		editor.commit();
	}
	public static String getPaylURL(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("payurl", "");
	}
	/**
	 * 身份证号
	 * @param context
	 * @param idcard
	 */
	public static void setIDCard(Activity context, String idcard){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("idcard", idcard);
		editor.commit();
	}
	public static String getIDCard(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("idcard", "");
	}
	/**
	 * 城市
	 * @param context
	 * @param city
	 */
	public static void setCity(Activity context, String city){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("city", city);
		editor.commit();
	}
	public static String getCity(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("city", "");
	}
	/**
	 * 省份
	 * @param context
	 * @param state
	 */
	public static void setState(Activity context, String state){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("state", state);
		editor.commit();
	}
	public static String getState(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("state", "");
	}
	/**
	 * 用户cid，用于判断登录状态
	 * @param context
	 * @param cid
	 */
	public static void setCID(Activity context, String cid){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// isLogined depends on this value: saving a non-empty cid makes it true, and saving ""
		// makes it false again.
		editor.putString("cid", cid);
		editor.commit();
	}
	public static String getCID(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("cid", "");
	}
	/**
	 * 就医人身份证号
	 * @param context
	 * @param sfzh
	 */
	public static void setSFZH(Activity context, String sfzh){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// A key separate from "idcard" written by setIDCard, so the visiting person's ID number
		// and the one saved by setIDCard are stored independently.
		editor.putString("sfzh", sfzh);
		editor.commit();
	}
	public static String getSFZH(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("sfzh", "");
	}
	/**
	 * 就诊人性别
	 * @param context
	 * @param sex
	 */
	public static void setSex(Activity context, String sex){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("sex", sex);
		// Kept apart from "mysex" written by setMySex, so the visiting person's sex and the user's
		// own are stored separately.
		editor.commit();
	}
	public static String getSex(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("sex", "");
	}
	
	/**
	 * 本人性别
	 * @param context
	 * @param mysex
	 */
	public static void setMySex(Activity context,String mysex){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("mysex", mysex);
		editor.commit();
	}
	public static String getMySex(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("mysex", "");
	}
	/**
	 * 就诊人就诊卡卡号(条形码)
	 * @param context
	 * @param treatmentCard
	 */
	public static void setTreatmentCard(Activity context, String treatmentCard) {
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("treatmentCard", treatmentCard);
		editor.commit();
	}
	public static String getTreatmentCard(Activity activity){
		// Unlike most getters here, this one requires an Activity rather than any Context.
		return activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("treatmentCard", "");
	}
	
	/**
	 * 本次就诊的附件名字
	 * @param context
	 * @param fileName
	 */
	public static void setFileName(Activity context,String fileName){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// The current visit's attachment name, code and url are three separate keys, each written
		// on its own. The "my"-prefixed setters below use their own keys, so the two sets never
		// overwrite each other.
		editor.putString("fileName", fileName);
		editor.commit();
	}
	public static String getFileName(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("fileName", "");
	}
	/**
	 * 本次就诊的附件编码
	 * @param context
	 * @param fileBM
	 */
	public static void setFileBM(Activity context,String fileBM){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("fileBM", fileBM);
		editor.commit();
	}
	public static String getFileBM(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("fileBM", "");
	}
	/**
	 * 本次就诊的附件Url
	 * @param context
	 * @param fileUrl
	 */
	public static void setFileURL(Activity context,String fileUrl){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("fileUrl", fileUrl);
		editor.commit();
	}
	public static String getFileURL(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("fileUrl", "");
	}
	/**
	 * 本人的附件名字
	 * @param context
	 * @param myfileName
	 */
	public static void setMyFileName(Activity context,String myfileName){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("myfileName", myfileName);
		editor.commit();
	}
	public static String getMyFileName(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("myfileName", "");
	}
	/**
	 * 本人的附件编码
	 * @param context
	 * @param myfileBM
	 */
	public static void setMyFileBM(Activity context,String myfileBM){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("myfileBM", myfileBM);
		editor.commit();
	}
	public static String getMyFileBM(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("myfileBM", "");
	}
	/**
	 * 本人的附件Url
	 * @param context
	 * @param myfileUrl
	 */
	public static void setMyFileURL(Activity context,String myfileUrl){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("myfileUrl", myfileUrl);
		editor.commit();
	}
	public static String getMyFileURL(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("myfileUrl", "");
	}
	
	/**
	 * 本次就诊的IGX
	 * @param context
	 * @param igx
	 */
	public static void setIGX(Activity context,String igx){
		SharedPreferences setting = context.getSharedPreferences(SETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("igx", igx);
		// Read back by getIGX, which returns "" when nothing has been saved.
		editor.commit();
	}
	public static String getIGX(Context context){
		return  context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("igx", "");
	}

	/**
	 * 服务器地址设置：系统属性 yx.server（host:port）有值时，请求和图片地址的主机与端口换成它，
	 * 路径不变；没有设置时地址原样返回。
	 */
	public static String route(String url){
		// Reads a JVM system property rather than a preference, so the value is process-wide and
		// is set outside this file.
		String server = System.getProperty("yx.server");
		// A null or empty property, or a null url, returns the url unchanged.
		if(server == null || server.length() == 0 || url == null){
			return url;
		}
		return url.replaceFirst("^[A-Za-z]+://[^/]*", "http://" + server);
	}
}
