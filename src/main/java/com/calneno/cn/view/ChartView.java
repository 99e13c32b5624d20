/*
 * Draws a line chart on its own canvas in which data values run along the horizontal axis and each
 * point's index runs down the vertical axis, with all text rotated 90 degrees. Callers feed value
 * groups through setData or addData; each add widens the shared maxValue/minValue bounds that
 * onDraw uses to place ticks, points and reference lines. Group j is drawn in colors[j] and
 * reference value i in refColors[i], so add order decides colour. clear() resets the groups,
 * bounds and row labels but keeps reference values, names and unit.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.calneno.cn.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View{

	public ChartView(Context context, AttributeSet attrs) {
		super(context,attrs);
		// Field initializers run before this body, so XPoint and xdist already hold 60 and 50
		// here.
		deviceWidth = PhoneUtil.getWindowsWidth( context );
		// Reduces to deviceWidth - xdist: for a width of 1080 the axis ends at 1030.
		XMax = XPoint+deviceWidth - XPoint - xdist;
		colors.add(Color.BLUE);
		colors.add(Color.BLACK);
		colors.add(Color.RED);
		refColors.add(Color.GREEN);
		refColors.add(Color.CYAN);
	}
	
	private  float   	XPoint = 60;//原点的X坐标
	private  float   	YPoint = 60;//原点的Y坐标
	private float 		deviceWidth = 0;
	private float 		XMax = 0;
	private float 		xdist = 50f;
	/**
	 * Vertical step between successive points of a group and between row labels.
	 */
	private float 		ydist = 100;
	private float 		maxValue = 0;//最大的数据
	private float minValue  = 1000;//最小的数据
	private float textSize = 0;//画笔默认的文字大小
	/**
	 * Three group colours, so at most three groups or names can be drawn without running past the
	 * list.
	 */
	private List<Integer> colors = new ArrayList<Integer>();
	private List<Integer> refColors = new ArrayList<Integer>();
	private List<List<Float>> datas = new ArrayList<List<Float>>();
	private List<String> dataName = new ArrayList<String>();
	private List<String> ys = new ArrayList<String>() ;
	private String unit = "";
	private List<Float> refValues = new ArrayList<Float>();// 参考值
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		// Captured on each draw so drawText can restore the default size after its temporary 14.
		textSize = paint.getTextSize();
		//绘制坐标轴
		canvas.drawLine(XPoint, YPoint, XMax, YPoint, paint);// x轴
		canvas.drawLine(XMax, YPoint, XMax-8, YPoint-8, paint);
		canvas.drawLine(XMax, YPoint, XMax-8, YPoint+8, paint);
	    // The vertical axis always ends at y = 1200, however many points there are.
	    canvas.drawLine(XPoint, YPoint, XPoint, 1200, paint);//y轴
	    canvas.drawLine(XPoint, 1200, XPoint+8, 1200-8, paint);
	    canvas.drawLine(XPoint, 1200, XPoint-8, 1200-8, paint);
	    
	    //确定坐标值
	    canvas.drawLine(XPoint+xdist, YPoint, xdist+XPoint, YPoint-8, paint);
	    canvas.drawLine(XMax, YPoint, XMax, YPoint-8, paint);
	    // Value labels sit at YPoint - 50 = 10, above the horizontal axis, rotated to read
	    // vertically.
	    this.drawText(canvas, maxValue+"", XMax, YPoint-50, paint, 90);
	    this.drawText(canvas, unit, XMax, YPoint+50, paint, 90);
	    this.drawText(canvas, minValue+"", XPoint+xdist, YPoint - 50, paint, 90);
	    
	    // Number of gaps between ticks. For width 1080: (1030 - 60 - 50) / 50 = 18.4, so ticks i
	    // = 1..18 are drawn.
	    float  scaleValue = (XMax-XPoint-xdist)/xdist;
	    for (int i = 1; i < scaleValue; i++){ //原点并不需要刻度
	    	canvas.drawLine(XPoint+xdist+xdist*i, YPoint, XPoint+xdist+xdist*i, YPoint-8, paint);
	    	// With min 2, max 12 and scaleValue 18.4, tick 1 is 2 + 10 / 18.4 ≈ 2.543, shown as
	    	// "2.54".
	    	String valueString = String.valueOf(minValue + (maxValue-minValue)/scaleValue*i);
	    	if(valueString.length() > 4){
	    		valueString = valueString.substring(0, 4);
	    	}
	    	// Truncating to four characters can leave a bare point, as in "105.43" becoming
	    	// "105.", so it is trimmed to "105".
	    	if(valueString.endsWith(".")){
	    		valueString = valueString.substring(0, valueString.length() - 1);
	    	}
	    	this.drawText(canvas,valueString , XPoint+xdist + xdist*i, YPoint - 50, paint, 90);
		}
	    float  startX = XPoint + xdist;
	    float  startY  = YPoint;
	    for (int j = 0; j < datas.size(); j++) {
	    	List<Float> list = datas.get(j);
	    	startX = XPoint+xdist;
	    	startY  = YPoint;
	    	paint.setColor(colors.get(j));
	    	for (int i = 0; i < list.size()  ; i++) {
	    		// With min 2, max 12 and width 1080, a value of 7 lands at 110 + 920 * 0.5 = 570;
	    		// if all values are equal, every point sits at 110.
	    		float tempX  = XPoint + xdist +  (XMax - XPoint - xdist) * (maxValue == minValue ? 0 : (list.get(i) - minValue)/(maxValue - minValue));
				// Each point's row comes only from its index within the group.
				float tempY  = YPoint+ydist*i;
				canvas.drawLine(startX, startY, tempX, tempY, paint);
				canvas.drawCircle(tempX, tempY, 5, paint);
				this.drawText(canvas, ""+ list.get(i), tempX, tempY+20, paint, 90);
				startX = tempX;
				startY = tempY;
			}
		}
	    
	    paint.setColor(Color.BLUE);
	    // 绘制y
	    for (int i = 0; i < ys.size(); i++) {
	    	// Row labels share the ydist spacing, so label i lines up with point i of each group.
	    	canvas.drawLine(XPoint, YPoint+ydist*i, XPoint-8, YPoint+ydist*i, paint);
	    	this.drawText(canvas, ys.get(i), XPoint-20, YPoint+ydist*i-20, paint, 90);
		}
		
	    // 绘制参考值线
	    paint.setColor(Color.GREEN);
	    if(datas.size() > 0){
	    	for (int i = 0; i < refValues.size(); i++) {
	    		Float value = refValues.get(i);
	    		paint.setColor(refColors.get(i));
	    		// Uses the same value-to-x mapping as the points, shifted 5 left; the line's
	    		// length is set by the first group's point count.
	    		float x =  XPoint + xdist +  (XMax - XPoint - xdist) * (maxValue == minValue ? 0 : (value - minValue)/(maxValue - minValue)) - 5;
	    		canvas.drawLine(x, YPoint, x, ydist*datas.get(0).size(), paint);
			}
	    }
		
	    // 绘制图例
	    float explainX = XPoint - 50f;
	    float explainY = YPoint;
	    for (int i = 0; i < dataName.size(); i++) {
	    	paint.setColor(colors.get(i));
	    	paint.setTextSize(24f);
	    	canvas.drawLine(explainX, explainY, explainX, explainY+30, paint);
	    	this.drawText(canvas, dataName.get(i), explainX, explainY + 40, paint,90);
	    	explainY += 120;
		}
	    
	    // 绘制参考值线图例
	    for (int i = 0; i < Math.min(dataName.size(), refValues.size()); i++) {
	    	paint.setColor(refColors.get(i));
	    	paint.setTextSize(24f);
	    	canvas.drawLine(explainX, explainY, explainX, explainY+30, paint);
	    	this.drawText(canvas, dataName.get(i)+"参考值("+ refValues.get(i) +")", explainX, explainY + 40, paint,90);
	    	explainY += 170;
		}
	    
	}
	
	/**
	 * 写文字  
	 * */
	private void drawText(Canvas canvas, String text, float x, float y, Paint paint, float ro){
		// Rotates the canvas about the anchor, draws, then rotates back so later drawing keeps the
		// unrotated frame.
		paint.setTextSize(14f);
		if(ro != 0)
			canvas.rotate(ro, x, y);
		canvas.drawText(text, x, y, paint);
		if(ro != 0)
			canvas.rotate(-ro, x, y);
		paint.setTextSize(textSize);
	}
	
	/**
	 * 绘制曲线第一组手动调用
	 * */
	public void setData(List<Float> datas, List<String> ys) {
		// Replaces the row labels and adds a group without checking the three-group count, then
		// widens the bounds.
		this.datas.add(datas);
		this.ys = ys;
		Max();
	}
	
	/**
	 * 求坐标点最大最小值
	 * */
	private void Max(){
		// Bounds only ever widen across all groups, starting from 0 and 1000; clear() resets
		// them.
		for(List<Float> data:datas){
			for(Float value:data){
				if(value > maxValue){
					maxValue = value;
				}
				if(value < minValue){
					minValue = value;
				}
			}
		}
	}

	/**
	 * 添加参考值，注意，添加的顺序要与显示颜色组颜色的顺序一致。
	 * 即：第一次添加的显示的颜色为第一次显示的颜色数组里面第一个颜色
	 * 		目前只支持两个参考值
	 * */
	public void addRefValue(Float refValue){
		// Once two values are stored, further calls are ignored, matching the two refColors.
		if(this.refValues.size() != 2){
			this.refValues.add(refValue);
		}
	}
	
	/**
	 * 设置单位
	 * */
	public void setUnit(String unit){
		this.unit = unit;
	}
	
	
	/**
	 * 增加数据组，根据增加数据组的先后顺序，来依次应用已定好的颜色组
	 * */
	public void addData(List<Float> datas){
		// A fourth group is ignored, matching the three entries in colors.
		if(this.datas.size() !=3 ){
			this.datas.add(datas);
			Max();
		}
	}
	/**
	 * 设置数据组的名称
	 * */
	public void setDataName(List<String> dataName){
		this.dataName = dataName;
	}

	/**
	 * 清除原有的数据列表
	 * */
	public void clear() {
		// refValues, dataName and unit survive, so reference lines keep drawing after new data is
		// added.
		datas.clear();
		maxValue = 0;
		minValue = 1000;
		ys.clear();
	}
}
