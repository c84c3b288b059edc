package com.yc.wanjia.Friends;

/** A member looked up by key: flag > 0 when found; follow 1 = followed, 0 = not followed. */
public class FriendsBaseInfo {
    /**
     * Above zero only when found; friendBaseInfo sets 1, or 0 when the server refuses.
     */
    private int flag;
    private String headUrl;
    private String nick;
    /**
     * -1 when the reply had no follow value or the lookup was refused.
     */
    private int follow;

    public FriendsBaseInfo(int flag, String headUrl, String nick, int follow) {
        this.flag = flag;
        this.headUrl = headUrl;
        this.nick = nick;
        this.follow = follow;
    }

    public int getFlag() {
        return flag;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNick() {
        return nick;
    }

    public int getFollow() {
        return follow;
    }
}
