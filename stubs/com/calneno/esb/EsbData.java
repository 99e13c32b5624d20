// Stand-in for the hospital ESB server's database (see EsbServer): in-memory tables of plain
// field->value rows, seeded from esb-data.xml (each element = one row of the table named by the element).
package com.calneno.esb;

import org.dom4j.Attribute;
import org.dom4j.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EsbData {
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final Pattern REL = Pattern.compile("^T([+-]\\d+)(.*)$");

	final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	/** mobile -> last SMS code sent */
	final Map<String, String> sms = new HashMap<String, String>();
	private int seq = 5000;

	/** Reads esb-data.xml from the class path (stubs/ is a resource root), else from the source tree. */
	void load() {
		try {
			InputStream in = EsbData.class.getResourceAsStream("esb-data.xml");
			if (in == null) {
				in = new FileInputStream(new File("stubs/com/calneno/esb/esb-data.xml"));
			}
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			reader.close();
			for (Element e : EsbServer.parse(sb.toString()).getRootElement().elements()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (Attribute a : e.attributes()) {
					row.put(a.getName(), resolve(a.getValue()));
				}
				if ("plan".equals(e.getName())) {
					expand(row);
				} else {
					t(e.getName()).add(row);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("esb-data.xml", e);
		}
	}

	/** "T-3 09:30:00" -> date 3 days before today + " 09:30:00". */
	static String resolve(String v) {
		Matcher m = REL.matcher(v);
		return m.matches() ? day(Integer.parseInt(m.group(1))) + m.group(2) : v;
	}

	/** A weekly schedule plan becomes one schedule row per matching day, today .. today+13. */
	private void expand(Map<String, String> plan) {
		for (int i = 0; i < 14; i++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, i);
			int dow = c.get(Calendar.DAY_OF_WEEK) - 1; // 0 = Sunday
			if (plan.get("weekdays").indexOf(Character.forDigit(dow == 0 ? 7 : dow, 10)) < 0) {
				continue;
			}
			Map<String, String> s = new LinkedHashMap<String, String>(plan);
			String date = day(i);
			s.put("DPBRQ", date);
			s.put("CWEEKS", WEEK[dow]);
			s.put("CPBBH", plan.get("id") + date.replace("-", ""));
			t("schedule").add(s);
		}
	}

	List<Map<String, String>> t(String name) {
		List<Map<String, String>> l = tables.get(name);
		if (l == null) {
			l = new ArrayList<Map<String, String>>();
			tables.put(name, l);
		}
		return l;
	}

	/** Rows whose fields equal the pairs (field, value, field, value...). */
	List<Map<String, String>> find(String table, String... kv) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : t(table)) {
			boolean ok = true;
			for (int i = 0; i + 1 < kv.length && ok; i += 2) {
				ok = kv[i + 1] != null && kv[i + 1].equals(m.get(kv[i]));
			}
			if (ok) {
				out.add(m);
			}
		}
		return out;
	}

	Map<String, String> one(String table, String... kv) {
		List<Map<String, String>> l = find(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	Map<String, String> add(String table, String... kv) {
		Map<String, String> m = row(kv);
		t(table).add(m);
		return m;
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	/** A new unique id: prefix + number. */
	String next(String prefix) {
		return prefix + (++seq);
	}

	// ------------------------------------------------------------------ time

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String today() {
		return day(0);
	}

	/** A date as the app types it ("2026-9-21") in the records' own form, "2026-09-21 00:00:00". */
	static String dateTime(String v) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-M-d").parse(v));
		} catch (java.text.ParseException e) {
			throw new EsbServer.Fail("1000.16", "日期格式错误：" + v);
		}
	}

	/** The date part (first 10 chars) of a date/time text, "" when shorter. */
	static String date(String v) {
		return v == null || v.length() < 10 ? "" : v.substring(0, 10);
	}

	/** True when the date of v lies in [begin, end] (empty bound = open). */
	static boolean within(String v, String begin, String end) {
		String d = date(v);
		return d.length() > 0 && (begin == null || begin.length() < 10 || d.compareTo(date(begin)) >= 0)
				&& (end == null || end.length() < 10 || d.compareTo(date(end)) <= 0);
	}
}
