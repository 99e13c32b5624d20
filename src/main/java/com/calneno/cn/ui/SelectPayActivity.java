package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 确认支付：把调用方准备好的支付参数发给医院服务器下单，拿到订单号 CDDH 后
 * 打开 PaySuccessActivity 查询支付结果。
 * pay_type: "1" 挂号（pay_param），"2" 门诊缴费（YiXinApp.payParam），
 * "3" 就诊卡充值（payParams，URL 为卡所属医院），"4" 住院预交金（payParams）。
 */
public class SelectPayActivity extends Activity {

	/** 就诊卡充值下单（调用方不传 payAction） */
	public static final String ACTION_CARD_RECHARGE = "KK10027|doPayRequest";
	/** 住院预交金下单（调用方不传 payAction） */
	public static final String ACTION_PREPAID = "KK10037|doPayRequest";

	private Activity mContext;
	private String payType;
	private String payAction;
	private HashMap<String, Object> payParams = new HashMap<String, Object>();
	private String money;
	private String hospitalName;
	/** 下单请求发往的地址 */
	private String requestURL;
	private EditText mMoneyInput;
	private Button mSubmit;
	private DecimalFormat twoPDf = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pay_view);
		mContext = this;
		ActivityStackManager.add(this);
		twoPDf.setRoundingMode(RoundingMode.HALF_UP);
		initData();
		setUpView();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		payType = intent.getStringExtra("pay_type");
		payAction = intent.getStringExtra("payAction");
		money = intent.getStringExtra("MJE");
		hospitalName = intent.getStringExtra("hospitalName");
		requestURL = Settings.getHospitalURL(mContext);

		if ("2".equals(payType)) {
			// 缴费明细 MX 是 dom4j Element，经 YiXinApp.payParam 传入
			if (YiXinApp.payParam != null) {
				payParams.putAll(YiXinApp.payParam);
			}
		} else if ("1".equals(payType)) {
			HashMap<String, String> param = (HashMap<String, String>) intent.getSerializableExtra("pay_param");
			if (param != null) {
				payParams.putAll(param);
			}
		} else {
			HashMap<String, String> param = (HashMap<String, String>) intent.getSerializableExtra("payParams");
			if (param != null) {
				payParams.putAll(param);
			}
			if ("3".equals(payType)) {
				// 充值发往就诊卡所属医院：CKKHISURL = 卡医院地址 + /YxESB/http/noCheck
				requestURL = (String) payParams.get("CKKHISURL");
				if (StringUtils.isNull(payAction)) {
					payAction = ACTION_CARD_RECHARGE;
				}
			} else if (StringUtils.isNull(payAction)) {
				payAction = ACTION_PREPAID;
			}
		}
		if (StringUtils.isNull(hospitalName)) {
			hospitalName = (String) payParams.get("CJGMC");
		}
		if (StringUtils.isNull(hospitalName)) {
			hospitalName = Settings.getHospitalName(mContext);
		}
	}

	private void setUpView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("确认支付");
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView hospital = (TextView) findViewById(R.id.hospital_name);
		hospital.setText(hospitalName);

		TextView item = (TextView) findViewById(R.id.pay_item);
		Object des = payParams.get("CDDMS");
		if (des instanceof String && !StringUtils.isNull((String) des)) {
			item.setText((String) des);
		} else {
			item.setText(getPayName());
		}

		TextView moneyText = (TextView) findViewById(R.id.pay_money);
		mMoneyInput = (EditText) findViewById(R.id.money_input);
		if (isRecharge()) {
			// 充值金额由用户填写
			moneyText.setVisibility(View.GONE);
			mMoneyInput.setVisibility(View.VISIBLE);
		} else {
			moneyText.setText(money + getString(R.string.treament_pay_unit));
			mMoneyInput.setVisibility(View.GONE);
		}

		mSubmit = (Button) findViewById(R.id.pay_submit);
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private boolean isRecharge() {
		return "3".equals(payType) || "4".equals(payType);
	}

	private String getPayName() {
		if ("1".equals(payType)) {
			return "挂号费";
		} else if ("2".equals(payType)) {
			return "门诊缴费";
		} else if ("3".equals(payType)) {
			return "就诊卡充值";
		} else if ("4".equals(payType)) {
			return "住院预交金";
		}
		return "";
	}

	/**
	 * PaySuccessActivity 的 payType：100 挂号，200 缴费，300 就诊卡充值，400 预交金
	 */
	private int getResultType() {
		if ("1".equals(payType)) {
			return 100;
		} else if ("2".equals(payType)) {
			return 200;
		} else if ("3".equals(payType)) {
			return 300;
		} else if ("4".equals(payType)) {
			return 400;
		}
		return 0;
	}

	/**
	 * 下单
	 */
	private void pay() {
		if (isRecharge()) {
			String input = mMoneyInput.getText().toString().trim();
			if (!StringUtils.isFloat(input) || Double.parseDouble(input) <= 0) {
				ToastShowUtil.showToast(mContext, "请输入正确的充值金额");
				return;
			}
			money = twoPDf.format(Double.parseDouble(input));
			payParams.put("MJE", money);
		}
		// 防止重复提交，结果返回后恢复
		mSubmit.setEnabled(false);
		new WSTask(mContext, payListener, payAction, payParams, WSTask.REQUEST_PAY_OBJECT, null, requestURL)
				.execute();
	}

	WSTask.TaskListener payListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			mSubmit.setEnabled(true);
			XMLObjectList o = (XMLObjectList) result;
			String orderID = null;
			if (o.getContent() != null && o.getContent().size() > 0) {
				orderID = o.getContent().get(0).get("CDDH");
			}
			if (StringUtils.isNull(orderID)) {
				ToastShowUtil.showToast(mContext, "下单失败，请稍后重试");
				return;
			}
			Intent intent = new Intent(mContext, PaySuccessActivity.class);
			intent.putExtra("payType", getResultType());
			intent.putExtra("CDDH", orderID);
			intent.putExtra("result", "success");
			if ("3".equals(payType)) {
				// 充值结果到就诊卡所属医院查询
				intent.putExtra("URL", requestURL);
			}
			startActivity(intent);
			finish();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			mSubmit.setEnabled(true);
			if (!StringUtils.isNull(errcode)) {
				ToastShowUtil.showToast(mContext, errcode);
			} else {
				ToastShowUtil.showToast(mContext, getString(R.string.alert_dialog_net_eroor));
			}
		}
	};

	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);
		super.onDestroy();
	}
}
