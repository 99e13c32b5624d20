/*
 * Base for a paged news list, where subclasses supply only a tab id. createView inflates the list
 * and attaches the scroll and click listeners, initData requests the first page, and further pages
 * load when the user scrolls to the end. loadTask turns each response into NewsItemInfo entries
 * and marks where the today, yesterday and dated groups begin. On the first page, the image of
 * item 0 becomes a banner header, and the adapter draws rows starting from item 1. A click opens
 * the details screen for a result, and notifyDateSetChanged adds the returned counter changes back
 * into the list. createView must run before a response arrives, or the load is reported as failed.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.NewsItemInfo;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.NewsDetailsActivity;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.BaseLazyLoadAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract   class  AbsNews{
	public  Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds every loaded item across all pages; item 0 is kept for the header and is not drawn as
	 * a row.
	 */
	protected ArrayList<NewsItemInfo> list = new ArrayList<NewsItemInfo>(); 
	protected ListAdapter adapter = null;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private  String   type="1";
	/**
	 * Counts pages loaded so far; requests ask for page + 1 and the count only grows on a
	 * non-empty response.
	 */
	private  int   page=0;
	private  boolean  isLoadMore=false;
	/**
	 * These three flags live for the whole instance, so each group heading is marked at most once
	 * across all pages.
	 */
	private  boolean  hasShowTody=false;
	private  boolean  hasShowYesterDay=false;
	private  boolean  hasShowPre=false;
	private  boolean   hasMore=true;
	/**
	 * Set before a request starts and cleared in both callbacks, so scrolling cannot start a
	 * second request while one is running.
	 */
	private  boolean   isLoading=false;
	private   ListView  listView;
	private   ImageView    image_logo;
	public	AbsNews(Activity context,List<Bitmap> bitmaps){ 
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		adapter = new ListAdapter(mContext);
		this.bitmaps = bitmaps;
	}
	
	public View createView(String type){
		 this.type=type;
		 LinearLayout  linearLayout=(LinearLayout)mInflater.inflate(R.layout.news_view, null);
		 listView=(ListView)linearLayout.findViewById(R.id.list);
		 listView.setOnItemClickListener(loadOnItemClickListener());
		 listView.setOnScrollListener(scrollListener);
		 return  linearLayout;
	}
	
	
	
	AbsListView.OnScrollListener   scrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			 // The count includes the header, so this fires when the very last row, the footer if
			 // any, is visible and the list has come to rest.
			 if(scrollState==SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1&&!isLoading){
				 
				 isLoadMore=true;
				   loadData();
		        	
		        }			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	
	WSTask.TaskListener   loadTask=new  WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			isLoading=false;
			// With no list view yet there is nowhere to show data, so the response is dropped and
			// an error toast is shown.
			if(listView==null){
			   ToastShowUtil.showToast(mContext, mContext.getString(R.string.e_load));
			}else{
			XMLObjectList  objectlist=(XMLObjectList)result;
			ArrayList<HashMap<String, String>> list=objectlist.getContent();
			if(list.size()>0){
				page++;
				for(int i=0;i<list.size();i++){
					HashMap<String, String> map = list.get(i);
					NewsItemInfo  itemInfo=new NewsItemInfo();
					itemInfo.cbm=map.get("CBM");
					itemInfo.title=map.get("TITLE");
					itemInfo.image=map.get("IMG");
					itemInfo.url=map.get("URL");
					String   time=map.get("TIME");
					if(time!=null&&time.trim().startsWith("今天")&&!hasShowTody){
						// The row at index 0 of each response is never marked as a group start,
						// even when its group has not been shown yet.
						if(i>0){
							// Only the map entry is cut to the two-character prefix; itemInfo.time
							// below still gets the full time string.
							map.put("TIME", time.substring(0, 2));
							itemInfo.showCat=true;
							hasShowTody=true;
						}
					}
					if(time!=null&&time.trim().startsWith("昨天")&&!hasShowYesterDay){
						if(i>0){
							itemInfo.showCat=true;
							map.put("TIME", time.substring(0, 2));
							hasShowYesterDay=true;
						}
					}
					// Rows whose time starts with "20" are taken to be full dates and form the
					// earlier group.
					if(time!=null&&time.trim().startsWith("20")&&!hasShowPre){
						if(i>0){
							itemInfo.showCat=true;
							hasShowPre=true;
						}
					}
					
					itemInfo.time=time;
					itemInfo.praise=map.get("PRAISE");
					itemInfo.step=map.get("STEP");
					itemInfo.count=map.get("COUNT");
					AbsNews.this.list.add(itemInfo);
				}
                            
              NewsItemInfo  newsItemInfo=AbsNews.this.list.get(0);
              
			      SimpleDateFormat formatter = new SimpleDateFormat ("yyyy"); 
			    	Date curDate=new Date();
				    String  year = formatter.format(curDate); 
                    // The banner is added only on the first page of the initial load, and only
                    // when item 0 has an image.
                    if(newsItemInfo!=null&&page==1&&newsItemInfo.image!=null&&!isLoadMore){
    	            	RemoteImageView  remoteImageView=new RemoteImageView(mContext);
                        
                        int heigth =300;
                        
                        // Taller windows get a banner twice as high, 600 instead of 300.
                        if(PhoneUtil.getWindowsHeight(mContext)>1200){
                        	heigth=600;
                        } 
                        AbsListView.LayoutParams   params=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,heigth);
                        remoteImageView.setLayoutParams(params);
                        remoteImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        remoteImageView.setDefaultImage(R.drawable.pic_fail);
                        String  url="http://203.0.113.10:8820/NEWS/"+newsItemInfo.image;
                        // Backslashes in the stored path are turned into slashes before the URL is
                        // used.
                        remoteImageView.setImageUrl(url.replace("\\", "/"));
					           listView.addHeaderView(remoteImageView);
					}
					// The adapter is attached after the header, because header views are added
					// before setAdapter.
					if(listView.getAdapter()==null){
                               listView.setAdapter(adapter);
					}
					 adapter.notifyDataSetChanged(); 
			}else{
				// An empty page ends paging; later calls to loadData only show the no-more toast.
				hasMore=false;
				ToastShowUtil.showToast(mContext,mContext.getString(R.string.e_load_more));
			}
			}
		}
		@Override
		public void onError(String action, String errcode, Exception ex) {
			isLoading=false;
			ToastShowUtil.showToast(mContext, mContext.getString(R.string.e_load));
		}
	};
	
	/**
	 * 处理点击事件
	 */
	public AdapterView.OnItemClickListener loadOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext,NewsDetailsActivity.class);
				NewsItemInfo itemInfo = list.get(position);
				intent.putExtra("CBH", itemInfo.cbm);
				intent.putExtra("url", itemInfo.url);
				intent.putExtra("title", itemInfo.title);
				intent.putExtra("praise", itemInfo.praise);
				intent.putExtra("step", itemInfo.step);
				intent.putExtra("count", itemInfo.count);
				intent.putExtra("type", type);
				intent.putExtra("tab", getTabID());
				// The result comes back under REQUEST_DETAILS, and the subclass or its activity
				// can pass the counter changes to notifyDateSetChanged.
				mContext.startActivityForResult(intent, REQUEST_DETAILS);
			}
		};
		
	}
	public static final int REQUEST_DETAILS = 1;
	
	/**
	 * Loads only when nothing is loaded yet, so calling it again after the first page does not
	 * refetch.
	 */
	public void initData() {

		if(list.size()==0)
          loadData();
    }
	private void loadData() {
		if(hasMore){
		HashMap<String, String> params = new HashMap<String, String>();
		// The request parameter joins the list type and the next page number, e.g. type "1" on a
		// fresh list sends "1|1".
		params.put("PAR.3", type + "|" + String.valueOf(page + 1));
		WSTask task = new WSTask(mContext, loadTask, "KK20051|loadNews", params, 1);
		isLoading=true;
		task.execute();
		}else{
			ToastShowUtil.showToast(mContext,mContext.getString(R.string.e_load_more));
		}
	}
	
	class ListAdapter extends BaseLazyLoadAdapter
    {
    	public ListAdapter(Activity context){
    		super(context);
    	}
    	public Object getItem(int position) {
			return list.get(position);
		}
        public long getItemId(int position) {
            return position;
            
        }
		@Override
		protected int getDataCount() {
			// One less than the list size, because item 0 is the header and getDataView reads
			// position + 1. For example, 10 items give 9 rows, and row 0 shows item 1.
			return list.size()-1;
		}
		
		@Override
		protected boolean isLoadFailed() {
			return false;
		}
		
		@Override
		protected void loadMoreData() {
			
		}
		
		@Override
		protected boolean hasMoreData() {
			return false;
		}
		@Override
		protected View getDataView(int position, View convertView,
				ViewGroup parent) {
			DataHolder holder = null;
			if (convertView == null){
				holder = new DataHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.news_view_item, null);
				holder.timeCate = (TextView)convertView.findViewById(R.id.time_cat);
				holder.img=(RemoteImageView)convertView.findViewById(R.id.friend_head);
				holder.friend_name=(TextView)convertView.findViewById(R.id.friend_name);
				holder.description=(RelativeLayout)convertView.findViewById(R.id.description);
				holder.time=(TextView)convertView.findViewById(R.id.time);
				holder.reply_count=(TextView)convertView.findViewById(R.id.reply_count);
				holder.type=(TextView)convertView.findViewById(R.id.type);
				convertView.setTag(holder);
				holder.praise = (TextView)convertView.findViewById(R.id.praise);
				holder.step = (TextView)convertView.findViewById(R.id.step);
			}else{
				holder = (DataHolder)convertView.getTag();
			}
			if(holder != null){
				NewsItemInfo  newsItemInfo=list.get(position+1);
				String   url="http://203.0.113.10:8820/NEWS/"+newsItemInfo.image;
				Log.i("url", url);
				holder.img.setDefaultImage(R.drawable.news_default);
				
				holder.img.setImageUrl(url.replace("\\", "/"));
				holder.friend_name.setText(newsItemInfo.title);
				holder.time.setText(newsItemInfo.time);
				
				
				// A marked row shows its group label: the first two characters of its time, or,
				// for a dated time laid out as yyyy-MM-dd, the MM-dd part followed by the suffix.
				if (newsItemInfo.showCat) {
					holder.timeCate.setVisibility(View.VISIBLE);
					holder.timeCate.setText(newsItemInfo.time.trim().substring(0, 2));
					if (newsItemInfo.time.startsWith("20")) {
						try {
							String day = newsItemInfo.time.substring(5, 10);
							holder.timeCate.setText(day+"以前");
						}catch(Exception ex){
							// A dated time shorter than ten characters makes substring throw, so
							// the whole time is shown with the suffix instead.
							holder.timeCate.setText(newsItemInfo.time+"以前");
						}
						
					}
				} else {
					holder.timeCate.setVisibility(View.GONE);
				}
				holder.type.setText(newsItemInfo.type);
				holder.reply_count.setText(newsItemInfo.count);
				holder.praise.setText(newsItemInfo.praise + "");
				holder.step.setText(newsItemInfo.step + "");
				
			}
			
			return convertView;
		}
    }
    class DataHolder{
    	TextView timeCate; //时间种类
    	RemoteImageView img;
    	TextView friend_name;
    	RelativeLayout description;
    	TextView time;
    	TextView reply_count;
    	TextView type;
    	TextView praise;
		TextView step;
    }

	public abstract int getTabID();
	public List<Bitmap> getBitmaps() {
		return bitmaps;
	}
	
	/**
	 * Adds the given changes to every item whose cbm equals CBH, taking a null counter as 0, e.g.
	 * praise "4" with praise 1 becomes "5". A counter that is not an integer makes parseInt throw.
	 */
	public void notifyDateSetChanged(int praise,int step,int count,String CBH){
		for(NewsItemInfo item:list){
			if(item.cbm.equals(CBH)){
				item.praise = String.valueOf(Integer.parseInt(item.praise==null?"0":item.praise)+praise); 
				item.step = String.valueOf(Integer.parseInt(item.step==null?"0":item.step)+step); 
				item.count = String.valueOf(Integer.parseInt(item.count==null?"0":item.count)+count);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
