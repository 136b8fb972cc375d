/*
 * Immutable pair of an error code and a message, set once by the constructor and then only read.
 */
package app.net;

/**
 * 接口错误：code 与 msg
 */
public class ApiError {
    private final String code;
    private final String msg;

    public ApiError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
