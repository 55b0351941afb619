/*
 * Collects fixed values shared across the app: server addresses built from one base address,
 * numeric codes for server replies and for bike and lock state, and external-storage paths. All
 * are static finals computed once when the class is first loaded, so the base address can only be
 * changed by setting the system property before that point.
 */
package com.evnono.bicycle.common;

import android.os.Environment;

/**
 * 一些常量定义
 *
 */

public class Constants {

    /**
     * Taken from the bicycle.server system property, with a built-in default used when the
     * property is absent; every address below is derived from it.
     */
    public static final String SERVER_URL = System.getProperty("bicycle.server", "http://bicycle.example");
    /**
     * Most endpoints share this prefix. The icon upload and version-check addresses are built on
     * the base address instead, so they skip the /app segment.
     */
    static final String APP_SERVICES_URL_PREFIX = SERVER_URL + "/app";

    /**
     * http请求状态：成功
     */
    public static final int HTTP_RESPONSE_STATUS_OK = 200;
    /**
     * http请求状态：失败
     */
    public static final int HTTP_RESPONSE_STATUS_ERROR = 300;
    /**
     * http请求状态：token过期
     */
    public static final int HTTP_RESPONSE_STATUS_TOKEN_EXPIRED = 301;

    /**
     * 单车状态定义
     */
    public static final int BIKE_STATUS_IDLE = 0;
    /**
     * Bike state codes: 0 is idle, 1 is renting and 2 is renting but paused.
     */
    public static final int BIKE_STATUS_RENTING = 1;
    public static final int BIKE_STATUS_RENTING_PAUSED = 2;

    /**
     * 单车锁类型
     */
    public static final int LOCK_TYPE_LOCKED = 0;
    /**
     * Lock state codes: 0 is locked and 1 is unlocked.
     */
    public static final int LOCK_TYPE_UNLOCKED = 1;

    public static final String ALIPAY_RSA_PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB";

    /**
     * Resolved from the external storage root at class load. If the root is /storage/emulated/0,
     * this is /storage/emulated/0/bicycle, and the two folders below become
     * /storage/emulated/0/bicycle/imagecache and /storage/emulated/0/bicycle/download.
     */
    public static final String DIR_DATA_STORAGE = Environment.getExternalStorageDirectory().getPath() + "/bicycle";
    public static final String DIR_IMAGE_CACHE_STORAGE = DIR_DATA_STORAGE + "/imagecache";
    public static final String DIR_DOWNLOAD_STORAGE = DIR_DATA_STORAGE + "/download";
    /**
     * A bare file name with no directory part.
     */
    public static final String FILENAME_UPDATE_APK_DOWNLOAD = "latest.apk";


    //网络请求URL定义
    static final String WEB_URL_REG = APP_SERVICES_URL_PREFIX + "/register";
    /**
     * Package-private, so only code in com.evnono.bicycle.common can read these addresses.
     */
    static final String WEB_URL_LOGIN = APP_SERVICES_URL_PREFIX + "/login";
    static final String WEB_URL_LOGOUT = APP_SERVICES_URL_PREFIX + "/logout";
    static final String WEB_URL_SEND_REG_SMS_CODE = APP_SERVICES_URL_PREFIX + "/code";
    static final String WEB_URL_SEND_REPASS_SMS_CODE = APP_SERVICES_URL_PREFIX + "/repassCode";
    static final String WEB_URL_RESET_PASSWORD = APP_SERVICES_URL_PREFIX + "/rewrite";
    static final String WEB_URL_GET_USER_INFO = APP_SERVICES_URL_PREFIX + "/do/user/info";
    static final String WEB_URL_SAVE_USER_INFO = APP_SERVICES_URL_PREFIX + "/do/user/save";
    static final String WEB_URL_UPLOAD_USER_ICON = SERVER_URL + "/file/icon";
    /**
     * Resolves to the same /do/log/list path as WEB_URL_GET_ACCOUNT_BALANCE_LOG below, so both
     * names reach one endpoint.
     */
    static final String WEB_URL_GET_CREDIT_RECORDS = APP_SERVICES_URL_PREFIX + "/do/log/list";
    static final String WEB_URL_LOCK_BIKE = APP_SERVICES_URL_PREFIX + "/do/bicycle/lock";
    static final String WEB_URL_UPLOAD_FAULT = APP_SERVICES_URL_PREFIX + "/repaire/save";
    static final String WEB_URL_GET_BIKE_CONFIG = APP_SERVICES_URL_PREFIX + "/config/info";
    static final String WEB_URL_GET_NEARBY_BICYCLE_LIST = APP_SERVICES_URL_PREFIX + "/bicycle/list";
    static final String WEB_URL_GET_RECENT_NOT_RETURNED_BIKE = APP_SERVICES_URL_PREFIX + "/do/rental/info";
    static final String WEB_URL_GET_CURRENT_BIKE_STATUS = APP_SERVICES_URL_PREFIX + "/do/bicycle/status";
    static final String WEB_URL_GET_RENTAL_HISTORY_LIST = APP_SERVICES_URL_PREFIX + "/do/rental/list";
    static final String WEB_URL_GET_RENTAL_HISTORY_TRACE_POINT_LIST = APP_SERVICES_URL_PREFIX + "/do/trace/list";
    static final String WEB_URL_GET_ACCOUNT_BALANCE_LOG = APP_SERVICES_URL_PREFIX + "/do/log/list";
    static final String WEB_URL_GET_BIKE_INFO_BY_IMEI = APP_SERVICES_URL_PREFIX + "/bicycle/info";
    static final String WEB_URL_UNLOCK_BIKE = APP_SERVICES_URL_PREFIX + "/do/bicycle/unlock";
    static final String WEB_URL_PAUSE_BIKE = APP_SERVICES_URL_PREFIX + "/do/bicycle/pause";
    static final String WEB_URL_RESUME_BIKE = APP_SERVICES_URL_PREFIX + "/do/bicycle/go";
    static final String WEB_URL_ADD_TRACE_INFO = APP_SERVICES_URL_PREFIX + "/do/trace/add";
    static final String WEB_URL_GET_DEPOSIT_TO_PAY = APP_SERVICES_URL_PREFIX + "/do/pay/info";
    static final String WEB_URL_GET_PAY_RENTAL_ALIPAY = APP_SERVICES_URL_PREFIX + "/do/pay/alipay";

    /**
     * Public, unlike the other addresses, so code outside this package can reach the version
     * check.
     */
    public static final String WEB_URL_CHECK_NEW_VERSION = SERVER_URL + "/version/latest";
}
