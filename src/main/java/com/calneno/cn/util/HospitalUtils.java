package com.calneno.cn.util;

import android.app.Activity;

import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class HospitalUtils {
	/**
	 * 重新加载当前所选医院的信息（KK20004|Query），用最新的返回更新 settings 与 hospital 两个配置中
	 * 该医院的地址、服务项目与挂号参数，字段对应与选择医院时（HospitalListActivity）相同。
	 * 还没有选择医院时不发请求。
	 */
	public static void HospitalLast(Activity cxt) {
		String hospitalBM = Settings.getHospitalBM(cxt);
		if (StringUtils.isNull(hospitalBM)) return;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("CJGBM", hospitalBM);
		new WSTask(cxt, new LastHospital(cxt, hospitalBM), "KK20004|Query", param, 1, false).execute();
	}

	static class LastHospital implements WSTask.TaskListener {
		Activity cxt;
		String hospitalBM;

		LastHospital(Activity cxt, String hospitalBM) {
			this.cxt = cxt;
			this.hospitalBM = hospitalBM;
		}

		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList list = (XMLObjectList) result;
			for (HashMap<String, String> data : list.getContent()) {
				// 只更新仍是当前所选的那家医院
				if (!hospitalBM.equals(data.get("CBM")) || !hospitalBM.equals(Settings.getHospitalBM(cxt))) {
					continue;
				}
				Settings.setHospitalName(cxt, data.get("CMC"));
				Settings.setHospitalURL(cxt, data.get("CKKHISURL") + "/YxESB/http/noCheck");
				Settings.setPayURL(cxt, data.get("CKKHISURL"));
				Settings.setState(cxt, data.get("CKTFWBM"));

				HospitalInfoS.setmHospitalID(cxt, data.get("CBM"));
				HospitalInfoS.setmHospitalName(cxt, data.get("CMC"));
				HospitalInfoS.setmIGHLX(cxt, data.get("IGHLX"));
				HospitalInfoS.setIPBXS(cxt, data.get("IPBXS"));
				HospitalInfoS.setmState(cxt, data.get("CKTFWBM"));
				HospitalInfoS.setBKSZY(cxt, "1".equals(data.get("BKSZY")));
				HospitalInfoS.setNeedTreatment(cxt, "1".equals(data.get("BYLK")));
				HospitalInfoS.setGHMS(cxt, data.get("IGHMS"));
				HospitalInfoS.setIntroduce(cxt, data.get("CYYJS"));
				HospitalInfoS.setTTCard(cxt, data.get("BYLK"));
				HospitalInfoS.setRegHour(cxt, data.get("CRegHours"));
				break;
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// 保留原来保存的医院信息
		}
	}
}
