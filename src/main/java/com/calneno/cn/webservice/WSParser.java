/*
 * Sends form-encoded or encrypted-XML requests to remote services and turns JSON replies into
 * string maps. Most request methods build an HttpPost or HttpGet, execute it through HttpManager
 * or a client they create, and return the body text only on status 200. Otherwise they return
 * null, or an empty string in the map-based doRequest. doXMLRequest hands off to WSParser2.
 * doXMLRequestOKHttp posts asynchronously and reports to a WSTask.TaskListener instead of
 * returning. The parse methods flatten JSON objects into HashMap<String, String>, for callers
 * handling the strings these requests return.
 */
package com.calneno.cn.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.calneno.cn.YiXinApp;
import com.calneno.cn.downloads.AndroidHttpClient;
import com.calneno.cn.model.XMLErrorInfo;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.HttpManager;
import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.LogUtils;
import com.calneno.cn.util.MobileConfigs;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.YxNetAES;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSParser {
	private static final LogUtils mLog = LogUtils.getLog(WSParser.class);
	private WSParser(){
	}
	
    /**
     * Posts vp as a form body through HttpManager. It returns the body on status 200, or null when
     * that 200 response has no entity or the status differs. An IOException during execution or
     * reading is caught inside, so that path returns null; runtime exceptions are rethrown.
     */
    public static String doRequest(Context context, final String url, final ArrayList<BasicNameValuePair> vp) throws IOException {
        final HttpPost post = new HttpPost(url);
        YiXinApp app = (YiXinApp) context.getApplicationContext();
        post.setEntity(new UrlEncodedFormEntity(vp, "UTF_8"));
        InputStream in = null;
        try {
        	HttpResponse resp = HttpManager.execute(context, post);
        	if(resp.getStatusLine().getStatusCode() == 200){
        		HttpEntity entity = resp.getEntity();
        		if(entity != null){
		        	in = entity.getContent();
		        	String respContent = IOUtils.stream2String(in);
					return respContent;
        		}else{
        			return null;
        		}
        	}
        	// Non-200 statuses are only logged, and the method returns null after the finally
        	// block runs.
        	mLog.error("http code: " + resp.getStatusLine().getStatusCode());
        } catch(IOException ioe) {
        } catch (RuntimeException e) {
            throw e;
        } finally {
            // finally runs on every exit, including the returns above, so the connection is
            // released and the stream closed whichever branch returned.
            post.releaseConnection();
            post.abort();
            IOUtils.closeStream(in);
        }
        return null;
    }
    
    /**
     * Delegates to WSParser2.doXMLRequest, which encrypts the XML, posts it synchronously and
     * returns the decrypted reply or null.
     */
    public static String doXMLRequest(Context context,String url,String xml,String servletPath) throws IOException{
        return WSParser2.doXMLRequest(context, url, xml);
    }
    
    /**
     * Posts vp to url + servletPath with device headers, returning the body on 200 and null on any
     * other status or an IOException.
     */
    public static String doNewRequest(Context context,String url,ArrayList<BasicNameValuePair> vp,String servletPath) throws IOException{
    	final HttpPost post = new HttpPost(url + servletPath);
        //add header info
        String imsi = MobileConfigs.getImsi(context);
        if(!TextUtils.isEmpty(imsi)){
        	post.setHeader("Appstore-IMSI", imsi);
        }
        post.setEntity(new UrlEncodedFormEntity(vp, "UTF_8"));
        
        post.setHeader("user-agent", MobileConfigs.getModel());
        post.setHeader("X-ClientType", "1");
        post.setHeader("Appstore-clientType","android3601");
        String esn = PhoneUtil.getEsn(context);
        if(!TextUtils.isEmpty(esn)){
        	post.setHeader("Appstore-IMEI", esn);
        }
        // A fixed Appstore-IMEI value is sent only when both IMSI and ESN are empty; if only the
        // IMSI is present, no IMEI header is added.
        if(TextUtils.isEmpty(imsi) && TextUtils.isEmpty(esn)){
        	post.setHeader("Appstore-IMEI", "00000000000000");
        }
    	InputStream in = null;
		try {
			HttpResponse resp = HttpManager.execute(context, post);
			if(resp.getStatusLine().getStatusCode() == 200){
				HttpEntity entity = resp.getEntity();
				in = entity.getContent();
				String resultXML = IOUtils.stream2String(in);
				return resultXML;
			}else{
				// Aborting drops the connection without reading the body; the method then falls
				// through to return null.
				post.abort();
				mLog.error("StatusCode: " + resp.getStatusLine().getStatusCode());
			}
		} catch (IOException e) {
			post.abort();
			e.printStackTrace();
		} finally {
			IOUtils.closeStream(in);
		}
		return null;
    }
    /**
     * The XML is encrypted with YxNetAES, prefixed with "##0000" and posted as text/xml. Results
     * arrive on mTaskListener, never as a return value.
     */
    public static void doXMLRequestOKHttp(final Context context,String url,String xml, final WSTask.TaskListener mTaskListener) throws Exception{
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml");
		String esn = PhoneUtil.getEsn(context);
		// The Cookie uses the device ESN when known, else PhoneUtil.DEFAULT_SESSION_ID. The
		// separate JSessionId header carries the app-wide YiXinApp.sessionID.
		if(!TextUtils.isEmpty(esn)) {
			headers.put("Cookie","JSESSIONID=" + esn);
		}else{
			headers.put("Cookie","JSESSIONID=" + PhoneUtil.DEFAULT_SESSION_ID);
		}
		headers.put("JSessionId", YiXinApp.sessionID);
		OkHttpUtils.postString().url(url).headers(headers).content("##0000" + YxNetAES.getInstance().Encrypt(xml))
		.build()
		.execute(new StringCallback() {

			@Override
			public void onResponse(String arg0) {
				// Any failure in decrypting or parsing leaves result null, which reaches the final
				// generic onError.
				XMLObjectList result = null;
				try {
					//返回解密
					Log.d("bbb", "result:" + YxNetAES.getInstance().Decrypt(arg0));
					//返回字符串转化为数据模型
					result = NetAPI.ParseListXML(YxNetAES.getInstance().Decrypt(arg0));
				} catch (Exception e) {
					e.printStackTrace();
				}
		        // The casts require the parsed object to be an XMLErrorInfo. A code of "400" is
		        // reported with only the code and ends handling.
		        if(result != null && "400".equals(((XMLErrorInfo)result).getCode())) {
		        	mTaskListener.onError(((XMLErrorInfo)result).getCode(),null, null);
		        	return;
		        }
		        // An error flag yields onError with the server message, or with the code plus a
		        // fixed suffix when the message is empty. Without an error, the result goes to
		        // onSuccess.
		        if(context != null && result != null && ((XMLErrorInfo)result).hasError()) {
		        	XMLErrorInfo error = (XMLErrorInfo) result;
		        	if(error != null && !TextUtils.isEmpty(error.getMsg())){
		                mTaskListener.onError(error.getCode(),error.getMsg(), null);
		        		
		        	}else{
		                mTaskListener.onError("",(error.getCode() + "\u672a\u77e5\u5f02\u5e38"),null);
		        	}
		        }else if(context != null && result != null) {
		        	mTaskListener.onSuccess("",result);
		        }else{
		        	mTaskListener.onError("",null, null);
		        }
				
			}

			@Override
			public void onError(Call arg0, Exception ex) {
				// Transport failures report the call's text with the same suffix, plus the
				// exception.
				mTaskListener.onError("",(arg0.toString() + "\u672a\u77e5\u5f02\u5e38"),ex);
			}
		});
}
    /**
     * 外部接口新接口
     */
    public static String outterDoRequest(Context context,String url,ArrayList<BasicNameValuePair> vp,String servletPath,int api) throws IOException{
        // vp is copied into a map so values can be looked up by name; for a repeated name the last
        // pair wins.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        StringBuilder finalSB = new StringBuilder();
    	for(int index = 0; index < vp.size(); index++){
    		BasicNameValuePair vpValue = vp.get(index);
    		hashMap.put(vpValue.getName(), vpValue.getValue());
    	}
    	// api picks the path segments: 54 appends /keyword/page/userId, 55 appends /appId, and any
    	// other value appends nothing. For example, api 55 with appId=7 requests url + servletPath
    	// + "/7". A missing name appends the text "null", as StringBuilder does for a null String.
    	if(api == 54){
    		try{
    			finalSB.append("/").append(hashMap.get("keyword"));
    			finalSB.append("/").append(hashMap.get("page"));
    			finalSB.append("/").append(hashMap.get("userId"));
    		}catch(NullPointerException e){
    			
    		}
    	}else if(api == 55){
    		try{
    			finalSB.append("/").append(hashMap.get("appId"));
    		}catch(NullPointerException e){
    			
    		}
    	}
        // The GET has no body, so values from vp reach the server only through these path
        // segments.
        HttpGet get = new HttpGet(url+servletPath+finalSB.toString());
    	InputStream in = null;
		try {
			HttpResponse resp = HttpManager.execute(context, get);
			int statusCode = resp.getStatusLine().getStatusCode();
			mLog.debug(resp.toString());
			if(statusCode == 200){
				HttpEntity entity = resp.getEntity();
				in = entity.getContent();
				String resultXML = IOUtils.stream2String(in);
				return resultXML;
			}else{
				mLog.error("StatusCode: " + resp.getStatusLine().getStatusCode());
			}
		} catch (IOException e) {
			// An IOException aborts the GET and returns null; a non-200 status is only logged and
			// also ends in null.
			get.abort();
			return null;
		} finally {
			IOUtils.closeStream(in);
		}
		return null;
    }
    
    
    /**
     * Same form POST as the first doRequest, but to a fixed gateway URL. IOExceptions and runtime
     * exceptions are rethrown after aborting instead of producing null.
     */
    public static String doBSRequest(Context context, final ArrayList<BasicNameValuePair> vp) throws IOException {
        final HttpPost post = new HttpPost("http://bs-gateway.example:19555/api");
        YiXinApp app = (YiXinApp) context.getApplicationContext();
        post.setEntity(new UrlEncodedFormEntity(vp, "UTF_8"));
        InputStream in = null;
        try {
        	HttpResponse resp = HttpManager.execute(context, post);
        	if(resp.getStatusLine().getStatusCode() == 200){
        		HttpEntity entity = resp.getEntity();
        		if(entity != null){
		        	in = entity.getContent();
		        	String respContent = IOUtils.stream2String(in);
					return respContent;
        		}else{
        			return null;
        		}
        	}else{
        		post.abort();
        		mLog.error("http code: " + resp.getStatusLine().getStatusCode());
        	}
        	
        } catch(IOException ioe) {
        	post.abort();
        	throw ioe;
        } catch (RuntimeException e) {
        	post.abort();
            throw e;
        } finally {
            IOUtils.closeStream(in);
        }
		return null;
    }
    
    
    /**
     * Same flow as doBSRequest, differing only in the fixed target URL.
     */
    public static String doCSRequest(Context context, final ArrayList<BasicNameValuePair> vp) throws IOException {
    	final HttpPost post = new HttpPost("http://cs-gateway.example:8080/api");
    	YiXinApp app = (YiXinApp) context.getApplicationContext();
    	post.setEntity(new UrlEncodedFormEntity(vp, "UTF_8"));
    	InputStream in = null;
    	try {
    		HttpResponse resp = HttpManager.execute(context, post);
    		if(resp.getStatusLine().getStatusCode() == 200){
    			HttpEntity entity = resp.getEntity();
    			if(entity != null){
    				in = entity.getContent();
    				String respContent = IOUtils.stream2String(in);
    				return respContent;
    			}else{
    				return null;
    			}
    		}else{
    			post.abort();
    			mLog.error("http code: " + resp.getStatusLine().getStatusCode());
    		}
    		
    	} catch(IOException ioe) {
    		post.abort();
    		throw ioe;
    	} catch (RuntimeException e) {
    		post.abort();
    		throw e;
    	} finally {
    		IOUtils.closeStream(in);
    	}
		return null;
    }
    
    
	/**
	 * Passes an empty servletPath to doHttpRequest, so url must be the full endpoint.
	 */
	public static String doServiceRequest(Context context,
			ArrayList<BasicNameValuePair> fillQueryParams, String url) throws IOException {
		return doHttpRequest(context,url, fillQueryParams, "");
	}

    /**
     * If a "results" key exists, its object is flattened instead of the top level. optString turns
     * nested values into their JSON text, so {"results":{"id":5}} gives {id="5"}. Malformed JSON
     * is rethrown as an IOException with the JSONException as cause.
     */
    public static HashMap<String, String> parse2Map(String jsonString) throws IOException {
        HashMap<String, String> hashMap;
        JSONObject jobj;
        try {
        	mLog.info(jsonString);
            hashMap = new HashMap<String, String>();
            jobj = new JSONObject(jsonString);
            if(jobj.has("results")) {
            	jobj = jobj.optJSONObject("results");
            }
            Iterator<String> keyIter = jobj.keys();
            while(null != keyIter && keyIter.hasNext() ) {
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
     * No "results" unwrapping here; parse and parse2List call this for each object.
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
     * Returns one of three shapes that callers must tell apart with instanceof: "errorcode:<code>"
     * when errorcode exists, an ArrayList of maps for resultlist, or otherwise one map. errorcode
     * is checked first, so an object with both keys yields only the string.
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
	 * Uses a new DefaultHttpClient instead of HttpManager and reports every failure as an empty
	 * string rather than null, so callers test isEmpty. The body is returned only on status 200.
	 */
	public static String doRequest(Context context, String url,
			HashMap<String, String> map) {
		HttpResponse response;
        HttpPost request = new HttpPost(url);
        String result = "";
        try {
            HttpClient client = new DefaultHttpClient();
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
            return result;
        } catch (IOException e) {
        	request.abort();
            return result;
        } catch (Exception e) {
        	request.abort();
        	return result;
		}
		// Every catch above returns, so response is assigned whenever this line runs.
		if(response.getStatusLine().getStatusCode() == 200) {
			InputStream in = null;
			try {
				in = response.getEntity().getContent();
				result = IOUtils.stream2String(in);
				return result;
			} catch (IOException e) {
				// A read failure leaves result empty, and that empty string is returned below.
				request.abort();
			} catch (Exception e) {
	        	request.abort();
	        	return result;
			} finally {
				IOUtils.closeStream(in);
			}
		} else {
			request.abort();
        }
		return result;
	}
	/**
	 * Posts vp as a UTF-8 form to url + servletPath with IMSI, model, client-type and IMEI
	 * headers. Returns the body on 200 and null on any other status or an IOException.
	 */
	public static String doHttpRequest(Context context, String url, ArrayList<BasicNameValuePair> vp, String servletPath) throws IOException {
		final HttpPost post = new HttpPost(url + servletPath);
        String imsi = MobileConfigs.getImsi(context);
        if(!TextUtils.isEmpty(imsi)){
        	post.setHeader("Appstore-IMSI", imsi);
        }
		post.setEntity(new StringEntity("900 Success", "UTF-8"));
		post.setEntity(new UrlEncodedFormEntity(vp, "UTF-8"));
		post.setHeader("user-agent", MobileConfigs.getModel());
		post.setHeader("X-ClientType", "1");
		post.setHeader("Appstore-clientType","android");
		post.setHeader("Appstore-IMEI", MobileConfigs.getImei(context));
		
		AndroidHttpClient client = null;
		InputStream in = null;
		try {
			client = HttpManager.getHttpClient(context);
			HttpResponse response = client.execute(post);
			if(response.getStatusLine().getStatusCode() == 200) {
				in = response.getEntity().getContent();
				String result =  IOUtils.stream2String(in);
				return result;
			}else{
				post.abort();
				mLog.error("StatusCode: " + response.getStatusLine().getStatusCode());
			}
		} catch(IOException e) {
			e.printStackTrace();
			post.abort();
        } finally {
        	// The client from HttpManager is closed at the end of every call, whether or not the
        	// request succeeded.
        	if(null != client)
        		client.close();
			IOUtils.closeStream(in);
		}
		return null;
	}

}
