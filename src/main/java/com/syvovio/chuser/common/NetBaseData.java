/*
 * Holds the result code and message shared by response classes; both fields are public, so
 * subclasses write code and msg to parcels directly.
 */
package com.syvovio.chuser.common;

/**
 * 网络接口响应数据的基类：返回码和返回信息。
 */
public class NetBaseData {

    public String code;
    public String msg;

    public NetBaseData() {
    }

    public NetBaseData(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
