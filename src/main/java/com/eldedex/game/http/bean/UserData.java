/*
 * Receives the user part of the login answer from Gson, which fills the private fields by their
 * names. Keys missing from the answer leave null strings and false flags.
 */
package com.eldedex.game.http.bean;

import com.eldedex.game.innerbean.BindInfo;

/** The user part of the server's login answer, filled by Gson. */
public class UserData {
    private String uid;
    private String displayUid;
    private String username;
    private String token;
    private String openType;
    private String mobile;
    /**
     * For these flags to be read, the JSON keys must be isGuest, isNewUser and isPreRegister,
     * which are the field names.
     */
    private boolean isGuest;
    private boolean isNewUser;
    private boolean isPreRegister;
    private BindInfo bindInfo;

    public String getUid() { return uid; }
    public String getDisplayUid() { return displayUid; }
    public String getUsername() { return username; }
    public String getToken() { return token; }
    public String getOpenType() { return openType; }
    public String getMobile() { return mobile; }
    public boolean isGuest() { return isGuest; }
    public boolean isNewUser() { return isNewUser; }
    public boolean isPreRegister() { return isPreRegister; }
    public BindInfo getBindInfo() { return bindInfo; }
    public void setBindInfo(BindInfo bindInfo) { this.bindInfo = bindInfo; }
}
