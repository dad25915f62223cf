package com.jaltatia.ignite.examples;

import com.alibaba.fastjson.JSON;
import com.jaltatia.ignite.libs.developersdk.api.TumsClient;
import com.jaltatia.ignite.libs.developersdk.vo.ResultVO;

/**
 * Uses the SDK: logs in, asks which users hold three IPs, logs out. A failed login is printed and ends the run.
 * Arguments: host[:port] user password, e.g. 127.0.0.1:18443 admin admin123 for the stand-in in stubs/.
 */
public class SdkExample {
    public static void main(String[] args) {
        TumsClient client = new TumsClient(args[1], args[2], args[0]);
        ResultVO login = client.login();
        System.out.println("login:  " + JSON.toJSONString(login));
        if (login.getErrorCode() != 0) {
            return;
        }
        System.out.println("users:  " + client.request("{\"ipList\":[\"10.0.0.1\",\"10.0.0.2\",\"10.0.0.3\"]}",
                "/nms/v1/user/getUserByIp"));
        System.out.println("logout: " + JSON.toJSONString(client.logout()));
    }
}
