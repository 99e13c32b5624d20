/*
 * Feeds hand-built answers to NetAPI's parsers and checks how rows, errors, header values and the
 * DAT element come out. msg wraps a RES body in an MSG element with the given Version, because how
 * row fields are named depends on that version.
 */
package com.calneno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.webservice.NetAPI;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which every job reads the server's answers (webservice/NetAPI, util/StringUtils). */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    private static String msg(String version, String res) {
        return "<MSG Version=\"" + version + "\"><RES>" + res + "</RES></MSG>";
    }

    @Test
    public void listRowsAreRenamedByFieldUnlessVersionKeepsNames() {
        XMLObjectList list = NetAPI.ParseListXML(msg("1.3", "<RES.1>2026-01-02 08:00:00</RES.1>"
                + "<RES.2>1</RES.2><MZHYE>12.50</MZHYE><Rows Field=\"CXM|CSFZH\">"
                + "<Row C2=\"320481198001011213\" C1=\"张三\"/><Row/><Row C1=\"李梅\" C2=\"1\" C3=\"x\"/></Rows>"));
        assertFalse(list.hasError());
        List<HashMap<String, String>> rows = list.getContent();
        assertEquals(2, rows.size());
        assertEquals("张三", rows.get(0).get("CXM"));
        assertEquals("320481198001011213", rows.get(0).get("CSFZH"));
        assertEquals("李梅", rows.get(1).get("CXM"));
        assertEquals(2, rows.get(1).size());
        assertEquals("2026-01-02 08:00:00", list.getNowTime());
        assertEquals("12.50", list.getMoney());

        // Version 1.6 keeps the attribute names as sent and ignores Field.
        XMLObjectList kept = NetAPI.ParseListXML(msg("1.6", "<Rows Field=\"A\"><Row CXM=\"王芳\" IGX=\"2\"/></Rows>"));
        assertEquals("王芳", kept.getContent().get(0).get("CXM"));
        assertEquals("2", kept.getContent().get(0).get("IGX"));
    }

    @Test
    public void errorsCarryTheServersCodeAndText() {
        // An ERR element marks the answer as failed; its Code attribute and its text become code
        // and message.
        XMLObjectList list = NetAPI.ParseListXML(msg("1.3", "<RES.2>0</RES.2><ERR Code=\"1000.02\">密码错误</ERR>"));
        assertTrue(list.hasError());
        assertEquals("1000.02", list.getCode());
        assertEquals("密码错误", list.getMsg());

        XMLObject obj = NetAPI.ParseXML(msg("1.3", "<RES.2>0</RES.2><ERR Code=\"202\">会话过期</ERR>"));
        assertEquals("202", obj.getCode());
        // Text that is not XML yields code 10001, while an empty answer yields no list at all.
        assertEquals("10001", NetAPI.ParseXML("not xml").getCode());
        assertNull(NetAPI.ParseListXML(""));
    }

    @Test
    public void objectTakesTheFirstRowByPositionAndDataFallsBackToDat() {
        // Only the first Row is read, and its attributes are renamed by position even though they
        // are named X and Y.
        XMLObject obj = NetAPI.ParseXML(msg("1.3", "<DAT>S9</DAT><Rows Field=\"CID|CGRID\">"
                + "<Row X=\"C1001\" Y=\"G1001\"/><Row X=\"C2\" Y=\"G2\"/></Rows>"));
        assertEquals("C1001", obj.getContent().get("CID"));
        assertEquals("G1001", obj.getContent().get("CGRID"));
        assertEquals("S9", obj.getDAT());
        // A Rows-less answer still has content, with isSucess "1".
        assertEquals("1", NetAPI.ParseXML(msg("1.3", "")).getContent().get("isSucess"));
        assertNull("Rows without a Row", NetAPI.ParseXML(msg("1.3", "<Rows Field=\"A\"/>")));

        // The DAT element is returned both as data and as DAT.
        XMLDataObject data = NetAPI.ParseDataXML(msg("1.3", "<DAT>SJ42</DAT>"));
        assertEquals("SJ42", data.getData());
        assertEquals("SJ42", data.getDAT());
        assertTrue(NetAPI.ParseDataXML(msg("1.3", "<ERR Code=\"005\">身份证已使用</ERR>")).hasError());
    }
}
