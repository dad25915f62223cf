/*
 * Keeps one UserToken per thread in a ThreadLocal. setToken replaces the holder, and the getters
 * return null when none is set. deleteToken nulls only the token inside the holder, so
 * getCloudUsername still answers and TokenFilter can see that the token was cleared.
 */
package com.jaltatia.ignite.jeelib.basecloud;

public class TokenUtil {

    private static ThreadLocal<UserToken> threadToken = new ThreadLocal<UserToken>();
    public static void setToken(UserToken token) {
        threadToken.set(token);
    }

    /**
     * @return token
     */
    public static String getToken() {
        UserToken userToken = threadToken.get();
        return null == userToken ? null : userToken.getToken();
    }

    public static void deleteToken() {
        UserToken userToken = threadToken.get();
        if (null == userToken) {
            return;
        }
        // The holder is mutated in place rather than removed, which keeps the username readable.
        userToken.setToken(null);
    }

    public static class UserToken {
        private String cloudUsername;
        private String token;

        public String getCloudUsername() {
            return cloudUsername;
        }

        public void setCloudUsername(String cloudUsername) {
            this.cloudUsername = cloudUsername;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public UserToken() {
        }

        public UserToken(String cloudUsername, String token) {
            this.cloudUsername = cloudUsername;
            this.token = token;
        }
    }

    public static String getCloudUsername() {
        UserToken userToken = threadToken.get();
        return null == userToken ? null : userToken.getCloudUsername();
    }


}
