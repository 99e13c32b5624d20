// Stand-in for the hospital ESB server (see EsbServer): the hospital-side actions (departments, doctors,
// schedules, appointments, visits, bills and orders, reports, prescriptions, inpatient stays, exams,
// guidance, news) and the central cloud records built from them.
package com.calneno.esb;

import com.calneno.esb.EsbServer.Fail;
import com.calneno.esb.EsbServer.Req;
import com.calneno.esb.EsbServer.Res;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calneno.esb.CentralActions.flat;
import static com.calneno.esb.CentralActions.nz;
import static com.calneno.esb.CentralActions.one;
import static com.calneno.esb.CentralActions.page;

class HospitalActions {
	static final String VISIT_FIELDS = "CMZH|CJGID|CJGMC|CKSMC|CKSBM|CYSMC|DJZ|DGH|Type|ILYLX|CJTSJMC|MJE|BTH|BTF|ITH|BJZ"
			+ "|IGHMS|IDLXH|CSJD|BPD|CKTFWBM|timeNow|CSFD";
	static final String APPT_FIELDS = "CYYBH|DYYSJ|CSJD|IDLXH|CKSMC|CGHZL|CYSMC|IYSBM|CJGBM|CJGMC|MJE|IZT|IYYQR";
	static final String SCHEDULE_FIELDS = "DPBRQ|CWEEKS|IKSBM|CKSMC|CPBBH|ISYH|CSJD|ISJD|IGHZL|CGHZL|IYSBM|CFYMC|CPOSITION"
			+ "|CZSMC|MJE|CKSSJ|CJSSJ|BYSFWF";
	static final String REPORT_LIST_FIELDS = "CSQDMC|CSQDH|CSJID|DSJSJ|IBGLX|CBGDH|IZT|CSJYSMC|CXMMC|CZXKSMC";
	static final String RX_FIELDS = "CCFH|CLX|CYSMC|CYPMC|CYPBM|CZYYF|CYPYF|CYPYC|IYPSL|CYFDW|IDCYL|CJLDW";
	static final String STAY_FIELDS = "CZYH|CZYYS|CZYKS|MSJFY|MYJJE|MZHDQJE|DRYSJ|DCYSJ|ICYZL|DJZRQ|IGDSTATUS|DGDSJ|IZTJZCS";

	static void register(final EsbServer s) {
		final EsbData d = s.data;

		// ---------------------------------------------------------------- departments, doctors, schedules
		s.on("KK10017|Query", (q, r) -> {
			List<Map<String, String>> depts = new ArrayList<Map<String, String>>(d.find("dept", "CJGBM", hid(s, q)));
			Collections.sort(depts, by("CFLBM"));
			r.rows("CFLBM|CFLMC|CKSBM|CKSMC|CGLKS|BXSKSXX|CKSXX|CZLFW|CKSZYBM|CKSZYMC", depts).addAttribute("Time",
					EsbData.now());
		});
		s.on("KK10017|GetRegisterDepts", (q, r) -> {
			Map<String, Map<String, String>> types = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> sc : schedules(s, q, q.p("CKSBM"), "")) {
				types.put(sc.get("IGHZL"), sc);
			}
			r.rows("CKSMC|CFYMC|CFYBM|CGHZL|IGHZL|IKSBM", types.values());
		});
		s.on("KK10017|GetDeptsArrangements", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> sc : schedules(s, q, q.p("IKSBM"), "")) {
				out.add(withLeft(d, sc));
			}
			r.rows(SCHEDULE_FIELDS, out);
		});
		s.on("KK20125|Query", (q, r) -> {
			Map<String, String> h = hosp(s, q);
			Map<String, Map<String, String>> docs = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> sc : schedules(s, q, q.p("CKSBM"), null)) {
				Map<String, String> doc = d.one("doctor", "CJGBM", h.get("CBM"), "IYSBM", sc.get("IYSBM"));
				if (doc == null) {
					continue;
				}
				Map<String, String> row = docs.get(sc.get("IYSBM"));
				if (row == null) {
					row = EsbData.row(flat(doc));
					row.put("CXB", "女".equals(doc.get("CXB")) ? "1" : "0"); // 排班接口：0 男 1 女
					row.put("CTPLJ", "/" + doc.get("CTPLJ")); // 医院地址下的路径
					row.put("CKSMC", sc.get("CKSMC"));
					row.put("IKSBM", sc.get("IKSBM"));
					row.put("IGHMS", h.get("IGHMS"));
					row.put("IPBXS", h.get("IPBXS"));
					row.put("CPBXS", h.get("IPBXS") + "周");
					row.put("ISYH", "0");
					docs.put(sc.get("IYSBM"), row);
				}
				row.put("ISYH", String.valueOf(Integer.parseInt(row.get("ISYH")) + left(d, sc)));
			}
			r.rows("IYSBM|CYSMC|CXB|CTPLJ|DF|CZWMC|CKSMC|CZCMC|IGHMS|IKSBM|ISYH|CPBXS|IPBXS", docs.values());
		});
		s.on("KK20125|GetDoctorArrangement", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> sc : schedules(s, q, null, q.p("CYSBM"))) {
				out.add(withLeft(d, sc));
			}
			r.rows(SCHEDULE_FIELDS, out);
		});
		s.on("KK20128|GetDoctorArragement", (q, r) -> {
			Map<String, String> sc = d.one("schedule", "CPBBH", q.p("CPBBH"));
			r.rows("DBEGIN|DEND|IXH|ISYH", sc == null ? new ArrayList<Map<String, String>>() : segments(d, sc));
		});
		s.on("KK20128|GetPBFDMX", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> sc : d.find("schedule", "CJGBM", hid(s, q), "DPBRQ", EsbData.date(q.p("DPBRQ")),
					"ISJD", q.p("ISJD"), "IYSBM", "")) {
				if (q.p("IKSBM").length() == 0 || q.p("IKSBM").equals(sc.get("IKSBM"))) {
					out.addAll(segments(d, sc));
					break;
				}
			}
			r.rows("DBEGIN|DEND|IXH|ISYH", out);
		});
		s.on("KK20130|Query", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> sc : d.find("schedule", "IYSBM", q.p("IYSBM"), "DPBRQ", EsbData.date(q.p("DPBRQ")),
					"ISJD", q.p("IFDBM"))) {
				for (Map<String, String> seg : segments(d, sc)) {
					out.add(EsbData.row("DKSSJ", seg.get("DBEGIN"), "DJSSJ", seg.get("DEND"), "ISYH", seg.get("ISYH")));
				}
			}
			r.rows("DKSSJ|DJSSJ|ISYH", out);
		});
		s.on("KK10039|getGHZL", (q, r) -> r.rows("IGHZL|CGHZL", d.find("regtype", "CJGBM", hid(s, q))));
		s.on("KK10039|getCharges", (q, r) -> {
			Map<String, String> t = d.one("regtype", "CJGBM", hid(s, q), "IGHZL", q.p("IGHZL"));
			if (t == null) {
				throw new Fail("1000.08", "未找到挂号种类");
			}
			Map<String, String> row = EsbData.row(flat(t));
			row.put("MZJE", money(num(t.get("MGH")) + num(t.get("MZL")) + num(t.get("MGHFJF")) + num(t.get("MKSFJF"))
					+ num(t.get("MYSFWF"))));
			r.rows("MZJE|BYSFWF|MGH|MZL|MGHFJF|MKSFJF|MYSFWF", one(row));
		});

		// ---------------------------------------------------------------- hospital cards
		s.on("KK10040|verifyCard", (q, r) -> {
			Map<String, String> c = d.one("hcard", "CJGBM", hid(s, q), "CYLKH", q.p("CYLKH"));
			boolean ok = c != null && (q.p("CSFZH").length() == 0 || q.p("CSFZH").equalsIgnoreCase(c.get("CSFZH")));
			r.rows("IICZT", one(EsbData.row("IICZT", ok ? "1" : "0")));
		});
		s.on("KK10027|addCardQry", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : d.find("hcard", "CJGBM", hid(s, q), "CSFZH", q.p("CSFZH"))) {
				if (q.p("CXM").length() == 0 || q.p("CXM").equals(c.get("CXM"))) {
					out.add(c);
				}
			}
			r.rows("CYLKH|CNYLH", out);
		});
		s.on("KK10027|getCardDetail", (q, r) -> {
			Map<String, String> c = d.one("hcard", "CJGBM", hid(s, q), "CYLKH", q.p("CYLKH"));
			if (c == null) {
				throw new Fail("1000.06", "就诊卡不存在");
			}
			r.el("MZHYE", c.get("MZHYE"));
			List<Map<String, String>> rec = new ArrayList<Map<String, String>>(d.find("recharge", "CYLKH", q.p("CYLKH")));
			Collections.reverse(rec);
			r.rows("MJE|CZFFS|DCZSJ", rec);
		});

		// ---------------------------------------------------------------- appointments
		s.on("KK10025|doAppointments", (q, r) -> {
			Map<String, String> h = hosp(s, q);
			String id = patientId(d, h, q.p("IJZRZJLX"), q.p("CJZRZJBH").length() > 0 ? q.p("CJZRZJBH") : q.p("CSFZH"));
			String name = q.p("CJZRXM").length() > 0 ? q.p("CJZRXM") : q.p("CXM"); // 旧版挂号传 CSFZH、CXM
			if (name.length() == 0 || name.equals("未设置") || id.length() == 0) {
				throw new Fail("1000.01", "请先完善就诊人的姓名和身份证信息");
			}
			Map<String, String> sc = d.one("schedule", "CJGBM", h.get("CBM"), "CPBBH", q.p("YSPBH"));
			for (Map<String, String> x : d.find("schedule", "CJGBM", h.get("CBM"), "DPBRQ", EsbData.date(q.p("DYYRQ")),
					"IYSBM", "")) {
				if (sc == null && "1".equals(q.p("IGHLX")) && (q.p("KSBM").equals(x.get("IKSBM"))
						|| q.p("KSBM").equals(deptCode(d, x))) && (q.p("IFDBM").equals(x.get("CSJD"))
						|| q.p("IFDBM").equals(x.get("ISJD")))) {
					sc = x; // 按科室挂号：无排班号，按科室、日期、时段找科室号源
				}
			}
			if (sc == null) {
				throw new Fail("1000.09", "该排班不存在或已停诊");
			}
			for (Map<String, String> a : d.find("appt", "CZJBH", id, "YSPBH", sc.get("CPBBH"), "IZT", "0")) {
				throw new Fail("1000.10", "您已预约该时段，请勿重复预约（预约号 " + a.get("CYYBH") + "）");
			}
			String no = take(d, sc, q.p("IDLXH"));
			String start = startTime(q.p("CYYSJD"));
			Map<String, String> a = d.add("appt", "CJGBM", h.get("CBM"), "CJGMC", h.get("CMC"), "CYYBH", d.next("YY"),
					"CZJBH", id, "CJZRXM", name, "YSPBH", sc.get("CPBBH"), "DYYSJ",
					sc.get("DPBRQ") + " " + (start.length() > 0 ? start : sc.get("CKSSJ")) + ":00", "CSJD",
					sc.get("CSJD"), "IDLXH", no, "CKSMC", sc.get("CKSMC"), "CKSBM", sc.get("IKSBM"), "CGHZL",
					sc.get("CGHZL"), "CYSMC", nz(q.p("YSMC")).length() > 0 ? q.p("YSMC") : doctorName(d, sc), "IYSBM",
					sc.get("IYSBM"), "MJE", sc.get("MJE"), "IZT", "0", "IYYQR", "0", "DCJSJ", EsbData.now());
			Map<String, String> ans = EsbData.row(flat(a));
			ans.put("IPDXH", no);
			r.rows("IDLXH|CYYBH|DYYSJ|IPDXH", one(ans));
		});
		s.on("KK10026|Query", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			String id = patientId(d, hosp(s, q), q.p("IZJLX"), q.p("CZJBH"));
			for (Map<String, String> a : d.find("appt", "CJGBM", hid(s, q), "CZJBH", id)) {
				Map<String, String> row = EsbData.row(flat(a));
				if ("0".equals(a.get("IZT")) && EsbData.date(a.get("DYYSJ")).compareTo(EsbData.today()) < 0) {
					row.put("IZT", "1"); // 就诊日已过
				}
				if ("0".equals(q.p("IZT")) && !("0".equals(row.get("IZT"))
						&& (q.p("IYYQR").length() == 0 || q.p("IYYQR").equals(row.get("IYYQR"))))) {
					continue;
				}
				out.add(row);
			}
			Collections.sort(out, Collections.reverseOrder(by("DYYSJ")));
			r.rows(APPT_FIELDS, out);
		});
		s.on("KK10026|cancelAppointment", (q, r) -> {
			Map<String, String> a = d.one("appt", "CYYBH", q.p("CYYBH"));
			if (a == null || !"0".equals(a.get("IZT"))) {
				throw new Fail("1000.11", "该预约不存在或已取消");
			}
			if (EsbData.date(a.get("DYYSJ")).compareTo(EsbData.today()) < 0) {
				throw new Fail("1000.11", "已过就诊日期，不能取消");
			}
			a.put("IZT", "-1");
			r.el("RES.2", "1");
		});

		// ---------------------------------------------------------------- visits
		s.on("KK10026|GetRegInfo", (q, r) -> {
			Map<String, String> h = hosp(s, q);
			String id = q.p("IKLX").length() > 0 ? patientId(d, h, q.p("IKLX"), "2".equals(q.p("IKLX")) ? q.p("CYLKH")
					: q.p("CSFZH")) : patientId(d, h, q.p("IZJLX"), q.p("CZJBH"));
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : d.find("visit", "CJGBM", h.get("CBM"), "CZJBH", id)) {
				boolean hit;
				if (q.p("CSFD").length() > 0) {
					hit = q.p("CSFD").equals(v.get("CSFD"));
				} else if (q.p("DBEGIN").length() > 0 || q.p("DEND").length() > 0) {
					hit = EsbData.within(v.get("DJZ"), q.p("DBEGIN"), q.p("DEND"));
				} else {
					hit = EsbData.date(v.get("DJZ")).compareTo(EsbData.day(-3)) >= 0; // 近期就诊
				}
				if (hit) {
					out.add(visitRow(d, h, v));
				}
			}
			Collections.sort(out, Collections.reverseOrder(by("DJZ")));
			r.el("Limit", h.get("CRegHours"));
			r.rows(VISIT_FIELDS + "|Id|Time1|CJZH", out);
		});
		s.on("KK10032|GetBCode", (q, r) -> {
			Map<String, String> v = d.one("visit", "CJGBM", hid(s, q), "CMZH", q.p("CMZH"));
			if (v == null) {
				throw new Fail("1000.12", "未找到就诊记录");
			}
			r.rows("BCODE|CMZH", one(EsbData.row("BCODE", EsbServer.pngBase64(v.get("CMZH").hashCode()), "CMZH",
					v.get("CMZH"))));
		});
		s.on("KK10034|refundSchedule", (q, r) -> r.rows("IZT|MTFJE|DSQSJ|CMZH", d.find("refund", "CMZH", q.p("CMZH"))));
		s.on("KK10034|cancel", (q, r) -> {
			Map<String, String> v = d.one("visit", "CJGBM", hid(s, q), "CMZH", q.p("CMZH"));
			if (v == null || "1".equals(v.get("BTH"))) {
				throw new Fail("1000.13", "该挂号不存在或已退号");
			}
			if ("1".equals(v.get("BJZ")) || EsbData.date(v.get("DJZ")).compareTo(EsbData.today()) < 0) {
				throw new Fail("1000.13", "已就诊或已过就诊日期，不能退号");
			}
			v.put("BTH", "1");
			d.add("refund", "CMZH", v.get("CMZH"), "IZT", "0", "MTFJE", v.get("MJE"), "DSQSJ", EsbData.now(), "CZFFXM",
					q.p("CZFFXM"));
			r.rows("IZT|MTFJE|CMZH", d.find("refund", "CMZH", v.get("CMZH")));
		});
		s.on("KK20063|GetGuidanceData", (q, r) -> {
			Map<String, String> h = hosp(s, q);
			Map<String, String> v = d.one("visit", "CJGBM", h.get("CBM"), "CMZH", q.p("CMZH"));
			if (v == null) {
				throw new Fail("1000.12", "未找到就诊记录");
			}
			List<Map<String, String>> steps = new ArrayList<Map<String, String>>();
			boolean done = "1".equals(v.get("BJZ"));
			int waiting = 0;
			for (Map<String, String> o : d.find("visit", "CJGBM", h.get("CBM"), "CKSBM", v.get("CKSBM"))) {
				if (EsbData.date(o.get("DJZ")).equals(EsbData.date(v.get("DJZ"))) && !"1".equals(o.get("BJZ"))
						&& num(o.get("IDLXH")) < num(v.get("IDLXH"))) {
					waiting++;
				}
			}
			steps.add(step(d, h, v.get("CKSBM"), v.get("CKSMC"), "0", done, v.get("IDLXH"), waiting));
			for (Map<String, String> rep : d.find("report", "CJGBM", h.get("CBM"), "CSJID", v.get("CSJID"))) {
				steps.add(step(d, h, rep.get("IZXKSBM"), rep.get("CZXKSMC"), "0".equals(rep.get("IBGLX")) ? "1" : "2",
						num(rep.get("IZT")) >= 2, "", 0));
			}
			if (!d.find("rx", "CJGBM", h.get("CBM"), "CSJID", v.get("CSJID")).isEmpty()) {
				Map<String, String> ph = d.one("place", "CJGBM", h.get("CBM"), "TYPE", "3");
				steps.add(step(d, h, ph == null ? "" : ph.get("IZXKSBM"), ph == null ? "药房" : ph.get("CZXKSMC"), "3",
						false, "", 0));
			}
			r.rows("IZXKSBM|CZXKSMC|IZT|PDXH|ZDRS|TYPE|CDZ", steps);
		});
		s.on("KK20067|getAddressWithSign", (q, r) -> {
			// 科室所在楼的楼层列表（ITYPE 40），科室所在层标记
			Map<String, String> pl = d.one("place", "CJGBM", hid(s, q), "IZXKSBM", q.p("IZXKSBM"));
			mapImage(d, r, "40", d.find("floor", "BUILDING", pl == null ? "" : pl.get("BUILDING")),
					pl == null ? "" : pl.get("FLOOR"));
		});
		s.on("KK20067|GetAddress", (q, r) -> {
			// PAR.3 = 类型|编号|...：40 楼层 -> 该层平面图；30 楼 -> 楼层列表
			String[] a = q.parts("PAR.3", 4);
			Map<String, String> pl = d.one("place", "IZXKSBM", q.p("PAR.1"));
			if ("40".equals(a[0])) {
				mapImage(d, r, "50", d.find("place", "FLOOR", a[1]), pl == null ? "" : pl.get("IZXKSBM"));
			} else {
				mapImage(d, r, "40", d.find("floor", "BUILDING", a[1]), pl == null ? "" : pl.get("FLOOR"));
			}
		});

		// ---------------------------------------------------------------- bills, orders, payment status
		s.on("KK10022|getAll", (q, r) -> {
			Element unpaid = r.res.addElement("unPaid"), paid = r.res.addElement("Paid");
			List<Map<String, String>> u = new ArrayList<Map<String, String>>(), p = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : d.find("fee", "CJGBM", hid(s, q), "CMZH", q.p("CMZH"))) {
				("1".equals(f.get("BPAID")) ? p : u).add(f);
			}
			if (!u.isEmpty()) {
				Res.rows(unpaid, "Rows", "CDJH|IFYLX|CYSMC|MSSJE|CYYKSBM|CYYKSMC|CXMMC|DKDSJ", u);
			}
			if (!p.isEmpty()) {
				Res.rows(paid, "Rows", "CDJH|IFYLX|CSFFS|DJZRQ|BTF|MSSJE|MJZJE|CXMMC", p);
			}
		});
		s.on("KK10022|getPaid", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : d.find("fee", "CJGBM", hid(s, q), "CMZH", q.p("CMZH"), "BPAID", "1")) {
				if (q.p("CSFD").length() == 0 || q.p("CSFD").equals(f.get("CSFD"))) {
					out.add(f);
				}
			}
			r.rows("CSFFS|MSSJE|MJZJE|IFYLX|CXMMC|CDJH", out);
		});
		for (String[] o : new String[][] { { "KK10003|doPayRequest", "GH" }, { "KK10023|doPayRequest", "JF" },
				{ "KK10027|doPayRequest", "CZ" }, { "KK10037|doPayRequest", "YJ" }, { "KK10003|GHPayBefore", "GH" },
				{ "KK10002|JZPayBefore", "JF" } }) {
			final String type = o[1];
			s.on(o[0], (q, r) -> order(s, q, r, type));
		}
		s.on("KK10031|getPayStatus", (q, r) -> r.rows("CSFD|CSJH|CDDH|IZT|MJE", orderStatus(d, q.p("CDDH"))));
		s.on("KK20135|getPayStatus", (q, r) -> r.rows("CSJH|CSFD|CDDH|IZT|MJE", orderStatus(d, q.p("CDDH"))));
		s.on("TT20063|GetGuidance", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : d.find("order", "CJGBM", q.p("CJGBM"))) {
				if (q.p("CZFFID").equals(o.get("PAYER")) || q.p("CZFFID").equals(o.get("CCZYID"))) {
					Map<String, String> m = EsbData.row(flat(o));
					m.put("ZFZT", "2".equals(o.get("IZT")) ? "3" : o.get("IZT")); // 0 待支付 1 交易成功 3 已退费
					out.add(m);
				}
			}
			Collections.reverse(out);
			List<Map<String, String>> pg = page(out, Math.max(1, q.num("PAGE", 1)), 10);
			for (Map<String, String> m : pg) {
				m.put("SIZE", String.valueOf(out.size()));
			}
			r.rows("CSPMC|ZFZT|MJE|CZFFS|DJLSJ|SIZE|CDDH", pg);
		});

		s.onSession("KK20106|Query", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			String start = EsbData.today().substring(0, 4);
			for (Map<String, String> o : d.find("order", "PAYER", CentralActions.ownerGrid(d, q.s))) {
				start = o.get("DJLSJ").substring(0, 4).compareTo(start) < 0 ? o.get("DJLSJ").substring(0, 4) : start;
				if (o.get("DJLSJ").startsWith(q.p("YEAR"))) {
					out.add(payRecord(o));
				}
			}
			Collections.reverse(out);
			r.rows("CDDH|CJYSM|CXMMC|CMC|MJE|DZFSJ|IZT|IZT1|CJYLSH|CFZJG|MSSJE|DDDSJ", out).addAttribute("StartYear",
					start).addAttribute("NowYear", EsbData.today().substring(0, 4));
		});
		s.onSession("KK20106|QueryDetails", (q, r) -> {
			Map<String, String> o = d.one("order", "CDDH", q.p("DDH"));
			if (o == null) {
				throw new Fail("1000.18", "订单不存在");
			}
			r.rows("MJE|CXMMC|CJYSM|DDDSJ|CJYLSH|CFZJG|CDDH", one(payRecord(o)));
		});

		// ---------------------------------------------------------------- outpatient records (hospital)
		s.on("KK20131|QueryCaseDateList", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : visits(s, q)) {
				if (v.get("CZD") != null && v.get("CZD").length() > 0) {
					out.add(v);
				}
			}
			r.rows("DJZ|CZD|CZS|CSJID|CKSMC|CYSMC", out);
		});
		s.on("KK20131|QueryPrescriptionDateList", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : visits(s, q)) {
				out.addAll(prescriptions(d, v));
			}
			r.rows("DCFSJ|CSJID|CJBMC|CMX|CLX|CCFH", out);
		});
		s.on("KK20131|QueryReportDateList", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : visits(s, q)) {
				out.addAll(d.find("report", "CJGBM", v.get("CJGBM"), "CSJID", v.get("CSJID")));
			}
			r.rows(REPORT_LIST_FIELDS, out);
		});
		s.on("KK20131|QueryOneCaseDetails", (q, r) -> caseDetails(s, d, r, hid(s, q), q.p("CSJID")));
		s.on("KK10006|QueryOneCaseDetails", (q, r) -> caseDetails(s, d, r, q.p("CJGBM"), q.p("CSJID")));
		s.on("KK20131|QueryOnePrescriptionDetails", (q, r) -> r.rows(RX_FIELDS, rxItems(d, hid(s, q), q)));
		s.on("KK10009|QueryOnePrescriptionDetails", (q, r) -> r.rows(RX_FIELDS, rxItems(d, q.p("CJGBM"), q)));
		s.on("KK20131|QueryOneReportProjectList", (q, r) -> reportList(d, r, d.find("report", "CJGBM", hid(s, q),
				"CSJID", q.p("CSJID"), "CSQDH", q.p("CSQDH"))));
		s.on("KK20134|QueryOneReportProjectList", (q, r) -> reportList(d, r, d.find("report", "CJGBM", hid(s, q),
				"CZYH", q.p("CZYH"), "CSQDH", q.p("CSQDH"))));
		s.on("KK20131|QueryOneReportProjectDetails", (q, r) -> reportItems(d, r, hid(s, q), q.p("CBGDH")));
		s.on("KK20134|QueryOneReportProjectDetails", (q, r) -> reportItems(d, r, hid(s, q), q.p("CBGDH")));
		s.on("KK10010|QueryOneReportProjectDetails", (q, r) -> reportItems(d, r, q.p("CJGBM"), q.p("CBGDH")));
		s.on("KK20134|QueryReportDateList", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> rep : d.find("report", "CJGBM", hid(s, q), "CZYH", q.p("CZYH"))) {
				if (!"1".equals(q.p("IGDZT")) || EsbData.within(rep.get("DSJSJ"), null, q.p("DGDSJ"))) {
					out.add(rep);
				}
			}
			r.rows(REPORT_LIST_FIELDS, out);
		});
		s.on("KK20074|Query", (q, r) -> {
			Map<String, String> rate = d.one("rating", "CMZH", q.p("PAR.3"));
			if ("2".equals(q.p("PAR.2"))) {
				String[] a = q.parts("PAR.5", 7);
				if (rate == null) {
					rate = d.add("rating", "CMZH", q.p("PAR.3"), "CJGBM", q.p("PAR.6"));
				}
				rate.putAll(EsbData.row("ILX", a[0], "NPJDF2", a[2], "NPJDF3", a[3], "NPJDF4", a[4], "NPJDF5", a[5],
						"NPJDF6", a[6], "CJY", q.p("PAR.7"), "CJY2", q.p("PAR.8"), "DSJ", q.p("PAR.4")));
				r.el("RES.2", "1");
			} else if (rate != null) {
				r.rows("ILX|NPJDF2|NPJDF3|NPJDF4|NPJDF5|NPJDF6|CJY|CJY2", one(rate));
			}
		});

		// ---------------------------------------------------------------- inpatient
		s.on("KK10036|getZYJL", (q, r) -> {
			String id = patientId(d, hosp(s, q), q.p("IZJLX"), q.p("CZJBH"));
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> st : d.find("stay", "CJGBM", hid(s, q), "CZJBH", id)) {
				if (q.p("ICYZL").length() > 0 ? q.p("ICYZL").equals(st.get("ICYZL"))
						: EsbData.within(st.get("DRYSJ"), null, q.p("DEND"))
								&& (st.get("DCYSJ").length() == 0 || EsbData.within(st.get("DCYSJ"), q.p("DBEGIN"), null))) {
					out.add(stayRow(d, st));
				}
			}
			r.rows(STAY_FIELDS, out);
		});
		s.on("KK10035|ZTJZQry", (q, r) -> r.rows("DBEGIN|DEND|MSJ", d.find("settle", "CZYH", q.p("CZYH"))));
		s.on("KK10035|ZYFYMXQry", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : d.find("stayfee", "CZYH", q.p("CZYH"))) {
				if (EsbData.within(f.get("DRQ"), q.p("DBEGIN"), q.p("DEND"))) {
					out.add(f);
				}
			}
			r.rows("CFYTJ|CSFXM|CDYLB|CZXKSMC|MSJ|ISL|CDW|DRQ|MJE", out);
		});
		s.on("KK10037|getYJJJL", (q, r) -> {
			Map<String, String> st = d.one("stay", "CZYH", q.p("CZYH"));
			if (st == null) {
				throw new Fail("1000.14", "未找到住院记录");
			}
			Map<String, String> row = stayRow(d, st);
			r.res.addElement("MFY").addAttribute("MSJFY", row.get("MSJFY")).addAttribute("MYJJE", row.get("MYJJE"))
					.addAttribute("MZHDQJE", row.get("MZHDQJE"));
			List<Map<String, String>> dep = new ArrayList<Map<String, String>>(d.find("deposit", "CZYH", q.p("CZYH")));
			Collections.reverse(dep);
			r.rows("CBZ|CZFFS|MJE|DSJ|IZTJZCS|MSJFY", dep);
		});

		// ---------------------------------------------------------------- exams, news
		s.on("KK20130|QueryTimeData", (q, r) -> r.rows("CSJID|DTJ|CJC|CWTHZ|DZJRQ", exams(s, q)));
		s.on("KK10018|QryTimeData", (q, r) -> r.rows("CSJID|DTJ|CJC|CWTHZ|DZJRQ", exams(s, q)));
		s.on("KK20130|QueryData", (q, r) -> examData(d, r, q.p("CTJBH")));
		s.on("KK10018|QryData", (q, r) -> examData(d, r, q.p("CSJID")));
		s.on("KK10041|getNewsInfo", (q, r) -> {
			// 新闻只给请求发往的医院；发往中心地址（未选医院）时没有新闻
			List<Map<String, String>> out = new ArrayList<Map<String, String>>(
					q.hosp == null ? new ArrayList<Map<String, String>>() : d.find("news", "CJGBM", q.hosp.get("CBM")));
			Collections.sort(out, Collections.reverseOrder(by("DJLSJ")));
			r.rows("CBH|CBT|CZY|DJLSJ", out);
		});

		// ---------------------------------------------------------------- cloud records (central, by person)
		s.onSession("KK10006|Query", (q, r) -> {
			if ("4".equals(q.p("PAR.10"))) {
				Map<String, String> u = d.one("upload", "SJID", q.p("PAR.2"));
				if (u == null) {
					throw new Fail("1000.12", "未找到就诊记录");
				}
				Map<String, String> row = EsbData.row(flat(u));
				for (String k : new String[] { "BL", "CF", "BG" }) {
					row.put("C" + k + "TP", images(d, u.get("SJID"), k));
				}
				r.rows("CJGMC|DJZ|CJBMC|CZZMC|MZJE|CJZSM|CBLSM|CBLTP|CCFSM|CCFTP|CBGSM|CBGTP", one(row));
				return;
			}
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : cloudVisits(d, q.p("PAR.6"))) {
				Map<String, String> row = EsbData.row(flat(v));
				row.put("CMZKSMC", v.get("CKSMC"));
				row.put("CXYZD", v.get("CZD"));
				row.put("ILYLX", "1");
				out.add(row);
			}
			for (Map<String, String> u : d.find("upload", "GRID", q.p("PAR.6"))) {
				Map<String, String> row = EsbData.row(flat(u));
				row.put("CSJID", u.get("SJID"));
				row.put("ILYLX", "2");
				row.put("SELF", "1");
				row.put("CZS", u.get("CZZMC"));
				row.put("CXYZD", u.get("CJBMC"));
				row.put("IMGS", firstImages(d, u.get("SJID")));
				out.add(row);
			}
			Collections.sort(out, Collections.reverseOrder(by("DJZ")));
			r.rows("CJGMC|CMZKSMC|DJZ|ILYLX|CZS|CXYZD|CJGBM|CSJID|SELF|CAPTION|IMGS|IFK|ILX",
					page(out, Math.max(1, q.num("PAR.4", 1)), q.num("PAR.5", 10)));
		});
		s.onSession("KK10009|Query", (q, r) -> {
			if ("2".equals(q.p("PAR.10"))) {
				r.rows(RX_FIELDS, d.find("rx", "CSJID", q.p("PAR.3")));
				return;
			}
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : cloudVisits(d, q.p("PAR.6"))) {
				for (Map<String, String> rx : prescriptions(d, v)) {
					rx.put("CJGMC", v.get("CJGMC"));
					rx.put("CJGBM", v.get("CJGBM"));
					rx.put("ILYLX", "1");
					out.add(rx);
				}
			}
			Collections.sort(out, Collections.reverseOrder(by("DCFSJ")));
			r.rows("CJGMC|DCFSJ|CJBMC|CMX|CJGBM|CSJID|ILYLX|CAPTION|IMGS|CCFH",
					page(out, Math.max(1, q.num("PAR.4", 1)), q.num("PAR.5", 10)));
		});
		s.onSession("KK10010|Query", (q, r) -> {
			if ("2".equals(q.p("PAR.10")) && q.p("PAR.5").length() > 0) {
				reportItems(d, r, "", q.p("PAR.5")); // 一份报告的明细
				return;
			}
			if ("0".equals(q.p("PAR.10")) || "2".equals(q.p("PAR.10"))) {
				// 0: 一份报告（PAR.3 = 报告单号）；2: 一次就诊的报告（PAR.3 或 PAR.2 = 就诊号）
				List<Map<String, String>> hit = new ArrayList<Map<String, String>>();
				Map<String, String> one = "0".equals(q.p("PAR.10")) ? d.one("report", "CBGDH", q.p("PAR.3"))
						: d.one("visit", "CSJID", q.p("PAR.3").length() > 0 ? q.p("PAR.3") : q.p("PAR.2"));
				for (Map<String, String> rep : one == null ? hit : reports(d, one.get("CJGBM"), one.get("CSJID"))) {
					if ("2".equals(q.p("PAR.10")) || q.p("PAR.3").equals(rep.get("CBGDH"))) {
						rep.put("BGD.8", rep.get("CJG"));
						rep.put("BGD.9", rep.get("CJY"));
						rep.put("CMBMC", rep.get("CBGDMC"));
						hit.add(rep);
					}
				}
				if (hit.isEmpty()) {
					throw new Fail("1000.15", "未找到报告");
				}
				r.rows("CJG|CJY|BGD.8|BGD.9|BGD.67|BGD.103|ITYPE|CMBMC|CBGDFL|DSJSJ|CBH|CMBBH|CSJID", hit);
				return;
			}
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : cloudVisits(d, q.p("PAR.6"))) {
				for (Map<String, String> rep : reports(d, v.get("CJGBM"), v.get("CSJID"))) {
					rep.put("CJGMC", v.get("CJGMC"));
					rep.put("CYLSJID", v.get("CSJID"));
					out.add(rep);
				}
			}
			Collections.sort(out, Collections.reverseOrder(by("DBGSJ")));
			r.rows("CJGMC|CBGDFLMC|IBGLX|DBGSJ|CMX|CJG|CBGDH|CSJID|CJGBM|CYLSJID",
					page(out, Math.max(1, q.num("PAR.4", 1)), q.num("PAR.5", 10)));
		});
		s.onSession("KK10006|loadLargeImage", (q, r) -> {
			Map<String, String> img = d.one("uploadImg", "SJID", q.p("PAR.1"), "preFix", q.p("PAR.2"), "IDX",
					String.valueOf(q.num("PAR.3", 0)));
			if (img == null) {
				throw new Fail("1000.16", "图片不存在");
			}
			r.el("URL", img.get("imageData"));
		});
		s.onSession("KK20091|upload", (q, r) -> {
			String sjid = d.next("SJ");
			List<String> sym = new ArrayList<String>(), sick = new ArrayList<String>();
			for (String k : new String[] { "SYMPTOM1", "SYMPTOM2", "SYMPTOM3" }) {
				if (q.p(k).length() > 0) {
					sym.add(text(q.p(k)));
				}
			}
			for (String k : new String[] { "SICKNESS1", "SICKNESS2" }) {
				if (q.p(k).length() > 0) {
					sick.add(text(q.p(k)));
				}
			}
			d.add("upload", "SJID", sjid, "GRID", q.p("grid"), "CJGMC", text(q.p("hospital")), "CJGBM", "", "DJZ",
					EsbData.dateTime(q.p("date")), "CZZMC", join(sym), "CJBMC", join(sick), "MZJE", q.p("MONEY"), "CJZSM", q.p("CAPTION"),
					"CAPTION", q.p("CAPTION"), "CBLSM", q.p("CASE_CAPTION"), "CCFSM", q.p("MEDICAL_CAPTION"), "CBGSM",
					q.p("REPORT_CAPTION"));
			r.dat(sjid);
		});
		s.onSession("KK20091|uploadTreatmentImage", (q, r) -> {
			if (d.one("upload", "SJID", q.p("SJID")) == null) {
				throw new Fail("1000.12", "未找到就诊记录");
			}
			d.add("uploadImg", "SJID", q.p("SJID"), "GRID", q.p("GRID"), "COLUMN", q.p("COLUMN"), "IDX", q.p("IDX"),
					"preFix", q.p("preFix"), "imageData", q.p("imageData").replaceAll("\\s", ""));
			r.dat("1");
		});
	}

	// ---------------------------------------------------------------- payment (billing side, not rebuilt)

	/** Creates an unpaid order from the pay request. */
	static void order(EsbServer s, Req q, Res r, String type) {
		EsbData d = s.data;
		Map<String, String> h = hosp(s, q);
		Map<String, String> o = EsbData.row(flat(q.p));
		String money = q.p("MJE");
		if (num(money) <= 0) {
			throw new Fail("1000.17", "支付金额不正确");
		}
		if ("GH".equals(type) && q.p("YSPBH").length() > 0) {
			Map<String, String> sc = d.one("schedule", "CPBBH", q.p("YSPBH"));
			if (sc == null) {
				throw new Fail("1000.09", "该排班不存在或已停诊");
			}
			take(d, sc, q.p("IDLXH")); // 号源已满或该号已被占用时不下单
		}
		if ("JF".equals(type)) {
			StringBuilder items = new StringBuilder();
			Element mx = q.el.get("MX");
			if (mx != null) {
				for (Element row : rowsOf(mx, new ArrayList<Element>())) {
					items.append(row.attributeValue("CDJH")).append(',').append(row.attributeValue("IFYLX")).append(';');
				}
			}
			o.put("ITEMS", items.toString());
		}
		o.remove("MX");
		String[] names = { "GH", "挂号费", "JF", "门诊缴费", "CZ", "就诊卡充值", "YJ", "住院预交金" };
		for (int i = 0; i < names.length; i += 2) {
			if (names[i].equals(type)) {
				o.put("CSPMC", names[i + 1]);
			}
		}
		o.putAll(EsbData.row("CDDH", d.next("DD"), "TYPE", type, "CJGBM", h.get("CBM"), "CJGMC", h.get("CMC"), "MJE",
				money, "IZT", "0", "ZFZT", "未支付", "CSFD", "", "CZFFS", "", "DJLSJ", EsbData.now(), "PATIENT", patientOf(d, q), "PAYER",
				q.s == null ? "" : CentralActions.ownerGrid(d, q.s)));
		d.t("order").add(o);
		r.dat(o.get("CDDH"));
		r.rows("CDDH|MJE|CDDMS|IZT", one(o));
	}

	/** The billing side reports the order paid: apply it. */
	static boolean pay(EsbServer s, String orderId) {
		EsbData d = s.data;
		Map<String, String> o = d.one("order", "CDDH", orderId);
		if (o == null || "1".equals(o.get("IZT"))) {
			return false;
		}
		String sfd = d.next("SF"), now = EsbData.now();
		o.putAll(EsbData.row("IZT", "1", "ZFZT", "支付成功", "CSFD", sfd, "CZFFS", "网上支付", "DZFSJ", now));
		Map<String, String> h = d.one("hospital", "CBM", o.get("CJGBM"));
		String type = o.get("TYPE");
		if ("GH".equals(type)) {
			Map<String, String> sc = d.one("schedule", "CPBBH", nz(o.get("YSPBH")));
			String id = patientId(d, h, nz(o.get("IJZRZJLX")), nz(o.get("CJZRZJBH")));
			if (id.length() == 0) { // 旧版挂号单：就诊卡 CYLH，否则下单时的当前就诊人
				id = nz(o.get("CYLH")).length() > 0 ? patientId(d, h, "2", o.get("CYLH")) : nz(o.get("PATIENT"));
			}
			String start = startTime(nz(o.get("CYYSJD")) + " " + nz(o.get("DKSSJ")));
			String no;
			try {
				no = sc == null ? "1" : take(d, sc, nz(o.get("IDLXH")));
			} catch (Fail f) {
				o.putAll(EsbData.row("IZT", "2", "ZFZT", "挂号失败，已退款", "CSFD", ""));
				return false;
			}
			String mzh = d.next("MZ");
			d.add("visit", "CJGBM", h.get("CBM"), "CZJBH", id, "CMZH", mzh, "CSJID", d.next("SJ"), "CKSMC",
					sc == null ? nz(o.get("KSMC")) : sc.get("CKSMC"), "CKSBM", sc == null ? nz(o.get("KSBM")) : sc.get("IKSBM"),
					"CYSMC", nz(o.get("YSMC")), "DJZ", (sc == null ? EsbData.date(nz(o.get("DYYRQ")) + nz(o.get("DKSSJ"))) /* 旧版只有 DKSSJ */ : sc.get("DPBRQ")) + " "
							+ (start.length() > 0 ? start : sc == null ? "08:00" : sc.get("CKSSJ")) + ":00",
					"DGH", now, "MJE", o.get("MJE"), "CZD", "", "CZS", "", "BTH", "0", "BTF", "0", "BJZ", "0", "IGHMS",
					h.get("IGHMS"), "IDLXH", no, "CSJD", sc == null ? "" : sc.get("CSJD"), "CJTSJMC", "已挂号", "CSFD", sfd,
					"YSPBH", sc == null ? "" : sc.get("CPBBH"));
		} else if ("JF".equals(type)) {
			for (String item : nz(o.get("ITEMS")).split(";")) {
				String[] k = item.split(",");
				for (Map<String, String> f : d.find("fee", "CJGBM", h.get("CBM"), "CMZH", nz(o.get("CMZH")), "CDJH", k[0])) {
					if (k.length < 2 || k[1].equals(f.get("IFYLX"))) {
						f.putAll(EsbData.row("BPAID", "1", "CSFD", sfd, "CSFFS", "网上支付", "DJZRQ", now, "MJZJE", f.get(
								"MSSJE")));
					}
				}
			}
		} else if ("CZ".equals(type)) {
			Map<String, String> c = d.one("hcard", "CJGBM", h.get("CBM"), "CYLKH", nz(o.get("CJZRYLKH")));
			if (c != null) {
				c.put("MZHYE", money(num(c.get("MZHYE")) + num(o.get("MJE"))));
				d.add("recharge", "CJGBM", h.get("CBM"), "CYLKH", c.get("CYLKH"), "MJE", o.get("MJE"), "CZFFS", "网上支付",
						"DCZSJ", now);
			}
		} else if ("YJ".equals(type)) {
			Map<String, String> st = d.one("stay", "CZYH", nz(o.get("CZYH")));
			if (st != null) {
				d.add("deposit", "CZYH", st.get("CZYH"), "CBZ", "预交金", "CZFFS", "网上支付", "MJE", o.get("MJE"), "DSJ", now,
						"IZTJZCS", st.get("IZTJZCS"), "MSJFY", "");
			}
		}
		return true;
	}

	/** An order as a payment record: IZT "30" paid, "0" unpaid. */
	static Map<String, String> payRecord(Map<String, String> o) {
		boolean paid = "1".equals(o.get("IZT"));
		return EsbData.row("CDDH", o.get("CDDH"), "CJYSM", nz(o.get("CDDMS")), "CXMMC", o.get("CSPMC"), "CMC",
				o.get("CJGMC"), "MJE", o.get("MJE"), "MSSJE", o.get("MJE"), "DZFSJ", o.get("DJLSJ"), "DDDSJ",
				o.get("DJLSJ"), "IZT", paid ? "30" : "0", "IZT1", o.get("ZFZT"), "CJYLSH", o.get("CSFD"), "CFZJG",
				paid ? o.get("CZFFS") : "");
	}

	static List<Map<String, String>> orderStatus(EsbData d, String orderId) {
		Map<String, String> o = d.one("order", "CDDH", orderId);
		if (o == null) {
			throw new Fail("1000.18", "订单不存在");
		}
		Map<String, String> row = EsbData.row(flat(o));
		row.put("CSJH", o.get("CSFD"));
		return one(row);
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, String> hosp(EsbServer s, Req q) {
		if (q.hosp != null) {
			return q.hosp;
		}
		for (String k : new String[] { "CJGBM", "JGBM", "PAR.6", "PAR.1", "PAR.2" }) {
			Map<String, String> h = s.data.one("hospital", "CBM", q.p(k));
			if (h != null) {
				return h;
			}
		}
		Map<String, String> h = s.data.one("hospital", "CBM", q.msh4);
		return h != null ? h : s.data.t("hospital").get(0);
	}

	static String hid(EsbServer s, Req q) {
		return hosp(s, q).get("CBM");
	}

	/** ID card of the patient from an id type (1 = ID card, 2 = card number) and number. */
	static String patientId(EsbData d, Map<String, String> h, String type, String no) {
		if ("2".equals(type)) {
			Map<String, String> c = d.one("hcard", "CJGBM", h.get("CBM"), "CYLKH", no);
			return c == null ? "" : c.get("CSFZH");
		}
		return no == null ? "" : no.toUpperCase();
	}

	/** Schedules of this hospital in the asked range (DPBRQ, else IPBXS weeks from today), by dept and/or doctor. */
	static List<Map<String, String>> schedules(EsbServer s, Req q, String dept, String doctor) {
		Map<String, String> h = hosp(s, q);
		String from, to;
		if (q.p("DPBRQ").length() >= 10) {
			from = to = EsbData.date(q.p("DPBRQ"));
		} else {
			int weeks = q.num("IPBXS", (int) num(h.get("IPBXS")));
			from = EsbData.today();
			to = EsbData.day(Math.max(1, weeks) * 7 - 1);
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> sc : s.data.find("schedule", "CJGBM", h.get("CBM"))) {
			if ((dept == null || dept.equals(sc.get("IKSBM")) || dept.equals(deptCode(s.data, sc)))
					&& (doctor == null || doctor.equals(sc.get("IYSBM"))) && EsbData.within(sc.get("DPBRQ"), from, to)
					&& !over(sc)) {
				out.add(sc);
			}
		}
		Collections.sort(out, by("CPBBH"));
		Collections.sort(out, by("DPBRQ"));
		return out;
	}

	/** A session of today whose end time has passed. */
	static boolean over(Map<String, String> sc) {
		return sc.get("DPBRQ").equals(EsbData.today()) && (sc.get("DPBRQ") + " " + sc.get("CJSSJ")).compareTo(
				EsbData.now().substring(0, 16)) < 0;
	}

	/** The department's linked registration code (CGLKS) for the schedule's department. */
	static String deptCode(EsbData d, Map<String, String> sc) {
		Map<String, String> dept = d.one("dept", "CJGBM", sc.get("CJGBM"), "CKSBM", sc.get("IKSBM"));
		return dept == null ? "" : dept.get("CGLKS");
	}

	static String doctorName(EsbData d, Map<String, String> sc) {
		Map<String, String> doc = d.one("doctor", "CJGBM", sc.get("CJGBM"), "IYSBM", sc.get("IYSBM"));
		return doc == null ? "" : doc.get("CYSMC");
	}

	/** Numbers taken in a schedule: active appointments plus registrations not refunded. */
	static List<String> taken(EsbData d, Map<String, String> sc) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> a : d.find("appt", "YSPBH", sc.get("CPBBH"), "IZT", "0")) {
			out.add(a.get("IDLXH"));
		}
		for (Map<String, String> v : d.find("visit", "YSPBH", sc.get("CPBBH"), "BTH", "0")) {
			out.add(v.get("IDLXH"));
		}
		return out;
	}

	static int left(EsbData d, Map<String, String> sc) {
		return Math.max(0, (int) num(sc.get("ISL")) - taken(d, sc).size());
	}

	static Map<String, String> withLeft(EsbData d, Map<String, String> sc) {
		Map<String, String> m = EsbData.row(flat(sc));
		m.put("ISYH", String.valueOf(left(d, sc)));
		return m;
	}

	/** Takes a number in the schedule (the wanted one, else the next free), or fails when full. */
	static String take(EsbData d, Map<String, String> sc, String wanted) {
		List<String> taken = taken(d, sc);
		int total = (int) num(sc.get("ISL"));
		if (taken.size() >= total) {
			throw new Fail("1000.19", "该时段号源已约满");
		}
		if (wanted != null && wanted.length() > 0) {
			if (taken.contains(wanted)) {
				throw new Fail("1000.19", "该号已被预约，请选择其他时段");
			}
			return wanted;
		}
		for (int i = 1; i <= total; i++) {
			if (!taken.contains(String.valueOf(i))) {
				return String.valueOf(i);
			}
		}
		throw new Fail("1000.19", "该时段号源已约满");
	}

	/** The schedule's time split into ISL numbered segments (one number each). */
	static List<Map<String, String>> segments(EsbData d, Map<String, String> sc) {
		List<String> taken = taken(d, sc);
		int total = Math.max(1, (int) num(sc.get("ISL")));
		int begin = minutes(sc.get("CKSSJ")), end = minutes(sc.get("CJSSJ"));
		int step = Math.max(1, (end - begin) / total);
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (int i = 1; i <= total; i++) {
			int b = begin + (i - 1) * step;
			boolean past = (sc.get("DPBRQ") + " " + hhmm(b)).compareTo(EsbData.now().substring(0, 16)) < 0;
			out.add(EsbData.row("DBEGIN", hhmm(b), "DEND", hhmm(b + step), "IXH", String.valueOf(i), "ISYH",
					past || taken.contains(String.valueOf(i)) ? "0" : "1"));
		}
		return out;
	}

	/** ID card of the session's current patient ("" without a session). */
	static String patientOf(EsbData d, Req q) {
		Map<String, String> p = q.s == null ? null : CentralActions.person(d, q.s.grid);
		return p == null ? "" : nz(p.get("CSFZH")).toUpperCase();
	}

	/** The first "HH:mm" in a period text ("08:00-08:20", "2016-05-01 08:00-..."), or "". */
	static String startTime(String period) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{1,2}:\\d{2}").matcher(period);
		return m.find() ? m.group() : "";
	}

	static int minutes(String hhmm) {
		String[] a = hhmm.split(":");
		return Integer.parseInt(a[0].trim()) * 60 + Integer.parseInt(a[1].trim());
	}

	static String hhmm(int m) {
		return String.format("%02d:%02d", m / 60, m % 60);
	}

	static Map<String, String> visitRow(EsbData d, Map<String, String> h, Map<String, String> v) {
		Map<String, String> m = EsbData.row(flat(v));
		m.put("CJGID", h.get("CBM"));
		m.put("CJGMC", h.get("CMC"));
		m.put("CKTFWBM", h.get("CKTFWBM"));
		m.put("timeNow", EsbData.now());
		m.put("Type", "1");
		m.put("ILYLX", "1");
		m.put("BPD", "0".equals(v.get("BJZ")) ? "1" : "0");
		boolean open = "0".equals(v.get("BJZ")) && "0".equals(v.get("BTH"))
				&& EsbData.date(v.get("DJZ")).compareTo(EsbData.today()) >= 0;
		String th = "1".equals(v.get("BTH")) ? (d.one("refund", "CMZH", v.get("CMZH")) != null ? "3" : "2") : open ? "1" : "0";
		m.put("ITH", nz(v.get("ITH")).length() > 0 ? v.get("ITH") : th); // 0 窗口挂号 1 可退 2 他途已退 3 本软件退号
		m.put("Id", v.get("CMZH"));
		m.put("Time1", v.get("DJZ"));
		m.put("CJZH", v.get("IDLXH"));
		return m;
	}

	/** Visits of the patient (IZJLX/CZJBH) at this hospital within DBEGIN..DEND, newest first. */
	static List<Map<String, String>> visits(EsbServer s, Req q) {
		Map<String, String> h = hosp(s, q);
		String id = patientId(s.data, h, q.p("IZJLX"), q.p("CZJBH"));
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> v : s.data.find("visit", "CJGBM", h.get("CBM"), "CZJBH", id)) {
			if (EsbData.within(v.get("DJZ"), q.p("DBEGIN"), q.p("DEND"))) {
				out.add(v);
			}
		}
		Collections.sort(out, Collections.reverseOrder(by("DJZ")));
		return out;
	}

	/** All hospital visits of the person's ID card (cloud timeline), newest first. */
	static List<Map<String, String>> cloudVisits(EsbData d, String grid) {
		Map<String, String> p = CentralActions.person(d, grid);
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		if (p != null && nz(p.get("CSFZH")).length() > 0) {
			for (Map<String, String> v : d.find("visit", "CZJBH", p.get("CSFZH").toUpperCase())) {
				if (EsbData.date(v.get("DJZ")).compareTo(EsbData.today()) <= 0 && "0".equals(v.get("BTH"))) {
					Map<String, String> m = EsbData.row(flat(v));
					Map<String, String> h = d.one("hospital", "CBM", v.get("CJGBM"));
					m.put("CJGMC", h.get("CMC"));
					out.add(m);
				}
			}
		}
		Collections.sort(out, Collections.reverseOrder(by("DJZ")));
		return out;
	}

	/** One row per prescription (CCFH) of the visit, CMX = drug names. */
	static List<Map<String, String>> prescriptions(EsbData d, Map<String, String> v) {
		Map<String, Map<String, String>> out = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> rx : d.find("rx", "CJGBM", v.get("CJGBM"), "CSJID", v.get("CSJID"))) {
			Map<String, String> m = out.get(rx.get("CCFH"));
			if (m == null) {
				m = EsbData.row("DCFSJ", v.get("DJZ"), "CSJID", v.get("CSJID"), "CJBMC", v.get("CZD"), "CMX",
						rx.get("CYPMC"), "CLX", rx.get("CLX"), "CCFH", rx.get("CCFH"), "DJZ", v.get("DJZ"));
				out.put(rx.get("CCFH"), m);
			} else {
				m.put("CMX", m.get("CMX") + "，" + rx.get("CYPMC"));
			}
		}
		return new ArrayList<Map<String, String>>(out.values());
	}

	static List<Map<String, String>> rxItems(EsbData d, String hospital, Req q) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> rx : d.find("rx", "CSJID", q.p("CSJID"))) {
			if ((hospital.length() == 0 || hospital.equals(rx.get("CJGBM")))
					&& (q.p("CCFH").length() == 0 || q.p("CCFH").equals(rx.get("CCFH")))) {
				out.add(rx);
			}
		}
		return out;
	}

	/** One row per report (CBGDH) of a visit, with CMX = the items as embedded Rows XML. */
	static List<Map<String, String>> reports(EsbData d, String hospital, String visit) {
		Map<String, Map<String, String>> out = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> rep : d.find("report", "CJGBM", hospital, "CSJID", visit)) {
			if (rep.get("CBGDH").length() == 0 || out.containsKey(rep.get("CBGDH"))) {
				continue;
			}
			Map<String, String> m = EsbData.row(flat(rep));
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (Map<String, String> it : d.find("ritem", "CBGDH", rep.get("CBGDH"))) {
				String range = nz(it.get("CFWXX")).length() > 0 ? it.get("CFWXX") + "-" + it.get("CFWSX") : "";
				items.add(EsbData.row("CXMMC", it.get("CXMMC"), "CDW", it.get("CDW"), "CVALUE", it.get("CJG"), "CFW", range,
						"CDX", it.get("CDX")));
			}
			Element rows = Res.rows(DocumentHelper.createDocument().addElement("X"), "Rows", "CXMMC|CDW|CVALUE|CFW|CDX",
					items);
			rows.addAttribute("Version", "1.3");
			m.put("CMX", "0".equals(rep.get("IBGLX")) ? "" : rows.asXML());
			m.put("CBGDFLMC", "0".equals(rep.get("IBGLX")) ? "检查报告" : "检验报告");
			m.put("CBGDFL", "0".equals(rep.get("IBGLX")) ? "100" : "200"); // 100 检查（结果直接显示）
			m.put("ITYPE", rep.get("IBGLX"));
			m.put("CBH", rep.get("CBGDH"));
			m.put("CMBBH", rep.get("CBGDH"));
			m.put("CJCSJ", rep.get("DBGSJ"));
			m.put("DJCSJ", rep.get("DBGSJ"));
			m.put("CJCRMC", rep.get("CSJYSMC"));
			out.put(rep.get("CBGDH"), m);
		}
		return new ArrayList<Map<String, String>>(out.values());
	}

	static void caseDetails(EsbServer s, EsbData d, Res r, String hospital, String visit) {
		Map<String, String> v = d.one("visit", "CSJID", visit);
		if (v == null) {
			v = d.one("visit", "CMZH", visit); // 就诊列表的“小结”以门诊号查询
		}
		if (v == null || (hospital.length() > 0 && !hospital.equals(v.get("CJGBM")))) {
			throw new Fail("1000.12", "未找到就诊记录");
		}
		Res.rows(r.res, "BLRows", "CYSMC|CKSMC|DJZ|CZD|CZS|CXBS|CJWS", one(v));
		Res.rows(r.res, "CFRows", "CCFH|CLX|CYSMC|CYPMC|CYPBM|CZYYF|IYPSL|CYFDW|CYPYF|CYPYC|IDCYL|CJLDW",
				d.find("rx", "CJGBM", v.get("CJGBM"), "CSJID", v.get("CSJID")));
		Res.rows(r.res, "BGDRows", "IBGLX|CBGDMC|CJG|CJY|CJCRMC|DJCSJ|CJCSJ|CMX|CBH|CMBBH|CBGDH|BGD.8|BGD.9|BGD.67|BGD.103",
				reports(d, v.get("CJGBM"), v.get("CSJID")));
	}

	static void reportList(EsbData d, Res r, List<Map<String, String>> reps) {
		Map<String, Map<String, String>> out = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> rep : reps) {
			if (rep.get("CBGDH").length() > 0 && "3".equals(rep.get("IZT"))) {
				out.put(rep.get("CBGDH"), rep);
			}
		}
		r.rows("CBGDMC|IBGLX|DBGSJ|CBGDH|CSJID", out.values());
	}

	static void reportItems(EsbData d, Res r, String hospital, String reportNo) {
		Map<String, String> rep = d.one("report", "CBGDH", reportNo);
		if (rep == null || (hospital.length() > 0 && !hospital.equals(rep.get("CJGBM")))) {
			throw new Fail("1000.15", "未找到报告");
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> it : d.find("ritem", "CBGDH", reportNo)) {
			Map<String, String> m = EsbData.row(flat(it));
			m.put("DJCSJ", rep.get("DBGSJ"));
			m.put("DJYSJ", rep.get("DBGSJ"));
			m.put("CYSMC", rep.get("CSJYSMC"));
			out.add(m);
		}
		if ("0".equals(rep.get("IBGLX"))) {
			r.rows("CXMMC|CJG|CJY|CYSMC|DJCSJ", out);
		} else {
			r.rows("CXMMC|CJG|CFWXX|CFWSX|CDW|DJYSJ|CYSMC", out);
		}
	}

	static Map<String, String> stayRow(EsbData d, Map<String, String> st) {
		Map<String, String> m = EsbData.row(flat(st));
		double paid = 0, cost = 0;
		for (Map<String, String> dep : d.find("deposit", "CZYH", st.get("CZYH"))) {
			paid += num(dep.get("MJE"));
		}
		for (Map<String, String> f : d.find("stayfee", "CZYH", st.get("CZYH"))) {
			cost += num(f.get("MJE"));
		}
		m.put("MSJFY", money(cost));
		m.put("MYJJE", money(paid));
		m.put("MZHDQJE", money(paid - cost));
		return m;
	}

	static List<Map<String, String>> exams(EsbServer s, Req q) {
		String id = q.p("CSFZH");
		if (id.length() == 0 && q.p("GRID").length() > 0) {
			Map<String, String> p = CentralActions.person(s.data, q.p("GRID"));
			id = p == null ? "" : p.get("CSFZH");
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : s.data.find("exam", "CSFZH", id.toUpperCase())) {
			if (q.p("CJGBM").length() == 0 || q.p("CJGBM").equals(e.get("CJGBM"))) {
				out.add(e);
			}
		}
		return out;
	}

	static void examData(EsbData d, Res r, String id) {
		Map<String, String> e = d.one("exam", "CSJID", id);
		if (e == null) {
			throw new Fail("1000.20", "未找到体检报告");
		}
		Element sum = r.res.addElement("TJHZ");
		for (Map<String, String> m : d.find("examSum", "CSJID", id)) {
			sum.addElement("Item").addAttribute("Question", m.get("Question"))
					.addAttribute("Interpretaion", m.get("Interpretaion")).addAttribute("Sugestions", m.get("Sugestions"));
		}
		// FK: 科室 -> 项目；JY: 检验组 -> 项目；JC: 项目
		for (String part : new String[] { "FK", "JC", "JY" }) {
			Element pe = r.res.addElement(part);
			Map<String, Element> groups = new LinkedHashMap<String, Element>();
			for (Map<String, String> it : d.find("examItem", "CSJID", id, "PART", part)) {
				Element parent = pe;
				if (!"JC".equals(part)) {
					parent = groups.get(it.get("GROUP"));
					if (parent == null) {
						parent = pe.addElement("Group").addAttribute("LocalDeptName", it.get("GROUP"))
								.addAttribute("ZHMC", it.get("GROUP"));
						groups.put(it.get("GROUP"), parent);
					}
				}
				Element x = parent.addElement("Item");
				for (String k : new String[] { "Name", "Value", "Value2", "Unit", "BYC", "BJC" }) {
					x.addAttribute(k, nz(it.get(k)));
				}
			}
		}
	}

	static Map<String, String> step(EsbData d, Map<String, String> h, String code, String name, String type,
			boolean done, String no, int waiting) {
		Map<String, String> pl = d.one("place", "CJGBM", h.get("CBM"), "IZXKSBM", nz(code));
		return EsbData.row("IZXKSBM", code, "CZXKSMC", name, "IZT", done ? "1" : "0", "PDXH", no, "ZDRS",
				String.valueOf(waiting), "TYPE", type, "CDZ", pl == null ? "" : pl.get("CDZ"));
	}

	/** A placeholder map image plus the clickable areas (tags). */
	static void mapImage(EsbData d, Res r, String type, List<Map<String, String>> areas, String mark) {
		r.el("URL", EsbServer.pngBase64(type.hashCode()));
		List<Map<String, String>> tags = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : areas) {
			String id = a.get("CID") != null ? a.get("CID") : a.get("IZXKSBM");
			tags.add(EsbData.row("ITYPE", type, "CID", id, "CMC", a.get("CMC") != null ? a.get("CMC") : a.get("CZXKSMC"),
					"CNR", nz(a.get("CNR")).length() > 0 ? a.get("CNR") : nz(a.get("CDZ")), "isSign",
					String.valueOf(id.equals(mark)), "CQY", nz(a.get("CQY"))));
		}
		r.rows("ITYPE|CID|CMC|CNR|isSign|CQY", tags);
	}

	/** All Row elements under e (MX/Rows/Row, at any depth). */
	static List<Element> rowsOf(Element e, List<Element> out) {
		for (Element c : e.elements()) {
			if ("Row".equals(c.getName())) {
				out.add(c);
			}
			rowsOf(c, out);
		}
		return out;
	}

	static String images(EsbData d, String sjid, String prefix) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> img : d.find("uploadImg", "SJID", sjid, "preFix", prefix)) {
			out.add(img.get("imageData"));
		}
		return join(out);
	}

	static String firstImages(EsbData d, String sjid) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> img : d.find("uploadImg", "SJID", sjid)) {
			if (out.size() < 3) {
				out.add(img.get("imageData"));
			}
		}
		return join(out);
	}

	/** A picked value is sent as "code|name" (the code empty for the user's own entries): the name. */
	static String text(String v) {
		return v.substring(v.lastIndexOf('|') + 1);
	}

	static String join(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String x : l) {
			sb.append(sb.length() > 0 ? "|" : "").append(x);
		}
		return sb.toString();
	}

	static Comparator<Map<String, String>> by(final String field) {
		return new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return nz(a.get(field)).compareTo(nz(b.get(field)));
			}
		};
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}
}
