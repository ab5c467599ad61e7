/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves: a router service answer. */
package com.gardario.android.anywhere.routerlite.Models;

public class BaseBean<T> {
    private String errorCode;
    private String errorInfo;
    private T data;

    public String getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public T getData() { return data; }
}
