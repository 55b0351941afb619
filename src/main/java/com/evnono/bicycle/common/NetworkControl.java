/*
 * Wraps each server request of the bicycle app as a method on one shared NetworkControl object,
 * and reports each outcome through one of the two callback base classes declared at the end. Most
 * methods put a millisecond timestamp, usually the user token, and their own fields into a map,
 * get a signature from SignUtils, then post those same fields plus sign and time as a form to a
 * Constants URL. Each request gets its own anonymous okhttp callback whose fields carry errCode,
 * errMsg and the decoded payload. parseNetworkResponse fills them from the JSON body's err_code,
 * err_msg and data; onError sets errCode to -1; onAfter hands all three to the caller. Login and
 * registration store the returned token in Realm and UserInfoControl, logout clears it in
 * UserInfoControl, and a saved profile replaces the stored T_User. Requests built on
 * OnNetworkRequestCallback turn a token-expired code into a pending login instead of a normal
 * result.
 */
package com.evnono.bicycle.common;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evnono.bicycle.entity.T_AccountLog;
import com.evnono.bicycle.entity.T_AmountLog;
import com.evnono.bicycle.entity.T_Bicycle;
import com.evnono.bicycle.entity.T_Rental;
import com.evnono.bicycle.entity.T_Trace;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.entity.T_Version;
import com.evnono.bicycle.entity.UserToken;
import com.evnono.bicycle.entity.vo.T_RentalVo;
import com.evnono.bicycle.util.Pagination;
import com.evnono.bicycle.util.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Holds no request state apart from the singleton reference. Every method builds a new callback
 * object, so the results of overlapping requests stay apart and never overwrite each other's
 * errCode or data.
 */
public class NetworkControl {

    /**
     * Null until the first getInstance call. After that the same object is returned for the life
     * of the process; the class has no other fields.
     */
    private static NetworkControl instance;
    /**
     * Private so that instances are only obtained through getInstance.
     */
    private NetworkControl(){}

    /**
     * Creates the instance on first use and returns the stored one on every later call. The
     * methods keep nothing between calls, so any caller holding the instance gets the same
     * behaviour.
     */
    public static NetworkControl getInstance(){
        if(instance == null){
            instance = new NetworkControl();
        }
        return instance;
    }

    /**
     * Posts username and password with a signed timestamp. On success the server's data string is
     * the token. It is written to Realm and UserInfoControl, and loginStatus becomes 1 before the
     * caller hears back. The callback's doNext is called directly, so no re-login redirect applies
     * to this request.
     */
    public void login(final String phoneNum, String password, final OnNoPendingLoginNetworkRequestCallback<String> callback) {
        // One millisecond value feeds both the signed map and the posted time field. Reading the
        // clock once keeps the two identical; two reads could differ by a millisecond.
        long currentTime = System.currentTimeMillis();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        paramsMap.put("username", phoneNum);
        paramsMap.put("password", password);
        // The map holds exactly the values posted below under the same keys. A field added to or
        // removed from the form without the same change here would leave the signature covering a
        // different set of values.
        String signature = SignUtils.getSign(paramsMap);
        // The tag lets this in-flight request be picked out by OkHttpUtils tag operations, such as
        // cancelling by tag.
        OkHttpUtils.post()
                .tag("login")
                .url(Constants.WEB_URL_LOGIN)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("username", phoneNum)
                .addParams("password", password)
                .build()
                .execute(new Callback<String>() {

                    // These fields pass results from parseNetworkResponse, which runs first, to
                    // onResponse and onAfter, which run later. Each request has its own callback,
                    // so they hold one request's outcome only.
                    private int errCode;
                    private String errMsg;
                    private String token;
                    @Override
                    public String parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        // The cast unboxes the Integer fastjson produces for a small JSON integer.
                        // A missing err_code unboxes null and throws, which sends the request to
                        // onError.
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        // The token is read only when the server code equals the OK constant. Any
                        // other code leaves token null, and that null is what the caller receives
                        // as data.
                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            token = (String) resultMap.get("data");
                        }
                        return token;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // -1 marks a transport failure, a non-success HTTP reply or a parse
                        // exception, as opposed to a code chosen by the server. The empty errMsg
                        // spares callers a null check.
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // onResponse also runs when the server answered with a non-OK err_code,
                        // because that still parses without error. The errCode test is what keeps
                        // a failed login from storing anything.
                        if (errCode == Constants.HTTP_RESPONSE_STATUS_OK) {

                            // getDefaultInstance opens a reference that has to be released by the
                            // matching close below.
                            Realm realm = Realm.getDefaultInstance();
                            // executeTransaction commits when execute returns and cancels the
                            // writes if it throws. Either the old token is replaced by the new
                            // one, or the stored token is left as it was.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Only one UserToken row is kept: every stored row is deleted
                                    // before the new one is created. Logging in twice leaves just
                                    // the latest token.
                                    if (realm.where(UserToken.class).count() > 0) {
                                        realm.delete(UserToken.class);
                                    }
                                    // The primary key is a random UUID with its four dashes
                                    // removed, giving a 32-character hexadecimal string, unique
                                    // per login.
                                    UserToken tokenEntity = realm.createObject(UserToken.class,
                                            UUID.randomUUID().toString().replace("-", ""));
                                    tokenEntity.setToken(token);
                                    tokenEntity.setCreateDate(System.currentTimeMillis());

                                    //写userToken到用户信息控制中心
                                    UserInfoControl.updateToken(tokenEntity.getToken());
                                }
                            });
                            // Closed only after the transaction has committed. loginStatus is set
                            // afterwards, so UserInfoControl already holds the token when the
                            // status reads 1.
                            realm.close();

                            //通知用户信息控制中心已登录
                            UserInfoControl.loginStatus = 1;
                        }
                    }

                    // onAfter runs once per request after either onResponse or onError. The caller
                    // therefore always gets a single report, built from whatever the earlier steps
                    // left in the fields.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // With a null callback the request still stores the token on success but
                        // reports nothing.
                        if (callback != null) {
                            callback.doNext(errCode, errMsg, token);
                        }
                    }
                });

    }

    /**
     * Registers the phone number with a password and a verification code. A successful reply
     * carries a token that is stored exactly as in login, so a successful registration also leaves
     * the user logged in, with loginStatus 1. Results reach the caller through doNext directly.
     */
    public void reg(final String phoneNum, String password, final String regValidateCode, final OnNoPendingLoginNetworkRequestCallback<String> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        paramsMap.put("username", phoneNum);
        // The phone number is signed and posted twice, under username and under cellphone. Both
        // keys have to stay in the map and in the form together.
        paramsMap.put("cellphone", phoneNum);
        paramsMap.put("password", password);
        paramsMap.put("code", regValidateCode);
        String signature = SignUtils.getSign(paramsMap);
        OkHttpUtils.post()
                .tag("reg")
                .url(Constants.WEB_URL_REG)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("username", phoneNum)
                .addParams("cellphone", phoneNum)
                .addParams("password", password)
                .addParams("code", regValidateCode)
                .build()
                .execute(new Callback<String>() {

                    // Same per-request result fields as in login: parse fills them, onError
                    // overwrites the codes, onAfter reads all three.
                    private int errCode;
                    private String errMsg;
                    private String token;

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        // As in login, the token is read only on the OK code; other codes leave it
                        // null for the caller.
                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            token = (String) resultMap.get("data");
                        }
                        return token;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Gated on errCode because a parsed non-OK reply also reaches onResponse.
                        if (errCode == Constants.HTTP_RESPONSE_STATUS_OK) {

                            //写userToken到本地数据库
                            Realm realm = Realm.getDefaultInstance();
                            // The token is stored with an explicit begin and commit here, while
                            // login uses executeTransaction. Stored rows are cleared first, so
                            // only the new token remains after the commit.
                            realm.beginTransaction();
                            if (realm.where(UserToken.class).count() > 0) {
                                realm.delete(UserToken.class);
                            }
                            // The key is again a dashless random UUID of 32 hexadecimal
                            // characters.
                            UserToken tokenEntity = realm.createObject(UserToken.class,
                                    UUID.randomUUID().toString().replace("-", ""));
                            tokenEntity.setToken(token);
                            tokenEntity.setCreateDate(System.currentTimeMillis());
                            // The token is handed to UserInfoControl after this commit, whereas
                            // login does it inside its transaction.
                            realm.commitTransaction();

                            //写userToken到用户信息控制中心
                            UserInfoControl.updateToken(tokenEntity.getToken());
                            // The token was read from the managed UserToken before this close. A
                            // Realm-managed object can no longer be read once its Realm instance
                            // is closed.
                            realm.close();

                            //通知用户信息控制中心已登录
                            UserInfoControl.loginStatus = 1;
                        }
                    }

                    // Reports the code, message and token, which is null unless the server code
                    // was OK.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (callback != null) {
                            callback.doNext(errCode, errMsg, token);
                        }
                    }
                });
    }

    /**
     * Tells the server to end the session for the token; the reply carries no payload. The caller
     * is told through doNext directly with null data, so an expired token is not sent to the login
     * flow here.
     */
    public void logout(String token, final OnNoPendingLoginNetworkRequestCallback<Void> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        String signature = SignUtils.getSign(params);
        // No tag is set on this request, unlike login and registration.
        OkHttpUtils.post()
                .url(Constants.WEB_URL_LOGOUT)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .build()
                .execute(new Callback() {

                    // Result fields for this request. They hold no payload, since the reply is
                    // only read for its codes.
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        // The body is read only for its codes. Returning null gives onResponse
                        // nothing to use.
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    // Clears the token in UserInfoControl for every reply that parsed, whatever
                    // errCode it carried. A transport or parse failure goes to onError instead and
                    // leaves the token in place. The UserToken row in Realm is not touched here.
                    @Override
                    public void onResponse(Object response, int id) {
                        //使用户信息控制类中的token失效
                        UserInfoControl.updateToken(null);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (callback != null) {
                            // Data is always null; only the code and message tell the caller how
                            // the logout went.
                            callback.doNext(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * Asks the server to send a registration code to the phone number. Only the codes come back,
     * and the caller gets them through doNext with null data.
     */
    public void sendRegSMSCode(String phoneNum, final OnNoPendingLoginNetworkRequestCallback<Void> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        // Only time and cellphone are signed and posted. No token exists yet at registration time.
        params.put("cellphone", phoneNum);
        String signature = SignUtils.getSign(params);
        OkHttpUtils.post()
                .url(Constants.WEB_URL_SEND_REG_SMS_CODE)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("cellphone", phoneNum)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    // Nothing to store for this request; the outcome reaches the caller only
                    // through onAfter.
                    @Override
                    public void onResponse(Object response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (callback != null) {
                            // Data is always null; errCode alone says whether the code was sent.
                            callback.doNext(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * Requests a code for password reset. It has the same shape as sendRegSMSCode but a different
     * URL and an extra type field of 1. The codes reach the caller through doNext with null data.
     */
    public void sendRepassSMSCode(String phoneNum, final OnNoPendingLoginNetworkRequestCallback<Void> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put("cellphone", phoneNum);
        // The signed map holds the Integer 1, while the form below posts its text "1". Both have
        // to change together if the type changes.
        params.put("type", 1);
        String signature = SignUtils.getSign(params);
        OkHttpUtils.post()
                .url(Constants.WEB_URL_SEND_REPASS_SMS_CODE)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("cellphone", phoneNum)
                .addParams("type", String.valueOf(1))
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    // No payload to handle; onAfter reports the codes.
                    @Override
                    public void onResponse(Object response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (callback != null) {
                            callback.doNext(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * Fetches the profile for the token and converts data into a T_User. Unlike saveUserInfo,
     * nothing is written to Realm or UserInfoControl. The result goes through doPending, so an
     * expired token starts the login flow instead of reaching doNext.
     */
    public void getUserInfo(String token, final OnNetworkRequestCallback<T_User> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        paramsMap.put(SignUtils.PARAMETERNAME_TOKEN, token);
        String signature = SignUtils.getSign(paramsMap);

        OkHttpUtils.post()
                .url(Constants.WEB_URL_GET_USER_INFO)
                .addParams("time", "" + currentTime)
                .addParams("token", token)
                .addParams("sign", signature)
                .build()
                .execute(new Callback<T_User>() {

                    // Stays null unless the reply code is OK and data converts to a T_User.
                    T_User entity;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_User parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                            // The cast expects data to be a JSON object. An OK reply with null or
                            // non-object data throws here and ends in onError with errCode -1.
                            entity = ((JSONObject) resultMap.get("data")).toJavaObject(T_User.class);
                        }
                        return entity;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    // Empty because the profile only goes to the caller, through onAfter.
                    @Override
                    public void onResponse(T_User response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (callback != null) {
                            callback.doPending(errCode, errMsg, entity);
                        }
                    }
                });
    }

    /**
     * Posts the editable profile fields with the token. On success it replaces the locally stored
     * T_User with the server's copy and passes that copy to UserInfoControl, then reports through
     * doPending so that an expired token leads to login.
     */
    public void saveUserInfo(String token, T_User userInfo, final OnNetworkRequestCallback<T_User> callback) {
        // Birthday is sent as text with a four-digit year, two-digit month and two-digit day
        // joined by dashes. It is formatted in the device's default time zone.
        SimpleDateFormat dateStrFormat = new SimpleDateFormat("yyyy-MM-dd");

        long currentTime = System.currentTimeMillis();
        // The signed map receives each getter's value even when it is null, which HashMap accepts,
        // while the form below skips null fields. How null entries affect the signature depends on
        // SignUtils.
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("icon", userInfo.getIcon());
        params.put("username", userInfo.getUsername());
        params.put("nickname", userInfo.getNickname());
        params.put("sex", userInfo.getSex());
        // Birthday goes into the map only when set, because formatting a null Date throws.
        if(userInfo.getBirthday() != null){
            params.put("birthdayStr", dateStrFormat.format(userInfo.getBirthday()));
        }
        params.put("province", userInfo.getProvince());
        params.put("city", userInfo.getCity());
        params.put("area", userInfo.getArea());
        String signature = SignUtils.getSign(params);
        // A builder variable is kept because the fields added next depend on null checks that
        // cannot sit inside one call chain.
        PostFormBuilder form = OkHttpUtils.post().url(Constants.WEB_URL_SAVE_USER_INFO);
        form.addParams("sign", signature);
        form.addParams("time", "" + currentTime);
        form.addParams("token", token);
        if (userInfo.getIcon() != null)
            form.addParams("icon", userInfo.getIcon());
        if (userInfo.getUsername() != null)
            form.addParams("username", userInfo.getUsername());
        if (userInfo.getNickname() != null)
            form.addParams("nickname", userInfo.getNickname());
        // sex is turned into text by string concatenation, so a number is posted as its decimal
        // digits.
        if (userInfo.getSex() != null)
            form.addParams("sex", "" + userInfo.getSex());
        if (userInfo.getProvince() != null)
            form.addParams("province", userInfo.getProvince());
        if (userInfo.getCity() != null)
            form.addParams("city", userInfo.getCity());
        if (userInfo.getArea() != null)
            form.addParams("area", userInfo.getArea());
        // Formatted again with the same pattern, so the posted text equals the text placed in the
        // signed map.
        if (userInfo.getBirthday() != null) {
            form.addParams("birthdayStr", dateStrFormat.format(userInfo.getBirthday()));
        }
        // Builds and sends the form once all optional fields have been added.
        form.build()
                .execute(new Callback<T_User>() {

                    // The parsed profile, later overwritten in onResponse with the same object
                    // after it has been stored.
                    T_User data;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_User parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                            // Same cast as getUserInfo: an OK reply must carry a data object,
                            // otherwise the request ends in onError.
                            data = ((JSONObject) resultMap.get("data")).toJavaObject(T_User.class);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_User response, int id) {
                        // 请求失败时没有用户数据可保存
                        if (errCode != Constants.HTTP_RESPONSE_STATUS_OK) {
                            return;
                        }

                        //更新本地用户信息
                        Realm realm = Realm.getDefaultInstance();
                        // The delete and the copy run in one transaction, so they commit together.
                        // An exception cancels both, leaving the previous profile stored.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Only the first stored T_User is removed. Replacing it on every
                                // save keeps a single profile row, as long as nothing else adds
                                // rows.
                                T_User user = realm.where(T_User.class).findFirst();
                                if (user != null) {
                                    user.deleteFromRealm();
                                }
                                // copyToRealm stores a managed copy. response itself stays an
                                // unmanaged object, so it can still be read after the Realm is
                                // closed below.
                                realm.copyToRealm(response);
                            }
                        });
                        // Closed after the transaction; the unmanaged response is used after this
                        // point.
                        realm.close();

                        // data already refers to the parsed object. Assigning response keeps
                        // onAfter's value tied to the object that was just stored.
                        data = response;

                        //通知用户信息已更新
                        UserInfoControl.notifyUserInfoUpdated(response);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (callback != null) {
                            // On success data is the saved profile. On any failure it is null, or
                            // whatever parse produced before an exception.
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Uploads the image as a multipart file part named files, using the file's own name, together
     * with the token and a signed time. On success the string form of data is reported through
     * doPending.
     */
    public void uploadUserHeadImg(File headImg, String token, final OnNetworkRequestCallback<String> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        // Only time and token enter the signature; the file part is not in the map.
        String signature = SignUtils.getSign(params);
        OkHttpUtils.post()
                .url(Constants.WEB_URL_UPLOAD_USER_ICON)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addFile("files", headImg.getName(), headImg)
                .build()
                .execute(new Callback<String>() {

                    String data;
                    int errCode;
                    String errMsg;

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if (errCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                            // toString turns any JSON value under data into text. An OK reply with
                            // no data key throws here and ends in onError.
                            data = resultMap.get("data").toString();
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (callback != null) {
                            // Goes through doPending, so an expired token starts the login flow
                            // instead of reaching doNext.
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });

    }

    /**
     * Sets a new password using the username and a verification code. No token is needed, so the
     * result goes to doNext with null data.
     */
    public void resetPassword(String username, String validateCode, String newPassword, final OnNoPendingLoginNetworkRequestCallback<Void> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put("username", username);
        params.put("code", validateCode);
        // The new password is signed under newpass, the same key as the form field below.
        params.put("newpass", newPassword);
        String signature = SignUtils.getSign(params);
        OkHttpUtils.post()
                .url(Constants.WEB_URL_RESET_PASSWORD)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("username", username)
                .addParams("code", validateCode)
                .addParams("newpass", newPassword)
                .build()
                .execute(new Callback() {
                    int errCode;
                    String errMsg;

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (callback != null) {
                            // Data is always null; success is read from errCode.
                            callback.doNext(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * Looks up the device's public address from an external lookup service and sends no signature
     * or time. The base address comes from the bicycle.ipLookup system property, or a built-in
     * host when it is unset, with the lookup path appended.
     */
    public void getHostIp(final OnNoPendingLoginNetworkRequestCallback<String> callback) {
        OkHttpUtils.post()
                .url(System.getProperty("bicycle.ipLookup", "http://ip.taobao.com") + "/service/getIpInfo.php")
                .addParams("ip", "myip")
                .build()
                .execute(new Callback<String>() {
                    // errCode starts at 0 and data at a preset address string. The caller receives
                    // exactly these values when the request fails or the reply has no address.
                    int errCode;
                    String data = "10.10.10.0";
                    @Override
                    public String parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        JSONObject resultJson = JSON.parseObject(result);
                        // The lookup reply has its own code field, with 0 treated as success. It
                        // is mapped onto the app's OK and ERROR constants, so callers compare
                        // against the same constants as elsewhere.
                        if(resultJson.getIntValue("code") == 0){
                            // Reads ip from the nested data object. A missing data object throws
                            // here, leaving both fields at their earlier values.
                            data = resultJson.getJSONObject("data").getString("ip");
                            errCode = Constants.HTTP_RESPONSE_STATUS_OK;
                        }else{
                            errCode = Constants.HTTP_RESPONSE_STATUS_ERROR;
                        }
                        return data;
                    }

                    // Left empty, so a failed lookup keeps errCode at its starting 0 and data at
                    // the preset string instead of setting -1.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            // errMsg is always null for this request; only errCode and the address
                            // are meaningful.
                            callback.doNext(errCode, null, data);
                        }
                    }
                });
    }

    /**
     * Asks for the newest version record with type 0, posted as text. It carries no signature,
     * time or token, and reports through doNext directly.
     */
    public void checkNewVersion(final OnNoPendingLoginNetworkRequestCallback<T_Version> callback) {
        OkHttpUtils.post()
                .url(Constants.WEB_URL_CHECK_NEW_VERSION)
                .addParams("type", "0")
                .build()
                .execute(new Callback() {
                    // Stays null both on failure and when the server has no version to offer.
                    T_Version data;
                    int errCode;
                    String errMsg;
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // An empty data object means no record. data then stays null while
                            // errCode is OK, so a null T_Version with the OK code is a normal
                            // result.
                            JSONObject dataJson = (JSONObject) resultMap.get("data");
                            if(dataJson.size()>0){
                                data = dataJson.toJavaObject(T_Version.class);
                            }
                        }
                        // The version is kept in the field and read by onAfter, so the returned
                        // null does not matter.
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            // Calls doNext directly, bypassing doPending.
                            callback.doNext(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Fetches one page of T_AmountLog records filtered by type. Page number and page size come
     * from the Pagination passed in, and a new Pagination built from the reply goes back through
     * doPending.
     */
    public void getCreditRecords(Pagination<T_AmountLog> pagination, T_AmountLog searchFilter,
                                 String token,
                                 final OnNetworkRequestCallback<Pagination<T_AmountLog>> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("pageNum", pagination.getPageNum());
        params.put("numPerPage", pagination.getNumPerPage());
        // searchFilter must be non-null because getType is called on it.
        params.put("type", searchFilter.getType());
        String signature = SignUtils.getSign(params);
        OkHttpUtils.post()
                .url(Constants.WEB_URL_GET_CREDIT_RECORDS)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("pageNum", String.valueOf(pagination.getPageNum()))
                .addParams("numPerPage", String.valueOf(pagination.getNumPerPage()))
                .addParams("type", String.valueOf(searchFilter.getType()))
                .build()
                .execute(new Callback<Pagination<T_AmountLog>>() {

                    Pagination<T_AmountLog> data;
                    int errCode;
                    String errMsg;

                    @Override
                    public Pagination<T_AmountLog> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            // Pagination.class carries no element type, so the paging fields are
                            // mapped first. The inner data array is then rebuilt element by
                            // element as T_AmountLog.
                            data =  jsonObj.toJavaObject(Pagination.class);
                            //设置记录列表
                            JSONArray recordsJSONArr = jsonObj.getJSONArray("data");
                            List<T_AmountLog> records = new ArrayList<>();
                            // An empty array leaves an empty list. A missing inner data array
                            // throws here and ends in onError.
                            for(int i=0 ; i<recordsJSONArr.size() ; i++){
                                JSONObject obj = recordsJSONArr.getJSONObject(i);
                                records.add(obj.toJavaObject(T_AmountLog.class));
                            }
                            // Replaces whatever list the generic mapping produced with the typed
                            // records.
                            data.setData(records);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Pagination<T_AmountLog> response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            // On success data is a new Pagination object; the one passed in is
                            // only read for its page values.
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Lists bicycles near a coordinate. No token is needed, so doPending on this callback type
     * simply forwards to doNext. The bicycles sit in a data array nested inside the reply's data
     * object.
     */
    public void getNearbyBicycleList(double latitude, double longitude,
                                     final OnNoPendingLoginNetworkRequestCallback<List<T_Bicycle>> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        // Coordinates are boxed Doubles in the signed map and decimal text in the form; for
        // example 31.5 is posted as "31.5".
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        String signature = SignUtils.getSign(params);
        OkHttpUtils.post()
                .url(Constants.WEB_URL_GET_NEARBY_BICYCLE_LIST)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("latitude", String.valueOf(latitude))
                .addParams("longitude", String.valueOf(longitude))
                .build()
                .execute(new Callback<List<T_Bicycle>>() {

                    List<T_Bicycle> data;
                    int errCode;
                    String errMsg;

                    @Override
                    public List<T_Bicycle> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            // The list is created only on success, so a failed request reports
                            // null rather than an empty list.
                            data = new ArrayList<>();
                            JSONArray recordsJSONArr = jsonObj.getJSONArray("data");
                            // Each array element is converted to T_Bicycle. An empty array gives
                            // an empty list, and a missing array throws and ends in onError.
                            for(int i=0 ; i<recordsJSONArr.size() ; i++){
                                JSONObject obj = recordsJSONArr.getJSONObject(i);
                                data.add(obj.toJavaObject(T_Bicycle.class));
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(List<T_Bicycle> response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Asks the server to unlock a bicycle for the token's user and reports the bicycle it returns.
     * Connect, read and write timeouts are each raised to 120 000 ms, two minutes, per request.
     */
    public void unlockBike(Long bicycleId, String token, final OnNetworkRequestCallback<T_Bicycle> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        // A null bicycleId is posted as the text "null", because String.valueOf on a null object
        // gives that string.
        params.put("bicycleId", bicycleId);
        String signature = SignUtils.getSign(params);
        OkHttpUtils
                .post()
                .url(Constants.WEB_URL_UNLOCK_BIKE)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("bicycleId", String.valueOf(bicycleId))
                .build()
                .connTimeOut(120_000)//连接超时时间
                .readTimeOut(120_000)//读取超时时间
                .writeTimeOut(120_000)//写入超时时间
                .execute(new Callback<T_Bicycle>() {

                    T_Bicycle data;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_Bicycle parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // An OK reply must carry a data object here; null data throws and ends
                            // in onError.
                            data = ((JSONObject)resultMap.get("data")).toJavaObject(T_Bicycle.class);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Bicycle response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            // Goes through doPending, so an expired token starts the login flow.
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Locks a bicycle at the given position for the token's user, with connect, read and write
     * timeouts of 60 000 ms, one minute each. An OK reply with an empty data object reports null
     * data.
     */
    public void lockBike(Double latitude, Double longitude, String token, Long bicycleId, final OnNetworkRequestCallback<T_Bicycle> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        // latitude and longitude are boxed here. If either is null, the form below posts "null"
        // for it.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("bicycleId", bicycleId);

        String signature = SignUtils.getSign(params);
        OkHttpUtils
                .post()
                .url(Constants.WEB_URL_LOCK_BIKE)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("latitude", String.valueOf(latitude))
                .addParams("longitude", String.valueOf(longitude))
                .addParams("bicycleId", String.valueOf(bicycleId))
                .build()
                .connTimeOut(60_000)//连接超时时间
                .readTimeOut(60_000)//读取超时时间
                .writeTimeOut(60_000)//写入超时时间
                .execute(new Callback<T_Bicycle>() {

                    T_Bicycle data;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_Bicycle parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // The data object is checked for entries before conversion, so an
                            // empty object gives null instead of an empty T_Bicycle.
                            if(((JSONObject)resultMap.get("data")).size()>0){
                                data = ((JSONObject)resultMap.get("data")).toJavaObject(T_Bicycle.class);
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Bicycle response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Fetches the bicycle currently tied to the token's user. An OK reply must contain a data
     * object, which is converted to T_Bicycle and reported through doPending.
     */
    public void getUserCurrentBike(String token, final OnNetworkRequestCallback<T_Bicycle> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);

        String signature = SignUtils.getSign(params);
        OkHttpUtils
                .post()
                .url(Constants.WEB_URL_GET_CURRENT_BIKE_STATUS)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .build()
                .execute(new Callback<T_Bicycle>() {

                    T_Bicycle data;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_Bicycle parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // No emptiness check here, unlike lockBike: an empty object converts
                            // to a T_Bicycle with unset fields.
                            data = ((JSONObject)resultMap.get("data")).toJavaObject(T_Bicycle.class);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Bicycle response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Fetches one page of the user's rentals as T_RentalVo. The paging values come from the
     * Pagination passed in, and the filled page is reported through doPending.
     */
    public void getRentalHistoryList(Pagination<T_RentalVo> pagination, String token, final OnNetworkRequestCallback<Pagination<T_RentalVo>> callback) {

        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        // Page size and page number are signed and posted under the same keys; the order of
        // entries does not change a HashMap's contents.
        params.put("numPerPage", pagination.getNumPerPage());
        params.put("pageNum", pagination.getPageNum());
        String signature = SignUtils.getSign(params);
        OkHttpUtils
                .post()
                .url(Constants.WEB_URL_GET_RENTAL_HISTORY_LIST)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("numPerPage", String.valueOf(pagination.getNumPerPage()))
                .addParams("pageNum", String.valueOf(pagination.getPageNum()))
                .build()
                .execute(new Callback<Pagination<T_RentalVo>>() {
                    Pagination<T_RentalVo> data;
                    int errCode;
                    String errMsg;

                    @Override
                    public Pagination<T_RentalVo> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if (errCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            // The paging fields are mapped from the raw class; the record list is
                            // rebuilt below with the element type.
                            data = jsonObj.toJavaObject(Pagination.class);
                            List<T_RentalVo> rentalVoList = new ArrayList<>();
                            // totalCount controls whether the inner array is read at all. A count
                            // of 0 leaves an empty list without touching data.data. A missing
                            // totalCount unboxes null and throws, which ends in onError.
                            if (jsonObj.getInteger("totalCount") > 0) {
                                JSONArray dataJsonArr = jsonObj.getJSONArray("data");
                                for (int i = 0; i < dataJsonArr.size(); i++) {
                                    JSONObject obj = dataJsonArr.getJSONObject(i);
                                    rentalVoList.add(obj.toJavaObject(T_RentalVo.class));
                                }
                            }
                            // On success setData always receives a list, so zero rentals give an
                            // empty list rather than null.
                            data.setData(rentalVoList);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Pagination<T_RentalVo> response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Fetches the trace points of one rental. Here data is a bare JSON array of points, not a
     * paged object, and each element becomes a T_Trace.
     */
    public void getRentalHistoryTracePointList(Long rentalId, String token, final OnNetworkRequestCallback<List<T_Trace>> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        // rentalId is signed as a Long and posted as its text; a null id becomes "null".
        params.put("rentalId", rentalId);
        String signature = SignUtils.getSign(params);
        OkHttpUtils
                .post()
                .url(Constants.WEB_URL_GET_RENTAL_HISTORY_TRACE_POINT_LIST)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("rentalId", String.valueOf(rentalId))
                .build()
                .execute(new Callback<List<T_Trace>>() {

                    List<T_Trace> data;
                    int errCode;
                    String errMsg;

                    @Override
                    public List<T_Trace> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            JSONArray dataJsonArr = (JSONArray) resultMap.get("data");
                            // The list is created only on success, so a failure reports null; an
                            // empty array gives an empty list.
                            data = new ArrayList<>();
                            for(int i=0 ; i<dataJsonArr.size() ; i++){
                                JSONObject jsonObj = dataJsonArr.getJSONObject(i);
                                data.add(jsonObj.toJavaObject(T_Trace.class));
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(List<T_Trace> response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Looks up a bicycle by the imei argument, which is signed and posted under the key code. No
     * token is sent, and doPending on this callback type forwards straight to doNext.
     */
    public void getBikeInfo(String imei, final OnNoPendingLoginNetworkRequestCallback<T_Bicycle> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put("code", imei);
        String signature = SignUtils.getSign(params);
        OkHttpUtils
                .post()
                .url(Constants.WEB_URL_GET_BIKE_INFO_BY_IMEI)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("code", imei)
                .build()
                .execute(new Callback<T_Bicycle>() {
                    T_Bicycle data;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_Bicycle parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // An OK reply must carry a data object; null data throws and ends in
                            // onError.
                            data = ((JSONObject)resultMap.get("data")).toJavaObject(T_Bicycle.class);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Bicycle response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Requests a payment order string for the token's user, optionally for a given price. The
     * string form of data is reported through doPending.
     */
    public void payRentalAlipay(String token, Long price, final OnNetworkRequestCallback<String> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        // price is optional. It enters the signed map and the form under the same null check, so
        // both always carry the same fields.
        if(price != null)
            params.put("price", price);

        String signature = SignUtils.getSign(params);
        PostFormBuilder formBuilder = OkHttpUtils
                .post()
                .url(Constants.WEB_URL_GET_PAY_RENTAL_ALIPAY)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token);
        if(price != null)
            formBuilder.addParams("price", String.valueOf(price));
        formBuilder.build()
                .execute(new Callback<String>() {
                    String data;
                    int errCode;
                    String errMsg;

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // toString is used so whatever JSON value sits under data reaches the
                            // caller as text.
                            data = resultMap.get("data").toString();
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Fetches the deposit still to pay as a Long, reported through doPending.
     */
    public void getDepositToPay(String token, final OnNetworkRequestCallback<Long> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);

        String signature = SignUtils.getSign(params);
        PostFormBuilder formBuilder = OkHttpUtils
                .post()
                .url(Constants.WEB_URL_GET_DEPOSIT_TO_PAY)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token);
        formBuilder.build()
                .execute(new Callback<Long>() {
                    Long data;
                    int errCode;
                    String errMsg;

                    @Override
                    public Long parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // The value is converted through its text, so 199 becomes 199L. A
                            // decimal such as 1.5 makes Long.valueOf throw, which ends in onError.
                            data = Long.valueOf(resultMap.get("data").toString());
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Long response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Fetches a configuration map with only a signed time and no token. doPending here just
     * forwards to doNext.
     */
    public void getBikeConfig(final OnNoPendingLoginNetworkRequestCallback<Map<String, String>> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);

        String signature = SignUtils.getSign(params);
        PostFormBuilder formBuilder = OkHttpUtils
                .post()
                .url(Constants.WEB_URL_GET_BIKE_CONFIG)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime));
        formBuilder.build()
                .execute(new Callback<Map<String, String>>() {
                    Map<String, String> data;
                    int errCode;
                    String errMsg;

                    @Override
                    public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            JSONObject dataJsonObj = (JSONObject)resultMap.get("data");
                            // The data object's entries are copied into a plain Map. The declared
                            // String value type is not checked when the map is built.
                            data = dataJsonObj.toJavaObject(Map.class);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Map<String, String> response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Sends one position sample for a bicycle with the user's token and reports the stored T_Trace
     * through doPending.
     */
    public void addTraceInfo(long bicycleId, double longitude, double latitude, String token, final OnNetworkRequestCallback<T_Trace> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        // The id and coordinates are primitives here, so none of them can be null; they are posted
        // as their decimal text.
        params.put("bicycleId", bicycleId);
        params.put("longitude", longitude);
        params.put("latitude", latitude);

        String signature = SignUtils.getSign(params);
        PostFormBuilder formBuilder = OkHttpUtils
                .post()
                .url(Constants.WEB_URL_ADD_TRACE_INFO)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("bicycleId", String.valueOf(bicycleId))
                .addParams("longitude", String.valueOf(longitude))
                .addParams("latitude", String.valueOf(latitude));
        formBuilder.build()
                .execute(new Callback<T_Trace>() {
                    T_Trace data;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_Trace parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // An OK reply must carry a data object; null data throws and ends in
                            // onError.
                            JSONObject dataJsonObj = (JSONObject)resultMap.get("data");
                            data = dataJsonObj.toJavaObject(T_Trace.class);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Trace response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Fetches the user's latest rental whose bike has not been returned. An OK reply with an empty
     * data object means there is none and reports null data.
     */
    public void getRecentNotReturnedBikeInfo(String token, final OnNetworkRequestCallback<T_Rental> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);

        String signature = SignUtils.getSign(params);
        PostFormBuilder formBuilder = OkHttpUtils
                .post()
                .url(Constants.WEB_URL_GET_RECENT_NOT_RETURNED_BIKE)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token);
        formBuilder.build()
                .execute(new Callback<T_Rental>() {
                    T_Rental data;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_Rental parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // Checked for entries first, so an empty object gives null rather than
                            // an empty T_Rental.
                            if(((JSONObject)resultMap.get("data")).size()>0){
                                data = ((JSONObject)resultMap.get("data")).toJavaObject(T_Rental.class);
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Rental response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Pauses the user's current ride on a bicycle and reports the returned bicycle state. Connect,
     * read and write timeouts are 60 000 ms each.
     */
    public void pauseBike(Long bicycleId, String token, final OnNetworkRequestCallback<T_Bicycle> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        // A null bicycleId is posted as the text "null".
        params.put("bicycleId", bicycleId);

        String signature = SignUtils.getSign(params);
        PostFormBuilder formBuilder = OkHttpUtils
                .post()
                .url(Constants.WEB_URL_PAUSE_BIKE)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("bicycleId", String.valueOf(bicycleId));
        formBuilder.build()
                .connTimeOut(60_000)//连接超时时间
                .readTimeOut(60_000)//读取超时时间
                .writeTimeOut(60_000)//写入超时时间
                .execute(new Callback<T_Bicycle>() {
                    T_Bicycle data;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_Bicycle parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // An OK reply must carry a data object to convert; otherwise the
                            // request ends in onError.
                            data = ((JSONObject)resultMap.get("data")).toJavaObject(T_Bicycle.class);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Bicycle response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Resumes a paused ride. Its request shape, timeouts and result handling match pauseBike; only
     * the URL differs.
     */
    public void resumeBike(Long bicycleId, String token, final OnNetworkRequestCallback<T_Bicycle> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("bicycleId", bicycleId);

        String signature = SignUtils.getSign(params);
        PostFormBuilder formBuilder = OkHttpUtils
                .post()
                .url(Constants.WEB_URL_RESUME_BIKE)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("bicycleId", String.valueOf(bicycleId));
        formBuilder.build()
                .connTimeOut(60_000)//连接超时时间
                .readTimeOut(60_000)//读取超时时间
                .writeTimeOut(60_000)//写入超时时间
                .execute(new Callback<T_Bicycle>() {
                    T_Bicycle data;
                    int errCode;
                    String errMsg;

                    @Override
                    public T_Bicycle parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            // Same conversion as pauseBike; null data on an OK reply ends in
                            // onError.
                            data = ((JSONObject)resultMap.get("data")).toJavaObject(T_Bicycle.class);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(T_Bicycle response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }

    /**
     * Fetches one page of T_AccountLog records filtered by status, using the page values of the
     * Pagination passed in, and reports a new filled Pagination through doPending.
     */
    public void getBalanceRecords(Pagination<T_AccountLog> pagination, T_AccountLog searchFilter,
                                  String token,
                                  final OnNetworkRequestCallback<Pagination<T_AccountLog>> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("pageNum", pagination.getPageNum());
        params.put("numPerPage", pagination.getNumPerPage());
        // searchFilter must be non-null, since getStatus is called on it; its value is signed here
        // and posted as text below.
        params.put("status", searchFilter.getStatus());
        String signature = SignUtils.getSign(params);
        OkHttpUtils.post()
                .url(Constants.WEB_URL_GET_ACCOUNT_BALANCE_LOG)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("pageNum", String.valueOf(pagination.getPageNum()))
                .addParams("numPerPage", String.valueOf(pagination.getNumPerPage()))
                .addParams("status", String.valueOf(searchFilter.getStatus()))
                .build()
                .execute(new Callback<Pagination<T_AccountLog>>() {

                    Pagination<T_AccountLog> data;
                    int errCode;
                    String errMsg;

                    @Override
                    public Pagination<T_AccountLog> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");

                        if(errCode == Constants.HTTP_RESPONSE_STATUS_OK){
                            JSONObject jsonObj = (JSONObject) resultMap.get("data");
                            // Mapped from the raw Pagination class first; the records are then
                            // converted one by one to T_AccountLog.
                            data =  jsonObj.toJavaObject(Pagination.class);
                            //设置记录列表
                            JSONArray recordsJSONArr = jsonObj.getJSONArray("data");
                            List<T_AccountLog> records = new ArrayList<T_AccountLog>();
                            // An empty array gives an empty list; a missing inner array throws and
                            // ends in onError.
                            for(int i=0 ; i<recordsJSONArr.size() ; i++){
                                JSONObject obj = recordsJSONArr.getJSONObject(i);
                                records.add(obj.toJavaObject(T_AccountLog.class));
                            }
                            data.setData(records);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Pagination<T_AccountLog> response, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            callback.doPending(errCode, errMsg, data);
                        }
                    }
                });
    }
    /**
     * Reports a fault description for the bicycle identified by imei, with the user's token. Only
     * the codes come back. It calls doPending, which on this callback type forwards to doNext, so
     * an expired token is not redirected to login.
     */
    public void uploadFault(String imei, String detail, String token, final OnNoPendingLoginNetworkRequestCallback<Void> callback) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put(SignUtils.PARAMETERNAME_TIME, currentTime);
        params.put(SignUtils.PARAMETERNAME_TOKEN, token);
        params.put("imei", imei);
        // The description is signed and posted under details, while the parameter is named detail.
        params.put("details", detail);
        String signature = SignUtils.getSign(params);
        OkHttpUtils
                .post()
                .url(Constants.WEB_URL_UPLOAD_FAULT)
                .addParams("sign", signature)
                .addParams("time", String.valueOf(currentTime))
                .addParams("token", token)
                .addParams("imei", imei)
                .addParams("details", detail)
                .build()
                .execute(new Callback<Void>() {

                    int errCode;
                    String errMsg;

                    @Override
                    public Void parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Map<String, Object> resultMap = JSON.parseObject(result, Map.class);
                        errCode = (int) resultMap.get("err_code");
                        errMsg = (String) resultMap.get("err_msg");
                        // Void callbacks can only return null; the codes are all that is kept.
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errCode = -1;
                        errMsg = "";
                    }

                    @Override
                    public void onResponse(Void response, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(callback != null){
                            // Data is always null for this request.
                            callback.doPending(errCode, errMsg, null);
                        }
                    }
                });
    }

    /**
     * Callback base for requests that take no login redirect. doPending forwards every result
     * unchanged to doNext, so callers get the same outcome whichever of the two the request
     * invokes.
     */
    public static abstract class OnNoPendingLoginNetworkRequestCallback<T>{

        /**
         * Accepts any code, including the token-expired one, and passes it through to doNext.
         */
        public void doPending(int resultCode, String errMsg, T data){
            doNext(resultCode, errMsg, data);
        }
        /**
         * Receives the server's err_code, or -1 after a failed request, with its message and the
         * parsed payload. For most requests the payload is null unless the code is OK.
         */
        public abstract void doNext(int resultCode, String errMsg, T data);
    }

    /**
     * Callback base for token-bearing requests. It keeps an Activity and a request code so that an
     * expired token can be handed to UserInfoControl.pendingLogin, which gets both.
     */
    public static abstract class OnNetworkRequestCallback<T>{

        /**
         * The Activity passed to pendingLogin when the token has expired; it is stored as given.
         */
        protected Activity activity;
        /**
         * Request code passed to pendingLogin along with the Activity.
         */
        protected int loginRequestCode;

        /**
         * Both values are only stored here and used only by doPending.
         */
        public OnNetworkRequestCallback(Activity activity, int loginRequestCode){
            this.activity = activity;
            this.loginRequestCode = loginRequestCode;
        }

        /**
         * Only the token-expired code is intercepted. loginStatus becomes -1 and pendingLogin
         * starts the login flow, and doNext is not called, so the caller's handler never sees that
         * result. Every other code, including -1 from onError, goes to doNext.
         */
        public void doPending(int resultCode, String errMsg, T data){
            // 301: 需要重新登录
            if (resultCode == Constants.HTTP_RESPONSE_STATUS_TOKEN_EXPIRED) {
                UserInfoControl.loginStatus = -1;

                UserInfoControl.pendingLogin(activity, loginRequestCode);
            } else {
                doNext(resultCode, errMsg, data);
            }
        }
        /**
         * Receives every outcome except the token-expired code, which doPending diverts to the
         * login flow.
         */
        public abstract void doNext(int resultCode, String errMsg, T data);
    }
}
