/*
 * Coordinates three account stores behind a process-wide singleton: the database, the dat file and
 * the older properties file. Saves and deletes go to the dat file and then the database on a
 * background executor. getUsers reconciles the stores, falls back to the properties file, and
 * delivers a sorted list through the callback on the main thread. The database loader is created
 * lazily on the executor thread, from whichever context that task has.
 */
package cn.mj.sdk.business.user;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.entry.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UserManager {
    private InnerUserLoaderInterface dbUser;
    private InnerUserLoaderInterface datUser = new UserForDat();
    private InnerUserLoaderInterface propertiesUser = new UserForProperties();

    private final Object lock = new Object();
    /**
     * Created on first use as a single-thread executor unless setExcutor supplied one beforehand;
     * with a single thread, queued saves, deletes and loads run in submission order.
     */
    private ExecutorService mExcutor;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private UserManager(){}

    public static UserManager getInstance(){
       return UserManagerHolder._INSTANCE;
    }

    public void setExcutor(ExecutorService mExcutor) {
        this.mExcutor = mExcutor;
    }

    public void saveUser(UserInfo userInfo, Context context){
        if(mExcutor == null) {
            mExcutor = Executors.newSingleThreadExecutor();
        }
        // The lock covers only the submission, not the store work done inside the task.
        synchronized (lock) {
            mExcutor.execute(new Runnable() {
                @Override
                public void run() {
                    datUser.saveUser(userInfo, context);
                    if(dbUser == null){
                        dbUser = new UserForDb(context);
                    }
                    dbUser.saveUser(userInfo, context);
                }
            });
        }
    }

    public void deleteUser(UserInfo userInfo, Context context){
        if(mExcutor == null) {
            mExcutor = Executors.newSingleThreadExecutor();
        }
        synchronized (lock) {
            mExcutor.execute(new Runnable() {
                @Override
                public void run() {
                    datUser.deleteUser(userInfo, context);
                    if(dbUser == null){
                        dbUser = new UserForDb(context);
                    }
                    dbUser.deleteUser(userInfo, context);
                }
            });
        }
    }

    public void getUsers(final UserLoaderInterface loaderInterface){
        if(mExcutor == null) {
            mExcutor = Executors.newSingleThreadExecutor();
        }
        mExcutor.execute(new Runnable() {
            @Override
            public void run() {
                Application application = SdkCenterManger.getInstance().getApplication();
                if(dbUser == null){
                    dbUser = new UserForDb(application);
                }
                List<UserInfo> userInfos = dbUser.getUsers();
                List<UserInfo> userInfosDat = datUser.getUsers();
                // The database is the primary source; the dat list is consulted to find accounts
                // missing from it.
                if(userInfos != null && userInfos.size() > 0){
                    if(userInfosDat != null && !userInfosDat.equals(userInfos)){
                        //数据库与dat文件不相同，需要合并再存储
                        Set<UserInfo> userInfoSet = new LinkedHashSet<>(userInfos);
                        Set<UserInfo> userInfoSetDat = new LinkedHashSet<>(userInfosDat);
                        //dat文件有数据库没有的账号,合并后存储
                        if(userInfoSet.addAll(userInfoSetDat)){
                            // Reached only when addAll found dat accounts absent from the database
                            // list; each merged account is then saved to both stores, and because
                            // every dat save moves its entry to the front, the dat file ends up in
                            // reverse of this iteration.
                            for (UserInfo userInfo:userInfoSet) {
                                dbUser.saveUser(userInfo, application);
                                datUser.saveUser(userInfo, application);
                            }
                        }

                        // The union keeps database entries first, followed by dat-only ones,
                        // before the sort below.
                        userInfos = new ArrayList<>(userInfoSet);
                    }
                }else {
                    userInfos = userInfosDat;
                }
                // Only when both the database and the dat file come back empty is the properties
                // file read; its accounts are copied into the dat file so later loads find them
                // there.
                if(userInfos == null || userInfos.size() <= 0) {
                    //读取properties文件, 并插入到dat文件
                    List<UserInfo> tempUserInfos = propertiesUser.getUsers();
                    if (tempUserInfos != null && tempUserInfos.size() > 0) {
                        for (UserInfo userInfo : tempUserInfos) {
                            datUser.saveUser(userInfo, application);
                        }
                    }
                    userInfos = tempUserInfos;
                }
                if(userInfos != null && userInfos.size() > 0){
                    //声明副本，防止原来的列表遍历过程被删除
                    final ArrayList<UserInfo> userInfosTemp = new ArrayList<>(userInfos);
                    // This changes the shared UserInfo objects themselves, not only the copied
                    // list.
                    for (UserInfo userInfo : userInfosTemp){
                        //统一手机号登录格式
                        if(!TextUtils.isEmpty(userInfo.getPhone())){
                            userInfo.setUserName(userInfo.getPhone());
                        }
                    }
                    //排序，最新登录的排前面
                    Collections.sort(userInfosTemp, new Comparator<UserInfo>() {
                        @Override
                        public int compare(UserInfo o1, UserInfo o2) {
                            // Orders by lastLoginTime, newest first; for example, times 200, 500
                            // and 0 become 500, 200, 0.
                            return Long.compare(o2.getLastLoginTime(), o1.getLastLoginTime());
                        }
                    });
                    // Both outcomes are posted to the main looper, so callbacks never run on the
                    // executor thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loaderInterface.onLoadSuccess(userInfosTemp);
                        }
                    });
                }else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loaderInterface.onLoadFail("加载不到数据");
                        }
                    });
                }
            }
        });
    }

    /**
     * The holder class delays creating the singleton until getInstance is first called, and class
     * initialisation ensures only one instance is made.
     */
    private static class UserManagerHolder{
        private final static UserManager _INSTANCE = new UserManager();
    }
}
