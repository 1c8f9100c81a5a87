/*
 * Called once MBI initialization has finished, on the main thread.
 */
package com.ixraro.isdk.mbi.callback;

/**
 * MBI 初始化完成回调
 */
public interface MBICallBack {
	void onFinished();
}
