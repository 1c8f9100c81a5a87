/*
 * Holds the client_message field of a server error body, filled by Gson.
 */
package com.ixraro.isdk.core.entity;

/**
 * 服务器错误返回(Gson 解析)
 */
public class ErrorEntity {
    private String client_message;

    public String getClient_message() {
        return client_message;
    }
}
