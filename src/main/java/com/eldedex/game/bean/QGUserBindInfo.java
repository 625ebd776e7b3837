/*
 * Collects one account's bind state per platform through plain setters and turns it into JSON with
 * Gson on toString(). Only the values set before toString() is called appear in that JSON.
 */
package com.eldedex.game.bean;

import com.google.gson.Gson;

/**
 * Which platforms the account is bound to; toString() is the JSON that Unity receives.
 */
public class QGUserBindInfo {
    /**
     * Gson uses these field names as the JSON keys, so renaming a field changes what the receiver
     * reads. A flag left unset is written as false.
     */
    private boolean bindFacebook, bindGoogle, bindEmail, bindVk, bindPlay, bindLine, bindTwitter, bindNaver,
            bind94Hi, bindTapTap, bindPPID, bindApple, bindTikTok, bindPhone;
    /**
     * Gson leaves out null fields by default, so an account name that was never set is absent from
     * the JSON rather than written as null.
     */
    private String fbAccountName, googleAccountName, emailAccountName, vkAccountName, playAccountName,
            lineAccountName, twitterAccountName, naverAccountName, tapTapAccountName, ppidAccountName,
            appleAccountName, tiktokAccountName, phoneNum;

    public void setBindFacebook(boolean v) { bindFacebook = v; }
    public void setFbAccountName(String v) { fbAccountName = v; }
    public void setBindGoogle(boolean v) { bindGoogle = v; }
    public void setGoogleAccountName(String v) { googleAccountName = v; }
    public void setBindEmail(boolean v) { bindEmail = v; }
    public void setEmailAccountName(String v) { emailAccountName = v; }
    public void setBindVk(boolean v) { bindVk = v; }
    public void setVkAccountName(String v) { vkAccountName = v; }
    public void setBindPlay(boolean v) { bindPlay = v; }
    public void setPlayAccountName(String v) { playAccountName = v; }
    public void setBindLine(boolean v) { bindLine = v; }
    public void setLineAccountName(String v) { lineAccountName = v; }
    public void setBindTwitter(boolean v) { bindTwitter = v; }
    public void setTwitterAccountName(String v) { twitterAccountName = v; }
    public void setBindNaver(boolean v) { bindNaver = v; }
    public void setNaverAccountName(String v) { naverAccountName = v; }
    public void setBind94Hi(boolean v) { bind94Hi = v; }
    public void setBindTapTap(boolean v) { bindTapTap = v; }
    public void setTapTapAccountName(String v) { tapTapAccountName = v; }
    public void setBindPPID(boolean v) { bindPPID = v; }
    public void setPpidAccountName(String v) { ppidAccountName = v; }
    public void setBindApple(boolean v) { bindApple = v; }
    public void setAppleAccountName(String v) { appleAccountName = v; }
    public void setBindTikTok(boolean v) { bindTikTok = v; }
    public void setTiktokAccountName(String v) { tiktokAccountName = v; }
    public void setBindPhone(boolean v) { bindPhone = v; }
    public void setPhoneNum(String v) { phoneNum = v; }

    @Override
    public String toString() {
        // A new Gson serializes every field. For example, after only setBindGoogle(true) and
        // setGoogleAccountName("g"), the output holds all 14 flags, 13 of them false, and
        // googleAccountName is the only name.
        return new Gson().toJson(this);
    }
}
