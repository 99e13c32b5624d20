/*
 * Stores log records in local tables through AppDB and uploads them as XML. add copies each
 * RecordNode field into a ContentValues row of the record table, and queryAll reads the rows back
 * as RecordNode objects. Send splits a list by type into an error document and an access document,
 * posts both in one request, and calls del only when the reply carries no error. addCity and
 * delcity make the same insert and delete calls on the city table.
 */
package com.calneno.cn.log;

import android.content.ContentValues;
import android.content.Context;

import com.calneno.cn.db.AppDB;
import com.calneno.cn.model.CityInfo;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.util.Settings;
import com.calneno.cn.webservice.NetAPI;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RecordADO {
    /**
     * 添加一條錯誤日誌
     *
     * @param Context
     */
    public void add(Context context, RecordNode item) {
        ContentValues args = new ContentValues();
        // recordName is written to the recordLevel column, so readers of that column get the value
        // set through setRecordName.
        args.put("type", item.getType());
        args.put("nowTime", item.getNowTime());
        args.put("moduleID", item.getModuleID());
        args.put("functionID", item.getFunctionID());
        args.put("recordMX", item.getRecordMX());
        args.put("recordLevel", item.getRecordName());
        args.put("elseValue1", item.getElseValue1());
        args.put("elseValue2", item.getElseValue2());
        AppDB.insert(context, "record", args);
    }

    public void addCity(Context context, CityInfo item) {
        ContentValues args = new ContentValues();
        AppDB ado = new AppDB();
        // Inserts only when isExists finds no row for this city name, so repeated calls with the
        // same name add one row; the name fills both columns.
        if (!ado.isExists(context, "city", item.getCityName())) {
            args.put("doctorname", item.getCityName());
            args.put("doctordepart", item.getCityName());
            AppDB.insert(context, "city", args);
        }
    }

    public void delcity(Context context, String cityname) {
        AppDB.delete(context, "city", cityname);
    }

    public void del(Context context, String recordID) {
        AppDB.delete(context, "record", recordID);
    }

    public void query(Context context, String nowTime) {
    }

    /**
     * 獲取全部錯誤日誌
     *
     * @param Context
     */
    public List<RecordNode> queryAll(Context context) {
        return AppDB.queryRecord(context);
    }

    /**
     * 發送錯誤日誌
     *
     * @param Context
     * @param List<RecordNode>
     */
    public void Send(Context context, List<RecordNode> list) {
        // Any exception, including one from a null list, is printed and swallowed, so callers
        // never learn the upload failed, and del is not reached.
        try {
            Document doc1 = DocumentHelper.createDocument();
            Element root1 = doc1.addElement("err");

            Document doc2 = DocumentHelper.createDocument();
            Element root2 = doc2.addElement("acc");

            for (int i = 0; i < list.size(); i++) {
                // Type "1" rows become <e> elements under <err>; every other type, null included,
                // becomes an <a> element under <acc>. For a row from Record.trackErrorEvent, the
                // exception class name lands in CCWBM2, the keyword in CCWMX, and the message plus
                // stack trace in CXTCWMX.
                if ("1".equals(list.get(i).getType())) {

                    Element err = DocumentHelper.createElement("e");
                    err.addAttribute("DSJ", list.get(i).getNowTime());
                    err.addAttribute("CYHID", Settings.getGrid(context));
                    err.addAttribute("ILX", list.get(i).getElseValue1());
                    err.addAttribute("CCDBM", list.get(i).getModuleID());
                    err.addAttribute("CGNBM", list.get(i).getFunctionID());
                    err.addAttribute("CCWBM", "");
                    err.addAttribute("CCWBM2", list.get(i).getRecordName());
                    err.addAttribute("CCWMX", list.get(i).getElseValue2());
                    err.addAttribute("CXTCWMX", list.get(i).getRecordMX());
                    root1.add((Element) err.clone());
                } else {
                    Element acc = DocumentHelper.createElement("a");
                    acc.addAttribute("DSJ", list.get(i).getNowTime());
                    acc.addAttribute("CYHID", Settings.getGrid(context));
                    acc.addAttribute("IDZLX", list.get(i).getElseValue1());
                    acc.addAttribute("CCDBM", list.get(i).getModuleID());
                    acc.addAttribute("CGNBM", list.get(i).getFunctionID());
                    acc.addAttribute("CTSZ1", list.get(i).getElseValue2());
                    acc.addAttribute("CTSZ2", list.get(i).getRecordName());
                    root2.add((Element) acc.clone());
                }

            }
            // 提交數據
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Both roots are sent even when they have no children, so an empty list still makes a
            // request.
            params.put("ERRLOG", doc1.getRootElement());
            params.put("ACCLOG", doc2.getRootElement());

            // 發送契約
            XMLElement e = NetAPI.RequestPayFactory(context,
                    "KK20097|uploadLog", params);

            // 判斷是否有錯誤
            if (!e.hasError()) {
                del(context, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
