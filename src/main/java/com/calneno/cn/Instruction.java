/*
 * Presents a first-run guide in a ViewFlipper: MAX_IMAGES picture pages followed by a login page
 * built by InstructionLoginView. The user moves between pages with the arrow buttons or with
 * horizontal flings. mPosition mirrors the flipper's child index, so the dot row can highlight the
 * current page. Reaching the login page hides the arrows and dots. Flinging forward from that
 * page, or pressing Back, opens MainActivity and finishes the guide.
 */
package com.calneno.cn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.view.InstructionLoginView;

public class Instruction extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {
	private GestureDetector mDetector;	
	private ViewFlipper mFlipper;
	private Button mLeftArrow;
	private Button mRightArrow;
	//一个记录第几张图片的变量
	private int mPosition = 0;
	//一个最多显示多少张图片的变量
	private static final int MAX_IMAGES = 1;
	
	
	private static final int FIRST_INDEX = 0;
	/**
	 * Index of the login page, the last flipper child after the MAX_IMAGES image pages.
	 */
	private static final int LAST_INDEX = MAX_IMAGES;
	
	private RelativeLayout mInstructionLayout;
	private LinearLayout instructionDotLay;
	/**
	 * Sized by MAX_IMAGES. The loop in setupViews fills one ImageView per drawable, in the same
	 * order.
	 */
	private ImageView[] mFlipImageview = new ImageView[MAX_IMAGES];
	private Drawable[] mDrawableArray = new Drawable[MAX_IMAGES];
	/**
	 * One dot per picture page. The login page has no dot, so the dot loops run only below
	 * MAX_IMAGES.
	 */
	private ImageView[] instruction_dot = new ImageView[LAST_INDEX];
	private Drawable dot,dot_s;
	

	/**Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		setContentView(R.layout.instruction); 
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this); 
		setupViews();	
 	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	private void setupViews() {
		// The activity is its own gesture listener. onTouchEvent forwards events here, so onFling
		// can turn pages.
		mDetector = new GestureDetector(this);
		
		mInstructionLayout = (RelativeLayout)findViewById(R.id.instruction_layout);
		instructionDotLay = (LinearLayout)findViewById(R.id.instruction_dot_lay);
		mFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);   //得到viewflipper对象
		
		mLeftArrow = (Button) findViewById(R.id.instruction_left_arrow);   //左箭头
		mLeftArrow.setOnClickListener(this);
		mRightArrow = (Button) findViewById(R.id.instruction_right_arrow);  //右箭头
		mRightArrow.setOnClickListener(this);
		
		//将图片放进资源集合中
        	mDrawableArray[0] = getResources().getDrawable(R.drawable.help_img_01);
	
		//初始化圆点
        instruction_dot[0] = (ImageView)findViewById(R.id.instruction_dot_01);  
		dot = (Drawable)getResources().getDrawable(R.drawable.instruction_dot);
        dot_s = (Drawable)getResources().getDrawable(R.drawable.instruction_dot_s);
		
        // Picture pages are added first, so they take indices 0 to MAX_IMAGES-1 and the login view
        // appended next lands at LAST_INDEX. With MAX_IMAGES of 1, that is picture 0 and login 1.
        for (int i = 0; i < MAX_IMAGES; i++) {
        	mFlipImageview[i] = new ImageView(getApplicationContext());
        	mFlipImageview[i].setBackgroundDrawable(mDrawableArray[i]);
        	mFlipper.addView(mFlipImageview[i]);
        }
        InstructionLoginView view = new InstructionLoginView(this);
        View loginView = view.createView();
        mFlipper.addView(loginView);
        mLeftArrow.setVisibility(View.GONE);
	}
	
	

	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.instruction_left_arrow:
			// Steps back only when not on the first page. mPosition is decremented along with the
			// flipper so both keep the same index.
			if(mFlipper.indexOfChild(mFlipper.getCurrentView()) != FIRST_INDEX){
				mFlipper.showPrevious();
				mPosition = mPosition - 1;
		        for(int i=0; i < MAX_IMAGES; i++){
		        	if(i != mPosition){
		        		instruction_dot[i].setImageDrawable(dot);
		        	}else{
		        		instruction_dot[i].setImageDrawable(dot_s);
		        	}
		        }
				
				if(mPosition == 0){
					mLeftArrow.setVisibility(View.GONE);   //左箭头不显示
				}
			}			
			break;
		case R.id.instruction_right_arrow:
			// From index 0 this shows the login page and sets mPosition to 1. The dot loop then
			// gives dot 0 the plain drawable, since no dot matches the login page.
			if(mFlipper.indexOfChild(mFlipper.getCurrentView()) != LAST_INDEX) {
				mFlipper.showNext(); 
				mPosition = mPosition + 1;
		        for(int i=0; i < MAX_IMAGES; i++){
		        	if(i != mPosition){
		        		instruction_dot[i].setImageDrawable(dot);
		        	}else{
		        		instruction_dot[i].setImageDrawable(dot_s);
		        	}
		        }
				mLeftArrow.setVisibility(View.GONE);
				
			 	if (mFlipper.indexOfChild(mFlipper.getCurrentView()) == LAST_INDEX) {
			 		mLeftArrow.setVisibility(View.GONE);
			 		mRightArrow.setVisibility(View.GONE);
			 	}
			}else{
				instructionDotLay.setVisibility(View.GONE);
			}
			break;
		}
	}
 
	public boolean onTouchEvent(MotionEvent event) {	
		return mDetector.onTouchEvent(event);
	}

	
	public boolean onDown(MotionEvent e) {
		return false;
	}

	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		//水平滑动距离超过120时翻页
		if (e1.getX()-e2.getX()>120) { 
				if (mFlipper.indexOfChild(mFlipper.getCurrentView()) != LAST_INDEX) {
					mFlipper.showNext();
					mPosition = mPosition + 1;
					for(int i=0; i < MAX_IMAGES; i++){
			        	if(i != mPosition){
			        		instruction_dot[i].setImageDrawable(dot);
			        	}else{
			        		instruction_dot[i].setImageDrawable(dot_s);
			        	}
			        }
					// mPosition equal to MAX_IMAGES means the login page is showing, and that page
					// has no dot.
					if(mPosition == MAX_IMAGES){
						instructionDotLay.setVisibility(View.GONE);
					}
					mLeftArrow.setVisibility(View.GONE);
				}else{
					// A forward fling on the login page leaves the guide for MainActivity.
					Intent intent = new Intent(Instruction.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
				return true;
			}else if (e1.getX()-e2.getX()<-120) { 
			if (mFlipper.indexOfChild(mFlipper.getCurrentView()) != FIRST_INDEX){
					mFlipper.showPrevious();
					mRightArrow.setVisibility(View.VISIBLE);
					instructionDotLay.setVisibility(View.VISIBLE);
					mPosition = mPosition - 1;
					for(int i=0; i < MAX_IMAGES; i++){
			        	if(i != mPosition){
			        		instruction_dot[i].setImageDrawable(dot);
			        	}else{
			        		instruction_dot[i].setImageDrawable(dot_s);
			        	}
			        }
					if(mPosition == FIRST_INDEX){
						mLeftArrow.setVisibility(View.GONE);
					}
				}
				return true;
			}
			// Flings shorter than 120 pixels in either direction are not consumed.
			return false;
			
	}

	public void onLongPress(MotionEvent e) {
	}

	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	
	public void onShowPress(MotionEvent e) {
	}

	
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		recycle();
	}
	
	@Override
	public void onBackPressed() {
		// Back leads on to MainActivity instead of returning to the previous screen.
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	private void recycle(){ 
		// Clears the detector, flipper, buttons, image arrays and drawables after onDestroy so
		// this object no longer holds them.
		mDetector = null;
		mFlipper = null;
		mLeftArrow = null;
		mRightArrow = null;
		mFlipImageview = null;
		mDrawableArray = null;
		instruction_dot = null;
	    dot = null;
		dot_s = null;
		mInstructionLayout = null;
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "Instruction is destroy");
	}
}
