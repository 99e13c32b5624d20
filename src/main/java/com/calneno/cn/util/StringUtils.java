/*
 * Static string helpers used across the app: blank and "null" checks, phone masking and
 * validation, decoding of backslash-u escapes, request signatures, duration and size formatting,
 * dom4j row parsing, and turning a '|'/'#' encoded schedule into fifteen daily DoctorWorkInfo
 * slots. Signatures flow from getSig or getSignature to a sorted key/value concatenation, then URL
 * encoding plus a fixed suffix, then a SHA-1 hex digest. Both schedule builders lay out
 * consecutive dates with DateUtils and then fill slots through CopyToWorkInfo. serialize and
 * deSerialization are mirror images and must stay in step.
 */
package com.calneno.cn.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.calneno.cn.model.DoctorWorkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class StringUtils {
	
	/**
	 * Returns "0" for null or empty input; whitespace-only strings are passed through unchanged.
	 */
	public static String toZero(String ntn) {
		if (null == ntn || "".equals(ntn)) {
			return "0";
		}else {
			return ntn;
		}
	}
    public static  String replaceBlank(String str) {
        String dest = "";
        if (str!=null) {
            // The first alternative \s* already matches every whitespace run, so all spaces, tabs
            // and line breaks are removed: "a b\tc\n" becomes "abc". Null yields "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
       
    /**
     * Returns only the reassembled match, so text around it is dropped: "13812345678" and the
     * already masked "138**5678" both become "138****5678". Input with no match is returned as is,
     * and null becomes "".
     */
    public static  String codePhoneNum(String mobileNumber){
        if(mobileNumber==null)mobileNumber="";
        else{
            final Pattern pattern = Pattern .compile("(\\d{3})(\\d{4}|\\*{1,4})(\\d{4})");
            final Matcher   matcher = pattern.matcher(mobileNumber);
            if(matcher.find()){
                mobileNumber=new StringBuilder(String.valueOf(matcher.group(1))).append("****").append(matcher.group(3)).toString();
            }
        }
        return mobileNumber;
    }
    
    public static boolean isNull(String str) {
        // True for null, empty, whitespace-only, or the text "null" in any letter case, so "Null"
        // and "  " are both true.
        return isBlank(str) || "null".equalsIgnoreCase(str)||"".equals(str);
    }
	private static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
	
	/**
     * 正则匹配unicode，返回unicode的字符串
     */
    private static final Pattern REG_UNICODE = Pattern
            .compile("[0-9A-Fa-f]{4}");
    /**
     * str must be non-null. A backslash, the letter u and four hex digits become that single char,
     * so backslash-u-0-0-4-1 yields "A"; any other backslash pair is copied literally.
     */
    public static String unicode2String(String str) {

        StringBuilder sb = new StringBuilder();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c1 = str.charAt(i);
            // The bound guarantees a char follows; a trailing backslash falls to the outer else
            // and is kept.
            if (c1 == '\\' && i < len - 1) {
                char c2 = str.charAt(++i);
                // After ++i, i points at the u, and i <= len - 5 ensures indexes i+1 to i+4 exist;
                // with len 6, backslash at 0 and u at 1, the test is 1 <= 1.
                if (c2 == 'u' && i <= len - 5) {
                    String tmp = str.substring(i + 1, i + 5);
                    Matcher matcher = REG_UNICODE.matcher(tmp);
                    // tmp is exactly four chars, so find() succeeds only when all four are hex;
                    // otherwise the pair is kept and the four chars are copied on later
                    // iterations.
                    if (matcher.find()) {
                        sb.append((char) Integer.parseInt(tmp, 16));
                        // Skips the four digits; the loop's i++ then moves past the last one.
                        i = i + 4;
                        continue;
                    } else {
                        sb.append(c1).append(c2);
                    }
                }
                else{
                    sb.append(c1).append(c2);
                }
            }else{
                sb.append(c1);
            }
        }
        return sb.toString();
    }
    /**
     * Keys are sorted in natural String order (case-sensitive, uppercase first) and each is
     * followed by its value with no separator, so {b=2, a=1} gives "a1b2"; a null value appends
     * "null". The suffix is added after URL encoding, so it is never encoded itself.
     */
    private static String generateSigInput(HashMap<String, String> map) {
		//遍历整个hash参数
		ArrayList<String> list=new ArrayList<String>();
		for (Map.Entry<String, String> m : map.entrySet()) {
			list.add(m.getKey());
		}
		Object[] arraies = list.toArray();
		Arrays.sort(arraies);
		StringBuilder buffer = new StringBuilder();
		for (Object array : arraies) {
			buffer.append(array).append(map.get(array));
		}
		String sigString = buffer.toString(); 
		try {
			sigString=URLEncoder.encode(sigString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		sigString=sigString +"YOUR_SIG_SECRET";
		return sigString;		
	}
	
	//SHA-1摘要输出
	private static String generateSigOutput(String in) {
		String out="";    
	    try {   
	        // Hashes the platform default charset bytes and returns 40 lowercase hex chars; any
	        // exception leaves out as "", so callers see an empty signature rather than an error.
	        MessageDigest sha = MessageDigest.getInstance("SHA-1");   
	        sha.update(in.getBytes());   
	        byte [] sha1=sha.digest();  
	        out=byte2hex(sha1);
	    } catch (Exception e) {   
	       
	    }   
		return out;		
	}
	
	//二进制转十六进制字符串
	private static String byte2hex(byte[] b)
	{
	    StringBuilder hs = new StringBuilder();
	    String stmp;
	    for (int n = 0; n < b.length; n++)
	    {
	        // Masking with 0xFF stops sign extension, so byte -1 gives "ff" instead of "ffffffff";
	        // 0x0A gives "a", padded below to "0a", keeping two chars per byte.
	        stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
	        if (stmp.length() == 1)
	            hs.append( "0").append(stmp);      
	        else
	            hs.append(stmp);            
	    }
	    return hs.toString();
	}
		
	private static String buildSigInput(ArrayList<BasicNameValuePair> vpList) {
		//遍历整个hash参数
		ArrayList<String> list=new ArrayList<String>();
		HashMap<String, String> param = new HashMap<String, String>();
		// Pairs go through a map, so a repeated name keeps only its last value.
		for(BasicNameValuePair vp : vpList){
			param.put(vp.getName(), vp.getValue());
			list.add(vp.getName());
		}
		return generateSigInput(param);
	}
	
	/**
	 * Same digest as getSignature for a map holding the same pairs.
	 */
	public static String getSig(ArrayList<BasicNameValuePair> vpList){	
		return generateSigOutput(buildSigInput(vpList));
	}
	
	public static String getSignature(HashMap<String,String> map){
		return generateSigOutput(generateSigInput(map));
	}
	
	/** 
     * 验证Email地址 
     *  
     * @param email 
     */  
    public static boolean checkEmail(String email) {  
        boolean returnValue = false;  
        String strPattern = "[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9]+(\\.(com|cn|org|edu|hk))";  
        if (email.matches(strPattern))  
            returnValue = true;  
        return returnValue;  
    }  
    /** 
     * 手机号码(只能以13，15，18开头，排除掉14开头号段；) 
     *  
     * @param phone 
     */  
    public static boolean checkPhone(String phone) {  
        // Eleven digits: among digits 13 is followed by any, 15 by any but 4, 18 by 0 or 5 to 9,
        // then eight more; "15412345678" and "18112345678" fail. phone must be non-null.
        final String regExp_Mobile_Exactly = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        final Pattern pattern = Pattern.compile(regExp_Mobile_Exactly);  
        final Matcher matcher = pattern.matcher(phone);  
        return matcher.matches();  
    }
    
    
    /**
     * 从strings.xml文件获取数据
     * @param context
     * @param arrId数组Id
     */
    public static String[] getStringArray(Context context,int arrId){
    	return context.getResources().getStringArray(arrId);
    }
    
  //算倒计时
  	public static String calculateTime(String seconds) {
  		// Picks the largest unit with a non-zero whole count and truncates: 90000 gives "1天"
  		// (day), 7200 "2小时" (hours), 150 "2分钟" (minutes), 59 "59秒" (seconds). Negative values fall
  		// through to seconds; non-numeric input throws NumberFormatException.
  		long intSecond = Long.parseLong(seconds);
  		long temp=intSecond;
  		String result;
  		if (temp/86400>0) {
  			result=String.valueOf(temp/86400)+"天" ;
  		}else if (temp/3600>0) {
  			result=String.valueOf(temp/3600)+ "小时";
  		}else if (temp/60>0) {
  			result=String.valueOf(temp/60)+ "分钟";
  		} else {
  			result=String.valueOf(temp)+ "秒";
  		}
  		return result;
  	}
  	
  	//数字转换后面加MB、KB
  		public static String getFormatSize(long length) {
  			String size = "";
  			float apkSize = length;
  			// The MB branch starts at 1,024,000 but divides by 1,048,576, so 1,024,000 shows
  			// "0.98MB" and 5,242,880 "5.00MB"; KB truncates (1536 gives "1KB"); below 1024 the
  			// bare number is returned with no unit.
  			if (apkSize >= 1024 * 1000) {
  				DecimalFormat df = new DecimalFormat("0.00");
  				size = size + df.format(apkSize / (1024 * 1024)) + "MB";
  			} else if (apkSize >= 1024) {
  				size = size + (int) (apkSize / 1024) + "KB";
  			} else {
  				size = size + length;
  			}
  			return size;
  		}
  		
  		/**
  		 * 字符串是否能转换成Float类型
  		 */
  		public static boolean isFloat(String value){
  			boolean result;
  			try {
				 // Float.parseFloat also accepts "1e3", "NaN", surrounding whitespace and a
				 // trailing f or d, so these count as true.
				 Float.parseFloat(value); 
				 result = true;
			} catch (NumberFormatException e) {
			     result = false;
			}
  			return result;
  		}
  		
  	 public static String replaceIfEmpty(String value,String to){
		  // Falls back whenever isNull holds, so the text "null" is replaced too.
		  return !isNull(value)? value:to;
	 }
  	 
  	/**
  	 * Returns null for empty input, otherwise 15 consecutive daily slots from firstWorkDate or, if
  	 * empty, record 0's date. Records are '|'-separated with '#' fields, field 0 the date, and
  	 * must be in ascending date order. Any exception is printed and the partly filled list is
  	 * returned.
  	 */
  	public static ArrayList<DoctorWorkInfo> DateWorkInfo(Context mContext, String workInfotemp,String firstWorkDate) {
		ArrayList<DoctorWorkInfo> workInfoList = new ArrayList<DoctorWorkInfo>();
		DoctorWorkInfo workInfo;
		try{
		if(TextUtils.isEmpty(workInfotemp)){
    			workInfoList = null;
		}
			else{
				String[] mworkInfoList = workInfotemp.split("\\|");
			if (mworkInfoList != null&&mworkInfoList.length>0) {
				if (workInfotemp.length() > 0) {
					workInfo = new DoctorWorkInfo();

					String startDate;
					String[] firstDay = mworkInfoList[0].split("#");
					if(!TextUtils.isEmpty(firstWorkDate))
						startDate = firstWorkDate;
					else 
						startDate = firstDay[0];
					// Slot 0 takes record 0's data only when the start date equals its date;
					// otherwise slot 0 holds date and weekday only and record 0 is never placed.
					if (startDate.equals(firstDay[0]))
						CopyToWorkInfo(workInfo, mworkInfoList[0]);
					else {
						workInfo.setDate(startDate);
						workInfo.setWeek(DateUtils.dayForWeek(startDate));
					}
					workInfoList.add(workInfo);
					for (int i = 1; i <= 14; i++) {
						workInfo = new DoctorWorkInfo();
						startDate = DateUtils.dayAdd(startDate);
						workInfo.setDate(startDate);
						workInfo.setWeek(DateUtils.dayForWeek(startDate));
						workInfoList.add(workInfo);
					}
					startDate = workInfoList.get(0).getDate();							
					// i walks records, j walks slots; each pass startDate becomes slot j's date
					// and oldDate slot j-1's. For records D1 morning, D1 afternoon, D3: i=1 merges
					// into slot 0 and winds j back; i=2 misses D2 and is retried; the next pass
					// puts D3 in slot 2.
					for (int i = 1, j = 1; i < mworkInfoList.length; ++i, ++j) {
						String oldDate = startDate;
						startDate = DateUtils.dayAdd(startDate);
						// Stops before slot 14, so the last slot only ever has date and weekday.
						if (j >= 14){
							break;							
						}
					     // A second record for the previous day: flag "3", fields 3 and 4 as
					     // afternoon times, then undo the date step and j-- so the next pass
					     // targets the same slot.
					     if (mworkInfoList[i].startsWith(oldDate)) {
							String[] mList = mworkInfoList[i].split("#");
							workInfoList.get(j - 1).setMorning("3");
							workInfoList.get(j - 1).setNoonStartTime(
									mList[3]);
							workInfoList.get(j - 1).setNoonEndTime(
									mList[4]);
							startDate = oldDate;
							j--;
						}
						else if (mworkInfoList[i].startsWith(startDate)) {
							CopyToWorkInfo(workInfoList.get(j),
									mworkInfoList[i]);
						} else {
		
							// Retries the record against the next slot; a record dated before the
							// current slot keeps failing until j reaches 14, which ends the loop.
							i--;
						}
					}
				}
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return workInfoList;
	}
  	
  	 /**
  	  * Returns null for empty input, otherwise 15 consecutive daily slots from firstWorkDate or
  	  * record 0's date. Each record is matched against every slot, so order does not matter and
  	  * records outside the 15 days are ignored. An exception stops the scan and the list filled so
  	  * far is returned.
  	  */
  	 public static ArrayList<DoctorWorkInfo> getDateWorkInfo(Context mContext, String workInfotemp,String firstWorkDate) {
  		 ArrayList<DoctorWorkInfo> workInfoList = new ArrayList<DoctorWorkInfo>();
  		 try{
  		if(TextUtils.isEmpty(workInfotemp)){
  			workInfoList = null;
  		}
  		else{
  			String[] mworkInfoList = workInfotemp.split("\\|");
  			if (mworkInfoList != null&&mworkInfoList.length>0) {
  				if (workInfotemp.length() > 0) {
  					String[] firstDay = mworkInfoList[0].split("#");
  					String startDate;
  					if(!TextUtils.isEmpty(firstWorkDate))
  						startDate = firstWorkDate;
  					else
  						startDate = firstDay[0];
  					
  					//15天的日期
  					for(int i=0; i<=14; i++){
  						DoctorWorkInfo workInfo = new DoctorWorkInfo();
  						workInfo.setDate(startDate);
  						workInfo.setWeek(DateUtils.dayForWeek(startDate));
  						workInfoList.add(workInfo);
  						startDate = DateUtils.dayAdd(startDate);
  					}
  					//循环数组，对比日期存入相应的日期对象对应日期下
  					for(int i=0;i<mworkInfoList.length;i++){
  						for(int j=0;j<workInfoList.size();j++){
  							// The slot date must be a prefix of the record; the first matching
  							// slot wins.
  							if(mworkInfoList[i].startsWith(workInfoList.get(j).getDate())){
  								// A filled slot gets this record as its afternoon half: flag "3",
  								// noon times and noon ID, morning data kept. A "1" then "2" record
  								// for one day leave morning times from the first and noon times
  								// from the second. Fewer than 10 fields throws and ends the scan.
  								if(!TextUtils.isEmpty(workInfoList.get(j).getMorning()))
  								{	
  									String[] temp = mworkInfoList[i].split("#");
  									if(temp.length>0)
  									{
  										workInfoList.get(j).setMorning("3");
  										workInfoList.get(j).setNoonStartTime(temp[3]);
  										workInfoList.get(j).setNoonEndTime(temp[4]);
  										workInfoList.get(j).setIndexNoonID(temp[9]);
  									}
  								}
  								else{
  									// A record with fewer than 10 fields blanks the slot, date
  									// included, so later records for that day find no slot.
  									CopyToWorkInfo(workInfoList.get(j),mworkInfoList[i]);
  								}
  								break;
  							}
  						}
  					}
  				}
  			}
  		}
  		 }catch(Exception ex){
  			 ex.printStackTrace();
  		 }
  		return workInfoList;
  	 }
  	
	/**
	 * Fields: 0 date, 1 week, 2 flag ("1" morning, "2" afternoon), 3 and 4 times, 5 type name, 6
	 * max, 7 have, 8 money, 9 ID, 10 type ID. Fewer than 10 fields blanks everything; exactly 10
	 * leaves the type ID empty.
	 */
	private static void CopyToWorkInfo(DoctorWorkInfo doctorWorkInfo,String product) {
		String[] value = product.split("#");
		if (!TextUtils.isEmpty(product)&&value.length>=10) {
			doctorWorkInfo.setDate(value[0]);
			doctorWorkInfo.setWeek(value[1]);
			doctorWorkInfo.setMorning(value[2]);
			// Any flag other than "1" or "2" clears all four times; each branch sets only its own
			// ID and leaves the other ID as it was.
			if (doctorWorkInfo.getMorning().equals("1")) {
				doctorWorkInfo.setMorningStartTime(value[3]);
				doctorWorkInfo.setMorningEndTime(value[4]);
				doctorWorkInfo.setNoonStartTime("");
				doctorWorkInfo.setNoonEndTime("");
				doctorWorkInfo.setIndexID(value[9]);
			} else if (doctorWorkInfo.getMorning().equals("2")) {
				doctorWorkInfo.setMorningStartTime("");
				doctorWorkInfo.setMorningEndTime("");
				doctorWorkInfo.setNoonStartTime(value[3]);
				doctorWorkInfo.setNoonEndTime(value[4]);
				doctorWorkInfo.setIndexNoonID(value[9]);
			} else {
				doctorWorkInfo.setMorningStartTime("");
				doctorWorkInfo.setMorningEndTime("");
				doctorWorkInfo.setNoonStartTime("");
				doctorWorkInfo.setNoonEndTime("");
			}
			doctorWorkInfo.setTypeName(value[5]);
			doctorWorkInfo.setMaxCount(value[6]);
			doctorWorkInfo.setHaveCount(value[7]);
			doctorWorkInfo.setMoney(value[8]);
			doctorWorkInfo.setTypeID(value.length > 10 ? value[10] : "");
		}
		else {
			doctorWorkInfo.setDate("");
			doctorWorkInfo.setWeek("");
			doctorWorkInfo.setMorning("");
			doctorWorkInfo.setMorningStartTime("");
			doctorWorkInfo.setMorningEndTime("");
			doctorWorkInfo.setNoonStartTime("");
			doctorWorkInfo.setNoonEndTime("");
			doctorWorkInfo.setTypeName("");
			doctorWorkInfo.setMaxCount("");
			doctorWorkInfo.setHaveCount("");
			doctorWorkInfo.setMoney("");
			doctorWorkInfo.setIndexID("");
			doctorWorkInfo.setTypeID("");
		}
	}
  	 
	//解析数据
	public static  ArrayList<HashMap<String, String>> parseXMLList(Element rowsNote,String codeName) {
		// Returns null for a null rowsNote, else one map per Row element with at least one
		// attribute.
		final ArrayList<HashMap<String, String>>  mapList=new ArrayList<HashMap<String,String>>();
		if (rowsNote!=null) {
			// Version "1.6" keeps attribute names as keys.
			if("1.6".equals(codeName)){
					for (Iterator BGRows = rowsNote.elementIterator("Row"); (BGRows!=null && BGRows.hasNext());) {
						Element BGitem = (Element) BGRows.next();
						List BGList = BGitem.attributes();
						HashMap<String, String> resultItem = new HashMap<String, String>();
			            for(int j = 0; j < BGList.size(); ++j){
			                Attribute attrItem = (Attribute) BGList.get(j);
			                resultItem.put(attrItem.getName(), attrItem.getValue());
			            }
			            if (BGList.size()>0) {
			            	mapList.add(resultItem);
				        }
			        }
			}
			else{
				// Field lists names by position: Field="name|age" maps C1 to name and C2 to age,
				// so Row C1="x" C2="3" becomes {name=x, age=3}. An attribute not named C1 to Cn
				// gets a null key.
				String[] BGFieldName=rowsNote.attributeValue("Field").split("\\|");  
				HashMap<String, String> keyHashMap=new HashMap<String, String>();
				if(BGFieldName==null || BGFieldName.length==0){
					return mapList;
				}
				for(int i=0;i<BGFieldName.length;i++){
					keyHashMap.put("C"+(i+1),BGFieldName[i]);
				}
				for (Iterator BGRows = rowsNote.elementIterator("Row"); (BGRows!=null && BGRows.hasNext());) {
					Element BGitem = (Element) BGRows.next();
					List BGList = BGitem.attributes();
					HashMap<String, String> resultItem = new HashMap<String, String>();
		            for(int j = 0; j < BGList.size(); j++){
		                // Only the first n attributes by position are kept, n being the number of
		                // field names.
		                if(j<=BGFieldName.length-1){
		              	  Attribute attrItem = (Attribute) BGList.get(j);
		              	  resultItem.put(keyHashMap.get(attrItem.getName()), attrItem.getValue());
		                }
		            }
		            if (BGList.size()>0) {
		            	mapList.add(resultItem);
			        }
		        }
			}
			}else {
				return null;
			}
		return mapList;
	} 
	
	
	/**
	 * 过滤字符串中的特殊字符
	 * @param s
	 */
	public static String formatString(String s){ 
		// Deletes each listed ASCII and full-width mark (the final - is literal); letters, digits,
		// spaces and underscores stay, so "a-b（c）" becomes "abc". s must be non-null.
		String str = s.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]", "");
		return str;
	
	}
	
	/**
	 * 判断字符串中是否包含特殊字符
	 * @param str
	 */
	public static boolean hasSpecialCharacter(String str) {
		// True as soon as one listed mark appears. The set lacks ASCII !, $ and &, so "a!b"
		// returns false though formatString strips its "!".
		String regEx = "[`~^*()+=|{}':;',\\[\\].<>/?~！@#￥%……*（）——+|{}【】‘；：”“’。，、？|-]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();

	}
	
	/**
	 * 对象序列化成字符串
	 * @param person
	 */
	public static  String serialize(HashMap<String,String> person) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// ISO-8859-1 maps each byte 0 to 255 to one char and back without loss, and URL encoding
		// then makes the text storable as a plain string; deSerialization must undo these steps in
		// reverse with the same charsets.
		ObjectOutputStream objectOutputStream = new ObjectOutputStream( byteArrayOutputStream);
		objectOutputStream.writeObject(person);
		String serStr = byteArrayOutputStream.toString("ISO-8859-1");
		serStr = java.net.URLEncoder.encode(serStr, "UTF-8");
		 objectOutputStream.close();
		    byteArrayOutputStream.close();
		 Log.d("bbb", "serialize str =" + serStr);
		return serStr;
	}
	
	public static HashMap<String,String> deSerialization(String str) throws IOException,
			ClassNotFoundException {
		// Input not produced by serialize typically fails with IOException; the cast is unchecked,
		// so non-String contents surface only when entries are used.
		String redStr = java.net.URLDecoder.decode(str, "UTF-8");
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
	
		ObjectInputStream objectInputStream = new ObjectInputStream( byteArrayInputStream);
		HashMap<String,String> person = (HashMap<String,String>) objectInputStream.readObject();
		objectInputStream.close();
		byteArrayInputStream.close();
		return person;        
	} 
}
