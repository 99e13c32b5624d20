/*
 * Sends requests with the platform Apache HttpClient and parses JSON replies into string maps.
 * doXMLRequest encrypts the XML with YxNetAES and posts it with 30-second connect and read
 * timeouts to the address Settings.route gives for url, then decrypts the reply. doRequest posts a
 * map as a UTF-8 form to the routed URL. Both create their own DefaultHttpClient and shut down its
 * connection manager before returning. The JSON helpers follow the same rules as those in
 * WSParser.
 */
package com.calneno.cn.webservice;

import android.content.Context;
import android.util.Log;

import com.calneno.cn.YiXinApp;
import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.YxNetAES;
import com.calneno.cn.util.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WSParser2 {
	/**
	 * URL and IMAGE are built from this base by string concatenation.
	 */
	public static final String DOMAIN = "http://service.example/zl/";
	public static final String URL = DOMAIN +"?m=Services&a=Put";
	public static final String KEY = "YOUR_KEY_HERE";
	public static final String IMAGE = DOMAIN + "app/Data/Upload/Model/";
	private WSParser2(){
	}
    public static String doJsonRequest(Context context, HashMap<String, String> map) throws Exception {
		return null;
    }
    /**
     * An exception during the post is printed and leaves ret null. Decryption then runs on
     * whatever ret holds, and a decryption failure also yields null.
     */
    public static String doXMLRequest(Context context,String url,String xml){
    	Log.d("bbb", "请求链接"+url);
    	String ret = null;
    	//创建一个HttpClient对象，它用于执行HttpPost/HttpGet请求
    	org.apache.http.client.HttpClient client = new DefaultHttpClient();
    	//获得HttpClient抽象类中的HttpParams参数集合
    	HttpParams params = client.getParams();
    	//设置连接超时（单位为ms）
    	HttpConnectionParams.setConnectionTimeout(params, 30000);
    	//设置读取超时，单位为ms
    	HttpConnectionParams.setSoTimeout(params, 30000);
    	//创建一个HttpPost对象
    	HttpPost httpPost = new HttpPost(Settings.route(url));
    	StringEntity strentity;
		try {
			// The body is "##0000" followed by the encrypted XML, the same framing
			// WSParser.doXMLRequestOKHttp sends.
			strentity = new StringEntity("##0000"+YxNetAES.getInstance().Encrypt(xml),"UTF-8");
			// 设置会话ID
			httpPost.setHeader("JSessionId", YiXinApp.sessionID);
			//将数据放进请求实体
			httpPost.setEntity(strentity);
			//使用execute方法发送HTTP Post请求，并返回HttpReponse对象
			HttpResponse httpReponse = client.execute(httpPost);
			int resCode = httpReponse.getStatusLine().getStatusCode();
			if (resCode == 200) {
				HttpEntity resEntity = httpReponse.getEntity();
				ret = IOUtils.stream2String(resEntity.getContent());
			} else {
				Log.e("status " ,resCode+"");
			}
		} catch (Exception e) {
			// Both timeout kinds end like any other exception: the trace is printed and no reply
			// text is kept.
			if(e instanceof ConnectTimeoutException){
				//连接超时
			}else if(e instanceof SocketTimeoutException){
				//读取超时
			}
			e.printStackTrace();
		} finally {
			// Runs on every exit, releasing this client's connections since the client is not
			// kept.
			client.getConnectionManager().shutdown();
		}
		try {
			ret = YxNetAES.getInstance().Decrypt(ret);
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
    }
    /**
     * Flattens like WSParser.parse2Map(String), including the "results" unwrap, but logs the raw
     * input and calls System.gc() once per key.
     */
    public static HashMap<String, String> parse2Map(String jsonString) throws IOException {
        HashMap<String, String> hashMap = null;
        JSONObject jobj;
        try {
            Log.i("jsonResponse", jsonString+"");
            hashMap = new HashMap<String, String>();
            jobj = new JSONObject(jsonString);
            if(jobj.has("results")) {
            	jobj = jobj.optJSONObject("results");
            }
            Iterator<String> keyIter = jobj.keys();
            while(null != keyIter && keyIter.hasNext() ) {
            	System.gc();
                String key = keyIter.next();
                String value = jobj.optString(key);
                hashMap.put(key, value);
            }
            return hashMap;
        } catch (JSONException e) {
        	IOException ioe = new IOException("Json parse to map error");
        	ioe.initCause(e);
        	throw ioe;
        }
    }

    /**
     * No "results" unwrapping here; parse and parse2List use this for each object.
     */
    public static HashMap<String, String> parse2Map(JSONObject jsonObj) throws IOException {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        Iterator<String> keyIter = jsonObj.keys();
        while(null != keyIter && keyIter.hasNext() ) {
            String key = keyIter.next();
            String value = jsonObj.optString(key);
            hashMap.put(key, value);
        }
        return hashMap;
    }
    /**
     * Same three-way result as WSParser.parse: the errorcode string first, then a list of maps for
     * resultlist, else one map.
     */
    public static Object parse(String jsonString) throws IOException{
        Object o;
        try {
        	JSONObject jobj = new JSONObject(jsonString);
			if(jobj.has("errorcode")) {
				o = "errorcode:" + jobj.optString("errorcode");
			} else if(jobj.has("resultlist")) {
				o = new ArrayList<HashMap<String, String>>();
				JSONArray jsonArray = jobj.optJSONArray("resultlist");
				int len = jsonArray.length();
				for(int i = 0; i < len; i++) {
					JSONObject obj = (JSONObject) jsonArray.opt(i);
					((ArrayList<HashMap<String, String>>)o).add(parse2Map(obj));
				}
			} else {
				o = parse2Map(jobj);
			}
		} catch (JSONException e) {
			IOException ioe = new IOException("json parse error...");
			ioe.initCause(e);
			throw ioe;
		}
        return o;
    }
    
    public static ArrayList<HashMap<String, String>> parse2List(JSONArray jsonArr) throws IOException{
        ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
        int len = jsonArr.length();
        for(int i=0; i<len; i++) {
            JSONObject jobj = (JSONObject) jsonArr.opt(i);
            arrList.add(parse2Map(jobj));
        }
        return arrList;
    }
    
	/**
	 * Like WSParser's map-based doRequest, except that the URL goes through Settings.route and the
	 * connection manager is shut down on each exit. Failures return the empty string.
	 */
	public static String doRequest(Context context, String url,
			HashMap<String, String> map) {
		HttpResponse response;
        HttpPost request = new HttpPost(Settings.route(url));
        String result = "";
        HttpClient client = new DefaultHttpClient();
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> m : map.entrySet()) {
                params.add(new BasicNameValuePair(m.getKey(), m.getValue()));
            }
            request.setHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            request.setEntity((HttpEntity) new UrlEncodedFormEntity(params,
                    "UTF-8"));
            response = client.execute(request);
        } catch (IllegalArgumentException e) {
        	request.abort();
        	client.getConnectionManager().shutdown();
            return result;
        } catch (IOException e) {
        	request.abort();
        	client.getConnectionManager().shutdown();
            return result;
        } catch (Exception e) {
        	request.abort();
        	client.getConnectionManager().shutdown();
        	return result;
		}
		// Each catch above returns, so reaching here means execute succeeded.
		if(response.getStatusLine().getStatusCode() == 200) {
			InputStream in = null;
			try {
				in = response.getEntity().getContent();
				result = IOUtils.stream2String(in);
				return result;
			} catch (IOException e) {
				request.abort();
			} catch (Exception e) {
	        	request.abort();
	        	return result;
			} finally {
				IOUtils.closeStream(in);
				// Shutdown is in finally, so the 200 path releases the client even when reading
				// fails.
				client.getConnectionManager().shutdown();
			}
		} else {
			request.abort();
			client.getConnectionManager().shutdown();
        }
		return result;
	}
}
