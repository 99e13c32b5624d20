package com.calneno.cn.widget;

/**
 * 
 * 自定义列表下拉刷新Loading布局
 * 
 */
public interface ILoadingLayout {

	/**
	 * These are the states a loading layout moves through during a pull. LOADING is deprecated.
	 */
	public enum State {
		/**
		 * 初始状态
		 */
		NONE,
		/**
		 * 重置
		 */
		RESET,
		/**
		 * 下拉刷新的状态
		 */
		PULL_TO_REFRESH,
		/**
		 * 释放刷新的状态
		 */
		RELEASE_TO_REFRESH,
		/**
		 * 正在加载中...
		 */
		REFRESHING,
		/**
		 * 加载中。
		 */
		@Deprecated
		LOADING,
		/**
		 * 数据已经加载完
		 */
		NO_MORE_DATA
	}

	/**
	 * 获取View本身Content的Sizes。
	 * 
	 * @return contentSize
	 */
	public int getContentSize();

	/**
	 * 返回当前Loading布局状态
	 * 
	 * @return 状态
	 */
	public State getState();

	/**
	 * 在Pull滑动时会被调用，可用于调整UI，比如箭头方向等。
	 * 
	 * @param scale
	 *            当前滑动过的距离与总距离（头部大小）之比。
	 */
	public void onPull(float scale);

	/**
	 * 设置当前Loading布局状态
	 * 
	 * @param state
	 *            状态
	 */
	public void setState(State state);
}
