/*
 * Builds XML request envelopes for one web-service endpoint, sends them through WSParser and turns
 * the XML replies into the app's model objects using dom4j. Each action constant is an
 * event|method string. A Request* method passes that string and a parameter map to
 * CreateRequestParam or CreateObjectRequestParam, which fill a MessageHeader document, and then
 * hands the reply to the matching Parse* method. The parsers expect one reply shape: a RES element
 * whose RES.2 child flags success (treated as 1 when absent) and an ERR child holding a Code
 * attribute and message text. Every parser returns null for an empty reply.
 */
package com.calneno.cn.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calneno.cn.YiXinApp;
import com.calneno.cn.model.ImageObject;
import com.calneno.cn.model.MessageHeader;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.model.XMLPayList;
import com.calneno.cn.model.XMLSummaryObject;
import com.calneno.cn.util.MD5;
import com.calneno.cn.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * WebService通信接口类
 */
public class NetAPI {
    // 消息版本
    public static final String mMessageVersion = "1.1";
    public static final String mMessageHeadVersion = "1.1";
    // 会话Key
    public static String mSessionKey = "";
    /**
     * Default endpoint for RequestFactory, RequestListFactory, RequestService, RequestDataFactory,
     * RequestElementFactory and RequestPayFactory. Several of the methods that take a URL argument
     * also fall back to it when that argument is judged empty.
     */
    public static final String URL = "http://203.0.113.10:8820//YxESB/http/noCheck";

    // 配置文件操作
    public static final String CONFIG_FILE_OPTER_ACTION = "KK10005";
    // 用户登录
    public static final String USER_LOGIN_ACTION_NEW = "KK20002|loginUser";
    // 修改密码
    public static String CHAGNE_PWD = "KK20016|modifyPwd";

    // 注册验证码
    public static final String REGISTER_SEND_VERIFY_CODE = "KK20008|sendValidateCode";// 发送验证码
    /**
     * Action constants have the form event|method, and the request builders split them at the
     * pipe. REGISTER_VERIFY_CODE, for example, yields event KK20008 and method validate, and the
     * two go into the header separately.
     */
    public final static String REGISTER_VERIFY_CODE = "KK20008|validate";// 验证验证码
    public final static String REGISTER_USER_REGISTER = "KK20008|register";// 用戶注冊
    public final static String REGISTER_USER_REGISTER_WITH_PWD = "KK20008|registerWithPassword";// 用戶注册通过密码
    public final static String REGISTER_USER_REGISTER_WITH_MBL = "KK20008|registerWithMobile";// 用户注册通过手机号

    // 人员专用变量
    public static final String ADD_FAMILY = "KK20016|setFamily";
    public static final String DELETE_FAMILY_MEMBER = "KK20015|deleteFamilyRelation";
    public static final String MODIFY_FAMILY = "KK20016|updateFamily";
    public static final String CHANGE_FAMILY = "KK20002|changeFamily";

    public static final String LOAD_ALL_FAMILY = "KK20015|getFamilyMembers";// 获取所有家庭成员

    public static final String FORGET_PWD = "KK20016|forgetPwd";// 忘记密码

    public static final String SET_NEW_PWD = "KK20016|setNewPwd";// 忘记密码以后设置新密码

    /**
     * Holds only an event code, with no |method part. The request builders in this class read a
     * method after the pipe, so this value cannot be passed to them as it stands.
     */
    public static final String HOSPITAL_INFO_ACTION = "KK20004";

    /**
     * Like HOSPITAL_INFO_ACTION, this is an event code alone, without a method part.
     */
    public static final String HOSPITAL_TREATMENT_INFO = "KK20005";
    // 用户反馈
    public static final String FEEDBACK_ACTION = "KK10003";

    public static final String HIS_DATA_ACTION = "KK10004";

    /**
     * Many of the constants below share the method name Query and differ only in their event code.
     * The method part alone therefore does not tell these requests apart.
     */
    public static final String USER_BINGLIE = "KK10006|Query";// 病历档案查询

    public static final String USER_GUIDANCE = "KK10008|Query";// 检验报告

    public static final String USER_PAY = "KK10007|Query";// 缴费记录

    public static final String TREATMENT_REPORT = "KK10010|Query";// 检查报告

    public static final String TREATMENT_CHU_FANG = "KK10009|Query";// 处方

    public static final String TREATMENT_REFRESH = "KK10011|Query";// 更新时间

    public static final String COMMENT_MEDICINE = "KK20073|commentMedicine";// 药品评价

    // 门诊挂号


    // 门诊医院
    public static final String MZGH_HOSPITAL = "KK20004|Query";

    // 门诊
    public static final String MZGH_DEPARTMENT = "KK20005|Query";

    // 门诊查询信息
    public static final String MZGH_CHECK_NUMBER = "KK20048|Query";

    public static final String MZGH_DEPARTMENT_DOCTOR = "KK20046|Query";

    public static final String MZGH_DOCTOR = "KK10004|Query";

    /**
     * MZGH_YUYUEGH, MZGH_YUYUEQX and MZGH_YUYUECX_WAIT share event KK20127 and differ only by
     * method. This query sits under a different event.
     */
    public static final String MZGH_YUYUECX = "KK10040|qryGHYY";

    public static final String MZGH_YUYUEGH = "KK20127|doYYGH";

    public static final String MZGH_YUYUEQX = "KK20127|QXYYGH";

    public static final String MZGH_YUYUECX_WAIT = "KK20127|QueryYYGH";

    public static final String PAY_RECORD = "KK20106|Query";// 缴费清单

    public static final String SAVE_QUESTION = "KK20016|modifyQuestion";// 保存安全问题

    public static final String PAY_RECORD_DETAILS = "KK20106|QueryDetails";// 缴费记录详情

    public static final String SEND_FEEDBACK = "KK20099|sendFeedBack";// 发送意见反馈

    // 注册
    public static final String REGISTER_REMOVE_BINDING = "KK20008|removeBinding";// 解除绑定

    public static final String TREATMENT_HOSTROY = "KK20062|GRJZQry";//档案查询信息

    public static final String TREATMENT_LAST = "KK20062|RencentQry";//最近就诊查询

    public static final String REGISTER_CHECK_IDCARD = "KK20008|checkIDCard";// 检验身份证被注册否

    public static final String SAVE_PERSON_HEALTH = "KK20058|ModifyHealthArchive";// 保存健康档案

    public static final String ACCOUNT_ADD_ACCOUNT = "KK20014|addAccount";// 新增账户

    public static final String ACCOUNT_MODIFY_ACCOUNT_MEMBER = "KK20014|modifyAccount";// 修改账户

    public static final String ACCOUNT_DELETE_ACCOUNT_MEMBER = "KK20014|deleteAccount";

    public static final String ACCOUNT_LOAD_ALL = "KK20014|Query";// 账户信息查询

    public static final String LOAD_BANKS = "KK20014|loadAllBank";

    public static final String ADD_HEALTH_DIARY = "KK20058|modify";

    public static final String MARK_NEWS_COMMENT = "KK20051|mark";

    public static final String LOAD_HEALTH_DIARY = "KK20058|Query";

    public static final String LOAD_HEALTH_DIARY_HISTORY = "KK20058|queryHistory";

    public static final String LOAD_HEALTH_SELECTION = "KK20058|loadHealthSelection";// 我的健康档案大功能列表
    /**
     * Unlike most action constants this field is not final, so any code can reassign it before a
     * request reads it. The next field is the same.
     */
    public static String LOAD_HEALTH_AREAS = "KK20009|load";// 健康管理主页类别列表
    public static String LOAD_MY_HEALTH_AREAS = "KK20009|loadUserHealthArea";// 获取用户关注的健康管理主页类别列表

    public static final String LOAD_PERSON_INFO = "KK20016|loadPersonInfo"; // 获取个人资料

    public static final String LOAD_PERSON_INFO_NEW = "KK20016|getPersonInfo";//新接口

    public static final String LOAD_PERSON_PARAMETER = "KK20016|loadPersonPar"; // 获取个人资料常用参数

    public static final String LOAD_HOSPITAL_MENU = "KK20006|Query"; // 获取医院菜单

    public static final String SET_PERSON_PARAMETER = "KK20016|setPersonPar"; // 设置个人资料常用参数

    public static final String PERFECT_PERSON_INFO = "KK20016|perfectInfo"; // 完善个人信息

    public static final String MODIFY_PERSON_INFO = "KK20016|modify"; // 修改个人信息

    public static final String LOAD_TREATMENT_CARD = "KK20111|loadTreatmentCard";

    public static final String LOAD_TREATMENT_HOSPITAL = "KK20111|queryHospital";

    public static final String UPLOAD_TREATMENT = "KK20091|upload";

    public static final String UPLOAD_TREATMENT_IMAGE = "KK20091|uploadTreatmentImage";

    public static final String LOAD_TREATMENT_LIST = "KK20111|queryTreatmentCard";

    public static final String ADD_TREATMENT_CARD = "KK20111|saveCardInfo";

    public static final String ASK_TREATMENT_CARD = "KK20111|askTreatmentCard";

    public static final String ANAYLYZE_SYSMPTOM = "KK20068|analyzeSymptom";

    public static final String LOAD_SYSMPTOM_BY_PLACE = "KK20068|Query";

    public static final String LOAD_QUERY_SYSMPTOM = "KK20068|loadBasicSymptom";//一级症状

    public static final String LOAD_SECOND_QUERY_SYSMPTOM = "KK20068|loadSecondSymptom";//二级症状

    public static final String CHECK_VERSION = "KK20099|loadAppVersion";//检查更新

    //校验结果
    public static final String CHECK_RESULT_CLASS1 = "KK20017|loadResultClass";

    public static final String CHECK_RESULT_SEARCH = "KK20017|searchItem";

    public static final String CHECK_RESULT_DETAILS = "KK20017|loadItemDetails";

    //查询医生详情
    public static final String LOAD_DOCTOR_DETAILS = "KK20077|queryDetails";

    //查询医生
    public static final String LOAD_DOCTOR = "KK20077|Query";

    //查询专长
    public static final String LOAD_ZHUANCHANG = "KK20077|querySpecialty";

    //查询医院
    public static final String LOAD_HOSPITAL = "KK20077|queryHospital";

    //获取新闻
    public static final String LOAD_NEWS = "KK20051|loadNews";

    //获取新闻评论
    public static final String LOAD_NEWS_COMMENT = "KK20051|loadNewsReply";

    //获取医院信息
    public static final String LOAD_HOSPITAL_PAY_ORG = "KK20004|qryHospitalPayOrg";

    //查询医院预约
    public static final String YUYUE = "KK20004|qryHospitalReserve";

    //评论资讯
    public static final String SEND_NEWS_COMMENT = "KK20051|sendComment";

    public static final String LOAD_PROVINCE = "KK20024|loadProvinces";

    public static final String LOAD_CITY = "KK20024|loadCities";

    public static final String LOAD_AREA = "KK20024|loadAreas";

    public static final String LOAD_MY_HOSPITAL = "KK20050|loadMyHospital";

    public static final String LOAD_PERSON_HEALTH = "KK20058|QueryHealthArchive";

    public static final String LOAD_VAGUE_KEY = "KK20059|VagueQuery";

    // 解析服务器返回的xml，不加载外部实体
    private static Document parseText(String xml) throws DocumentException {
        // A new reader is created on each call, so the feature settings below never carry over
        // between parses.
        SAXReader reader = new SAXReader();
        try {
            // Turns off external general and parameter entities and external DTD loading, so
            // entity or DTD references in a reply are not fetched from outside the reply text.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // 解析器不支持这些特性
        }
        // Reading from a StringReader hands the parser characters rather than bytes, so no
        // byte-level encoding detection takes place.
        return reader.read(new InputSource(new StringReader(xml)));
    }

    /**
     * @param xml 要解析的xml
     * @return
     */

    public static XMLObject ParseXML(String xml) {

        // The result starts non-null. It becomes null only for an empty reply, or for a success
        // reply whose Rows has no Row. Exceptions leave it non-null with code 10001.
        XMLObject result = new XMLObject();

        if (TextUtils.isEmpty(xml)) {
            result = null;
        } else {
            try {
                Document document = parseText(xml);
                Element root = document.getRootElement();
                @SuppressWarnings("unchecked")
                Element resElement = root.element("RES");
                String res2;

                // A missing RES.2 counts as success. Only the exact text 1 takes the data branch;
                // any other value, including 0 or blank, takes the error branch below.
                if (resElement.element("RES.2") == null) {
                    res2 = "1";
                } else {
                    res2 = resElement.elementText("RES.2");
                }

                String DAT;

                // DAT is set on the result before the branch, so it is present on both success and
                // error results, and empty when absent.
                if (resElement.element("DAT") == null) {
                    DAT = "";
                } else {
                    DAT = resElement.elementText("DAT");
                }


                result.setDAT(DAT);

                Element field;
                HashMap<String, String> resultItem = new HashMap<String, String>();

                if ("1".equals(res2)) {
                    field = resElement.element("Rows");

                    // A success reply without Rows is reported as a map holding isSucess=1, not as
                    // null. Callers can then tell a plain acknowledgement from a missing record.
                    if (field == null) {
                        resultItem.put("isSucess", "1");
                        result.setContent(resultItem);
                    } else {

                        String fieldAttribute = field.attributeValue("Field");

                        System.out.println("fieldAttribue:" + fieldAttribute);

                        // The pipe is escaped because split takes a regular expression.
                        // Field="A|B|C" gives the names A, B and C.
                        String[] fieldName = fieldAttribute.split("\\|");

                        // Only the first Row is read; any later Row elements are ignored.
                        Element item = field.element("Row");

                        if (item != null) {
                            List<Attribute> list = item.attributes();

                            // Values are matched to names by position, and the attributes' own
                            // names are discarded. With Field="A|B" and a Row with attributes
                            // x="v1" and y="v2", the map becomes A=v1, B=v2. A Row with more
                            // attributes than Field names throws ArrayIndexOutOfBoundsException,
                            // which the catch turns into code 10001.
                            for (int j = 0; j < list.size(); j++) {
                                Attribute attrItem = list.get(j);
                                System.out.println("name:" + attrItem.getName()
                                        + ",value:" + attrItem.getValue());
                                resultItem.put(fieldName[j], attrItem.getValue());
                            }

                            result.setContent(resultItem);
                        } else {
                            result = null;
                        }

                    }
                } else {

                    // With an ERR element, its Code attribute and text become the result's code
                    // and message. Without one, the content map instead carries isSucess=0.
                    Node errNode = root.element("RES").element("ERR");

                    if (errNode != null) {
                        Element errElement = (Element) errNode;
                        result.setCode(errElement.attributeValue("Code"));
                        result.setMsg(errElement.getText());
                    } else {
                        resultItem.put("isSucess", "0");
                        result.setContent(resultItem);
                    }
                }
            } catch (Exception e) {
                // Any failure in parsing or navigation, such as a missing RES raising
                // NullPointerException, is reported through code 10001 and a retry-later message
                // instead of being thrown.
                result.setCode("10001");
                result.setMsg("服务器异常，稍后重试");
            }
        }

        return result;
    }

    /**
     * Parses a multi-row reply into an XMLObjectList. It collects several optional scalar fields
     * from RES, every row of Rows through StringUtils.parseXMLList, the attributes of Rows, and
     * optional detail rows under MX.
     */
    public static XMLObjectList ParseListXML(String xml) {
        XMLObjectList result = new XMLObjectList();
        ArrayList<HashMap<String, String>> contentList = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> attrList = new ArrayList<HashMap<String, String>>();

        if (TextUtils.isEmpty(xml)) {
            result = null;
        } else {
            try {
                Document document = parseText(xml);
                Element root = document.getRootElement();
                @SuppressWarnings("unchecked")
                Element resElement = root.element("RES");

                // The root Version attribute is handed as codeName to every parseXMLList call in
                // this method.
                String codeName = root.attributeValue("Version");

                // Each optional scalar (RES.1, MZHYE, Limit and MY) becomes an empty string when
                // its element is missing, so these setters receive an empty string rather than
                // null.
                String res1;
                if (resElement.element("RES.1") == null) {
                    res1 = "";
                } else {
                    res1 = resElement.elementText("RES.1");
                }

                result.setNowTime(res1);

                String money;
                if (resElement.element("MZHYE") == null) {
                    money = "";
                } else {
                    money = resElement.elementText("MZHYE");
                }

                result.setMoney(money);

                String limit;
                if (resElement.element("Limit") == null) {
                    limit = "";
                } else {
                    limit = resElement.elementText("Limit");
                }

                result.setLimitTime(limit);


                // MFY is read only through its attributes. When MFY is absent, the total, prepaid
                // and free amounts are not set at all.
                Element mfyElement = resElement.element("MFY");

                if (mfyElement != null) {
                    // Each amount falls back to an empty string when StringUtils.isNull accepts
                    // the attribute value, which covers the case where the attribute is missing
                    // and attributeValue returns null.
                    result.setTotalMoney(StringUtils.isNull(mfyElement.attributeValue("MSJFY")) ? "" : mfyElement.attributeValue("MSJFY"));
                    result.setPrepaidMoney(StringUtils.isNull(mfyElement.attributeValue("MYJJE")) ? "" : mfyElement.attributeValue("MYJJE"));
                    result.setFreeMoney(StringUtils.isNull(mfyElement.attributeValue("MZHDQJE")) ? "" : mfyElement.attributeValue("MZHDQJE"));
                }

                String my;
                if (resElement.element("MY") == null) {
                    my = "";
                } else {
                    my = resElement.elementText("MY");
                }

                result.setMY(my);
                String res2;

                if (resElement.element("RES.2") == null) {
                    res2 = "1";
                } else {
                    res2 = resElement.elementText("RES.2");
                }

                // Unlike ParseXML, only the value 0 reads ERR. Any other value other than 1
                // returns the result with just the scalar fields filled and no code or content.
                if ("1".equals(res2)) {
                    Element field = resElement.element("Rows");

                    // A success reply without Rows leaves content and attrs unset, and the result
                    // returns with only the scalar fields.
                    if (field != null) {
                        contentList = StringUtils.parseXMLList(field, codeName);
                        result.setContent(contentList);

                        HashMap<String, String> attrs = new HashMap<String, String>();

                        // Every attribute on Rows is copied by name. Field="A|B", for example, is
                        // stored under the key Field with the value A|B.
                        Iterator<?> attributeIterator = field.attributeIterator();

                        while (attributeIterator.hasNext()) {
                            Attribute next = (Attribute) attributeIterator.next();
                            attrs.put(next.getName(), next.getText());
                        }

                        result.setAttr(attrs);

                        // Detail rows sit in a Rows element nested under MX. They are stored
                        // separately from the main rows and reuse the same codeName.
                        Element MX = resElement.element("MX");
                        if (MX != null) {
                            Element MXDetails = MX.element("Rows");
                            contentList = StringUtils.parseXMLList(MXDetails, codeName);
                            result.setContentDetails(contentList);
                        }

                        return result;
                    }

                } else if ("0".equals(res2)) {
                    Node errNode = root.element("RES").element("ERR");

                    if (errNode != null) {
                        Element errElement = (Element) errNode;
                        result.setCode(errElement.attributeValue("Code"));
                        result.setMsg(errElement.getText());
                    }
                }
            } catch (Exception e) {
                // Parse or navigation failures end in code 10001 with the retry-later message, the
                // same as in ParseXML.
                result.setCode("10001");
                result.setMsg("服务器异常，稍后重试");
            }
        }

        return result;
    }

    /**
     * Returns the RES.2 text as data, falling back to DAT, or an error's code and message. Unlike
     * most parsers here, a parse failure yields null instead of code 10001.
     */
    public static XMLDataObject ParseDataXML(String xml) {
        XMLDataObject result = new XMLDataObject();

        if (!TextUtils.isEmpty(xml)) {
            try {
                Document dom = parseText(xml);
                Element rootElement = dom.getRootElement();
                Element res = rootElement.element("RES");

                // An ERR or ERROR under the root, or an ERR under RES, each selects the error
                // branch. Only an ERR under RES fills in the code and message, so a root-level
                // error alone returns an object with neither set.
                if (rootElement.element("ERR") != null
                        || rootElement.element("ERROR") != null
                        || res.element("ERR") != null) {

                    Node errNode = res.element("ERR");

                    if (errNode != null) {
                        Element errElement = (Element) errNode;
                        // A fresh object replaces the initial one, so nothing set on the initial
                        // object carries into the error result.
                        result = new XMLDataObject();
                        result.setCode(errElement.attributeValue("Code"));
                        result.setMsg(errElement.getText());
                    }

                } else {
                    String data;
                    // For a missing child, elementText returns null, which becomes an empty string
                    // here.
                    if (res.elementText("RES.2") == null) {
                        data = "";
                    } else {
                        data = res.elementText("RES.2");
                    }
                    result.setData(data);

                    String s;
                    if (res.elementText("DAT") == null) {
                        s = "";
                    } else {
                        s = res.elementText("DAT");
                    }
                    result.setDAT(s);
                    // Data falls back to the DAT text whenever StringUtils.isNull accepts the
                    // RES.2 value. DAT is also kept separately through setDAT.
                    if (StringUtils.isNull(data)) {
                        result.setData(s);
                    }

                }
            } catch (Exception e) {
                // Any exception, including a NullPointerException from a reply without RES, makes
                // the whole result null.
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Parses a reply with two independent sections: unPaid feeds the WSFXM list and Paid feeds the
     * YSFXM list. Each section has its own RES.2 flag and error value, so one section can fail
     * while the other succeeds.
     */
    public static XMLPayList ParsePayTreatmentXML(String xml) {
        XMLPayList result = new XMLPayList();

        if (TextUtils.isEmpty(xml)) {
            result = null;
        } else {
            try {
                Document document = parseText(xml);
                Element root = document.getRootElement();
                @SuppressWarnings("unchecked")
                Element resElement = root.element("RES");
                String resHasError;

                if (resElement.element("RES.2") == null) {
                    resHasError = "1";
                } else {
                    resHasError = resElement.elementText("RES.2");
                }

                String codeName = root.attributeValue("Version");

                // Top-level failure: an ERR supplies the code and message; without an ERR, only
                // the message 100|100 is set and both section lists stay unset.
                if (!resHasError.equals("1")) {
                    Node errNode = resElement.element("ERR");
                    if (errNode != null) {
                        Element errElement = (Element) errNode;
                        result.setCode(errElement.attributeValue("Code"));
                        result.setMsg(errElement.getText());
                    } else {
                        result.setMsg("100|100");
                    }
                } else if (resElement != null) {
                    @SuppressWarnings("unchecked")
                    Element WSFXM = resElement.element("unPaid");

                    ArrayList<HashMap<String, String>> WFSXMContentList = new ArrayList<HashMap<String, String>>();

                    // For unPaid, a missing section or a section without Rows gives the error
                    // value 100. A failed section without ERR gives 101, and a failed section with
                    // ERR stores the ERR text itself as the error value.
                    if (WSFXM != null) {
                        String res2;
                        if (WSFXM.element("RES.2") == null) {
                            res2 = "1";
                        } else {
                            res2 = WSFXM.elementText("RES.2");
                        }

                        if (res2.equals("1")) {
                            Element WSFXMRows = WSFXM.element("Rows");

                            if (WSFXMRows != null) {
                                // Rows are parsed with the root Version attribute as codeName, the
                                // same as in ParseListXML.
                                WFSXMContentList = StringUtils.parseXMLList(WSFXMRows,
                                        codeName);
                                result.setWSFXM(WFSXMContentList);
                            } else {
                                result.setWSFXMError("100");
                            }
                        } else {
                            Node errNode = WSFXM.element("ERR");
                            if (errNode != null) {
                                Element errElement = (Element) errNode;
                                result.setWSFXMError(errElement.getText());
                            } else {
                                result.setWSFXMError("101");
                            }
                        }
                    } else {
                        result.setWSFXMError("100");
                    }

                    @SuppressWarnings("unchecked")
                    Element YSFXM = resElement.element("Paid");

                    ArrayList<HashMap<String, String>> YSFXMContentList = new ArrayList<HashMap<String, String>>();

                    // Paid uses different error values from unPaid. A missing Rows gives |100, and
                    // a failure with ERR sets the fixed value 1000.1 while storing the ERR text
                    // separately as error content.
                    if (YSFXM != null) {
                        String res2;
                        if (YSFXM.element("RES.2") == null) {
                            res2 = "1";
                        } else {
                            res2 = YSFXM.elementText("RES.2");
                        }

                        if (res2.equals("1")) {
                            Element YSFXMRows = YSFXM.element("Rows");

                            if (YSFXMRows != null) {
                                YSFXMContentList = StringUtils.parseXMLList(YSFXMRows,
                                        codeName);
                                result.setYSFXM(YSFXMContentList);
                            } else {
                                result.setYSFXMError("|100");
                            }
                        } else {
                            Node errNode = YSFXM.element("ERR");
                            if (errNode != null) {
                                Element errElement = (Element) errNode;
                                result.setYSFXMError("1000.1");
                                result.setYSFXMErrorContent(errElement.getText());
                            } else {
                                result.setYSFXMError("101");
                            }
                        }
                    } else {
                        // A missing Paid section gives 100, the same value as a missing unPaid
                        // section.
                        result.setYSFXMError("100");
                    }
                } else {
                    result.setMsg("100|100");
                }
            } catch (Exception e) {
                // The stack trace is printed, and the result then carries code 10001 and the
                // retry-later message. Section values set before the exception are kept.
                e.printStackTrace();
                result.setCode("10001");
                result.setMsg("服务器异常，稍后重试");
            }
        }
        return result;
    }

    // 解析医院信息接口逻辑
    public static XMLPayList ParseHospitalInfoXML(String xml) {
        // Uses the same two-section logic and error values as ParsePayTreatmentXML, but Hospital
        // feeds the WSFXM list and Menus feeds the YSFXM list. A change to the error values in one
        // method is not carried into the other.
        XMLPayList result = new XMLPayList();

        if (TextUtils.isEmpty(xml)) {
            result = null;
        } else {
            try {
                Document document = parseText(xml);
                Element root = document.getRootElement();
                @SuppressWarnings("unchecked")
                Element resElement = root.element("RES");
                String resHasError;

                if (resElement.element("RES.2") == null) {
                    resHasError = "1";
                } else {
                    resHasError = resElement.elementText("RES.2");
                }

                String codeName = root.attributeValue("Version");

                if (!resHasError.equals("1")) {
                    Node errNode = resElement.element("ERR");
                    if (errNode != null) {
                        Element errElement = (Element) errNode;
                        result.setCode(errElement.attributeValue("Code"));
                        result.setMsg(errElement.getText());
                    } else {
                        result.setMsg("100|100");
                    }
                } else if (resElement != null) {
                    @SuppressWarnings("unchecked")
                    Element WSFXM = resElement.element("Hospital");

                    ArrayList<HashMap<String, String>> WFSXMContentList = new ArrayList<HashMap<String, String>>();

                    // A missing Hospital section or a Hospital section without Rows gives 100. A
                    // failure without ERR gives 101, and a failure with ERR stores the ERR text as
                    // the error value.
                    if (WSFXM != null) {
                        String res2;
                        if (WSFXM.element("RES.2") == null) {
                            res2 = "1";
                        } else {
                            res2 = WSFXM.elementText("RES.2");
                        }

                        if (res2.equals("1")) {
                            Element WSFXMRows = WSFXM.element("Rows");

                            if (WSFXMRows != null) {
                                WFSXMContentList = StringUtils.parseXMLList(WSFXMRows,
                                        codeName);
                                result.setWSFXM(WFSXMContentList);
                            } else {
                                result.setWSFXMError("100");
                            }
                        } else {
                            Node errNode = WSFXM.element("ERR");
                            if (errNode != null) {
                                Element errElement = (Element) errNode;
                                result.setWSFXMError(errElement.getText());
                            } else {
                                result.setWSFXMError("101");
                            }
                        }
                    } else {
                        result.setWSFXMError("100");
                    }

                    @SuppressWarnings("unchecked")
                    Element YSFXM = resElement.element("Menus");

                    ArrayList<HashMap<String, String>> YSFXMContentList = new ArrayList<HashMap<String, String>>();

                    // For Menus, a missing Rows gives |100, and an ERR gives 1000.1 plus the ERR
                    // text as error content, the same as for Paid.
                    if (YSFXM != null) {
                        String res2;
                        if (YSFXM.element("RES.2") == null) {
                            res2 = "1";
                        } else {
                            res2 = YSFXM.elementText("RES.2");
                        }

                        if (res2.equals("1")) {
                            Element YSFXMRows = YSFXM.element("Rows");

                            if (YSFXMRows != null) {
                                YSFXMContentList = StringUtils.parseXMLList(YSFXMRows,
                                        codeName);
                                result.setYSFXM(YSFXMContentList);
                            } else {
                                result.setYSFXMError("|100");
                            }
                        } else {
                            Node errNode = YSFXM.element("ERR");
                            if (errNode != null) {
                                Element errElement = (Element) errNode;
                                result.setYSFXMError("1000.1");
                                result.setYSFXMErrorContent(errElement.getText());
                            } else {
                                result.setYSFXMError("101");
                            }
                        }
                    } else {
                        result.setYSFXMError("100");
                    }
                } else {
                    result.setMsg("100|100");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setCode("10001");
                result.setMsg("服务器异常，稍后重试");
            }
        }

        return result;
    }

    /**
     * On success, keeps the whole RES element as content so that callers navigate it themselves.
     * The value 0 reads ERR; any other value leaves content, code and message unset.
     */
    public static XMLElement ParseElementXML(String xml) {
        XMLElement result = new XMLElement();

        if (TextUtils.isEmpty(xml)) {
            result = null;
        } else {
            try {
                Document dom = parseText(xml);
                Element rootElement = dom.getRootElement();

                Element res = rootElement.element("RES");
                String res2;

                if (res.element("RES.2") == null) {
                    res2 = "1";
                } else {
                    res2 = res.elementText("RES.2");
                }

                if ("1".equals(res2)) {
                    // The stored element is RES itself, with all its children including RES.2, and
                    // it is still part of the parsed document.
                    result.setContent(res);
                } else if ("0".equals(res2)) {
                    Node errNode = res.element("ERR");

                    if (errNode != null) {
                        Element errElement = (Element) errNode;
                        result.setCode(errElement.attributeValue("Code"));
                        result.setMsg(errElement.getText());
                    }
                }
            } catch (Exception e) {
                // Failures, such as a reply without RES, end in code 10001 rather than being
                // thrown.
                result.setCode("10001");
                result.setMsg("服务器异常，稍后重试");
            }
        }

        return result;
    }

    /**
     * Builds a request with string parameters, posts it to URL and parses a single-row reply with
     * ParseXML. Exceptions from WSParser reach the caller, since this method does not catch them.
     */
    public static XMLObject RequestFactory(Context context, String eventID,
                                           HashMap<String, String> param) throws Exception {
        String body = CreateRequestParam(context, eventID, param, false);
        // 请求体可能含有密码摘要，只记录接口名
        Log.d("bbb", "request:" + eventID);
        // Every WSParser call in this class passes an empty string as the last argument.
        String result = WSParser.doXMLRequest(context, NetAPI.URL, body, "");
        Log.d("bbb", "result:" + result);
        return ParseXML(result);
    }

    /**
     * Uses CreateObjectRequestParam, so parameter values may be strings or dom4j Elements. It
     * returns the raw RES element through ParseElementXML.
     */
    public static XMLElement RequestPayFactory(Context context, String eventID,
                                               HashMap<String, Object> param) throws Exception {
        String body = CreateObjectRequestParam(context, eventID, param);
        // Unlike RequestFactory, this logs the full request body, parameter values included.
        Log.i("bbb", "request:" + body);
        String result = WSParser.doXMLRequest(context, NetAPI.URL, body, "");
        Log.i("bbb:", result + "");
        return ParseElementXML(result);
    }

    /**
     * Builds the same object-valued request as RequestPayFactory, but sends it to Url exactly as
     * given, with no fallback to URL, and parses the reply as a list.
     */
    public static XMLObjectList RequestPayFactoryURL(Context context, String eventID,
                                                     HashMap<String, Object> param, String Url) throws Exception {
        String body = CreateObjectRequestParam(context, eventID, param);
        Log.i("bbb", "request:" + body);
        String result = WSParser.doXMLRequest(context, Url, body, "");
        Log.i("bbb:", result + "");
        return ParseListXML(result);
    }

    /**
     * Sends a string-parameter request and splits the reply into unpaid and paid sections through
     * ParsePayTreatmentXML.
     */
    public static XMLPayList RequestPayTreatmentFactory(Context context, String eventID,
                                                        HashMap<String, String> param, String url) throws Exception {
        String body = CreateRequestParam(context, eventID, param, false);
        Log.i("bbb", "request:" + body);
        String result = "";

        // A url accepted by StringUtils.isNull falls back to the default URL.
        if (StringUtils.isNull(url)) {
            result = WSParser.doXMLRequest(context, NetAPI.URL, body, "");
        } else {
            result = WSParser.doXMLRequest(context, url, body, "");
        }

        Log.i("bbb:", result);
        return ParsePayTreatmentXML(result);
    }

    /**
     * Same request flow as RequestPayTreatmentFactory, but the reply is parsed into hospital and
     * menu sections.
     */
    public static XMLPayList RequestHospitalInfoFactory(Context context, String eventID,
                                                        HashMap<String, String> param, String url) throws Exception {
        String body = CreateRequestParam(context, eventID, param, false);
        Log.i("bbb", "request:" + body);
        String result = "";

        if (StringUtils.isNull(url)) {
            result = WSParser.doXMLRequest(context, NetAPI.URL, body, "");
        } else {
            result = WSParser.doXMLRequest(context, url, body, "");
        }

        Log.i("bbb:", result);
        return ParseHospitalInfoXML(result);
    }

    /**
     * Builds a string-parameter request for URL and returns every row through ParseListXML.
     */
    public static XMLObjectList RequestListFactory(Context context, String eventID,
                                                   HashMap<String, String> param) throws Exception {
        String body = CreateRequestParam(context, eventID, param, false);
        Log.d("bbb", "request:" + body);
        String result = WSParser.doXMLRequest(context, NetAPI.URL, body, "");
        Log.d("bbb", "result:" + result);
        return ParseListXML(result);
    }

    /**
     * There is no fallback here: url is passed to WSParser exactly as given, whatever its value.
     */
    public static XMLObjectList RequestHospitalListFactory(Context context, String eventID,
                                                           HashMap<String, String> param, String url) throws Exception {
        String body = CreateRequestParam(context, eventID, param, false);
        Log.d("bbb", "request:" + body);
        String result = WSParser.doXMLRequest(context, url, body, "");
        Log.d("bbb", "result:" + result);
        return ParseListXML(result);
    }

    /**
     * The only request method in this class that passes true as the header flag to
     * CreateRequestParam; otherwise it matches RequestListFactory.
     */
    public static XMLObjectList RequestService(Context context, String eventID,
                                               HashMap<String, String> param) throws Exception {
        String body = CreateRequestParam(context, eventID, param, true);
        Log.d("bbb", "request:" + body);
        String result = WSParser.doXMLRequest(context, NetAPI.URL, body, "");
        Log.d("bbb", "result:" + result);
        return ParseListXML(result);
    }

    /**
     * Returns an ImageObject holding the URL text and tag rows from the reply.
     */
    public static ImageObject RequestImageFactory(Context context, String eventID,
                                                  HashMap<String, String> param, String Url) throws Exception {
        String body = CreateRequestParam(context, eventID, param, false);
        Log.d("bbb", "request:" + body);
        String result = "";

        // Url is used only when StringUtils.isNull rejects it and it is not the empty string;
        // otherwise the request goes to the default URL.
        if (!StringUtils.isNull(Url) && !"".equals(Url)) {
            result = WSParser.doXMLRequest(context, Url, body, "");
        } else {
            result = WSParser.doXMLRequest(context, NetAPI.URL, body, "");
        }


        Log.d("bbb", "result:" + result);
        return ParseImageObject(result);
    }

    /**
     * Fetches a record summary with two row lists, using the same URL choice as
     * RequestImageFactory.
     */
    public static XMLSummaryObject RequestSummaryFactory(Context context, String eventID,
                                                         HashMap<String, String> param, String Url) throws Exception {
        String body = CreateRequestParam(context, eventID, param, false);
        Log.d("bbb", "request:" + body);
        String result = "";

        if (!StringUtils.isNull(Url) && !"".equals(Url)) {
            result = WSParser.doXMLRequest(context, Url, body, "");
        } else {
            result = WSParser.doXMLRequest(context, NetAPI.URL, body, "");
        }

        Log.d("bbb", "result:" + result);
        return ParseSummaryObject(result);
    }

    /**
     * Reads the first BLRows row as the summary, CFRows into the CF list and BGDRows into the BG
     * list. The value 0 reads ERR, and any other non-1 value leaves everything unset.
     */
    private static XMLSummaryObject ParseSummaryObject(String xml) {
        XMLSummaryObject result = new XMLSummaryObject();

        if (TextUtils.isEmpty(xml)) {
            result = null;
        } else {
            try {
                Document document = parseText(xml);
                Element root = document.getRootElement();
                @SuppressWarnings("unchecked")
                Element resElement = root.element("RES");
                String res2;

                if (resElement.element("RES.2") == null) {
                    res2 = "1";
                } else {
                    res2 = resElement.elementText("RES.2");
                }

                String codeName = root.attributeValue("Version");

                if ("1".equals(res2)) {

                    // Only the first BLRows row becomes the summary; an empty list leaves the
                    // summary unset.
                    Element BLRows = resElement.element("BLRows");
                    ArrayList<HashMap<String, String>> blHashMapList = StringUtils
                            .parseXMLList(BLRows, codeName);
                    if (blHashMapList.size() > 0) {
                        result.setSummary(blHashMapList.get(0));
                    }

                    ArrayList<HashMap<String, String>> CFRowsNote = new ArrayList<HashMap<String, String>>();
                    @SuppressWarnings("unchecked")
                    Element CFRows = resElement.element("CFRows");
                    // CFRows and BGDRows are parsed without checking that they exist. A missing
                    // section hands a null element to parseXMLList, and the outcome then depends
                    // on how that method handles null.
                    CFRowsNote = StringUtils.parseXMLList(CFRows, codeName);
                    result.setCFContent(CFRowsNote);

                    ArrayList<HashMap<String, String>> BGRowsNote = new ArrayList<HashMap<String, String>>();
                    @SuppressWarnings("unchecked")
                    Element BGRows = resElement.element("BGDRows");
                    BGRowsNote = StringUtils.parseXMLList(BGRows, codeName);
                    result.setBGContent(BGRowsNote);

                } else if ("0".equals(res2)) {

                    Node errNode = resElement.element("ERR");
                    if (errNode != null) {
                        Element errElement = (Element) errNode;
                        result.setCode(errElement.attributeValue("Code"));
                        result.setMsg(errElement.getText());
                    }

                }
            } catch (Exception e) {
                // The stack trace is printed, and the result then carries code 10001. Lists stored
                // before the failure are kept.
                e.printStackTrace();
                result.setCode("10001");
                result.setMsg("服务器异常，稍后重试");
            }
        }

        return result;
    }

    /**
     * Same request flow and URL choice as RequestSummaryFactory, with the reply parsed by
     * ParseGuidanceObject.
     */
    public static XMLSummaryObject RequestGuidanceFactory(Context context, String eventID,
                                                          HashMap<String, String> param, String Url) throws Exception {
        String body = CreateRequestParam(context, eventID, param, false);
        Log.d("bbb", "request:" + body);
        String result = "";

        if (!StringUtils.isNull(Url) && !"".equals(Url)) {
            result = WSParser.doXMLRequest(context, Url, body, "");
        } else {
            result = WSParser.doXMLRequest(context, NetAPI.URL, body, "");
        }

        Log.d("bbb", "result:" + result);
        return ParseGuidanceObject(result);
    }

    /**
     * Mirrors ParseSummaryObject but reads MZRows as the summary, JCJYRows into the CF list and
     * YFRows into the BG list. The same setters therefore hold different sections depending on
     * which parser filled them.
     */
    private static XMLSummaryObject ParseGuidanceObject(String xml) {
        XMLSummaryObject result = new XMLSummaryObject();

        if (TextUtils.isEmpty(xml)) {
            result = null;
        } else {
            try {
                Document document = parseText(xml);
                Element root = document.getRootElement();
                @SuppressWarnings("unchecked")
                Element resElement = root.element("RES");
                String res2;

                if (resElement.element("RES.2") == null) {
                    res2 = "1";
                } else {
                    res2 = resElement.elementText("RES.2");
                }

                String codeName = root.attributeValue("Version");

                if ("1".equals(res2)) {
                    Element BLRows = resElement.element("MZRows");
                    ArrayList<HashMap<String, String>> blHashMapList = StringUtils
                            .parseXMLList(BLRows, codeName);
                    if (blHashMapList.size() > 0) {
                        result.setSummary(blHashMapList.get(0));
                    }

                    ArrayList<HashMap<String, String>> CFRowsNote = new ArrayList<HashMap<String, String>>();
                    @SuppressWarnings("unchecked")
                    Element CFRows = resElement.element("JCJYRows");
                    CFRowsNote = StringUtils.parseXMLList(CFRows, codeName);
                    result.setCFContent(CFRowsNote);
                    ArrayList<HashMap<String, String>> BGRowsNote = new ArrayList<HashMap<String, String>>();
                    @SuppressWarnings("unchecked")
                    Element BGRows = resElement.element("YFRows");
                    BGRowsNote = StringUtils.parseXMLList(BGRows, codeName);
                    result.setBGContent(BGRowsNote);
                } else if ("0".equals(res2)) {
                    Node errNode = resElement.element("ERR");
                    if (errNode != null) {
                        Element errElement = (Element) errNode;
                        result.setCode(errElement.attributeValue("Code"));
                        result.setMsg(errElement.getText());
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setCode("10001");
                result.setMsg("服务器异常，稍后重试");
            }
        }

        return result;
    }

    /**
     * On success, stores the URL child text as the image string and the Rows as tags. The value 0
     * reads ERR into the code and message.
     */
    private static ImageObject ParseImageObject(String xml) {
        ImageObject result = new ImageObject();
        ArrayList<HashMap<String, String>> attrList = new ArrayList<HashMap<String, String>>();

        if (TextUtils.isEmpty(xml)) {
            result = null;
        } else {
            try {
                Document document = parseText(xml);
                Element root = document.getRootElement();
                @SuppressWarnings("unchecked")
                Element res = root.element("RES");
                String codeName = root.attributeValue("Version");
                Element field;
                String res2;

                if (res.element("RES.2") == null) {
                    res2 = "1";
                } else {
                    res2 = res.elementText("RES.2");
                }

                if ("1".equals(res2)) {
                    // elementText returns null when URL is missing, so the image string can be
                    // null even on a success reply.
                    result.setImageStr(res.elementText("URL"));//图片地址
                    field = res.element("Rows");
                    // Rows is parsed without a null check, so a reply without Rows hands null to
                    // parseXMLList.
                    attrList = StringUtils.parseXMLList(field, codeName);
                    result.setTag(attrList);
                } else if ("0".equals(res2)) {
                    Node errNode = res.element("ERR");
                    if (errNode != null) {
                        Element errElement = (Element) errNode;
                        result.setCode(errElement.attributeValue("Code"));
                        result.setMsg(errElement.getText());
                    }
                }
            } catch (Exception e) {
                result.setCode("10001");
                result.setMsg("服务器异常，稍后重试");
            }
        }
        return result;
    }

    /**
     * Builds the request XML by splitting eventID into event and method, creating the header, then
     * adding ASK/PAR with one child element per parameter key. The result is the serialized
     * document.
     */
    public static String CreateObjectRequestParam(Context context, String eventID,
                                                  HashMap<String, Object> param) {
        MessageHeader head = new MessageHeader();
        // eventID must contain a pipe, or eventId[1] throws ArrayIndexOutOfBoundsException.
        // KK20014|addAccount gives event KK20014 and method addAccount, and any text after a
        // second pipe is dropped.
        String[] eventId = eventID.split("\\|");
        String event = eventId[0];
        String method = eventId[1];

        Element headXml;

        // The hospital ID comes from the app-wide treatmentObject, read fresh on each call. When
        // either treatmentObject or its ID is null, the fixed code 51010001 is used instead.
        if (YiXinApp.treatmentObject == null || YiXinApp.treatmentObject.getTreatmentHospitalID() == null) {
            headXml = head.CreateHeader(context, event, method, "51010001", "", false);
        } else {
            headXml = head.CreateHeader(context, event, method, YiXinApp.treatmentObject
                    .getTreatmentHospitalID(), "", false);
        }

        // All parameters go under a single PAR element inside ASK, which is appended to the
        // element that CreateHeader returns.
        Element datElement = headXml.addElement("ASK").addElement("PAR");
        Element conElement;

        if (param != null) {
            // The entries come from a HashMap, so the order of the PAR children follows hash
            // order, not insertion order.
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                conElement = datElement.addElement(entry.getKey());
                if (entry.getValue() != null) {
                    if (entry.getValue() instanceof String) {
                        conElement.setText(entry.getValue().toString());
                    } else if (entry.getValue() instanceof Element) {
                        Element el = (Element) entry.getValue();
                        // The element is cloned because a dom4j node can have only one parent; the
                        // caller's element stays where it was. Values that are neither a String
                        // nor an Element leave an empty child with no text.
                        conElement.add((Element) el.clone());
                    }
                } else {
                    // A null value still produces its key's element, with empty text.
                    conElement.setText("");
                }
            }
        }

        return head.document.asXML();
    }

    /**
     * Same as CreateObjectRequestParam for string maps, except that fag is forwarded to
     * CreateHeader and Element values are added without cloning.
     */
    public static String CreateRequestParam(Context context, String eventID,
                                            HashMap<String, String> param, Boolean fag) {
        MessageHeader head = new MessageHeader();
        // eventID must contain a pipe. KK20002|loginUser, for example, gives event KK20002 and
        // method loginUser, and a value without a pipe throws ArrayIndexOutOfBoundsException.
        String[] eventId = eventID.split("\\|");
        String event = eventId[0];
        String method = eventId[1];

        Element headXml;

        // Uses the same hospital-ID rule as CreateObjectRequestParam: treatmentObject's ID when
        // present, otherwise the fixed fallback code.
        if (YiXinApp.treatmentObject == null || YiXinApp.treatmentObject.getTreatmentHospitalID() == null) {
            headXml = head.CreateHeader(context, event, method, "51010001", "", fag);
        } else {
            headXml = head.CreateHeader(context, event, method, YiXinApp.treatmentObject
                    .getTreatmentHospitalID(), "", fag);
        }

        Element datElement = headXml.addElement("ASK").addElement("PAR");
        Element conElement;

        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                conElement = datElement.addElement(entry.getKey());
                // 原始集合可能混入非字符串的值
                Object value = entry.getValue();
                if (value != null) {
                    if (value instanceof String) {
                        conElement.setText(value.toString());
                    } else if (value instanceof Element) {
                        Element el = (Element) value;
                        // The element is added directly, so it must not already belong to another
                        // parent; dom4j rejects adding a node that already has one.
                        conElement.add(el);
                    }
                } else {
                    conElement.setText("");
                }
            }
        }

        return head.document.asXML();
    }

    public static XMLObject Login(Context context, String userName, String userPwd) throws Exception {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("CSJH", userName);
        // The password is sent only in the form returned by MD5.crypt, under key CYBMM, while the
        // user name goes under CSJH.
        param.put("CYBMM", MD5.crypt(userPwd));
        return RequestFactory(context, USER_LOGIN_ACTION_NEW, param);
    }

    /**
     * Sends fixed parameters only: an empty PAR.2 and a constant PAR.3. Nothing from the caller
     * goes into the request.
     */
    public static XMLObject atientCase(Context context) throws Exception {
        HashMap<String, String> param = new HashMap<>();
        param.put("PAR.2", "");
        param.put("PAR.3", "1406000001");
        return RequestFactory(context, USER_BINGLIE, param);
    }

    /**
     * Unlike the other request methods, this one catches exceptions from building, sending and
     * parsing and prints them. The caller receives an XMLDataObject or null, typed as Object, and
     * never an exception from those steps.
     */
    public static Object RequestDataFactory(Context mContext, String mAction,
                                            HashMap<String, String> mParameter) throws Exception {

        XMLDataObject result = null;

        try {
            String body = CreateRequestParam(mContext, mAction, mParameter, false);
            Log.i("bbb", "request:" + body);
            String responseFromServer = WSParser.doXMLRequest(mContext, NetAPI.URL, body, "");
            Log.i("bbb:", "response:" + responseFromServer);
            result = ParseDataXML(responseFromServer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the XMLElement from ParseElementXML typed as Object, so callers must cast it.
     * Exceptions from WSParser are passed on to the caller.
     */
    public static Object RequestElementFactory(Context mContext, String mAction,
                                               HashMap<String, String> mParameter) throws Exception {
        String body = CreateRequestParam(mContext, mAction, mParameter, false);
        Log.i("bbb", "request:" + body);
        String responseFromServer = WSParser.doXMLRequest(mContext, NetAPI.URL, body, "");
        Log.i("bbb:", "" + responseFromServer);
        return ParseElementXML(responseFromServer);
    }

    /**
     * Same as RequestElementFactory, but url is used exactly as given, with no fallback to URL.
     */
    public static Object RequestHosElementFactory(Context mContext, String mAction,
                                                  HashMap<String, String> mParameter, String url) throws Exception {
        String body = CreateRequestParam(mContext, mAction, mParameter, false);
        Log.i("bbb", "request:" + body);
        String responseFromServer = WSParser.doXMLRequest(mContext, url, body, "");
        Log.i("bbb:", "" + responseFromServer);
        return ParseElementXML(responseFromServer);
    }

    /**
     * Hands the body and listener to WSParser.doXMLRequestOKHttp and returns nothing. No Parse*
     * method runs here, so any parsing happens wherever the listener handles the reply.
     */
    public static void RequestListOKHttp(Context context, WSTask.TaskListener listener, String eventID,
                                         HashMap<String, String> param, String url) throws Exception {

        String body = CreateRequestParam(context, eventID, param, false);
        Log.d("bbb", "request:" + body);
        WSParser.doXMLRequestOKHttp(context, url, body, listener);
    }


}
