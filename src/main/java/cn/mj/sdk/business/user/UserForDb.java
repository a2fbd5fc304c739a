/*
 * Account store backed by UserDataBase, adapting its session calls to the loader contract; getUser
 * returns the first session as stored.
 */
package cn.mj.sdk.business.user;

import android.app.Application;
import android.content.Context;

import cn.mj.sdk.db.UserDataBase;
import cn.mj.sdk.entry.UserInfo;

import java.util.List;

class UserForDb implements InnerUserLoaderInterface{
    Context applicationContext;

    /**
     * Keeps only the application context, since getUsers receives no context and must reuse this
     * one.
     */
    public UserForDb(Context context) {
        if(context instanceof  Application){
            applicationContext = context;
        }else {
            applicationContext = context.getApplicationContext();
        }
    }

    @Override
    public void saveUser(UserInfo userInfo, Context context) {
        UserDataBase.getInstance(context).update(userInfo);
    }

    @Override
    public void deleteUser(UserInfo userInfo, Context context) {
        // Removes by user id, whereas the file-backed stores delete by user name.
        UserDataBase.getInstance(context).removeSessionByAccountId(userInfo.getUserId());
    }

    @Override
    public UserInfo getUser(Context context) {
        List<UserInfo> userDbInfos = UserDataBase.getInstance(context).getAllSessions();
        if(userDbInfos != null && userDbInfos.size() > 0){
            return userDbInfos.get(0);
        }else {
            return null;
        }
    }

    @Override
    public List<UserInfo> getUsers() {
        return UserDataBase.getInstance(applicationContext).getAllSessions();
    }
}
