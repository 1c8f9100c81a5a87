package com.ixraro.isdk.account.manager;

import android.content.Context;
import android.os.Bundle;

import com.ixraro.isdk.core.callback.ISDKCallback;

public class ServerListManager {
    private static ServerListManager instance = new ServerListManager();

    private ServerListManager() {
    }

    public static ServerListManager getInstance() {
        if (instance == null) {
            synchronized (ServerListManager.class) {
                if (instance == null) {
                    instance = new ServerListManager();
                }
            }
        }
        return instance;
    }

    public void getServerList(Context context, Bundle bundle, ISDKCallback callback) {
    }
}
