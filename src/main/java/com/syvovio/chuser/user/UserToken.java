/*
 * Holds a credential as three strings: the token, the user name and the password. It can be built
 * empty and filled through setters, or all at once; UserTokenInfo rebuilds it with the
 * three-argument constructor in token, user name, password order.
 */
package com.syvovio.chuser.user;

/**
 * 用户凭证：token、用户名和密码（由StoreUnit以fastjson文本存储）。
 */
public class UserToken {

    private String token;
    private String userName;
    private String password;

    public UserToken() {
    }

    public UserToken(String token, String userName, String password) {
        this.token = token;
        this.userName = userName;
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
