/*
 * Shows a bitmap on a transparent surface drawn above the window, and lets the user pan it and tap
 * regions on it. Regions come from the row maps passed in and are rebuilt into clickRect. A
 * background thread redraws the bitmap and one marker per region about five times a second, while
 * touch handling on the UI thread changes the pan offset read by that thread. A tap inside a
 * region sends a web-service request. The reply either replaces the bitmap and regions in place or
 * opens another activity and finishes this one.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.ImageObject;
import com.calneno.cn.ui.FoorActivity;
import com.calneno.cn.util.ImageUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	/**
	 * Host activity, used for resources, toasts, requests and the activity switch when a region is
	 * opened.
	 */
	private Activity mContext;
	private Matrix mx;
	private Canvas canvas = null;
	private Thread thread = null;
	private volatile boolean running = false;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Screen point of the last ACTION_DOWN; both the move threshold and tap detection measure from
	 * it.
	 */
	private int dx = 0, dy = 0;
	private int lastX = 0, lastY = 0;
	/**
	 * Draw offset of the bitmap; touch handling keeps it between maxMoveX/maxMoveY and 0, so its
	 * absolute value converts screen to image coordinates.
	 */
	private int currentX = 0, currentY = 0;
	private int startX, startY;
	/**
	 * maxMoveX/maxMoveY are the most negative offsets allowed, or 0 when the bitmap fits that
	 * screen axis.
	 */
	private int moveX, moveY, maxMoveX, maxMoveY;
	private ArrayList<Rect> clickRect = new ArrayList<Rect>();
	/**
	 * When false, taps inside regions are ignored.
	 */
	private boolean isClick = true;
	private int screenW, screenH;

	/**
	 * Marker i is drawn for region i; entry 0 is also used for every region flagged as an end
	 * region.
	 */
	private int[] markResID = new int[] { R.drawable.comment_star,
			R.drawable.icon_marka, R.drawable.icon_markb, R.drawable.icon_markc,
			R.drawable.icon_markd, R.drawable.icon_marke };
	private Resources res;
	private ArrayList<Bitmap> mark = new ArrayList<Bitmap>();
	private Bitmap drawBitmap;
	private Paint paint;

	private String par;
	private String CID;
	/**
	 * The caller's own list, so resetData changes the caller's contents too.
	 */
	ArrayList<HashMap<String, String>> rect;
	private String currentImageType;

	public CustomView(Activity cxt, Bitmap bitmap, ArrayList<HashMap<String, String>> list,  
			  String localId,String id, boolean click) {
		// screenW/screenH start as the display size; computeCenterP runs in initPaint before
		// surfaceCreated replaces them with the view size. The bitmap must be non-null at this
		// point.
		super(cxt);
		mContext = cxt;
		mx = new Matrix();
		res = cxt.getResources();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		screenW = wm.getDefaultDisplay().getWidth();
		screenH = wm.getDefaultDisplay().getHeight();
		drawBitmap = bitmap;
		for (int i = 0; i < markResID.length; i++) {
			mark.add(BitmapFactory.decodeResource(res, markResID[i]));
		}
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// Created but not started here; surfaceCreated starts a drawing thread.
		thread = new Thread(this);
		CID = localId;
		rect = list;
		par = id;
		isClick = click;
		initPaint();
		initClickRect();
	}

	/**
	 * Each non-null map's "CQY" value must hold four comma-separated "x-y" points; the first and
	 * third become opposite corners. For example, "10-20,110-20,110-80,10-80" gives sX=10, sY=20,
	 * dX=110, dY=80. Entries with any other number of points are skipped. "isSign" marks the
	 * region as an end region only when it parses as true; a missing value gives false.
	 */
	private void initClickRect() {

		for (int i = 0; i < rect.size(); i++) {
			if (rect.get(i) != null) {
				String[] temp = rect.get(i).get("CQY").split(",");
				if (temp.length == 4) {
					String[] firstitem = temp[0].split("-");
					String[] seconditem = temp[2].split("-");
					Rect r = new Rect();
					r.sX = Integer.parseInt(firstitem[0]);
					r.sY = Integer.parseInt(firstitem[1]);
					r.dX = Integer.parseInt(seconditem[0]);
					r.dY = Integer.parseInt(seconditem[1]);
					r.isEndRect = Boolean.parseBoolean(rect.get(i).get("isSign"));
					clickRect.add(r);
				}

			}
		}
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		computeCenterP();
		// Puts the surface above the window and makes it transparent, so the white fill painted in
		// drawMap is what the user sees.
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	@Override
	public void run() {
		// The loop runs until the surface is destroyed or the thread is interrupted.
		while (running) {
			try {
				drawMap();
				// Sleeping 200 ms gives about five frames per second, so a pan shows up on the
				// next frame, not at once.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}

	}

	/**
	 * Skips the frame when no canvas is available. An exception while drawing the bitmap is
	 * printed, and the markers are still drawn and the frame is posted.
	 */
	private void drawMap() {
		canvas = surfaceHolder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.WHITE);
			try {
				if (drawBitmap != null){
						canvas.drawBitmap(drawBitmap, (float) currentX,
								(float) currentY, paint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Locked because resetData rebuilds clickRect under the same lock.
			synchronized (clickRect) {
			// Draws no more markers than there are marker bitmaps, so with 6 markers a seventh
			// region gets none.
			int temp = clickRect.size() > mark.size() ? mark.size() : clickRect
					.size();
			for (int i = 0; i < temp; i++) {
				int sX = clickRect.get(i).sX;
				// The marker's top-left corner goes at the region centre in screen space. For
				// example, a region spanning x 10 to 110 with currentX = -30 gives 50 + 10 - 30 =
				// 30.
				sX = (clickRect.get(i).dX - clickRect.get(i).sX) / 2 + sX
						- Math.abs(currentX);
				int sY = clickRect.get(i).sY;
				sY = (clickRect.get(i).dY - clickRect.get(i).sY) / 2 + sY
						- Math.abs(currentY);
				if (clickRect.get(i).isEndRect) {
					canvas.drawBitmap(mark.get(0), sX, sY, paint);
				} else {
					canvas.drawBitmap(mark.get(i), sX, sY, paint);
				}
			}
			}
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	private Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {

		if (bitmap != null) {
			int originW = bitmap.getWidth();
			int originH = bitmap.getHeight();
			// 缩放 较小的时候
			Bitmap resizeBmp = null;
			if ((originW < w) && (originH < h)) {

				float scaleW = (float) ((float) w / originW);
				float scaleH = (float) ((float) h / originH);
				mx.postScale(scaleW, scaleH);
				Log.d("bbb", "scaleW=" + scaleW + ",scaleH=" + scaleH);
				resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, mx, true);
				bitmap.recycle();
			} else {
				resizeBmp = bitmap;
			}

			return resizeBmp;
		} else {
			return null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Replaces the display size with the view's own size for later centring. A drawing
		// thread is started each time the surface is created.
		screenW = this.getWidth();
		screenH = this.getHeight();
		running = true;
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.start();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag, since join swallowed it.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = (int) event.getX();
			dy = (int) event.getY();
			lastX = dx;
			lastY = dy;
			break;
		case MotionEvent.ACTION_MOVE:
			int mx = (int) event.getX();
			int my = (int) event.getY();
			// A move counts only after the finger leaves a 40 px box around the down point. The
			// first counted move then pans by the whole distance from lastX/lastY.
			if (Math.abs(mx - dx) <= 40 && Math.abs(my - dy) <= 40)
				break;
			moveX = mx - lastX;
			moveY = my - lastY;
			lastX = mx;
			lastY = my;

			int cmx = currentX + moveX;
			int cmy = currentY + moveY;

			// Clamps the new offset to [maxMoveX, 0]. For example, with maxMoveX = -420, cmx =
			// -500 gives -420, cmx = 10 gives 0 and cmx = -150 is kept.
			if (cmx <= maxMoveX) {
				currentX = maxMoveX;
			} else {
				currentX = cmx;
			}
			if (cmy <= maxMoveY) {
				currentY = maxMoveY;
			} else {
				currentY = cmy;
			}
			if (cmx >= 0)
				currentX = 0;
			if (cmy >= 0)
				currentY = 0;
			break;
		case MotionEvent.ACTION_UP:
			// 点击处理
			int X = (int) event.getX();
			int Y = (int) event.getY();
			// A tap is an up event within 40 px of the down point on both axes, and within 20 px
			// on at least one of them.
			if (Math.abs(X - dx) <= 40 && Math.abs(Y - dy) <= 40) {
				if (Math.abs(X - dx) < 20 || Math.abs(Y - dy) < 20) {
					for (int i = 0; i < clickRect.size(); i++) {
						// Hit test in image coordinates with strict bounds; only the first
						// matching region is loaded.
						if ((X + Math.abs(currentX) > clickRect.get(i).sX)
								&& (X + Math.abs(currentX) < clickRect.get(i).dX)
								&& (Y + Math.abs(currentY) > clickRect.get(i).sY)
								&& (Y + Math.abs(currentY) < clickRect.get(i).dY) && isClick) {
							loadData(i);
							break;
						}

					}
				}
			} else {

				// A longer gesture adds a quarter of its total distance; for example, a 200 px
				// drag right adds 50 px.
				moveX = (int) event.getX() - dx;
				moveY = (int) event.getY() - dy;
				moveX = moveX / 4;
				moveY = moveY / 4;
				// An axis that would pass a limit snaps to it, and the check below then fails, so
				// neither axis gets the extra shift. When maxMoveX or maxMoveY is 0, that axis
				// always snaps to 0 and no shift is applied.
				if (currentX + moveX <= maxMoveX) {
					currentX = maxMoveX;
				}
				if (currentY + moveY <= maxMoveY) {
					currentY = maxMoveY;
				}
				if (currentX + moveX >= 0)
					currentX = 0;
				if (currentY + moveY >= 0)
					currentY = 0;
				if ((currentX + moveX > maxMoveX)
						&& (currentY + moveY > maxMoveY)
						&& (currentX + moveX < 0) && (currentY + moveY < 0)) {
					currentX += moveX;
					currentY += moveY;
				}
			}
			break;
		}
		return true;
	}

	private void loadData(int position) {
		
		// Saved for the reply callback, which branches on it.
		currentImageType = rect.get(position).get("ITYPE");
		String cid = rect.get(position).get("CID");
		HashMap<String, String> param_department = new HashMap<String, String>();
		param_department.put("PAR.1", par);		
		param_department.put("PAR.2", "2");
		// Third parameter joins the region's ITYPE and CID, this view's CID and a trailing 1,
		// separated by "|".
		param_department.put("PAR.3", currentImageType + "|" + cid + "|"+ CID+"|1");
		new WSTask(mContext, task, "KK20067|GetAddress",
				param_department, 4).execute();
		Toast.makeText(mContext, "您点击了" + rect.get(position).get("CMC"), Toast.LENGTH_SHORT).show();
	}

	WSTask.TaskListener task = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// The decoded bitmap is only used for image types other than "30". For those, a null
			// decode shows a toast and keeps the current image and regions.
			ImageObject mImageObject = (ImageObject) result;  
			Bitmap bitmap = ImageUtils.base64ToImage(mImageObject
					.getImageStr());
			if(!currentImageType.equals("30")){
				if (bitmap == null) {
					Toast.makeText(mContext,
							mContext.getString(R.string.map_loading_fail),Toast.LENGTH_SHORT).show();
					return;
				}
				resetData(bitmap, mImageObject.getTag());
			}else{
				// For type "30", the current bitmap is freed, and the tag list, par and CID go to
				// FoorActivity before this activity finishes.
				ClearBitmap();
				Intent intent = new Intent(mContext, FoorActivity.class);
				intent.putExtra("tag", mImageObject.getTag());  
				intent.putExtra("par", par);	
				intent.putExtra("CID", CID);
				mContext.startActivity(intent);
				mContext.finish();
				
			}

		}

		// A failed request leaves the view as it was.
		@Override
		public void onError(String action, String errcode, Exception ex) {
		}
	};

	/**
	 * Recycles the old bitmap before swapping in the new one, then resets all pan state.
	 * maxMoveX/maxMoveY must be zeroed first, because computeCenterP only sets them when the new
	 * bitmap is larger than the screen.
	 */
	private void resetData(Bitmap bitmap,
			ArrayList<HashMap<String, String>> arrayList) {
		ClearBitmap();
		drawBitmap = bitmap;

		rect.clear();
		rect.addAll(arrayList);
		dx = 0;
		dy = 0;
		currentX = 0;
		currentY = 0;
		startX = 0;
		startY = 0;
		moveX = 0;
		moveY = 0;
		maxMoveX = 0;
		maxMoveY = 0;
		synchronized (clickRect) {
			clickRect.clear();
			initClickRect();
		}
		computeCenterP();
	}

	/**
	 * Centres an oversized bitmap and sets the pan limit. For example, width 1500 on a 1080 px
	 * screen gives startX = -210 and maxMoveX = -420. The result depends on drawBitmap being
	 * non-null.
	 */
	private void computeCenterP() {
		int width = drawBitmap.getWidth();
		int height = drawBitmap.getHeight();
		if (width > screenW) {
			startX = -(width - screenW) / 2;
			maxMoveX = -(width - screenW);
		}
		if (height > screenH) {
			startY = -(height - screenH) / 2;
			maxMoveY = -(height - screenH);
		}
		currentX = startX;
		currentY = startY;
	}

	/**
	 * drawMap skips drawing the bitmap once this has set it to null.
	 */
	public void ClearBitmap() {
		if (drawBitmap != null) {
			drawBitmap.recycle();
			drawBitmap = null;
		}
	}

	/**
	 * A region in image pixels: (sX, sY) is one corner and (dX, dY) the opposite one; hit testing
	 * assumes sX < dX and sY < dY.
	 */
	class Rect {
		public int dX, dY, sX, sY;
		public boolean isEndRect;
	}

}
