package com.prilavia.academy.share;

/**
 *
 * 用于：分享平台的一些回掉状态
 */
public interface StatusCallback {

	/**
	 * 开启loading
	 */
	void onShowLoading();

	/**
	 * loading 消失
	 */
	void onHideLoading();


	/**
	 * 分享失败
	 */
	void onError();
	
}
