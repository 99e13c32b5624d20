/*
 * Links a TabHost to a ViewPager so that selecting either one moves the other. onFinishInflate
 * sets up the host, finds the pager and the scrolling tab strip by id, and registers this class as
 * both tab and page listener. setPagerAdapter must then be called once: it adds one tab per page,
 * titled from the adapter and given empty placeholder content, before passing the adapter to the
 * pager. A tab change selects the matching page, scrolls the strip to centre the chosen tab, and
 * notifies any listener stored by setOnTabChangedListener.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.Constants;

/**
 * 
 * TabHost的子类，可以很方便的使用Tab。集成自定义，把Tab和ViewPager链接到一起
 * 
 */
public class TabViewPager extends TabHost implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {
	
	/** 上下文 */
	private Context mContext;
	/** Tab标题容器 */
	private HorizontalScrollView mTabHorizontalscrollview;
	/** Tab数据滑动布局 */
	private ViewPager mViewPager;
	/** Adapter数据适配器 */
	private PagerAdapter mAdapter;
	/** TabChangeListener */
	private TabHost.OnTabChangeListener mOnTabChangeListener;

	/**
	 * 构造函数. 必须调用{@link #setPagerAdapter(PagerAdapter)}去初始化.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * 
	 * XML生命周期 加载分析
	 * 
	 * 
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setup() must run before any addTab call, so it comes first here.
		super.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabHorizontalscrollview = (HorizontalScrollView) findViewById(R.id.tab_horizontalscrollview);
		// Calls the superclass method because the override below only stores an outside listener.
		// This keeps this class as the host's real listener.
		super.setOnTabChangedListener(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * 
	 * 重写 TabChangeListener
	 * 
	 */
	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	/**
	 * 
	 * 定义适配器
	 * 
	 * @param adapter
	 */
	public void setPagerAdapter(PagerAdapter adapter) {

		// A second adapter is refused, since tabs created for the first would remain.
		if (mAdapter != null) {
			throw new IllegalStateException("Adapter already set");
		}

		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// 获取一个Tab的tag
			String tag = "tag" + i;
			// 在TabHost中创建一个新的tab
			// 指定创建的tab的名字i.e. tag, tab标签视图, 内容工厂对象.
			addTab(newTabSpec(tag).setIndicator(createTabView(adapter.getPageTitle(i)))
					.setContent(new DummyTabFactory(getContext())));
		}
		// The adapter is stored and given to the pager only after every tab exists.
		mAdapter = adapter;
		mViewPager.setAdapter(adapter);
	}

	/**
	 * Sets the position.
	 * 
	 * @param position
	 *            the new position
	 */
	public void setPosition(int position) {
		setCurrentTab(position);
		// The pager is set directly as well as the tab.
		mViewPager.setCurrentItem(position);
	}

	/**
	 * Creates the Tab view.
	 * 
	 * @param text
	 *            the text
	 * @return the view
	 */
	private View createTabView(final CharSequence text) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.content_tab_item, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(text);
		return view;
	}

	/**
	 * 
	 * 页面滑动时回调，此处不做处理
	 * 
	 * @param position
	 * @param positionOffset
	 * @param positionOffsetPixels
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * 
	 * 重写OnPageChangeListener选中当前页卡时执行
	 * 
	 */
	@Override
	public void onPageSelected(int position) {
		TabWidget widget = getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		// Descendant focus is blocked while the pager drives the tab switch. The widget's earlier
		// setting is then restored.
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		setCurrentTab(position); // 切换Tab
		widget.setDescendantFocusability(oldFocusability);
	}

	/**
	 * 
	 * 页面滑动状态改变时回调，此处不做处理
	 * 
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Dummy factory.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {

		/** The m context. */
		private final Context mContext;

		/**
		 * Instantiates a new dummy tab factory.
		 * 
		 * @param context
		 *            the context
		 */
		public DummyTabFactory(Context context) {
			mContext = context;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.widget.TabHost.TabContentFactory#createTabContent(java .lang.String)
		 */
		@Override
		public View createTabContent(String tag) {
			// The pager shows the real page, so each tab only needs an empty view with zero
			// minimum size.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	/**
	 * 
	 * 当切换不同Tab被选中时执行的方法
	 * 
	 */
	@Override
	public void onTabChanged(String tabId) {
		// 获取当前Tab
		int pos = this.getCurrentTab();
		mViewPager.setCurrentItem(pos);
		TabWidget tabWidget = getTabWidget();
		int screenWidth = Constants.SCREEN_WIDTH;
		// Centres the tab on screen. For example, a tab at left 300 with width 100 on a 480 px
		// screen gives 300 + 50 - 240 = 110.
		int scrollPos = tabWidget.getChildAt(pos).getLeft()
				+ (tabWidget.getChildAt(pos).getWidth() / 2) - (screenWidth / 2);

		// Tabs near the start would give a negative offset, so the scroll is clamped to 0.
		if (scrollPos < 0) {
			scrollPos = 0;
		}

		mTabHorizontalscrollview.scrollTo(scrollPos, 0);

		// An outside listener is optional, so null is skipped.
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

}
