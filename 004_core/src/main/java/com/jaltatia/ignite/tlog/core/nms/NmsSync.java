/*
 * Fetches per-IP user details from an NMS service over HTTP. getUserMap logs in first when no
 * session exists or the last login is COOKIE_AGE seconds old. loginSuccess gets an RSA key and key
 * id through getEncryptInfo, sends the encrypted credentials, and stores the returned Set-Cookie
 * values in cookies, which go with every sync request. A USER_RELOGIN error triggers another login
 * and a repeat of the call. Only the age check and the login are serialized on this instance; the
 * sync request runs outside the lock.
 */
package com.jaltatia.ignite.tlog.core.nms;

import com.alibaba.fastjson.JSONObject;
import com.jaltatia.ignite.jeelib.common.Errors;
import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.utils.JsonUtils;
import com.jaltatia.ignite.tlog.core.utils.HttpUtils;
import com.jaltatia.ignite.libs.developersdk.utils.RsaUtils;
import com.jaltatia.ignite.tlog.core.utils.TimeUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @explain  从nms同步数据至tlog服务get端
 */
@Component
public class NmsSync {
    private static final Logger log = LoggerFactory.getLogger(NmsSync.class);

    /** nms登录地址 */
    @Value("${tlog.nmsSync.loginUrl}")
    private String loginUrl;

    /** 获取nms rsa加密信息的地址 */
    @Value("${tlog.nmsSync.encryptUrl}")
    private String encryptUrl;

    /** nms主节点用户名 */
    @Value("${tlog.nmsSync.username}")
    private String username;

    /** nms主节点密码 */
    @Value("${tlog.nmsSync.password}")
    private String password;

    /** nms同步用户信息接口地址 */
    @Value("${tlog.nmsSync.syncUserUrl}")
    private String syncUserUrl;

    /** nms登录成功返回的cookies */
    private List<String> cookies;

    /** 上次nms登录时间 */
    private long lastLoginTime;

    /** cookie有效时间，10*60秒 */
    private static final int COOKIE_AGE = 10 * 60;

    /**
     * 从nms层同步用户信息
     */
    public Map<String,Map<String,String>> getUserMap(Set<String> ipList){
        //若session过期，需再次登录
        synchronized (this){
            // Zero means never logged in. With a login at t=1000 s, a call at t=1600 gives 600 >=
            // 600 and logs in again.
            if(lastLoginTime==0 || (TimeUtils.currentTimeSecond()-lastLoginTime>=COOKIE_AGE)){
                if(loginSuccess()){
                    lastLoginTime=TimeUtils.currentTimeSecond();
                }else {
                    // Null signals failure to callers. lastLoginTime stays unchanged, so the next
                    // call tries to log in again.
                    return null;
                }
            }
        }

        //发起http请求，以body传参
        JSONObject requestBody=new JSONObject();
        requestBody.put("ipList",ipList);

        //携带cookie发起http请求
        ResponseEntity responseEntity=HttpUtils.post(syncUserUrl,requestBody,cookies);
        log.info("post url={} , body={}",syncUserUrl,requestBody);

        // The body is taken as a JSON string and mapped onto ApiResult. Its result is then cast to
        // the nested map type without a shape check.
        ApiResult apiResult= JsonUtils.json2bean((String) responseEntity.getBody(),ApiResult.class);
        log.info("response is {}",JsonUtils.bean2Json(apiResult));

        if(apiResult.isSuccess()){
            return (Map<String, Map<String, String>>) apiResult.getResult();
        }

        //  登录过期，需要重新登录
        if(apiResult.getErrorCode()==Errors.USER_RELOGIN.getErrorCode() && loginSuccess()){
            // Reached only when the error code is USER_RELOGIN and a new login succeeded,
            // replacing cookies. If that login fails, the && short-circuits into the error branch.
            return getUserMap(ipList);
        }
        //其他异常
        else {
            log.error("sync with nms error ,result is {}", JsonUtils.bean2Json(apiResult));
            return null;
        }
    }


    /**
     * Posts with no body to encryptUrl. Returns the result map only for error code 0, and null on
     * any exception or other code.
     */
    private Map<String,String> getEncryptInfo(){
        ResponseEntity res=null;
        ApiResult result=null;
        try {
            res=HttpUtils.post(encryptUrl,null);
            result=JsonUtils.json2bean((String) res.getBody(),ApiResult.class);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            return null;
        }
        if(result.getErrorCode() == 0){
            return (Map<String, String>) result.getResult();
        }
        log.error("get encryptInfo error,error code ={}", result.getErrorCode());
        return null;
    }

    /**
     * nms登录，调用http模块获取nms登录信息，获取session
     */
    private boolean loginSuccess(){
        Map<String,String> encryptMap=getEncryptInfo();
        if (encryptMap==null){
            return false;
        }
        // The same key string both encrypts the request and decrypts the response. loginKeyId goes
        // out as the LoginKeyID header.
        String publicAuthKey = encryptMap.get("loginAuthKey"); //RSA 公钥
        String loginKeyId=encryptMap.get("loginKeyId");

        JSONObject obj=new JSONObject();
        obj.put("username",username);
        obj.put("password",password);

        ResponseEntity res=null;
        ApiResult apiResult=null;
        try {
            List<String> loginkeyHeader=new ArrayList<>();
            loginkeyHeader.add(loginKeyId);
            HttpHeaders headers=new HttpHeaders();
            headers.add("LoginKeyID",loginKeyId);
            /**
             * 1.获取登录body
             * 2.用rsa实现加密
             * 3.base64编码
             * 4.body以 byte[]形式传
             */
            byte[] bodyByte=obj.toString().getBytes(StandardCharsets.UTF_8);
            // Credentials travel as RSA-encrypted UTF-8 JSON, Base64-encoded. The response body
            // comes back Base64-encoded and is decrypted with the same key.
            byte[] requestBody=RsaUtils.encrypt(bodyByte,publicAuthKey);
            res=HttpUtils.post(loginUrl, Base64.getEncoder().encode(requestBody),headers);

            //  登录接口body加密传输，需要解密
            byte[] encryptedBody=Base64.getDecoder().decode(res.getBody().toString());
            String decryptStr=new String(RsaUtils.decrypt(encryptedBody,publicAuthKey));
            apiResult=JsonUtils.json2bean(decryptStr,ApiResult.class);
            log.info("http login response body={}",JsonUtils.bean2Json(apiResult));
        }catch (Exception e){
            log.error(e.getMessage(),e);
            return false;
        }
        //  判断登录接口是否正常返回
        if(CollectionUtils.isEmpty(res.getHeaders()) || apiResult.getErrorCode() != 0){
            // Fails when the response has no headers or a non-zero error code; cookies keep their
            // previous value.
            log.error("login failed , can not get session info and error is {}", JsonUtils.bean2Json(apiResult));
            return false;
        }

        //  获取用户登录后的cookies
        cookies=res.getHeaders().get("Set-Cookie");
        // cookies now hold this login's Set-Cookie values, replacing any earlier session.
        return true;
    }
}
