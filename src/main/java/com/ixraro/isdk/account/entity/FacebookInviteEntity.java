/*
 * Holds one game request's result and turns it into JSON with Gson for the caller.
 */
package com.ixraro.isdk.account.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook 邀请结果: 请求 id 与被邀请好友 id 列表
 */
public class FacebookInviteEntity {
    private String requestId;
    /**
     * Starts empty and has no setter, so callers fill it through the list that getFriendsIdList
     * returns.
     */
    private List<String> friendsIdList = new ArrayList<String>();

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public List<String> getFriendsIdList() {
        return friendsIdList;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
