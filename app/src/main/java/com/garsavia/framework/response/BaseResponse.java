/*
 * Read-only response envelope with no setters; MvpPresenter.execute treats any code other than
 * SUCCESS, null included, as an error.
 */
package com.garsavia.framework.response;

/**
 * 接口统一返回 {code, msg, data}
 */
public class BaseResponse<T> {
    public static final String SUCCESS = "200";

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
