package com.eldedex.game.http.bean;

/** The server's answer to a login, filled by Gson. */
public class LoginData {
    private String authToken;
    private UserData userData;
    private String tips;

    public String getAuthToken() { return authToken; }
    public UserData getUserData() { return userData; }
    public String getTips() { return tips; }
}
