/*
 * Holds the server base address and the two endpoints built from it.
 */
package com.example.baoguangtiyu.util;

public class Constant {

    //测试环境
    public static final String URL_BASE = "http://test.server.example/";

    public static final String URL_APP_VERSION = URL_BASE+"apks/version";

    /**
     * The %s is meant for String.format with the file name to download.
     */
    public static final String URL_APP_DOWNLOAD = URL_BASE+"apks/%s";

}
