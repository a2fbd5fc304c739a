/*
 * Works out where the file-backed account list lives and moves any copy left in the app cache
 * directory to that location. On older Android it uses a shared external path. On newer Android it
 * uses the app-specific external directory. The path is computed once and kept, and all reading
 * and writing is inherited from UserLoader, which calls getFilePath on every operation. When both
 * the cache and external files exist, mergeUserInfo combines them by user name and removes the
 * cache file after a successful write.
 */
package cn.mj.sdk.business.user;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.entry.UserInfoList;
import cn.mj.sdk.util.AesUtil;
import cn.mj.sdk.util.FileUtil;
import cn.mj.sdk.util.FileUtils;

import fusion.mj.means.proxy.FusionCommonSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class UserForDat extends UserLoader{
    static final String USERINF_NEW = "USER.DAT";
    /**
     * Null until the first getFilePath call; afterwards the same path is returned for the life of
     * this object, so the migration below runs at most once per instance.
     */
    private String cacheFilePath;

    @Override
    String getFilePath() {
        if(cacheFilePath == null) {
            Application application = SdkCenterManger.getInstance().getApplication();
            // True below Android Q, or on Q itself when the app targets below Q; for example API
            // 28 takes this branch, while API 29 with targetSdkVersion 30, or any API 30 device,
            // uses getExternalFilesDir instead.
            if(
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                            &&
                            (
                                    Build.VERSION.SDK_INT != Build.VERSION_CODES.Q
                                            || application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q
                            )
            ){
                // The shared external path is used only when write permission is granted at
                // runtime; otherwise the file in the cache directory becomes the store and no
                // migration happens.
                if (application.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", Process.myPid(), Process.myUid())== PackageManager.PERMISSION_GRANTED) {
                    cacheFilePath  = Environment.getExternalStorageDirectory()+"/Android/data/qianxi/"+ USERINF_NEW;
                    // The folder under Android/data depends on FusionCommonSdk.getKey(): three
                    // keys have fixed folders, "naf" keeps the default set just above, and any
                    // other key is used directly as the folder name.
                    if("xy".equals(FusionCommonSdk.getKey())) {
                        cacheFilePath = Environment.getExternalStorageDirectory()+"/Android/data/xiangyou/"+USERINF_NEW;
                    }else if("hy".equals(FusionCommonSdk.getKey())){
                        cacheFilePath = Environment.getExternalStorageDirectory()+"/Android/data/huanyu/"+USERINF_NEW;
                    }else if("bx".equals(FusionCommonSdk.getKey())){
                        cacheFilePath = Environment.getExternalStorageDirectory()+"/Android/data/bingxin/"+USERINF_NEW;
                    }else if("naf".equals(FusionCommonSdk.getKey())){
                        //保留默认路径
                    }else {
                        cacheFilePath = Environment.getExternalStorageDirectory()+"/Android/data/"+FusionCommonSdk.getKey()+"/"+USERINF_NEW;
                    }
                    File externalfile = new File(cacheFilePath);
                    File cacheFile = new File(application.getCacheDir(), USERINF_NEW);
                    // A cache-directory file left from a run without permission is merged into an
                    // existing external file, or else copied over and deleted only when the copy
                    // succeeds.
                    if(cacheFile.exists()){
                        if(externalfile.exists()){
                            mergeUserInfo(cacheFile.getAbsolutePath(), cacheFilePath);
                        }else {
                            if(FileUtils.copyFile(cacheFile, externalfile)){
                                cacheFile.delete();
                            }
                        }
                    }
                }else {
                    //如果无SDcard写权限，使用缓存目录
                    cacheFilePath =  new File(application.getCacheDir(), USERINF_NEW).getAbsolutePath();
                }
            }else {
                File externalfile = new File(application.getExternalFilesDir(null), USERINF_NEW);
                cacheFilePath = externalfile.getAbsolutePath();
                File cacheFile = new File(application.getCacheDir(), USERINF_NEW);
                if(cacheFile.exists()){
                    if(externalfile.exists()){
                        //两个文件同时存在，合并处理
                        mergeUserInfo(cacheFile.getAbsolutePath(), cacheFilePath);
                    }else {
                        if(FileUtils.copyFile(cacheFile, externalfile)){
                            cacheFile.delete();
                        }
                    }
                }
            }
        }

        return cacheFilePath;
    }

    /**
     * Reads both files and keys the entries by user name. Cache entries are inserted last, so they
     * replace external ones with the same name, and the result is written to the external file.
     * For example, external {a, b} and cache {b', c} give {a, b', c}, in HashMap order rather than
     * file order.
     */
    private boolean mergeUserInfo(String cacheFile, String externalFile){
        UserInfoList cacheList = parserUserInfoListForJson(FileUtil.readString(cacheFile));
        UserInfoList externalList = parserUserInfoListForJson(FileUtil.readString(externalFile));
        UserInfoList mergedList =null;
        if(externalList != null && externalList.getUserInfos().size() > 0){
            if(cacheList != null && cacheList.getUserInfos().size() > 0){
                //合并
                Map<String, UserInfo> userMap = new HashMap<>();
                for(int i = 0; i < externalList.getUserInfos().size(); i++){
                    UserInfo userInfo = externalList.getUserInfos().get(i);
                    userMap.put(userInfo.getUserName(), userInfo);
                }
                for (int i = 0; i< cacheList.getUserInfos().size(); i++){
                    UserInfo userInfo = cacheList.getUserInfos().get(i);
                    userMap.put(userInfo.getUserName(), userInfo);
                }
                externalList.setUserInfos(new ArrayList<>(userMap.values()));
            }

            mergedList = externalList;
        }else {
            mergedList = cacheList;
        }
        boolean isPass = false;
        // Nothing is written, and the cache file is kept, when both lists are empty or unreadable;
        // the cache file is removed only after a successful write.
        if(mergedList!= null && mergedList.getUserInfos().size() >0){
            //重新写入
            isPass = FileUtil.writeString(new AesUtil().getEncString(mergedList.toJson()), externalFile);
            if(isPass){
                new File(cacheFile).delete();
            }
        }
        return isPass;
    }
}
