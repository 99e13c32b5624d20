/*
 * Shows the details of one entry, whose name arrives in the "CMC" intent extra, together with
 * three collapsible text sections. onCreate first builds an in-memory table of nine entries. Each
 * entry holds four texts under the keys "GS", "BYMS", "ZZMS" and "ZL". setUpView then finds the
 * views, fills them from the matching entry, and setUpControl attaches one toggle listener to each
 * section row. Each toggle shows or hides its content text, swaps its arrow icon and records the
 * state in its own boolean flag.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;

import java.util.HashMap;

/*
 * 描述：疾病详情页
 */
public class SicknessDetailsActivity extends Activity {
	private TextView mTvTitleHeader;
	private RelativeLayout mRlReason;
	private RelativeLayout mRlSymptom;
	private RelativeLayout mRlTreat;
	private TextView mTvReason;
	private TextView mTvSymptom;
	private TextView mTvTreat;
	private ImageView mIvReason;
	private ImageView mIvSymptom;
	private ImageView mIvTreat;
	/**
	 * These flags start false, so the first click on a row always takes the show branch: the text
	 * becomes VISIBLE and the icon becomes expandable_tag_s.
	 */
	private boolean isReasonShow;
	private boolean isSymptomShow;
	private boolean isTreatShow;

	/**
	 * The outer key is the name passed as "CMC". The inner map holds the four texts under the keys
	 * "GS", "BYMS", "ZZMS" and "ZL".
	 */
	private HashMap<String, HashMap<String, String>> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sickness_details_layout);
		// Must run before setUpView, which calls datas.get and would hit a null map otherwise.
		loadData();
		ActivityStackManager.add(this);
		setUpView();
		// Must follow setUpView, because the row fields stay null until findViewById assigns them
		// there.
		setUpControl();
	}

	private void loadData() {
		// The table is rebuilt on every onCreate, including when the activity is recreated.
		datas = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> data1 = new HashMap<String, String>();
		data1.put("GS", "    脑卒中（Stroke）是脑中风的学名，是一种突然起病的脑血液循环障碍性疾病。幼教脑学管意外。。。。");
		data1.put("BYMS",
				"    脑卒风分缺血性和出血性。\n(一）主要病因：\n 1\n脑血性脑卒中：颈内动脉和推动脉狭窄或闭塞。。。。");
		data1.put("ZZMS",
				"    1、脑梗塞可发生于任何年龄，以青壮年多见。多在活动中集。。。。。。。");
		data1.put("ZL", "    因积极治疗高血压，尤为病史中已有过腔隙性.......");		
		// Each outer key is distinct; a repeated key would silently replace the earlier entry.
		datas.put("脑中风", data1);
		
		HashMap<String, String> data2 = new HashMap<String, String>();
		data2.put("GS", "    脊椎病是一种以退行性病理改变为基础的疾患，，主要由于脊椎长期劳损、骨质增生，或椎间盘脱出。。");
		data2.put("BYMS", "    （一）劳损：长期使头部处于单一姿势位置，如长期低头工作，易发生脊椎病。\n（二）头颈部外伤：50%。。。。");
		data2.put("ZZMS", "    (一）眩晕：眩晕是推动脉型脊椎病人的常见症状。病人尤为颈部的伸展或旋转而改变体味诱发眩晕症。。。。");
		data2.put("ZL", "    （一）非手术治疗：\n1、注意适当休息：睡眠不足、工作过度紧张、及长时间持续保持固定姿势等。。。。");
		datas.put("颈椎病", data2);
		
		HashMap<String, String> data3 = new HashMap<String, String>();
		data3.put("GS", "    青光眼，是一种发病迅速、危害性大、随时导致失明的常见疑难眼病。特征就是眼内压断。。。");
		data3.put("BYMS", "    1、局部解剖因素：如果防水通道的任何部位受阻，将导致眼压升高。");	
		data3.put("ZZMS", "    青光眼的种类主要有四种：先天性青光眼、原发性青光眼");
		data3.put("ZL", "    药物治疗：缩瞳剂、碳酸酐抑制剂、高渗剂。。。。");
		datas.put("青光眼", data3);
		
		HashMap<String, String> data4 = new HashMap<String, String>();
		data4.put("GS", "    脑膜炎是一种脑膜（颅骨与大脑之间的一层膜）被被感染的疾病。此病通常有细菌。。。。。。。");
		data4.put("BYMS", "    （一）细菌性脑膜炎是因某种细菌传染造成的。分3种类型，即流感嗜血杆菌。。。");
		data4.put("ZZMS", "    早期脑膜炎症状和感冒症状雷同，如高烧、食欲不振、头晕头痛等。");
		data4.put("ZL", "    1、维持供水、电解质平衡与合理营养供给，。。。。");		
		datas.put("脑膜炎", data4);
		
		HashMap<String, String> data5 = new HashMap<String, String>();
		data5.put("GS", "    高血压是一种在静息状态下动脉收缩和（或）舒张压持续升高为主要表现慢性疾病。。。");
		data5.put("BYMS", "    (一)遗传因素：父母均有高血压，子女的发病率高达46%。。。");
		data5.put("ZZMS", "    大多数骑兵缓慢、渐进、，一般缺乏特殊的临床表现，仅在测血压时。。。。。。");
		data5.put("ZL", "    先非药物治疗3-6个月，无线则药物治疗。减轻体重，减少钠盐摄入，戒烟戒酒。");
		datas.put("高血压", data5);
		
		HashMap<String, String> data6 = new HashMap<String, String>();
		data6.put("GS", "    感冒总体上分为普通感冒和流行性感冒。普通感冒，住过医学称‘伤风’，是由多种病毒引起的一种呼吸道常见病。。。。");
		data6.put("BYMS", "    急性上呼吸道感染约有70%-80%由病毒引起。主要由流感病毒等引起。。。。");
		data6.put("ZZMS", "    咳嗽，流鼻涕，发烧，头痛等");
		data6.put("ZL", "    有发热、头疼，可选用解热止痛片。。。。");
		datas.put("感冒", data6);
		
		HashMap<String, String> data7 = new HashMap<String, String>();
		data7.put("GS", "    为了维持生命器官的带血需求，睡眠时也需求不间断地进行气体交换，一边摄取氧气，排除二氧化碳。。");
		data7.put("BYMS", "    睡眠可分为快速眼动睡眠和非快速眼动睡眠，后者又可进一步分为浅睡眠。。。");
		data7.put("ZZMS", "    头痛，白天嗜疲劳，伴反复严重打鼾，睡眠不安稳。。");
		data7.put("ZL", "    减肥肥胖者上气道周围脂肪沉积、官腔缩小。。。。");
		datas.put("睡眠呼吸综合症", data7);
		
		HashMap<String, String> data8 = new HashMap<String, String>();
		data8.put("GS", "    三叉神经分布区内反复发作的阵发性、短暂性剧烈疼痛而不伴三叉神经功能破坏的症状。。。");
		data8.put("BYMS", "    原发性三叉神经痛的病因及发病机制尚不清楚。");
		data8.put("ZZMS", "    痛性抽搐、发作时可伴有同侧面及抽搐。。");
		data8.put("ZL", "    卡马西平是首选治疗药物。对三叉神经痛有较好的治疗效果。");
		datas.put("三叉神经痛", data8);
		
		HashMap<String, String> data9 = new HashMap<String, String>();
		data9.put("GS", "    结膜炎是眼科的常见病，但是其发病率尚未确定。偶遇大部分结膜于外界接触，因此哦您故意受到周围环境中感染。。");
		data9.put("BYMS", "    由于结膜外露，易受到外界微生物、风尘等刺激而产生");
		data9.put("ZZMS", "    眼异物感，烧灼感，当炎症累及角膜是，常伴有畏光，流泪。。。");
		data9.put("ZL", "    执行眼部接触隔离。。");
		datas.put("结膜炎", data9);
		
	}

	private void setUpControl() {
		mRlReason.setOnClickListener(reasonListener);
		mRlSymptom.setOnClickListener(symptomListener);
		mRlTreat.setOnClickListener(treatListener);
	}

	/**
	 * 描述：初始化各个组件
	 */
	private void setUpView() {
		mTvTitleHeader = (TextView) findViewById(R.id.title_head);
		Intent intent=getIntent();
		// The extra is expected to be present. A null cmc would make the replace call below throw
		// a NullPointerException.
		String cmc= intent.getStringExtra("CMC");
		mTvTitleHeader.setText("   " + cmc);
		mRlReason = (RelativeLayout) findViewById(R.id.rl_reason);
		mRlSymptom = (RelativeLayout) findViewById(R.id.rl_symptom);
		mRlTreat = (RelativeLayout) findViewById(R.id.rl_treat);
		mTvReason = (TextView) findViewById(R.id.tv_reason_content);
		mTvSymptom = (TextView) findViewById(R.id.tv_symptom_content);
		mTvTreat = (TextView) findViewById(R.id.tv_treat_content);
		mIvReason = (ImageView) findViewById(R.id.iv_toleft_1);
		mIvSymptom = (ImageView) findViewById(R.id.iv_toleft_2);
		mIvTreat = (ImageView) findViewById(R.id.iv_toleft_3);		
		TextView tvGS=(TextView) findViewById(R.id.tv_item_details);
		// Substitutes the name for the string 关节炎 in the layout's default text. A name missing
		// from datas therefore still gets a matching heading text.
		CharSequence str=tvGS.getText().toString().replace("关节炎", cmc);
		tvGS.setText(str);
		// This is an exact string match. For example, "感冒" finds data6 and overwrites the
		// substituted text, while an unknown name leaves all three sections with their layout
		// defaults.
		HashMap<String, String> data = datas.get(cmc);
		if (data!=null) {
			tvGS.setText(data.get("GS"));
			mTvReason.setText(data.get("BYMS"));
			mTvSymptom.setText(data.get("ZZMS"));
			mTvTreat.setText(data.get("ZL"));
		}
		
	}

	/**
	 * 描述：返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		finish();
	}

	/**
	 * The listeners are field initializers, so they exist before onCreate runs. They read the view
	 * fields only at click time, after setUpView has assigned them.
	 */
	private OnClickListener reasonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag, not the view's current visibility, decides the branch, so the flag and the
			// view must change together. For example, clicking twice from the start gives VISIBLE
			// and then GONE.
			if (isReasonShow) {
				mTvReason.setVisibility(View.GONE);
				mIvReason.setImageResource(R.drawable.right_logo);
				isReasonShow = false;
			} else {
				mTvReason.setVisibility(View.VISIBLE);
				mIvReason.setImageResource(R.drawable.expandable_tag_s);
				isReasonShow = true;
			}
		}
	};

	/**
	 * Follows the same toggle pattern as reasonListener, with its own independent flag, so each
	 * section opens and closes separately.
	 */
	private OnClickListener symptomListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isSymptomShow) {
				mTvSymptom.setVisibility(View.GONE);
				mIvSymptom.setImageResource(R.drawable.right_logo);
				isSymptomShow = false;
			} else {
				mTvSymptom.setVisibility(View.VISIBLE);
				mIvSymptom.setImageResource(R.drawable.expandable_tag_s);
				isSymptomShow = true;
			}
		}
	};

	/**
	 * Same toggle for the third section, tracked by isTreatShow.
	 */
	private OnClickListener treatListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isTreatShow) {
				mTvTreat.setVisibility(View.GONE);
				mIvTreat.setImageResource(R.drawable.right_logo);
				isTreatShow = false;
			} else {
				mTvTreat.setVisibility(View.VISIBLE);
				mIvTreat.setImageResource(R.drawable.expandable_tag_s);
				isTreatShow = true;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
