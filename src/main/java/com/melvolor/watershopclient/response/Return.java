/*
 * The base reply parsed from JSON; subclasses add their payload fields, and a reply without Code
 * reads as 0.
 */
package com.melvolor.watershopclient.response;

/**
 * 接口返回基类：Code 100 为成功，Message 为服务端的提示
 */
public class Return {

    private int Code;
    private String Message;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
