package com.jaltatia.ignite.libs.developersdk.api;

import com.alibaba.fastjson.JSON;
import com.jaltatia.ignite.libs.developersdk.constants.Constants;
import com.jaltatia.ignite.libs.developersdk.error.TumsSdkException;
import com.jaltatia.ignite.libs.developersdk.utils.HttpsClientRequestFactory;
import com.jaltatia.ignite.libs.developersdk.utils.RsaUtils;
import com.jaltatia.ignite.libs.developersdk.vo.EncryptKeyForLoginResponseVO;
import com.jaltatia.ignite.libs.developersdk.vo.LoginUserVO;
import com.jaltatia.ignite.libs.developersdk.vo.ResultVO;

import java.net.ConnectException;
import java.net.URLDecoder;
import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class TumsClient {

    private final String userName;
    private final String password;
    private final String host;
    //Referer field in header
    //If you want to set referer with other ip, please set this field
    private final String referer;
    private boolean isLogin;

    private String cookie;
    private String rsaKey;
    private final RestTemplate restTemplate = new RestTemplate(new HttpsClientRequestFactory());
    private static final String USER_OFFLINE_ERROR = "User is not online.";

    /**
     * Constructor of TumsClient
     *
     * @param userName login username
     * @param password login password
     * @param host     device ip
     * @param referer  referer setting
     */
    public TumsClient(String userName, String password, String host, String referer) {
        this.userName = userName;
        this.password = password;
        this.host = Constants.HTTPS_STR_HEAD + host;
        this.referer = Constants.HTTPS_STR_HEAD + referer;
        isLogin = false;
    }

    /**
     * Constructor of TumsClient
     *
     * @param userName login username
     * @param password login password
     * @param host     device ip
     */
    public TumsClient(String userName, String password, String host) {
        this.userName = userName;
        this.password = password;
        this.host = Constants.HTTPS_STR_HEAD + host;
        this.referer = this.host;
        isLogin = false;
    }

    /**
     * Get encrypt key for login
     *
     * @return EncryptKeyForLoginResponseVO
     */
    private EncryptKeyForLoginResponseVO getEncryptKeyForLogin() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add(HttpHeaders.REFERER, referer);
        ResponseEntity<String> authKeyResponse;
        try {
            authKeyResponse = this.restTemplate.postForEntity(this.host + Constants.GET_ENCRYPT_KEY_FOR_LOGIN_PATH,
                    new HttpEntity<>(headers),
                    String.class);
        } catch (Exception e) {
            if (e.getCause() instanceof ConnectException) {
                throw new TumsSdkException("Connect error, please make sure the host value [" + this.host + "] is correct.", e);
            }
            throw new TumsSdkException("Fail to get auth key response for login.", e);
        }
        return JSON.parseObject(authKeyResponse.getBody(), EncryptKeyForLoginResponseVO.class);
    }

    /**
     * Login
     * @return Login error code and response
     */
    public ResultVO login() {
        EncryptKeyForLoginResponseVO keyForLoginVo = getEncryptKeyForLogin();
        if (keyForLoginVo.getErrorCode() != 0) {
            return new ResultVO(keyForLoginVo.getErrorCode(), "Fail to get rsa key for login, the message of " +
                    "getEncryptKeyForLogin interface:[" + keyForLoginVo.getMsg() + "].");
        }
        ResponseEntity<String> loginResponse = sendEncryptBodyForLogin(keyForLoginVo);

        String decryptedLoginResponseBody;
        try {
            decryptedLoginResponseBody = RsaUtils.getDecryptBody(Objects.requireNonNull(loginResponse.getBody()),
                    keyForLoginVo.getResult().getLoginAuthKey());
        } catch (Exception e) {
            throw new TumsSdkException("Fail to decrypt login response body.", e);
        }
        ResultVO resultVO = JSON.parseObject(decryptedLoginResponseBody, ResultVO.class);

        if (resultVO.getErrorCode() == 0) {
            String setCookieContent = removeBrackets(Objects.requireNonNull(loginResponse.getHeaders().get(Constants.SET_COOKIE_HEADER)).toString());
            //remove cookie attributes (eg. stok=ae4b17*****;path=/;httponly;secure;)
            cookie = setCookieContent.substring(0, setCookieContent.indexOf(';'));
            try {
                rsaKey = URLDecoder.decode(removeBrackets(Objects.requireNonNull(loginResponse.getHeaders().get(Constants.AUTH_KEY_HEADER)).toString()), "UTF-8");
            } catch (Exception e) {
                throw new TumsSdkException("Fail to get rsa key.", e);
            }
            this.isLogin = true;
        }
        return resultVO;
    }

    /**
     * Send encrypt body for login
     *
     * @param keyForLoginResponseVo last step response
     * @return login response
     */
    private ResponseEntity<String> sendEncryptBodyForLogin(EncryptKeyForLoginResponseVO keyForLoginResponseVo) {
        String loginAuthKey = keyForLoginResponseVo.getResult().getLoginAuthKey();
        String loginKeyId = keyForLoginResponseVo.getResult().getLoginKeyId();
        LoginUserVO loginUserVo = new LoginUserVO(this.userName, this.password);
        String encryptBody;
        try {
            encryptBody = RsaUtils.getEncryptBody(loginUserVo.toString(), loginAuthKey);
        } catch (Exception e) {
            throw new TumsSdkException("Fail to encrypt Body.", e);
        }

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add(HttpHeaders.REFERER, referer);
        headers.add(Constants.LOGIN_KEY_ID_HEAD, loginKeyId);

        return this.restTemplate.postForEntity(this.host + Constants.LOGIN_PATH,
                new HttpEntity<>(encryptBody, headers),
                String.class);
    }

    /**
     * Logout
     * @return logout error code and response
     */
    public ResultVO logout() {
        assureLogin();
        String logoutResponse = request(null, Constants.LOGOUT_PATH);
        ResultVO logoutResultVO = new ResultVO(logoutResponse);
        if (logoutResultVO.getErrorCode() == 0) {
            this.isLogin = false;
        }
        return logoutResultVO;
    }

    /**
     * After login success, header will receive a cookie, this method get cookie for further requests.
     *
     * @return cookie string
     */
    public String getCookie() {
        assureLogin();
        return cookie;
    }

    /**
     * Get RSA Key for encrypt and decrypt body data for further requests according to some interfaces.
     *
     * @return rsa key
     */
    public String getRsaKey() {
        assureLogin();
        return rsaKey;
    }

    /**
     * Send post request
     *
     * @param body post body
     * @param path http path after host
     * @return response body
     */
    public String request(String body, String path) {
        return requestWithEncryptLabel(body, path, false);
    }

    /**
     * Send encrypt post request, body will be encrypted and response body will be decrypted
     *
     * @param body post body
     * @param path http path after host
     * @return response body
     */
    public String requestEncryptedApi(String body, String path) {
        return requestWithEncryptLabel(body, path, true);
    }

    private String requestWithEncryptLabel(String body, String path, boolean isEncryptApi) {
        assureLogin();
        String sentBody = body;
        if (isEncryptApi) {
            try {
                sentBody = RsaUtils.getEncryptBody(body, this.rsaKey);
            } catch (Exception e) {
                throw new TumsSdkException("Fail to encrypt Body.", e);
            }
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add(HttpHeaders.REFERER, referer);
        headers.add(HttpHeaders.COOKIE, this.cookie);
        String responseBody = this.restTemplate.postForEntity(this.host + path,
                new HttpEntity<>(sentBody, headers), String.class).getBody();
        if (isEncryptApi) {
            try {
                responseBody = RsaUtils.getDecryptBody(Objects.requireNonNull(responseBody), this.rsaKey);
            } catch (Exception e) {
                throw new TumsSdkException("Fail to decrypt Body.", e);
            }
        }

        //If receive relogin error code, redo login and send request
        Integer errorCode = new ResultVO(responseBody).getErrorCode();
        if (errorCode != null && errorCode.equals(Constants.RELOGIN_ERROR_CODE)) {
            isLogin = false;
            login();
            return requestWithEncryptLabel(body, path, isEncryptApi);
        } else {
            return responseBody;
        }
    }

    private String removeBrackets(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        char firstC = '[';
        char lastC = ']';
        if (value.charAt(0) == firstC && value.charAt(value.length() - 1) == lastC) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * check if login; if user not login, throws exception
     */
    private void assureLogin() {
        if (!this.isLogin) {
            throw new TumsSdkException(USER_OFFLINE_ERROR);
        }
    }

}
