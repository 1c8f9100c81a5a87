/*
 * Stand-in for the Facebook SDK's MessageDialog (not the real SDK): a ShareDialog whose content is
 * sent as a Messenger message.
 */
package com.facebook.share.widget;

import android.app.Activity;

public class MessageDialog extends ShareDialog {
    public MessageDialog(Activity activity) {
        super(activity, 64208, "com.facebook.MESSAGE");
    }
}
