// Stand-in for the QQ SDK's HttpUtils: only the two exception types IRequestListener names.
package com.tencent.open.utils;

public final class HttpUtils {

    public static class NetworkUnavailableException extends Exception {
    }

    public static class HttpStatusException extends Exception {
    }
}
