/*
 * Forwards each message received on the given looper to the session's dispatchMessage. Any
 * exception is printed and swallowed, so one bad message cannot stop the loop.
 */
package com.evrovan.speech.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RecognizeHandler extends Handler {
	final RecognizeSession session;
	
	RecognizeHandler(RecognizeSession session, Looper looper) {
		super(looper);
		this.session = session;
	}
	
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            session.dispatchMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
