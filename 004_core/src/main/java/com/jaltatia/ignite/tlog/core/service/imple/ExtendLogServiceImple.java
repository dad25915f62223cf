/*
 * Fills a flow log's extend map with AP MAC, station MAC, station type and project id, fetched
 * from the NMS service and cached per srcip+routermac+projectid key. extendFlowLog reads the cache
 * and calls getMacInfo on a miss, after an hour, or after three minutes for a key whose entry is a
 * fallback. getMacInfo first calls getHttpHeaderInfo, which gets key info from getEncryptInfo and
 * then logs in. It then posts the MAC query with the session cookie. Failures return default
 * values and add the key to defaultSet, so it is retried sooner. The maps are static, so every
 * instance in the JVM shares them.
 */
package com.jaltatia.ignite.tlog.core.service.imple;

import com.alibaba.fastjson.JSONObject;
import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.utils.JsonUtils;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.domain.vo.MacInfoDTO;
import com.jaltatia.ignite.tlog.core.service.IExtendLogService;
import com.jaltatia.ignite.tlog.core.utils.HttpUtils;
import com.jaltatia.ignite.libs.developersdk.utils.RsaUtils;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ExtendLogServiceImple implements IExtendLogService {

    private static final Logger log = LoggerFactory.getLogger(ExtendLogServiceImple.class);
    /**
     * lastUpdate is written just before the cache, so a key with a cache entry also has a
     * timestamp.
     */
    private static Map<String,Map<String,String>> flowLogExtendCache = new ConcurrentHashMap<>();
    /**
     * Time in epoch milliseconds when each key was last filled. Both expiry checks in
     * extendFlowLog and isEmptyFlash read it.
     */
    private static Map<String,Long> lastUpdate = new ConcurrentHashMap<>();
    /**
     * Keys whose cached entry came from a fallback in getMacInfo. These keys are refetched after
     * DEFAULT_TIME instead of EXPIRE_TIME.
     */
    private static Set<String> defaultSet = ConcurrentHashMap.newKeySet();
    /**
     * 3 × 60 × 1000 = 180000 ms, three minutes.
     */
    private static long DEFAULT_TIME = 3 * 60 * 1000;
    /**
     * 60 × 60 × 1000 = 3600000 ms, one hour.
     */
    private static long EXPIRE_TIME = 60 * 60 * 1000;

    /**
     * The NMS endpoints and credentials come from configuration. The password is held
     * Base64-encoded and decoded at login.
     */
    @Value("${tlog.cqTelFlow.nmsLoginUrl}")
    private String nmsLoginUrl;
    @Value("${tlog.cqTelFlow.nmsEncryptUrl}")
    private String nmsEncryptUrl;
    @Value("${tlog.cqTelFlow.nmsMacUrl}")
    private String nmsMacUrl;
    @Value("${tlog.cqTelFlow.nmsUserName}")
    private String userName;
    @Value("${tlog.cqTelFlow.nmsPassword}")
    private String password;
    /**
     * Fallback values used when NMS gives no usable answer.
     */
    private static final String DEFAULT_MAC = "00:00:00:00:00:00";
    private static final String DEFAULT_TYPE = "MOBILE";

    @Override
    public void extendFlowLog(TLog tLog){
        // The map is changed in place and then set back on the log.
        Map<String,String> extend = tLog.getExtend();
        String ip = extend.get("srcip");
        String mac = extend.get("routermac");
        String projectId = extend.get("projectid");
        String staMac = extend.get("stamac");
        // Logs missing any of these three fields are left unchanged. srcip may be null, and then
        // it appears as "null" in the key.
        if(mac == null || projectId == null || staMac == null){
            log.debug("deal with old log report");
            return;
        }
        String keys = ip + mac + projectId ;
        // Short-circuit order matters here. lastUpdate.get is reached only once a non-empty entry
        // exists, and lastUpdate is written first, so the value is non-null. Example: for an entry
        // filled at T, the second clause turns true after T+60 min. A fallback key filled at T is
        // refetched after T+3 min.
        if(CollectionUtils.isEmpty(flowLogExtendCache.get(keys)) || System.currentTimeMillis() - lastUpdate.get(keys) > EXPIRE_TIME || isEmptyFlash(keys)){
            MacInfoDTO result = getMacInfo(mac,projectId,ip,staMac,keys);
            // A null result leaves both the log and the cache unchanged.
            if(result == null) return;
            extend.put("apmac",result.getApMac());
            extend.put("stamac",result.getStaMac());
            extend.put("statype",result.getStaType());
            extend.put("projectid",result.getProjectId());
            Map<String,String> valueMap = new HashMap<>();
            valueMap.put("apmac",result.getApMac());
            valueMap.put("stamac",result.getStaMac());
            valueMap.put("statype",result.getStaType());
            valueMap.put("projectid",result.getProjectId());
            lastUpdate.put(keys,System.currentTimeMillis());
            flowLogExtendCache.put(keys,valueMap);
        }else{
            // On a cache hit, missing fields become "" and a missing project id becomes "0", the
            // same id the default DTO uses.
            Map<String,String> resultMap = flowLogExtendCache.get(keys);
            extend.put("apmac",resultMap.get("apmac") == null ? "" : resultMap.get("apmac"));
            extend.put("stamac",resultMap.get("stamac") == null ? "" : resultMap.get("stamac"));
            extend.put("statype",resultMap.get("statype") == null ? "" : resultMap.get("statype"));
            extend.put("projectid",resultMap.get("projectid") == null ? "0" : resultMap.get("projectid"));
        }
        tLog.setExtend(extend);
    }

    /**
     * 查询不到则每3分钟更新一次
     * @param keys  srcip + routermac + projectid
     * @return true 需要重新查询  false 不需要重新查询
     */
    private boolean isEmptyFlash(String keys) {
        // Example: a key in defaultSet filled 200 s ago gives 200000 > 180000, so it returns true.
        return  defaultSet.contains(keys) && System.currentTimeMillis() - lastUpdate.get(keys) > DEFAULT_TIME;
    }

    /**
     * 获取AP信息，Mesh路由器信息，终端信息，小路由器信息
     *
     */
    private MacInfoDTO getMacInfo(String mac,String projectId,String srcIp,String staMac,String keys) {
        // Login comes first. Null means the key request or the login failed.
        HttpHeaders headers = getHttpHeaderInfo();
        if(headers == null){//防抖处理，如果nms服务不可用，尽量少去请求nms服务
            log.error("can't get mac info use default");
            // Marks the key so extendFlowLog retries it after three minutes instead of an hour.
            defaultSet.add(keys);
            return getDefaultMacInfoDTO(staMac);
        }
        defaultSet.remove(keys);
        List<String> cookies = new ArrayList<>();
        // Only the first Set-Cookie value is forwarded as the session for the MAC query.
        cookies.add(headers.get("Set-Cookie").get(0));
        JSONObject requestBody = new JSONObject();
        requestBody.put("staIp", srcIp);
        // MACs are sent with dashes, e.g. "aa:bb:cc" becomes "aa-bb-cc". A non-numeric projectId
        // makes Long.valueOf throw NumberFormatException, which propagates out of extendFlowLog.
        requestBody.put("routerMac",mac.replace(":","-"));
        requestBody.put("projectId",Long.valueOf(projectId));
        requestBody.put("staMac", staMac.replace(":","-"));
        ResponseEntity macInfoResponse = HttpUtils.post(nmsMacUrl,requestBody,cookies);
        ApiResult macInfoResult = JsonUtils.json2bean((String)macInfoResponse.getBody(), ApiResult.class);
        // Code 0: the result map is bound to MacInfoDTO, and the key loses its fallback mark.
        if(macInfoResult.getErrorCode() == 0){
            log.info("get result from nms: {}", JsonUtils.bean2Json(macInfoResult));
            defaultSet.remove(keys);
            return JsonUtils.map2Bean((Map)macInfoResult.getResult(),MacInfoDTO.class);
        }else if (macInfoResult.getErrorCode() == -204006){//未获取到终端信息，兜底接口改为前端接收的终端MAC，防止前端筛选时找不到数据
            log.warn("can't get sta mac info use default");
            // This fallback is not marked for a short retry, so it stays cached for the full hour.
            // It keeps the log's project id.
            defaultSet.remove(keys);
            MacInfoDTO macInfoDTO = new MacInfoDTO();
            macInfoDTO.setProjectId(projectId);
            macInfoDTO.setApMac(DEFAULT_MAC);
            macInfoDTO.setStaMac(staMac);
            macInfoDTO.setStaType(DEFAULT_TYPE);
            return macInfoDTO;
        }else if (macInfoResult.getErrorCode() == -80301){
            log.error("can't get router info use default");
            defaultSet.add(keys);
            return getDefaultMacInfoDTO(staMac);
        }
        log.error("can't get mac info use default");
        defaultSet.add(keys);
        return getDefaultMacInfoDTO(staMac);
    }

    /**
     * 默认值
     * @param staMac
     * @return
     */
    private MacInfoDTO getDefaultMacInfoDTO(String staMac) {
        // The default uses an all-zero AP MAC, the log's own station MAC, type MOBILE and project
        // id "0".
        MacInfoDTO macInfoDTO = new MacInfoDTO();
        macInfoDTO.setApMac(DEFAULT_MAC);
        macInfoDTO.setStaMac(staMac);
        macInfoDTO.setStaType(DEFAULT_TYPE);
        macInfoDTO.setProjectId("0");
        return macInfoDTO;
    }

    /**
     * 获取加密信息
     *
     * @return
     */
    private Map<String, String> getEncryptInfo() {
        ResponseEntity res = null;
        ApiResult result = null;
        try {
            // The request is posted with no body. Any exception in the request or in parsing
            // returns null.
            res = HttpUtils.post(nmsEncryptUrl,null);
            result = JsonUtils.json2bean((String)res.getBody(), ApiResult.class);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
        // On success, the result map supplies loginAuthKey and loginKeyId to getHttpHeaderInfo.
        if (result.getErrorCode() == 0) {
            return (Map) result.getResult();
        }
        log.error("get encryptInfo error,error code ={}", result.getErrorCode());
        return null;
    }

    /**
     * 登录nms获取session信息
     * 公钥加密
     */
    private HttpHeaders getHttpHeaderInfo() {
        // 获取登录认证公钥等信息
        Map<String, String> encryptMap = getEncryptInfo();
        if(encryptMap == null){
            return null;
        }
        // The same loginAuthKey encrypts the login request and decrypts its response.
        String publicAuthKey = encryptMap.get("loginAuthKey");
        String loginKeyId = encryptMap.get("loginKeyId");
        // 创建用户参数
        JSONObject obj = new JSONObject();
        obj.put("username", userName);
        // The configured password is Base64-decoded to text before it goes into the JSON.
        obj.put("password", new String(Base64.getDecoder().decode(password)));
        // http请求返回体
        ResponseEntity res = null;
        ApiResult apiResult = null;
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.add("LoginKeyID",loginKeyId);
            // The request path is JSON, then UTF-8 bytes, then RSA encryption, then Base64, sent
            // with the LoginKeyID header. The response goes back through Base64 decoding and RSA
            // decryption into JSON.
            byte[] bodyByte = obj.toString().getBytes("UTF-8");
            byte[] requestBody = RsaUtils.encrypt(bodyByte,publicAuthKey);
            res = HttpUtils.post(nmsLoginUrl, Base64.getEncoder().encode(requestBody),headers);
            byte[] bodyBytes = Base64.getDecoder().decode(res.getBody().toString());
            String decryptStr = new String(RsaUtils.decrypt(bodyBytes,publicAuthKey));
            apiResult = JsonUtils.json2bean(decryptStr, ApiResult.class);
            log.info("http login response body={}", JsonUtils.bean2Json(apiResult));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
        // Success needs both response headers and error code 0. The headers carry the Set-Cookie
        // that getMacInfo forwards.
        if (CollectionUtils.isEmpty(res.getHeaders()) || apiResult.getErrorCode() != 0) {
            log.error("login failed , can not get session info and error code is {}", apiResult.getErrorCode());
            return null;
        }
        return res.getHeaders();
    }
}
