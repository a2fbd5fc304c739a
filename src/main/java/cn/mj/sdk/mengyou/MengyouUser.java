/*
 * Holder for one legacy account: account, password and nick. It is filled field by field through
 * the setters, and nick has a setter but no getter.
 */
package cn.mj.sdk.mengyou;

/**
 * 盟友账号 (the field names are the keys of the legacy file, read by JsonTool)
 */
public class MengyouUser {
    private String account;
    private String password;
    private String nick;

    public MengyouUser() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
