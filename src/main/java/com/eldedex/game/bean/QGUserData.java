/*
 * Holds the logged-in user's fields for the game through plain getters and setters with no checks,
 * so whatever the builder sets is what the game reads.
 */
package com.eldedex.game.bean;

/**
 * The logged-in user as the game sees it, built by UserSessionManager.toQGUserData().
 */
public class QGUserData {
    /**
     * uid and displayUid are separate fields, each set on its own, and neither is derived from the
     * other.
     */
    private String uid;
    private String displayUid;
    private String userName;
    private String token;
    private String openType;
    /**
     * The three flags read false until set, so a builder that skips them reports a non-guest,
     * existing user without pre-registration.
     */
    private boolean guest;
    private boolean newUser;
    private boolean preReg;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getdisplayUid() { return displayUid; }
    public void setDisplayUid(String displayUid) { this.displayUid = displayUid; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getOpenType() { return openType; }
    public void setOpenType(String openType) { this.openType = openType; }
    public boolean isGuest() { return guest; }
    public void setGuest(boolean guest) { this.guest = guest; }
    public boolean isNewUser() { return newUser; }
    public void setNewUser(boolean newUser) { this.newUser = newUser; }
    public boolean isPreReg() { return preReg; }
    public void setPreReg(boolean preReg) { this.preReg = preReg; }
}
