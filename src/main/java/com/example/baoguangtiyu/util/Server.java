/*
 * Builds the base addresses and endpoint URLs used to reach the backend. The host comes from the
 * system property server.ip, with a built-in default. Two HTTP bases share that host: HOST adds
 * port 8088 and the /restapi prefix, and most app, login and clock-in endpoints hang off it.
 * HTTP_HOST adds port 8090, and the iotapi receive endpoints hang off it. Every value is a static
 * final string computed when the class initializes, so server.ip must be set before Server is
 * first touched.
 */
package com.example.baoguangtiyu.util;

public class Server {
    // 主机地址：系统属性 server.ip，默认学校服务器
    public static final String SOCKET_IP=System.getProperty("server.ip", "203.0.113.10");
    /**
     * Kept as an int; SocketClientUtil parses its port from a string with Integer.parseInt, so a
     * caller handing this to that task must pass it as text.
     */
    public static final int SOCKET_PORT=16666;
    /**
     * Same host as the socket but on port 8090; only the iotapi receive endpoints at the end of
     * the class are built on this base, not on HOST.
     */
    public static final String HTTP_HOST="http://" + SOCKET_IP + ":8090";

    /**
     * http封装地址,父地址
     */
    public static final String HOST = "http://" + SOCKET_IP + ":8088/restapi";
    /**
     * 获取验证码地址
     */
    public static final String LOGIN_YANZHENGMA = HOST + "/sys/randomImage";

    /**
     * 用户名密码登录
     */
    public static final String PASS_lOGIN = HOST + "/sys/login";

    //首页 图表 数据
    public static final String HTTP_DATABYDATE = HOST + "/app/new/getDataByDate";
    //首页 图表 数据
    public static final String HTTP_DATABYMONTH = HOST + "/app/new/getDataByMonth";
    //首页 系统时间 步数 卡路里 运动时间
    public static final String HOME_NOW = HOST + "/app/new/getCurrentData";
    //首页 系统时间 步数 卡路里 运动时间  旧的
    public static final String HOME_NOW_OLD = HOST + "/app/now";
    //首页 系统时间 心率
    public static final String HOME_HR_NOW = HOST + "/app/new/getHRByDate";
    //首页 系统时间 体温
    public static final String HOME_TEMP_NOW = HOST + "/app/new/getTempByDate";
    //首页 系统时间 动氧
    public static final String HOME_OR_NOW = HOST + "/app/new/getOrByDate";
    //首页 系统时间 血压
    public static final String HOME_BLOOD_NOW = HOST + "/app/new/getBloodByDate";
    //打卡信息
    public static final String HOME_SCHOOLTOP = HOST + "/app/schooltop?type=1";
    //注册
    public static final String ACTIVATION = HOST + "/sys/activation";
    // 绑定手环
    public static final String BANGDING_SHOUHUAN = HOST + "/app/bind";
    //解绑定手环
    public static final String UNBIND_SHOUHUAN = HOST + "/app/unbind";

    /**
     * Ends with "token=", so the caller appends the token value; plain concatenation does no URL
     * encoding.
     */
    public static final String TOKEN_LOGIN = HOST + "/sys/token?token=";

    //编辑个人信息
    public static final String HTTP_UPDATESTUDENTBYCODE = HOST + "/app/new/updateStudentByCode";
    //获取版本更新
    public static final String GETAPKVERSION = HOST + "/app/new/getApkVersion";
    //上传老师的考勤
    public static final String HTTP_DAKA = HOST + "/app/new/clockIn";
    //上传老师的补卡
    public static final String HTTP_REDAKA = HOST + "/app/new/replenishClockIn";
    //老师打卡
    public static final String KAOQIN_ATTENDANCE = HOST + "/app/attendance";
    //老师打卡
    public static final String KAOQIN_GPS = HOST + "/app/gps";
    //老师打卡
    public static final String KAOQIN_SCHEDULE = HOST + "/app/schedule";

    public static final String PASS_lOGIN_MAC = HOST + "/app/new/getLoginInfoByMac";

    /**
     * These two uploads go through HOST on port 8088 under /restapi, unlike the blood, heart-rate,
     * step, temperature and sleep uploads below, which use HTTP_HOST.
     */
    public static final String HTTP_ADDHRC = HOST + "/app/new/addHRC";
    public static final String HTTP_ADDECG = HOST + "/app/new/addECG";

    /**
     * 血压
     */
    public static final String HTTP_BLOOD = HTTP_HOST + "/iotapi/iot/blood/recv";
    /**
     * 心率
     */
    public static final String HTTP_HR = HTTP_HOST + "/iotapi/iot/hr/recv";
    /**
     * 步数
     */
    public static final String HTTP_STEP = HTTP_HOST + "/iotapi/iot/step/recv";
    /**
     * 体温
     */
    public static final String HTTP_CURRENT = HTTP_HOST + "/iotapi/iot/current/recv";
    /**
     * 睡眠
     */
    public static final String HTTP_SLEEP = HTTP_HOST + "/iotapi/iot/sleep/recv";


}
