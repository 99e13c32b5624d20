// Stand-in for the hospital ESB server (see EsbServer): the older one-form registration (KK20008|register)
// and the bank accounts bound to a person (KK20014).
package com.calneno.esb;

import com.calneno.esb.EsbServer.Fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountActions {

	static void register(final EsbServer s) {
		final EsbData d = s.data;

		// PAR.3 = 姓名|昵称|性别(1/0)|手机|邮箱|身份证|生日|密码|安全问题|答案|城市|城市编码; 成功返回 GRID
		s.on("KK20008|register", (q, r) -> {
			String[] a = q.parts("PAR.3", 12);
			if (CentralActions.ownerOf(d, a[5]) != null) {
				r.dat("1");
				return;
			}
			if (a[0].length() == 0 || a[7].length() == 0 || d.one("account", "CSJH", a[3]) != null) {
				r.dat("0");
				return;
			}
			Map<String, String> p = d.one("person", "CSFZH", a[5]);
			if (p == null) {
				p = CentralActions.newPerson(d);
			}
			String[][] set = { { "CXM", a[0] }, { "CNC", a[1] }, { "CXB", "1".equals(a[2]) ? "男" : "女" },
					{ "CSJH", a[3] }, { "CSFZH", a[5] }, { "DCSNY", a[6] }, { "CCZCSMC", a[10] }, { "CCZCSBM", a[11] } };
			for (String[] kv : set) {
				p.put(kv[0], kv[1]);
			}
			d.add("account", "CID", d.next("C"), "CSJH", a[3], "CYBMM", EsbServer.md5(a[7]), "CGRID", p.get("CGRID"),
					"CWT", a[8], "CDA", a[9], "CPAR11", "", "CPAR12", "");
			r.dat(p.get("CGRID"));
		});

		// ---------------------------------------------------------------- bank accounts
		s.on("KK20014|loadAllBank", (q, r) -> r.rows("CBM|CMC", d.t("bank")));
		s.onSession("KK20014|Query", (q, r) -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> b : d.find("bankacc", "CGRID", q.p("PAR.3"))) {
				Map<String, String> bank = d.one("bank", "CBM", b.get("CYHBM"));
				out.add(EsbData.row("CBM", b.get("CBM"), "CMC", bank == null ? "" : bank.get("CMC"), "CZHH",
						b.get("CZHH")));
			}
			r.rows("CBM|CMC|CZHH", out);
		});
		s.onSession("KK20014|addAccount", (q, r) -> {
			String[] a = q.parts("PAR.3", 3);
			if (CentralActions.person(d, a[0]) == null) {
				throw new Fail("1000.01", "请先完善个人信息");
			}
			if (d.one("bank", "CBM", a[1]) == null || a[2].length() == 0) {
				throw new Fail("1000.08", "银行或账号有误");
			}
			d.add("bankacc", "CBM", d.next("ZH"), "CGRID", a[0], "CYHBM", a[1], "CZHH", a[2]);
		});
		s.onSession("KK20014|modifyAccount", (q, r) -> {
			String[] a = q.parts("PAR.3", 2);
			account(d, a[1]).put("CZHH", a[0]);
		});
		s.onSession("KK20014|deleteAccount", (q, r) -> d.t("bankacc").remove(account(d, q.p("PAR.3"))));
	}

	static Map<String, String> account(EsbData d, String cbm) {
		Map<String, String> b = d.one("bankacc", "CBM", cbm);
		if (b == null) {
			throw new Fail("1000.08", "该账户不存在");
		}
		return b;
	}
}
