/*
 * Holds one Item per platform, filled by Gson from the server's answer. A platform whose key is
 * missing from the answer gets a null Item, so callers check each getter for null.
 */
package com.eldedex.game.innerbean;

/** The bind state of an account per platform, filled by Gson from the server's answer. */
public class BindInfo {
    /**
     * These field names are the JSON keys Gson matches, so each must be spelled exactly as in the
     * answer.
     */
    private Item bindFB, bindGoogle, bindEmail, bindVK, bindPlay, bindLine, bindTwitter, bindNaver, bd94hi,
            bdTapTap, bdPPID, signApple, bdTiktok;

    public Item getBindFB() { return bindFB; }
    public Item getBindGoogle() { return bindGoogle; }
    public Item getBindEmail() { return bindEmail; }
    public Item getBindVK() { return bindVK; }
    public Item getBindPlay() { return bindPlay; }
    public Item getBindLine() { return bindLine; }
    public Item getBindTwitter() { return bindTwitter; }
    public Item getBindNaver() { return bindNaver; }
    public Item getBd94hi() { return bd94hi; }
    public Item getBdTapTap() { return bdTapTap; }
    public Item getBdPPID() { return bdPPID; }
    public Item getSignApple() { return signApple; }
    public Item getBdTiktok() { return bdTiktok; }

    /**
     * bind is false and otherAccountName is null when their keys are absent.
     */
    public static class Item {
        private boolean bind;
        private String otherAccountName;

        public boolean isBind() { return bind; }
        public String getOtherAccountName() { return otherAccountName; }
    }
}
