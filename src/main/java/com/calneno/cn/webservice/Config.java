/*
 * Holds the server addresses as string constants. Every address except NEW_DOWNLOAD_URL is built
 * by appending a path to USE_DOMAIN, so changing USE_DOMAIN between DOMAIN_LIVE and DOMAIN_DEBUG
 * retargets them all.
 */
package com.calneno.cn.webservice;

public class Config {

	public static final String DOMAIN_LIVE = "http://203.0.113.10:8820/"; // 正式环境地址
	public static final String DOMAIN_DEBUG = "http://192.168.100.65:8180/"; // 测试环境地址

	/**
	 * The host is chosen only here; DEBUG has no part in this choice.
	 */
	public static final String USE_DOMAIN = DOMAIN_LIVE;

	public static final boolean DEBUG = false;

	public static final String URL = USE_DOMAIN + "/YxESB/http/noCheck";

	public static final String LOGINURL = USE_DOMAIN + "/YxESB/http/do";

	/**
	 * Resolves to the same address as URL.
	 */
	public static final String noCheckURL = USE_DOMAIN + "/YxESB/http/noCheck";

	public static final String NEWS_DETAILS_FRAME = USE_DOMAIN
			+ "/KKCLOUD/appsearch/news_details_frame.jsp";

	public static final String QUERY_URL = USE_DOMAIN
			+ "/KKCLOUD/appsearch/search.jsp";

	public static final String COMMONS_QUERY_URL = USE_DOMAIN
			+ "/KKCLOUD/appsearch/commons_category.jsp";

	public static final String MEDICINE_URL = USE_DOMAIN
			+ "/KKCLOUD/appsearch/medicine.jsp";

	public static final String SICKNESS_URL = USE_DOMAIN
			+ "/KKCLOUD/appsearch/sickness.jsp";

	/**
	 * Not final, unlike the other addresses, so other code can reassign it at run time.
	 */
	public static String NEW_DOWNLOAD_URL = "";

	public static final String DOWNLOAD_URL = USE_DOMAIN + "/KKCLOUD/resource/calneno_file.apk";

}
