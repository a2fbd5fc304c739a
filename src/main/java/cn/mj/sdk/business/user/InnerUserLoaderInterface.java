/*
 * Common contract for the account stores: save, delete, read the first entry, and read every saved
 * account.
 */
package cn.mj.sdk.business.user;

import android.content.Context;

import cn.mj.sdk.entry.UserInfo;

import java.util.List;

interface InnerUserLoaderInterface {
    public void saveUser(UserInfo userInfo, Context context);
    public void deleteUser(UserInfo userInfo, Context context);
    public UserInfo getUser(Context context);
    public List<UserInfo> getUsers();
}
