// Stand-in for the hospital ESB server (see EsbServer): the central actions on accounts, family,
// treatment cards, hospitals/menus, app version, personal health data and the other info services.
package com.calneno.esb;

import com.calneno.esb.EsbServer.Fail;
import com.calneno.esb.EsbServer.Req;
import com.calneno.esb.EsbServer.Session;

import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

class CentralActions {
	static final Random RND = new Random();
	static final String HOSPITAL_FIELDS = "CBM|CMC|CJC|CYYDJ|CLCDZ|CLXDH|CYYTPLJ|BYLK|BKSZY|IGHLX|IGHMS|IPBXS|CKKHISURL"
			+ "|CKTFWBM|CYYJS|CRegHours|BYYZB|CSMC|CSF";
	static final String MEMBER_FIELDS = "CBGLRID|CGRID|IGX|CGX|CXM|CNC|CXB|CSFZH|AVATAR|CDAQYMC|CDAQYBM|CJKDAURL|DCSNY";
	static final String CARD_FIELDS = "CYLKH|CJGBM|CJGMC|BENABLE|ICZ|CKKHISURL|CNYLH|CGRID";
	static final String PERSON_KEYS = "CXM|CNC|CXB|DCSNY|CSFZH|CSJH|CYX|CGZLYBM|CCZCSBM|CCZCSMC|CDAQYBM|CDAQYMC|CJKDAURL";
	/** health diary: request key -> column */
	static final String[][] DIARY = { { "NXQ", "XQ" }, { "NXY", "XY" }, { "IXL", "XL" }, { "NTW", "TW" },
			{ "NXT", "XT" }, { "CZZ", "ZZ" }, { "CRJNR", "RJ" }, { "CRJ", "RJ" } };

	static void register(final EsbServer s) {
		final EsbData d = s.data;

		// ---------------------------------------------------------------- app, hospitals, menus
		s.on("KK20099|loadAppVersion", (q, r) -> {
			Map<String, String> app = d.t("app").get(0);
			for (String k : new String[] { "CURL", "APP_VERSION_CODE", "APP_VERSION_NAME", "APP_VERSION_CONTENT",
					"APP_VERSION_MODEL" }) {
				r.el(k, app.get(k));
			}
		});
		s.on("KK20099|Query", (q, r) -> r.rows("CTYPE|CACTION|CIMAGE_URI", limit(d.t("banner"), q.num("NUM", 99))));
		s.on("KK20099|sendFeedBack", (q, r) -> {
			d.t("feedback").add(copy(q, "time", EsbData.now()));
			r.dat("1");
		});
		s.on("KK20097|uploadLog", (q, r) -> {
			int n = 0;
			for (String k : new String[] { "ERRLOG", "ACCLOG" }) {
				Element e = q.el.get(k);
				if (e != null) {
					for (Element group : e.elements()) {
						for (Element item : group.elements()) {
							Map<String, String> m = EsbData.row("TYPE", k);
							for (org.dom4j.Attribute a : item.attributes()) {
								m.put(a.getName(), a.getValue());
							}
							d.t("log").add(m);
							n++;
						}
					}
				}
			}
			r.el("COUNT", n);
		});
		s.on("KK20004|Query", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : d.t("hospital")) {
				if ((q.p("CSMC").length() == 0 || sameCity(h.get("CSMC"), q.p("CSMC")))
						&& (q.p("CJGBM").length() == 0 || q.p("CJGBM").equals(h.get("CBM")))) {
					out.add(h);
				}
			}
			r.rows(HOSPITAL_FIELDS, out);
		});
		s.on("KK20111|queryHospital", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : d.t("hospital")) {
				if (sameCity(h.get("CSMC"), q.p("cityName"))) {
					out.add(h);
				}
			}
			// 定位城市没有合作医院时给出全部医院
			r.rows("CBM|CMC|CKKHISURL", out.isEmpty() ? d.t("hospital") : out);
		});
		s.on("KK20121|QryMenus", (q, r) -> r.rows("CCDBM|CCDMC|BENABLE|CMS", d.find("menu", "CJGBM", q.p("CJGBM"))));

		// ---------------------------------------------------------------- login, session
		s.on("KK20002|loginUser", (q, r) -> {
			Map<String, String> acc = d.one("account", "CSJH", q.p("CSJH"));
			if (acc == null) {
				throw new Fail("1000.03", "该手机号尚未注册");
			}
			if (!acc.get("CYBMM").equalsIgnoreCase(q.p("CYBMM"))) {
				throw new Fail("1000.02", "密码错误，请重新输入");
			}
			Session ss = new Session();
			ss.cid = acc.get("CID");
			ss.esn = q.esn;
			ss.grid = acc.get("CGRID");
			if (q.p("CGRID").length() > 0 && relation(d, acc.get("CGRID"), q.p("CGRID")) != null) {
				ss.grid = q.p("CGRID"); // 自动登录时恢复所选就诊人
			}
			s.sessions.put(ss.cid, ss);
			Map<String, String> p = person(d, acc.get("CGRID"));
			Map<String, String> row = p == null ? EsbData.row("CNC", "未设置") : EsbData.row(flat(p));
			row.put("CID", ss.cid);
			row.put("CGRID", acc.get("CGRID"));
			row.put("AVATAR", avatar(d, acc.get("CGRID")));
			row.put("CTSDLWT", acc.get("CWT"));
			row.put("KEY", Long.toHexString(RND.nextLong()));
			r.rows("CID|CGRID|CXM|CNC|CXB|CSFZH|AVATAR|CTSDLWT|CDAQYMC|CDAQYBM|CJKDAURL|KEY", one(row));
		});
		s.on("KK20016|logout", (q, r) -> {
			if (q.s != null) {
				s.sessions.remove(q.s.cid);
			}
		});

		// ---------------------------------------------------------------- SMS codes, register, passwords
		s.on("KK20008|sendValidateCode", (q, r) -> {
			String mobile = q.p("PAR.3");
			if (!mobile.matches("1\\d{10}")) {
				r.dat("3");
				return;
			}
			sendCode(d, mobile);
			r.dat(d.one("account", "CSJH", mobile) != null ? "2" : "1");
		});
		s.on("KK20001|sendValiCode", (q, r) -> {
			String[] a = q.parts("PAR.3", 3);
			boolean known = d.one("account", "CSJH", a[0]) != null;
			if ("4".equals(a[1]) && !known) {
				throw new Fail("1000.03", "该手机号尚未注册");
			}
			sendCode(d, a[0]);
			r.dat(known && !"4".equals(a[1]) ? "2" : "1");
		});
		s.on("KK20001|validate", (q, r) -> {
			String[] a = q.parts("PAR.3", 3);
			if (a[0].length() == 0 || a[2].length() == 0) {
				r.dat("2");
			} else if (a[2].equals(d.sms.get(a[0]))) {
				d.add("verified", "CSJH", a[0]);
				r.dat("1");
			} else {
				r.dat("0");
			}
		});
		s.on("KK20008|validate", (q, r) -> {
			String[] a = q.parts("PAR.3", 2);
			String[] old = q.parts("PAR.4", 2);
			if (!a[1].equals(d.sms.get(a[0])) || a[1].length() == 0) {
				r.dat("0");
			} else if ("oldMobile".equals(old[0]) && old[1].length() > 0) {
				Map<String, String> acc = d.one("account", "CSJH", old[1]);
				if (d.one("account", "CSJH", a[0]) != null) {
					r.dat("2");
				} else if (acc == null || d.one("verified", "CSJH", old[1]) == null) {
					throw new Fail("1000.05", "请先验证原手机号");
				} else {
					acc.put("CSJH", a[0]); // 更换绑定手机
					r.dat("1");
				}
			} else {
				d.add("verified", "CSJH", a[0]);
				r.dat("1");
			}
		});
		s.on("KK20008|registerWithMobile", (q, r) -> {
			String mobile = q.p("CSJH");
			if (d.one("account", "CSJH", mobile) != null) {
				r.dat("1");
			} else if (d.one("verified", "CSJH", mobile) == null || q.p("CYBMM").length() == 0) {
				r.dat("0");
			} else {
				String cid = d.next("C");
				d.add("account", "CID", cid, "CSJH", mobile, "CYBMM", q.p("CYBMM").toLowerCase(), "CGRID", "",
						"CWT", q.p("CWT"), "CDA", q.p("CDA"));
				Session ss = new Session();
				ss.cid = cid;
				ss.esn = q.esn;
				ss.grid = "";
				s.sessions.put(cid, ss);
				r.dat(cid);
			}
		});
		s.on("KK20008|checkIDCard", (q, r) -> r.dat(ownerOf(d, q.p("PAR.3")) != null ? "1" : "0"));
		s.on("KK20016|forgetPwd", (q, r) -> {
			String[] a = q.parts("PAR.3", 3);
			Map<String, String> acc = d.one("account", "CSJH", a[0]);
			if (acc == null || a[1].length() == 0) {
				r.dat("2");
			} else if (a[1].equals(acc.get("CWT")) && a[2].equals(acc.get("CDA"))) {
				d.add("verified", "CSJH", a[0]);
				r.dat("1");
			} else {
				r.dat("0");
			}
		});
		s.on("KK20016|setNewPwd", (q, r) -> {
			Map<String, String> acc = d.one("account", "CSJH", q.p("CSJH"));
			if (acc == null || d.one("verified", "CSJH", q.p("CSJH")) == null) {
				throw new Fail("1000.05", "请先完成手机验证");
			}
			acc.put("CYBMM", q.p("CMM").toLowerCase());
			d.t("verified").removeAll(d.find("verified", "CSJH", q.p("CSJH")));
		});
		s.onSession("KK20016|modifyPwd", (q, r) -> {
			Map<String, String> acc = d.one("account", "CID", q.s.cid);
			if (acc.get("CYBMM").equalsIgnoreCase(q.p("CYMM"))) {
				acc.put("CYBMM", q.p("CXMM").toLowerCase());
				r.dat("1");
			} else {
				r.dat("0");
			}
		});
		s.onSession("KK20016|modifyQuestion", (q, r) -> {
			Map<String, String> acc = d.one("account", "CID", q.s.cid);
			acc.put("CWT", q.p("question"));
			acc.put("CDA", q.p("answer"));
			r.dat("1");
		});

		// ---------------------------------------------------------------- profile, avatar, family
		s.onSession("KK20016|getPersonInfo", (q, r) -> {
			Map<String, String> p = person(d, q.p("CGRID"));
			if (p == null && q.p("CGRID").length() == 0) {
				p = EsbData.row(); // 尚未完善资料的账户：只有手机号
				for (String k : PERSON_KEYS.split("\\|")) {
					p.put(k, "");
				}
			} else if (p == null) {
				throw new Fail("1000.04", "未找到个人信息");
			}
			Map<String, String> row = EsbData.row(flat(p));
			boolean member = q.p("CGLRID").length() > 0 && !q.p("CGLRID").equals(q.p("CGRID"));
			if (!member) {
				row.put("CXB", "男".equals(p.get("CXB")) ? "1" : "0"); // 本人资料页按 1/0 读性别
				Map<String, String> acc = d.one("account", "CID", q.s.cid);
				if (nz(row.get("CSJH")).length() == 0) {
					row.put("CSJH", acc.get("CSJH"));
				}
			} else {
				Map<String, String> rel = relation(d, q.p("CGLRID"), q.p("CGRID"));
				row.put("IGX", rel == null ? "" : rel.get("IGX"));
			}
			Map<String, String> card = d.one("card", "CGRID", q.p("CGRID"), "BENABLE", "1");
			row.put("CYLKH", card == null ? "" : card.get("CYLKH"));
			row.put("AVATAR", avatar(d, q.p("CGRID")));
			r.rows("CXM|CNC|CXB|DCSNY|CSJH|CYX|CSFZH|CYLKH|CGZLYBM|CCZCSBM|CCZCSMC|CDAQYBM|CDAQYMC|CJKDAURL|AVATAR|IGX",
					one(row));
		});
		s.onSession("KK20016|perfectInfo", (q, r) -> {
			Map<String, String> acc = d.one("account", "CID", q.s.cid);
			String idcard = q.p("CSFZH");
			if (idcard.length() > 0) {
				Map<String, String> owner = ownerOf(d, idcard);
				if (owner != null && !owner.get("CID").equals(q.s.cid)) {
					throw new Fail("005", "005该身份证号已被其他账户绑定");
				}
			}
			Map<String, String> p = person(d, acc.get("CGRID"));
			if (p == null) {
				p = idcard.length() > 0 ? d.one("person", "CSFZH", idcard) : null;
				if (p == null) {
					p = newPerson(d);
				}
				acc.put("CGRID", p.get("CGRID"));
				if (q.s.grid == null || q.s.grid.length() == 0) {
					q.s.grid = p.get("CGRID");
				}
			}
			for (String k : PERSON_KEYS.split("\\|")) {
				if (q.p.containsKey(k)) {
					p.put(k, q.p(k));
				}
			}
			r.dat(p.get("CGRID"));
		});
		s.onSession("KK20013|upload", (q, r) -> {
			d.t("avatar").removeAll(d.find("avatar", "CGRID", q.p("PAR.3")));
			d.add("avatar", "CGRID", q.p("PAR.3"), "DATA", q.p("PAR.4").replaceAll("\\s", ""));
		});
		s.onSession("KK20015|getFamilyMembers", (q, r) -> {
			String owner = q.p("PAR.3").length() > 0 ? q.p("PAR.3") : ownerGrid(d, q.s);
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> rel : d.find("family", "CGLRID", owner)) {
				out.add(member(d, rel));
			}
			r.rows(MEMBER_FIELDS, out);
		});
		s.onSession("KK20016|setFamily", (q, r) -> {
			String owner = q.p("CGLRID").length() > 0 ? q.p("CGLRID") : ownerGrid(d, q.s);
			if (owner.length() == 0) {
				throw new Fail("1000.01", "请先完善个人信息");
			}
			Map<String, String> p = d.one("person", "CSFZH", q.p("CSFZH"));
			if (p != null && (p.get("CGRID").equals(owner) || relation(d, owner, p.get("CGRID")) != null)) {
				throw new Fail("005", "身份证号已存在");
			}
			if (p == null) {
				p = newPerson(d);
			}
			for (String k : PERSON_KEYS.split("\\|")) {
				if (q.p.containsKey(k)) {
					p.put(k, q.p(k));
				}
			}
			d.add("family", "CGLRID", owner, "CBGLRID", p.get("CGRID"), "IGX", q.p("IGX"));
			r.dat(p.get("CGRID"));
		});
		s.onSession("KK20016|updateFamily", (q, r) -> {
			String owner = q.p("CGLRID").length() > 0 ? q.p("CGLRID") : ownerGrid(d, q.s);
			Map<String, String> rel = relation(d, owner, q.p("CBGLRID"));
			Map<String, String> p = person(d, q.p("CBGLRID"));
			if (rel == null || p == null) {
				throw new Fail("1000.04", "该家庭成员不存在");
			}
			for (String k : PERSON_KEYS.split("\\|")) {
				if (q.p.containsKey(k) && (!"CNC".equals(k) || q.p(k).length() > 0)) {
					p.put(k, q.p(k));
				}
			}
			rel.put("IGX", q.p("IGX"));
			r.dat(p.get("CGRID"));
		});
		s.onSession("KK20015|deleteFamilyRelation", (q, r) -> {
			String member = q.p("PAR.3").length() > 0 ? q.p("PAR.3") : q.p("CBGLRID");
			String owner = q.p("CGLRID").length() > 0 ? q.p("CGLRID") : ownerGrid(d, q.s);
			Map<String, String> rel = relation(d, owner, member);
			if (rel == null) {
				throw new Fail("1000.04", "该家庭成员不存在");
			}
			d.t("family").remove(rel);
			if (member.equals(q.s.grid)) {
				q.s.grid = owner;
			}
		});
		s.onSession("KK20002|changeFamily", (q, r) -> {
			String owner = ownerGrid(d, q.s);
			String grid = q.p("CGRID");
			if (!grid.equals(owner) && relation(d, owner, grid) == null) {
				throw new Fail("1000.04", "该家庭成员不存在");
			}
			q.s.grid = grid;
			r.dat(avatar(d, grid));
		});
		s.onSession("KK20016|loadPersonPar", (q, r) -> {
			Map<String, String> acc = d.one("account", "CID", q.s.cid);
			r.rows("CPAR11|CPAR12", one(acc));
		});
		s.onSession("KK20016|setPersonPar", (q, r) -> {
			String[] a = q.parts("PAR.3", 3);
			Map<String, String> acc = d.one("account", "CID", q.s.cid);
			acc.put("CPAR11", a[0]);
			acc.put("CPAR12", a[1]);
		});

		// ---------------------------------------------------------------- treatment cards
		s.onSession("KK20111|queryTreatmentCard", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : d.find("card", "CGRID", q.p("GRID"))) {
				if (q.p("CJGBM").length() == 0 || q.p("CJGBM").equals(c.get("CJGBM"))) {
					out.add(cardRow(d, c));
				}
			}
			r.rows(CARD_FIELDS, out);
		});
		s.onSession("KK20111|saveCardInfo", (q, r) -> {
			String grid = q.p("CGRID"), hosp = q.p("CJGBM"), no = q.p("CYLKH");
			if (d.one("hcard", "CJGBM", hosp, "CYLKH", no) == null) {
				throw new Fail("1000.06", "该医院没有此就诊卡号");
			}
			if (d.one("card", "CGRID", grid, "CJGBM", hosp, "CYLKH", no) != null) {
				throw new Fail("1000.06", "该就诊卡已绑定");
			}
			boolean first = d.one("card", "CGRID", grid, "CJGBM", hosp, "BENABLE", "1") == null;
			d.add("card", "CGRID", grid, "CJGBM", hosp, "CYLKH", no, "CNYLH", q.p("CNYLH"), "BENABLE",
					first ? "1" : "0", "ICZ", "1");
			r.dat("1");
		});
		s.onSession("KK20111|updateCardInfo", (q, r) -> {
			Map<String, String> c = d.one("card", "CGRID", q.p("CGRID"), "CJGBM", q.p("CJGBM"), "CYLKH", q.p("CYLKH"));
			if (c == null) {
				throw new Fail("1000.06", "就诊卡不存在");
			}
			if ("1".equals(q.p("BENABLE"))) {
				for (Map<String, String> o : d.find("card", "CGRID", q.p("CGRID"), "CJGBM", q.p("CJGBM"))) {
					o.put("BENABLE", "0"); // 同一医院只保留一张默认卡
				}
			}
			c.put("BENABLE", "1".equals(q.p("BENABLE")) ? "1" : "0");
			r.rows(CARD_FIELDS, one(cardRow(d, c)));
		});
		s.onSession("KK20111|loadTreatmentCard", (q, r) -> {
			String grid = q.p("GRID"), hosp = q.p("JGBM");
			Map<String, String> c = d.one("card", "CGRID", grid, "CJGBM", hosp, "BENABLE", "1");
			Map<String, String> p = person(d, grid);
			if (c != null) {
				r.dat(c.get("CNYLH") + "|" + c.get("CYLKH")); // 院内号|就诊卡号
			} else if (p == null || p.get("CSFZH").length() == 0) {
				r.dat("-1");
			} else {
				Map<String, String> h = d.one("hcard", "CJGBM", hosp, "CSFZH", p.get("CSFZH"));
				if (h == null) {
					throw new Fail("1000.07", p.get("CSFZH")); // 文本为身份证号：该医院查无此人就诊卡
				}
				d.add("card", "CGRID", grid, "CJGBM", hosp, "CYLKH", h.get("CYLKH"), "CNYLH", h.get("CNYLH"),
						"BENABLE", "1", "ICZ", "1");
				r.dat(h.get("CNYLH") + "|" + h.get("CYLKH"));
			}
		});

		// ---------------------------------------------------------------- dictionaries
		s.on("KK20009|load", (q, r) -> r.rows("CBM|CMC", d.t("area")));
		s.on("KK20010|getAreaList", (q, r) -> r.rows("CDAQYBM|CDAQYMC|CDAURL", d.t("archive")));
		s.onSession("KK20010|getArchiveInfo", (q, r) -> {
			Map<String, String> a = d.one("archive", "CDAQYBM", q.p("CDAQYBM"));
			String url = a == null ? q.p("CDAURL") : a.get("CDAURL");
			r.rows("CDAURL|CBRID", one(EsbData.row("CDAURL", url, "CBRID", "BR" + q.p("CSFZH"))));
		});
		s.on("KK20024|loadProvinces", (q, r) -> r.rows("CBM|CMC", d.find("region", "CSJBM", "")));
		s.on("KK20024|loadCities", (q, r) -> r.rows("CBM|CMC", regions(d, q.p("PAR.3"))));
		s.on("KK20024|loadAreas", (q, r) -> r.rows("CBM|CMC", regions(d, q.p("PAR.3"))));
		s.on("KK20058|loadHealthSelection", (q, r) -> r.rows("CBM|CMC", d.find("selection", "CLB", q.p("PAR.3"))));

		// ---------------------------------------------------------------- health diary, lifestyle data
		s.onSession("KK20058|modify", (q, r) -> {
			String grid = q.p("PAR.2"), now = EsbData.now();
			for (String[] k : DIARY) {
				if (q.p.containsKey(k[0])) {
					String v = q.p(k[0]);
					String[] bp = v.split("/");
					d.add("diary", "CGRID", grid, "COL", k[1], "V1", bp[0], "V2", bp.length > 1 ? bp[1] : "", "DSJ", now,
							"TEXT", v);
				}
			}
			if (q.p.containsKey("CYJTT") || q.p.containsKey("PAR.3")) {
				// 月经：PAR.3 = YJZT（2 = 结束），其余为颜色/量/痛经
				Map<String, String> open = lastOpenMenses(d, grid);
				if ("2".equals(q.p("PAR.3")) && open != null) {
					open.put("D2", now);
				} else if (open == null) {
					open = d.add("diary", "CGRID", grid, "COL", "YJ", "DSJ", now, "D2", "");
				}
				for (String k : new String[] { "CYJTT", "CYJL", "CYJYS" }) {
					if (q.p.containsKey(k)) {
						open.put(k, q.p(k));
					}
				}
			}
			r.dat("1");
		});
		s.onSession("KK20058|Query", (q, r) -> {
			String grid = q.p("PAR.2");
			Map<String, String> p = person(d, grid);
			Map<String, String> row = EsbData.row("CXB", p == null ? "" : p.get("CXB"));
			String[][] out = { { "XQ", "DXQ", "NXQ" }, { "XY", "DXY", "NXY" }, { "XT", "DXT", "NXT" },
					{ "XL", "DXL", "IXL" }, { "TW", "DTW", "NTW" }, { "ZZ", "DZZ", "CZZ" }, { "RJ", "DRJ", "CRJNR" } };
			for (String[] o : out) {
				Map<String, String> last = last(d.find("diary", "CGRID", grid, "COL", o[0]));
				row.put(o[1], last == null ? "" : last.get("DSJ"));
				row.put(o[2], last == null ? "" : last.get("TEXT"));
			}
			Map<String, String> yj = last(d.find("diary", "CGRID", grid, "COL", "YJ"));
			row.put("BYJZ", yj != null && yj.get("D2").length() == 0 ? "1" : "0");
			row.put("DYJJL", yj == null ? "" : yj.get("DSJ"));
			for (String k : new String[] { "CYJYS", "CYJL", "CYJTT" }) {
				row.put(k, yj == null || yj.get(k) == null ? "" : yj.get(k));
			}
			r.rows("CXB|BYJZ|DXQ|NXQ|DXY|NXY|DXT|NXT|DXL|IXL|DTW|NTW|DYJJL|CYJYS|CYJL|CYJTT|DZZ|CZZ|DRJ|CRJNR",
					one(row));
		});
		s.onSession("KK20058|queryHistory", (q, r) -> {
			String[] a = q.parts("PAR.2", 2);
			String col = a[1].startsWith("X") && a[1].length() == 3 ? a[1].substring(1) : a[1];
			int size = q.num("PAR.3", 10), page = Math.max(1, q.num("PAR.4", 1));
			List<Map<String, String>> all = new ArrayList<Map<String, String>>(d.find("diary", "CGRID", a[0], "COL", col));
			Collections.reverse(all);
			Element rows = r.res.addElement("Rows");
			rows.addAttribute("Field", col.length() == 2 && !"YJ".equals(col) ? "X" + col : col);
			for (Map<String, String> m : page(all, page, size)) {
				Element row = rows.addElement("Row");
				row.addAttribute("d1", m.get("DSJ"));
				if ("YJ".equals(col)) {
					row.addAttribute("d2", m.get("D2"));
					row.addElement("YJ").addElement("Day").addAttribute("day", m.get("DSJ"))
							.addAttribute("value1", nz(m.get("CYJYS")));
				} else {
					row.addAttribute("value1", m.get("V1"));
					row.addAttribute("value2", m.get("V2"));
					row.addElement(col).setText(m.get("TEXT"));
				}
			}
		});
		s.onSession("KK20058|QueryHealthArchive", (q, r) -> {
			Map<String, String> h = d.one("harchive", "CGRID", q.p("PAR.2"));
			Map<String, String> row = h == null ? EsbData.row() : EsbData.row(flat(h));
			String[][] names = { { "CYJLXBM", "CYJLXMC", "TBZDBZKKYJZL" }, { "CYSXGBM", "CYSXGMC", "TBZDBZKKYSXG" },
					{ "CYDFSBM", "CYDFSMC", "TBZDBZKKYDFS" } };
			for (String[] n : names) {
				Map<String, String> sel = d.one("selection", "CLB", n[2], "CBM", nz(row.get(n[0])));
				row.put(n[1], sel == null ? "" : sel.get("CMC"));
			}
			r.rows("NTZ|NSG|IRXYL|CYJLXMC|CYSXGMC|CYDFSMC|IYDSC|CYJLXBM|CYSXGBM|CYDFSBM", one(row));
		});
		s.onSession("KK20058|ModifyHealthArchive", (q, r) -> {
			Map<String, String> h = d.one("harchive", "CGRID", q.p("PAR.2"));
			if (h == null) {
				h = d.add("harchive", "CGRID", q.p("PAR.2"));
			}
			for (String k : new String[] { "NTZ", "NSG", "IRXYL", "IYDSC", "CYJLXBM", "CYSXGBM", "CYDFSBM" }) {
				if (q.p.containsKey(k)) {
					h.put(k, q.p(k));
				}
			}
		});
		s.onSession("KK20073|commentMedicine", (q, r) -> {
			String[] a = q.parts("PAR.3", 6);
			d.add("comment", "CBM", a[0], "GRID", a[1], "R1", a[2], "R2", a[3], "R3", a[4], "CNR", a[5], "DSJ",
					EsbData.now());
			r.dat("1");
		});
	}

	// ---------------------------------------------------------------- helpers

	/** A leading "不限" row (the parent itself), then the regions under the parent code (or code prefix). */
	static List<Map<String, String>> regions(EsbData d, String parent) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		out.add(EsbData.row("CBM", parent, "CMC", "不限"));
		for (Map<String, String> m : d.t("region")) {
			if (parent.length() > 0 && m.get("CSJBM").length() > 0 && m.get("CSJBM").startsWith(parent)) {
				out.add(m);
			}
		}
		return out;
	}

	/**
	 * Unlike a real SMS gateway, nothing is sent here: the code is only kept in d.sms under the
	 * mobile number, replacing any earlier one, for the validate actions to compare. It is
	 * zero-padded to six digits, so a draw of 4821 becomes "004821".
	 */
	static void sendCode(EsbData d, String mobile) {
		d.sms.put(mobile, String.format("%06d", RND.nextInt(1000000)));
	}

	static boolean sameCity(String city, String want) {
		if (want == null || want.length() == 0) {
			return true;
		}
		String a = city.replaceAll("市$", ""), b = want.replaceAll("市$", "");
		return a.equals(b);
	}

	/** A new person with every profile field present (empty). */
	static Map<String, String> newPerson(EsbData d) {
		Map<String, String> p = d.add("person", "CGRID", d.next("G"));
		for (String k : PERSON_KEYS.split("\\|")) {
			p.put(k, "");
		}
		return p;
	}

	static Map<String, String> person(EsbData d, String grid) {
		return grid == null || grid.length() == 0 ? null : d.one("person", "CGRID", grid);
	}

	/** The account whose own person has this ID card. */
	static Map<String, String> ownerOf(EsbData d, String idcard) {
		Map<String, String> p = d.one("person", "CSFZH", idcard);
		return p == null ? null : d.one("account", "CGRID", p.get("CGRID"));
	}

	static String ownerGrid(EsbData d, Session s) {
		return d.one("account", "CID", s.cid).get("CGRID");
	}

	static Map<String, String> relation(EsbData d, String owner, String member) {
		return d.one("family", "CGLRID", owner, "CBGLRID", member);
	}

	static String avatar(EsbData d, String grid) {
		Map<String, String> a = d.one("avatar", "CGRID", grid);
		return a == null ? "" : a.get("DATA");
	}

	/** A family member row: person fields + relation. */
	static Map<String, String> member(EsbData d, Map<String, String> rel) {
		Map<String, String> p = person(d, rel.get("CBGLRID"));
		Map<String, String> m = p == null ? EsbData.row() : EsbData.row(flat(p));
		m.put("CBGLRID", rel.get("CBGLRID"));
		m.put("CGRID", rel.get("CBGLRID"));
		m.put("IGX", rel.get("IGX"));
		m.put("CGX", cgx(rel.get("IGX"), m.get("CXB")));
		m.put("AVATAR", avatar(d, rel.get("CBGLRID")));
		return m;
	}

	/** Relation text from the code (0 child, 1 parent, 2 spouse, 3 other) and the member's sex. */
	static String cgx(String igx, String sex) {
		boolean male = "男".equals(sex);
		if ("0".equals(igx)) {
			return male ? "儿子" : "女儿";
		} else if ("1".equals(igx)) {
			return male ? "父亲" : "母亲";
		} else if ("2".equals(igx)) {
			return male ? "老公" : "老婆";
		} else if ("3".equals(igx)) {
			return "其他";
		}
		return "";
	}

	static Map<String, String> cardRow(EsbData d, Map<String, String> c) {
		Map<String, String> m = EsbData.row(flat(c));
		Map<String, String> h = d.one("hospital", "CBM", c.get("CJGBM"));
		m.put("CJGMC", h == null ? "" : h.get("CMC"));
		m.put("CKKHISURL", h == null ? "" : h.get("CKKHISURL"));
		return m;
	}

	static Map<String, String> lastOpenMenses(EsbData d, String grid) {
		Map<String, String> m = last(d.find("diary", "CGRID", grid, "COL", "YJ"));
		return m != null && m.get("D2").length() == 0 ? m : null;
	}

	static Map<String, String> last(List<Map<String, String>> l) {
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** Page n (1-based) of size rows. */
	static <T> List<T> page(List<T> l, int n, int size) {
		int from = Math.min(l.size(), (n - 1) * size);
		return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	static <T> List<T> limit(List<T> l, int n) {
		return new ArrayList<T>(l.subList(0, Math.min(n, l.size())));
	}

	static List<Map<String, String>> one(Map<String, String> m) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		l.add(m);
		return l;
	}

	static String[] flat(Map<String, String> m) {
		String[] kv = new String[m.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> e : m.entrySet()) {
			kv[i++] = e.getKey();
			kv[i++] = e.getValue();
		}
		return kv;
	}

	/** All request params plus extra pairs, as a row to keep. */
	static Map<String, String> copy(Req q, String... extra) {
		Map<String, String> m = EsbData.row(extra);
		m.putAll(q.p);
		return m;
	}

	static String nz(String v) {
		return v == null ? "" : v;
	}
}
