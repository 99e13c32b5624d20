// Stand-in for the hospital ESB server (see EsbServer): the older registration services of the central
// cloud (find a doctor across hospitals, doctor details and schedules as text, frequent doctors,
// registration categories, appointments across hospitals, visit guidance).
package com.calneno.esb;

import com.calneno.esb.EsbServer.Fail;
import com.calneno.esb.EsbServer.Res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calneno.esb.CentralActions.flat;
import static com.calneno.esb.CentralActions.nz;
import static com.calneno.esb.CentralActions.one;
import static com.calneno.esb.CentralActions.page;
import static com.calneno.esb.HospitalActions.by;
import static com.calneno.esb.HospitalActions.num;

class RegistrationActions {
	static final String DOCTOR_FIELDS = "CGRID|CYSBM|CJGBM|CJGMC|CKSBM|CKSMC|CXM|CXB|CTPLJ|CXLMC|CJJJY|DF|RS|CZWMC|CZCMC|BYLK";

	static void register(final EsbServer s) {
		final EsbData d = s.data;

		// ---------------------------------------------------------------- find a doctor (KK20077)
		s.on("KK20077|Query", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> doc : d.t("doctor")) {
				Map<String, String> h = d.one("hospital", "CBM", doc.get("CJGBM"));
				if ((q.p("CJGBM").length() == 0 || q.p("CJGBM").equals(doc.get("CJGBM")))
						&& CentralActions.sameCity(h.get("CSMC"), q.p("CSMC"))
						&& doc.get("CYSMC").contains(q.p("CXM")) && inArea(doc.get("CJGBM"), q.p("CDZXZQBM"))
						&& doc.get("CZCBM").startsWith(q.p("CZCBM")) && num(doc.get("DF")) >= num(q.p("DF"))
						&& (q.p("CZWBM").length() == 0 || q.p("CZWBM").equals(title(doc)))) {
					out.add(doctorRow(d, doc));
				}
			}
			r.rows(DOCTOR_FIELDS, page(out, Math.max(1, q.num("page", 1)), 10));
		});
		s.on("KK20077|queryHospital", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : d.t("hospital")) {
				if (inArea(h.get("CBM"), q.p("PAR.3"))) {
					out.add(h);
				}
			}
			r.rows("CBM|CMC", out);
		});
		s.on("KK20077|querySpecialty", (q, r) -> r.rows("CBM|CMC", d.find("specialty", "CSJBM", q.p("PAR.3"))));
		s.on("KK20077|queryDetails", (q, r) -> {
			Map<String, String> doc = d.one("doctor", "IYSBM", q.p("PAR.4"), "CJGBM", q.p("PAR.5"));
			if (doc == null) {
				doc = d.one("doctor", "IYSBM", q.p("PAR.4"));
			}
			if (doc == null) {
				throw new Fail("1000.21", "未找到该医生");
			}
			Map<String, String> row = doctorRow(d, doc);
			row.put("CJJ", doc.get("CYSMC") + "，" + doc.get("CZWMC") + "，" + row.get("CJGMC") + row.get("CKSMC")
					+ "医生，擅长" + doc.get("CZCMC") + "。");
			Res.rows(r.res, "Rows", "CYSBM|CXM|CZWMC|CJGMC|CJJ|DF|RS|CKSBM|BYLK|CXB|CTPLJ|CZCMC", one(row));
			Map<String, String> h = d.one("hospital", "CBM", doc.get("CJGBM"));
			Res.rows(r.res, "WORK", "CJGBM|CKSBM|CYSBM|CXM|CKSMC|IGHMS|DKSRQ|CPBXX", one(EsbData.row("CJGBM",
					doc.get("CJGBM"), "CKSBM", doc.get("CKSBM"), "CYSBM", doc.get("IYSBM"), "CXM", doc.get("CYSMC"),
					"CKSMC", row.get("CKSMC"), "IGHMS", h.get("IGHMS"), "DKSRQ", EsbData.today(), "CPBXX",
					workInfo(d, doc))));
		});

		// ---------------------------------------------------------------- doctors with schedules as text
		s.onSession("KK20050|Query", (q, r) -> {
			Map<String, Map<String, String>> out = new LinkedHashMap<String, Map<String, String>>();
			for (String id : familyIds(d, CentralActions.ownerGrid(d, q.s))) {
				List<Map<String, String>> seen = new ArrayList<Map<String, String>>(d.find("appt", "CZJBH", id));
				seen.addAll(d.find("visit", "CZJBH", id));
				for (Map<String, String> v : seen) {
					Map<String, String> doc = nz(v.get("IYSBM")).length() > 0
							? d.one("doctor", "CJGBM", v.get("CJGBM"), "IYSBM", v.get("IYSBM"))
							: d.one("doctor", "CJGBM", v.get("CJGBM"), "CYSMC", nz(v.get("CYSMC")));
					if (doc != null) {
						out.put(doc.get("IYSBM"), doctorRow(d, doc));
					}
				}
			}
			r.rows("CYSBM|CXM|CXB|CTPLJ|DF|CZWMC|CKSMC|CKSBM|CJGMC|CJGBM|CZCMC|BYLK", out.values());
		});
		s.on("KK20047|Query", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> doc : d.find("doctor", "CJGBM", q.p("PAR.2"))) {
				String dept = q.p("PAR.3");
				if ((q.p("PAR.4").length() == 0 || q.p("PAR.4").equals(doc.get("IYSBM")))
						&& (dept.length() == 0 || hasSchedule(d, doc, dept))) {
					Map<String, String> row = doctorRow(d, doc);
					row.put("CBH", doc.get("IYSBM"));
					row.put("IGHMS", d.one("hospital", "CBM", doc.get("CJGBM")).get("IGHMS"));
					row.put("CNR", workInfo(d, doc));
					row.put("timeNow", EsbData.today());
					out.add(row);
				}
			}
			r.rows("CBH|CXM|CXB|CTPLJ|DF|CZWMC|CKSMC|CZCMC|IGHMS|CNR|timeNow", out);
		});
		s.on("KK20116|Query", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : d.find("regtype", "CJGBM", q.p("PAR.1"))) {
				out.add(EsbData.row("IBM", t.get("IGHZL"), "CMC", t.get("CGHZL"), "MZJE", HospitalActions.money(num(t.get(
						"MGH")) + num(t.get("MZL")) + num(t.get("MGHFJF")) + num(t.get("MKSFJF")) + num(t.get("MYSFWF")))));
			}
			r.rows("IBM|CMC|MZJE", out);
		});

		// ---------------------------------------------------------------- appointments across hospitals
		s.on("KK10040|qryGHYY", (q, r) -> {
			Map<String, String> p = CentralActions.person(d, q.p("GRID"));
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : d.find("appt", "CZJBH", p == null ? "" : nz(p.get("CSFZH")).toUpperCase())) {
				if ((q.p("IZT").length() == 0 || q.p("IZT").equals(a.get("IZT")))
						&& EsbData.date(a.get("DYYSJ")).compareTo(EsbData.today()) >= 0) {
					out.add(EsbData.row("CMZYYH", a.get("CYYBH"), "CYSMC", a.get("CYSMC"), "CKSMC", a.get("CKSMC"),
							"CJGMC", a.get("CJGMC"), "DYYRQ", a.get("DYYSJ"), "CSJD", a.get("CSJD"), "CYYPDBM",
							a.get("IDLXH"), "MJE", a.get("MJE"), "CJGBM", a.get("CJGBM"), "IYSBM", a.get("IYSBM")));
				}
			}
			Collections.sort(out, by("DYYRQ"));
			r.rows("CMZYYH|CYSMC|CKSMC|CJGMC|DYYRQ|CSJD|CYYPDBM|MJE|CJGBM|IYSBM", out);
		});
		s.on("KK20127|QXYYGH", (q, r) -> {
			Map<String, String> a = d.one("appt", "CYYBH", q.p("YYBH"));
			if (a == null || !"0".equals(a.get("IZT")) || !nz(a.get("IYSBM")).equals(q.p("YSBM"))) {
				throw new Fail("1000.11", "该预约不存在或已取消");
			}
			a.put("IZT", "-1");
			r.el("RES.2", "1");
		});

		// ---------------------------------------------------------------- visit guidance (places to go)
		s.on("KK20063|Query", (q, r) -> {
			Map<String, String> v = d.one("visit", "CMZH", q.p("PAR.3"), "CJGBM", q.p("PAR.4"));
			if (v == null) {
				throw new Fail("1000.12", "未找到就诊记录");
			}
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			List<String> codes = new ArrayList<String>();
			codes.add(v.get("CKSBM"));
			for (Map<String, String> rep : d.find("report", "CJGBM", v.get("CJGBM"), "CSJID", v.get("CSJID"))) {
				codes.add(rep.get("IZXKSBM"));
			}
			for (String c : codes) {
				Map<String, String> pl = d.one("place", "CJGBM", v.get("CJGBM"), "IZXKSBM", c);
				if (pl != null) {
					out.add(EsbData.row("CJGBM", v.get("CJGBM"), "CYYKSBM", c, "CYYKSMC", pl.get("CZXKSMC"), "CDZ",
							pl.get("CDZ")));
				}
			}
			r.rows("CJGBM|CYYKSBM|CYYKSMC|CDZ", out);
		});
	}

	/** True when the code lies in the region: codes share the region's prefix (320400 -> 3204...). */
	static boolean inArea(String code, String region) {
		return code.startsWith(region.replaceAll("(00)+$", ""));
	}

	/** Title code of the doctor (01 医士, 02 医师, 03 副主任医师, 04 主任医师). */
	static String title(Map<String, String> doc) {
		String t = doc.get("CZWMC");
		return t.contains("副主任") ? "03" : t.contains("主任") ? "04" : t.contains("医士") ? "01" : "02";
	}

	static Map<String, String> doctorRow(EsbData d, Map<String, String> doc) {
		Map<String, String> h = d.one("hospital", "CBM", doc.get("CJGBM"));
		Map<String, String> dept = d.one("dept", "CJGBM", doc.get("CJGBM"), "CKSBM", doc.get("CKSBM"));
		Map<String, String> m = EsbData.row(flat(doc));
		m.putAll(EsbData.row("CGRID", "", "CYSBM", doc.get("IYSBM"), "CXM", doc.get("CYSMC"), "CXB", "女".equals(doc.get(
				"CXB")) ? "0" : "1", "CJGMC", h.get("CMC"), "CKSMC", dept == null ? "" : dept.get("CKSMC"), "CJJJY",
				doc.get("CZCMC"), "BYLK", h.get("BYLK")));
		return m;
	}

	static boolean hasSchedule(EsbData d, Map<String, String> doc, String dept) {
		for (Map<String, String> sc : d.find("schedule", "CJGBM", doc.get("CJGBM"), "IYSBM", doc.get("IYSBM"))) {
			if (dept.equals(sc.get("IKSBM")) || dept.equals(HospitalActions.deptCode(d, sc))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The doctor's sessions from today as text, one per session joined by "|":
	 * date#week#1 上午 2 下午#start#end#type#numbers#taken#fee#schedule id#type code.
	 */
	static String workInfo(EsbData d, Map<String, String> doc) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> sc : d.find("schedule", "CJGBM", doc.get("CJGBM"), "IYSBM", doc.get("IYSBM"))) {
			if (!HospitalActions.over(sc)) {
				list.add(sc);
			}
		}
		Collections.sort(list, by("ISJD"));
		Collections.sort(list, by("DPBRQ"));
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> sc : list) {
			sb.append(sb.length() > 0 ? "|" : "").append(String.join("#", sc.get("DPBRQ"), sc.get("CWEEKS"), sc.get(
					"ISJD"), sc.get("CKSSJ"), sc.get("CJSSJ"), sc.get("CGHZL"), sc.get("ISL"), String.valueOf(
							HospitalActions.taken(d, sc).size()), sc.get("MJE"), sc.get("CPBBH"), sc.get("IGHZL")));
		}
		return sb.toString();
	}

	/** ID cards of the account owner and the family members. */
	static List<String> familyIds(EsbData d, String owner) {
		List<String> out = new ArrayList<String>();
		List<String> grids = new ArrayList<String>();
		grids.add(owner);
		for (Map<String, String> rel : d.find("family", "CGLRID", owner)) {
			grids.add(rel.get("CBGLRID"));
		}
		for (String g : grids) {
			Map<String, String> p = CentralActions.person(d, g);
			if (p != null && nz(p.get("CSFZH")).length() > 0) {
				out.add(p.get("CSFZH").toUpperCase());
			}
		}
		return out;
	}
}
