/*
 * Builds the start of an XML request with dom4j. CreateHeader adds an MSG root with a Version
 * attribute and an MSH block of fixed and caller-given values to this object's document. It then
 * returns the root so callers can append their own elements beneath it, while the document field
 * holds the whole tree.
 */
package com.calneno.cn.model;

import android.content.Context;
import android.util.Log;

import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.StringUtils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 获取服务器需要的数据，把默认数据封装到这个类中，调用的地方只需要修改变动的信息，直接返回封装好的document即可
 * */
public class MessageHeader
{
	public Document document = DocumentHelper.createDocument();
	/**
	 * 创建我的：XX医院XX就诊卡XX科室
	 * @param hospitalCode (医院编码)
	 * @param hospitalName (医院名称)
	 * */
	public Element CreateHeader(Context context,String action,String method,String hospitalCode,String hospitalName,Boolean type)
	{//需要修改变动的信息
		// A dom4j Document takes a single root element, so CreateHeader works once per
		// MessageHeader instance; a second call fails when it adds another MSG root.
		Element msgElement = document.addElement("MSG");
		msgElement.addAttribute("Version","1.3");
			//Elment MSH
				Element mshElement = msgElement.addElement("MSH");
				Element msh1Element = mshElement.addElement("MSH.1");//1.Action
				msh1Element.setText(action);
				Element msh2Element = mshElement.addElement("MSH.2");//2.Method
				msh2Element.setText(method);
				Element msh3Element = mshElement.addElement("MSH.3");//3.时间
				msh3Element.setText(DateUtils.getDate());
				Element msh4Element = mshElement.addElement("MSH.4");//4.医院编码
				msh4Element.setText("320481001");
				Element msh5Element = mshElement.addElement("MSH.5");//5.医院名称
				msh5Element.setText(hospitalName);
				Element msh6Element = mshElement.addElement("MSH.6");//6.默认信息
				msh6Element.setText("a");
				Element msh7Element = mshElement.addElement("MSH.7");
				msh7Element.setText("");
				Element msh8Element = mshElement.addElement("MSH.8");
				msh8Element.setText("");
				Element msh9Element = mshElement.addElement("MSH.9");//9.版本号1.1
				msh9Element.setText("1.1");
				
				Element msh14Element = mshElement.addElement("MSH.14");//14.版本号1.1
				msh14Element.setText("1.1");
				
				// MSH.16 is created here, before MSH.200, so it comes first in the output even
				// though its text is set later.
				Element msh16Element = mshElement.addElement("MSH.16");//16.(手机唯一串,或者设置默认值)
				Element msh200Element=mshElement.addElement("MSH.200");
				msh200Element.setText("2");
				String sjm = PhoneUtil.getEsn(context);
				Log.i("sjm", sjm);
				// When StringUtils.isNull flags sjm, PhoneUtil.DEFAULT_SESSION_ID is written
				// instead, so MSH.16 gets text in either branch.
				if(!StringUtils.isNull(sjm))
				{
					msh16Element.setText(sjm);
				}else{
					msh16Element.setText(PhoneUtil.DEFAULT_SESSION_ID);
				}
		return msgElement;
	}
}
