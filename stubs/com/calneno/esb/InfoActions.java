// Stand-in for the hospital ESB server (see EsbServer): the information services of the dormant
// screens: hospital portal menus (KK20006), self-diagnosis (KK20068), the health-news feed with
// comments and marks (KK20051) and the lab-index dictionary (KK20017).
package com.calneno.esb;

import com.calneno.esb.EsbServer.Fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers handlers on the server, each keyed by a code and action string, that read their
 * parameters from the request (PAR.1 or PAR.3, often split on "|"), look rows up in the server's
 * EsbData tables and answer with named columns or a single value. Comments and praise or step
 * marks are written back into the same tables, so later news loads count them. A hospital, news
 * item or lab item that is not found raises Fail instead of giving an empty answer.
 */
class InfoActions {
	static final int NEWS_PAGE = 10;
	static final int ITEM_PAGE = 5;

	static void register(final EsbServer s) {
		final EsbData d = s.data;

		// ---------------------------------------------------------------- hospital portal
		s.on("KK20006|Query", (q, r) -> {
			Map<String, String> h = d.one("hospital", "CBM", q.p("PAR.1"));
			if (h == null) {
				throw new Fail("1000.12", "未找到该医院");
			}
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : d.find("hmenu", "CJGBM", h.get("CBM"))) {
				Map<String, String> row = EsbData.row(CentralActions.flat(m));
				row.put("IGHLX", h.get("IGHLX"));
				row.put("BYLK", h.get("BYLK"));
				row.put("BKSZY", h.get("BKSZY"));
				out.add(row);
			}
			Collections.sort(out, Comparator.comparing((Map<String, String> m) -> m.get("CBM")));
			r.rows("CBM|CSJBM|CMC|CDYDZ|ILX|IGHLX|BYLK|BKSZY", out);
		});

		// ---------------------------------------------------------------- self-diagnosis
		s.on("KK20068|Query", (q, r) -> r.rows("CBM|CMC", d.find("symptom", "BWBM", q.p("PAR.3"))));
		s.on("KK20068|loadBasicSymptom", (q, r) -> r.rows("CBM|CMC", related(d, codes(q.p("PAR.3")))));
		s.on("KK20068|loadSecondSymptom", (q, r) -> r.rows("CBM|CMC", related(d, codes(q.p("PAR.3")))));
		s.on("KK20068|analyzeSymptom", (q, r) -> {
			List<String> chosen = codes(q.p("PAR.3"));
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : d.t("disease")) {
				List<String> zz = codes(m.get("ZZ"));
				int hit = 0;
				for (String c : chosen) {
					hit += zz.contains(c) ? 1 : 0;
				}
				if (hit > 0) {
					Map<String, String> row = EsbData.row(CentralActions.flat(m));
					row.put("RATE", Math.round(hit * 100f / zz.size()) + "%");
					out.add(row);
				}
			}
			Collections.sort(out, Comparator.comparing((Map<String, String> m) -> -Integer.parseInt(
					m.get("RATE").replace("%", ""))));
			r.rows("CBM|CMC|CGS|RATE", out);
		});

		// ---------------------------------------------------------------- health news
		s.on("KK20051|loadNews", (q, r) -> {
			String[] a = q.parts("PAR.3", 2);
			List<Map<String, String>> all = new ArrayList<Map<String, String>>(d.find("hnews", "TYPE", a[0]));
			Collections.sort(all, Comparator.comparing((Map<String, String> m) -> m.get("DSJ")).reversed());
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : CentralActions.page(all, Math.max(1, parseInt(a[1])), NEWS_PAGE)) {
				Map<String, String> row = EsbData.row(CentralActions.flat(m));
				row.put("TIME", when(m.get("DSJ")));
				row.put("COUNT", String.valueOf(d.find("hreply", "CBH", m.get("CBM")).size()));
				out.add(row);
			}
			r.rows("CBM|TITLE|IMG|URL|TIME|PRAISE|STEP|COUNT", out);
		});
		s.on("KK20051|loadNewsReply", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>(
					d.find("hreply", "CBH", q.parts("PAR.3", 2)[0]));
			Collections.reverse(out);
			r.rows("CNC|DSJ|CNR", out);
		});
		s.onSession("KK20051|sendComment", (q, r) -> {
			String[] a = q.parts("PAR.3", 5);
			news(d, a[0]);
			d.add("hreply", "CBH", a[0], "CNC", a[2], "CNR", a[3], "DSJ", EsbData.now(), "CGRID", a[1]);
			r.dat("1");
		});
		s.on("KK20051|mark", (q, r) -> {
			String[] a = q.parts("PAR.3", 3);
			Map<String, String> n = news(d, a[1]);
			String k = "1".equals(a[2]) ? "PRAISE" : "STEP";
			n.put(k, String.valueOf(parseInt(n.get(k)) + 1));
			r.dat("1");
		});

		// ---------------------------------------------------------------- lab-index dictionary
		s.on("KK20017|loadResultClass", (q, r) -> {
			String[] a = q.parts("PAR.3", 3);
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			if ("3".equals(a[0])) {
				int n = Math.max(1, parseInt(a[2]));
				for (Map<String, String> m : CentralActions.page(d.find("labitem", "CLASS", a[1]), n, ITEM_PAGE)) {
					out.add(EsbData.row("CBM", m.get("CBM"), "CMC", m.get("CMC"), "hasMore", "1"));
				}
				if (out.isEmpty() && n > 1) {
					out.add(EsbData.row("hasMore", "0"));
				}
				r.rows("CBM|CMC|hasMore", out);
				return;
			}
			int len = "1".equals(a[0]) ? 2 : 4;
			for (Map<String, String> m : d.t("labclass")) {
				if (m.get("CBM").length() == len && (len == 2 || m.get("CBM").startsWith(a[1]))) {
					out.add(m);
				}
			}
			r.rows("CBM|CMC", out);
		});
		s.on("KK20017|searchItem", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : d.t("labitem")) {
				if (q.p("PAR.3").length() > 0 && m.get("CMC").contains(q.p("PAR.3"))) {
					out.add(m);
				}
			}
			r.rows("CBM|CMC", out);
		});
		s.on("KK20017|loadItemDetails", (q, r) -> {
			Map<String, String> m = d.one("labitem", "CBM", q.p("PAR.3"));
			if (m == null) {
				throw new Fail("1000.12", "未找到该指标");
			}
			r.rows("CMC|CGS|CCKZ", CentralActions.one(m));
		});
	}

	/** "A|B|C" -> [A, B, C] (empty parts dropped). */
	static List<String> codes(String v) {
		List<String> out = new ArrayList<String>(Arrays.asList((v == null ? "" : v).split("\\|")));
		out.removeAll(Collections.singleton(""));
		return out;
	}

	/** The symptoms of the diseases that have every chosen symptom, the chosen ones left out. */
	static List<Map<String, String>> related(EsbData d, List<String> chosen) {
		Set<String> found = new LinkedHashSet<String>();
		for (Map<String, String> m : d.t("disease")) {
			List<String> zz = codes(m.get("ZZ"));
			if (!chosen.isEmpty() && zz.containsAll(chosen)) {
				found.addAll(zz);
			}
		}
		found.removeAll(chosen);
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : d.t("symptom")) {
			if (found.contains(m.get("CBM"))) {
				out.add(m);
			}
		}
		return out;
	}

	static Map<String, String> news(EsbData d, String cbh) {
		Map<String, String> n = d.one("hnews", "CBM", cbh);
		if (n == null) {
			throw new Fail("1000.12", "该资讯不存在");
		}
		return n;
	}

	/** News time as the feed shows it: "今天 08:00", "昨天 10:00", else "2024-03-01 09:30". */
	static String when(String dsj) {
		String date = EsbData.date(dsj), time = dsj.length() >= 16 ? dsj.substring(11, 16) : "";
		if (date.equals(EsbData.today())) {
			return "今天 " + time;
		}
		return date.equals(EsbData.day(-1)) ? "昨天 " + time : dsj.substring(0, Math.min(16, dsj.length()));
	}

	static int parseInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
