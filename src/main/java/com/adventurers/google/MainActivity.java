/*
 * Launch activity built on ISDK: onCreate publishes the instance in a static field and stores its
 * version string, ReStart relaunches it with clear-top and new-task flags and then finishes
 * itself, and SendAFEvent reports a named event through AppsFlyer with no values.
 */
package com.adventurers.google;

import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.melmera.ISDK;

/**
 * 游戏启动 Activity
 */
public class MainActivity extends ISDK {
    public static MainActivity MainActivity_2;
    public String mVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity_2 = this;
        mVersionName = getVersion();
    }

    /**
     * 重新启动游戏
     */
    public void ReStart() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * AppsFlyer 事件
     */
    public void SendAFEvent(String event) {
        AppsFlyerLib.getInstance().trackEvent(this, event, null);
    }
}
