/*
 * Gives each webservice request an integer code, and maps codes to method-name strings in two
 * tables, sAPIMethod and sRETMethod. The static initializer fills both once, when the class is
 * first loaded. Callers look a code up with get, which yields null for a code with no entry.
 * Several codes share one string, so the code, not the string, identifies the request. The two
 * tables hold different key sets: some codes are only in one, and a few are in neither.
 */
package com.calneno.cn.webservice;

import java.util.HashMap;

public class WSCfg {
	
	/**
	 * Codes range from 0 to 94 with gaps, and every value is distinct. This matters because the
	 * values are HashMap keys: a repeated value would let a later put overwrite an earlier entry.
	 */
	public static final int GET_USER_LOGIN = 0;
	public static final int GET_APP_URL = 52;
	public static final int GET_INSTALL_REPORT = 70;
	
	public static final int GET_USER_DETAILS = 73;
	public static final int GET_APP_DETAIL = 74;
	public static final int GET_APP_ATTACH = 75;
	public static final int GET_RECOMMENDED_APP = 76;
	public static final int ORDER_APP = 77;
	public static final int GET_USER_APP_RELATION = 78;
	public static final int GET_APP_CHARGING_MODELS = 79;
	public static final int GET_REASONS = 80;
	public static final int DO_REPORT_APP = 81;
	public static final int GET_EVALUATE_INFO = 82;
	public static final int GET_APP_ICON = 83;
	public static final int HAS_ADAPTIVE_MACHINE_GROUP = 84;
	public static final int GET_MORE_APP_LIST = 85;
	public static final int EVALUATE_APP = 86;
	public static final int GET_SHARED_APPS = 87;
	public static final int GET_WEB_APP_INFO_ADDRESS = 88;
	public static final int REPORT_ISSUE = 94;

	/**
	 * Declaration order is not numeric order; for example GET_FEATURED is 10 although it is
	 * declared after 19. Only the values matter.
	 */
	public static final int GET_FIRST_APPS = 9;
	public static final int GET_HOME_ACT = 11;
	public static final int GET_TOPIC = 12;
	public static final int GET_PLAY_ORDER = 13;
	public static final int GET_ORDER_PLAY = 14;
	public static final int GET_PLAY_APPS = 15;
	public static final int GET_SOFTWARE_CATE = 16;
	public static final int GET_SOFTWARE_FEATURED = 17;
	public static final int GET_SOFTWARE_NEW = 18;
	public static final int GET_SOFTWARE_HOT = 19;
	public static final int GET_FEATURED = 10;
	public static final int GET_GAME_CATE = 20;
	public static final int GET_GAME_FEATURED = 21;
	public static final int GET_GAME_NEW = 22;
	public static final int GET_GAME_HOT = 23;
	public static final int GET_EBOOK_CATE = 24;
	public static final int GET_EBOOK_FEATURED = 25;
	public static final int GET_EBOOK_NEW = 26;
	public static final int GET_EBOOK_HOT = 27;
	public static final int GET_MEDIA_CATE = 28;
	public static final int GET_MEDIA_FEATURED = 29;
	public static final int GET_MEDIA_NEW = 30;
	public static final int GET_MEDIA_HOT = 31;

	/**
	 * Declared out of numeric order (36, 35, 38, 37, 39).
	 */
	public static final int GET_SOFTWARE_IMAGE = 36;
	public static final int GET_HOME_IMAGE = 35;
	public static final int GET_EBOOK_IMAGE = 38;
	public static final int GET_GAME_IMAGE = 37;
	public static final int GET_MEDIA_IMAGE = 39;

	public static final int GET_HOME_TOPIC = 40;
	public static final int GET_SOFTWARE_TOPIC = 41;
	public static final int GET_GAME_TOPIC = 42;
	public static final int GET_EBOOK_TOPIC = 43;
	public static final int GET_MEDIA_TOPIC = 44;

	public static final int GET_HOME_RECOMM = 45;
	public static final int GET_SOFTWARE_RECOMM = 46;
	public static final int GET_GAME_RECOMM = 47;
	public static final int GET_EBOOK_RECOMM = 48;
	public static final int GET_MEDIA_RECOMM = 49;

	public static final int GET_PUSH_INFO = 50;
	public static final int GET_ADVERT = 51;

	public static final int GET_OUTTER_APPS = 54;
	public static final int GET_SEARCH_APPS = 55;
	/**
	 * The SUB codes 56 to 59 have no entry in either map, nor do the FEATURED codes, GET_TOPIC and
	 * GET_PUSH_INFO, so get returns null from both maps for them.
	 */
	public static final int GET_MEDIA_SUB = 56;
	public static final int GET_EBOOK_SUB = 57;
	public static final int GET_SOFTWARE_SUB = 58;
	public static final int GET_GAME_SUB = 59;

	public static final int GET_HOME_REQUIRED = 60;
	public static final int GET_INNER_APPS = 61;
	public static final int GET_SUB_CATE = 53;
	public static final int GET_CMS_HOT_SEARCH_KEY = 91;
	public static final int GET_WS_RESULT = 90;
	
	public static final int GET_PREFECTURE_LAB = 92;
	public static final int GET_PREFECTURE_RECOMM = 93;
	
	

	/**
	 * final fixes only the references. The maps stay mutable and are shared by every user of this
	 * class.
	 */
	public static final HashMap<Integer, String> sAPIMethod = new HashMap<Integer, String>();
	public static final HashMap<Integer, String> sRETMethod = new HashMap<Integer, String>();

	static {
		// All five TOPIC codes map to getHotTopic and all five RECOMM codes to getHotRecom, so the
		// section is carried only by the integer code.
		sAPIMethod.put( GET_FIRST_APPS, "getFirstApps" );
		sAPIMethod.put( GET_HOME_TOPIC, "getHotTopic" );
		sAPIMethod.put( GET_HOME_RECOMM, "getHotRecom" );
		
		
		sAPIMethod.put( GET_SOFTWARE_TOPIC, "getHotTopic" );
		sAPIMethod.put( GET_SOFTWARE_RECOMM, "getHotRecom" );
		sAPIMethod.put( GET_GAME_TOPIC, "getHotTopic" );
		sAPIMethod.put( GET_GAME_RECOMM, "getHotRecom" );
		sAPIMethod.put( GET_EBOOK_TOPIC, "getHotTopic" );
		sAPIMethod.put( GET_EBOOK_RECOMM, "getHotRecom" );
		sAPIMethod.put( GET_MEDIA_TOPIC, "getHotTopic" );
		sAPIMethod.put( GET_MEDIA_RECOMM, "getHotRecom" );
		
		
		sAPIMethod.put( GET_HOME_ACT, "getActivity" );
		sAPIMethod.put( GET_PLAY_APPS, "getPlayApps" );
		
		// 广场及专区标签
		sAPIMethod.put(GET_PREFECTURE_RECOMM,"getExcellentRecommend");
		
		
	    sAPIMethod.put( GET_HOME_REQUIRED, "getRequiredApp" );
		

		// The four CATE codes share getCategoryList. GET_SUB_CATE has no entry here, so
		// sAPIMethod.get(53) returns null.
		sAPIMethod.put( GET_SOFTWARE_CATE, "getCategoryList" );
		sAPIMethod.put( GET_EBOOK_CATE, "getCategoryList" );
		sAPIMethod.put( GET_MEDIA_CATE, "getCategoryList" );
		sAPIMethod.put( GET_GAME_CATE, "getCategoryList" );
		

		// Eight keys map to one value: the NEW and HOT codes of all four sections.
		sAPIMethod.put( GET_SOFTWARE_NEW, "getBestApps" );
		sAPIMethod.put( GET_EBOOK_NEW, "getBestApps" );
		sAPIMethod.put( GET_MEDIA_NEW, "getBestApps" );
		sAPIMethod.put( GET_GAME_NEW, "getBestApps" );
		sAPIMethod.put( GET_SOFTWARE_HOT, "getBestApps" );
		sAPIMethod.put( GET_EBOOK_HOT, "getBestApps" );
		sAPIMethod.put( GET_MEDIA_HOT, "getBestApps" );
		sAPIMethod.put( GET_GAME_HOT, "getBestApps" );
		
		
		sAPIMethod.put( GET_SHARED_APPS, "getSharedApps" );

		sAPIMethod.put( GET_INNER_APPS, "getInnerApp" );
		
		sAPIMethod.put( GET_PREFECTURE_LAB, "getPrefctureLab" );

		// REPORT_ISSUE (94) is only in this map; sRETMethod has no entry for it.
		sAPIMethod.put( REPORT_ISSUE, "reportIssue" );

		// GET_USER_LOGIN (0) and GET_USER_DETAILS (73) both map to getUserInfo.
		sRETMethod.put( GET_USER_LOGIN, "getUserInfo" );
		sRETMethod.put( GET_APP_URL, "getDownloadUrl" );
		sRETMethod.put( GET_INSTALL_REPORT, "getInstallReport" );

		// Most list-style codes map to getBSResult. The play codes 13, 14 and 15 each get their
		// own name instead.
		sRETMethod.put( GET_FIRST_APPS, "getBSResult" );
		
		sRETMethod.put( GET_HOME_ACT, "getBSResult" );
		
		sRETMethod.put( GET_HOME_REQUIRED, "getBSResult" );
		// GET_ADVERT (51) is only in this map.
		sRETMethod.put( GET_ADVERT, "getBSResult" );
		sRETMethod.put( GET_PLAY_APPS, "getPlayApp" );
		sRETMethod.put( GET_PLAY_ORDER, "getPlayOrder" );
		sRETMethod.put( GET_ORDER_PLAY, "getOrder" );

		sRETMethod.put( GET_HOME_TOPIC, "getBSResult" );
		sRETMethod.put( GET_SOFTWARE_TOPIC, "getBSResult" );
		sRETMethod.put( GET_EBOOK_TOPIC, "getBSResult" );
		sRETMethod.put( GET_MEDIA_TOPIC, "getBSResult" );
		sRETMethod.put( GET_GAME_TOPIC, "getBSResult" );
		
		sRETMethod.put( GET_SOFTWARE_RECOMM, "getBSResult" );
		sRETMethod.put( GET_EBOOK_RECOMM, "getBSResult" );
		sRETMethod.put( GET_MEDIA_RECOMM, "getBSResult" );
		sRETMethod.put( GET_GAME_RECOMM, "getBSResult" );
		
		sRETMethod.put( GET_HOME_RECOMM, "getBSResult" );

		sRETMethod.put( GET_PREFECTURE_RECOMM, "getBSResult" );

		// The image codes 35 to 39 are only in this map, so sAPIMethod.get(35) returns null.
		sRETMethod.put( GET_SOFTWARE_IMAGE, "getBSResult" );
		sRETMethod.put( GET_HOME_IMAGE, "getBSResult" );
		sRETMethod.put( GET_EBOOK_IMAGE, "getBSResult" );
		sRETMethod.put( GET_GAME_IMAGE, "getBSResult" );
		sRETMethod.put( GET_MEDIA_IMAGE, "getBSResult" );

		sRETMethod.put( GET_SOFTWARE_HOT, "getBSResult" );
		sRETMethod.put( GET_EBOOK_HOT, "getBSResult" );
		sRETMethod.put( GET_MEDIA_HOT, "getBSResult" );
		sRETMethod.put( GET_GAME_HOT, "getBSResult" );
		
		sRETMethod.put( GET_SOFTWARE_NEW, "getBSResult" );
		sRETMethod.put( GET_EBOOK_NEW, "getBSResult" );
		sRETMethod.put( GET_MEDIA_NEW, "getBSResult" );
		sRETMethod.put( GET_GAME_NEW, "getBSResult" );
		

		sRETMethod.put( GET_SOFTWARE_CATE, "getBSResult" );
		sRETMethod.put( GET_GAME_CATE, "getBSResult" );
		sRETMethod.put( GET_EBOOK_CATE, "getBSResult" );
		sRETMethod.put( GET_MEDIA_CATE, "getBSResult" );
		// GET_SUB_CATE (53) and GET_PREFECTURE_LAB (92) also map to getBSResult. Code 92 is in
		// both maps, with getPrefctureLab in sAPIMethod.
		sRETMethod.put( GET_SUB_CATE, "getBSResult" );
		sRETMethod.put( GET_PREFECTURE_LAB, "getBSResult" );

		// These two codes have a result name but no entry in sAPIMethod.
		sRETMethod.put( GET_OUTTER_APPS, "getOutterApp" );
		sRETMethod.put( GET_SEARCH_APPS, "getSearchApp" );
		
		sRETMethod.put( GET_USER_DETAILS, "getUserInfo" );
		sRETMethod.put( GET_INNER_APPS, "getBSResult" );

		// Every code from 73 to 88 has an entry in this map. Most get a name of their own.
		sRETMethod.put( GET_APP_DETAIL, "getAppDetail" );
		sRETMethod.put( GET_APP_ATTACH, "getAppAttach" );
		sRETMethod.put( GET_RECOMMENDED_APP, "getRecommendedApp" );
		sRETMethod.put( ORDER_APP, "orderApp" );
		sRETMethod.put( GET_USER_APP_RELATION, "getUserAppRelation" );
		sRETMethod.put( GET_APP_CHARGING_MODELS, "getAppChargingModels" );
		sRETMethod.put( GET_REASONS, "getReasons" );
		sRETMethod.put( DO_REPORT_APP, "doReportApp" );
		sRETMethod.put( GET_EVALUATE_INFO, "getEvaluateInfo" );
		sRETMethod.put( GET_APP_ICON, "getAppIcon" );
		sRETMethod.put( HAS_ADAPTIVE_MACHINE_GROUP, "hasAdaptiveMachineGroup" );
		sRETMethod.put( GET_MORE_APP_LIST, "getMoreApps" );
		sRETMethod.put( EVALUATE_APP, "evaluateApp" );
		// GET_SHARED_APPS (87) maps to doReportApp, the same value as DO_REPORT_APP (81), so a
		// reverse lookup by name cannot tell them apart. In sAPIMethod, 87 has the distinct name
		// getSharedApps.
		sRETMethod.put( GET_SHARED_APPS, "doReportApp" );
		sRETMethod.put( GET_WEB_APP_INFO_ADDRESS, "getWebAppInfoAddress" );
		// GET_WS_RESULT (90) and GET_CMS_HOT_SEARCH_KEY (91) have entries only in this map.
		sRETMethod.put( GET_WS_RESULT, "getBSResult" );
		sRETMethod.put( GET_CMS_HOT_SEARCH_KEY, "getCMSHotSearchKey" );
	}

}
