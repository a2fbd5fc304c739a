/*
 * Implements the file-backed account store shared by the dat and properties loaders. Each
 * operation asks the subclass for a path, reads the whole file, decodes it with AesUtil and parses
 * a JSON object whose "list" array holds the accounts, then rewrites the whole file after a
 * change. The list is kept most-recent-first, so getUser returns the last saved account. Failures
 * are printed and swallowed, leaving callers with null or an unchanged file.
 */
package cn.mj.sdk.business.user;

import android.content.Context;
import android.text.TextUtils;

import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.entry.UserInfoList;
import cn.mj.sdk.util.AesUtil;
import cn.mj.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class UserLoader implements InnerUserLoaderInterface{

    @Override
    public void saveUser(UserInfo userInfo, Context context) {
        if(userInfo == null){
            return;
        }
        try {
            // A non-empty phone replaces the user name before storing, so phone accounts are
            // listed and matched by number.
            if(!TextUtils.isEmpty(userInfo.getPhone())){
                userInfo.setUserName(userInfo.getPhone());
            }

            UserInfoList list = parserUserInfoListForJson(FileUtil.readString(getFilePath()));

            LinkedList<UserInfo> userInfos = new LinkedList<>();
            // A missing, empty or unreadable file starts a fresh list rather than failing.
            if (list == null || list.getUserInfos().size() == 0 ) {
                list = new UserInfoList();
            }
            userInfos.addAll(list.getUserInfos());

            //删除重复的
            int indexOf =-1;
            // Only the first entry equal to the new one under UserInfo.equals is dropped, and the
            // new one goes to the front; for example, saving b into [a, b, c] gives [b, a, c].
            for(int i = 0; i< userInfos.size(); i++) {
                if(userInfos.get(i).equals(userInfo)) {
                    indexOf = i;
                    break;
                }
            }
            if(indexOf >-1) {
                userInfos.remove(indexOf);
            }
            userInfos.addFirst(userInfo);
            list.setUserInfos(new ArrayList<>(userInfos));

            FileUtil.writeString(new AesUtil().getEncString(list.toJson()), getFilePath());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void deleteUser(UserInfo userInfo, Context context) {
        if(userInfo == null){
            return;
        }
        try {
            UserInfoList list =  parserUserInfoListForJson(FileUtil.readString(getFilePath()));

            // When there is nothing readable to delete from, the file itself is removed.
            if (list == null || list.getUserInfos().size() == 0 ) {
                FileUtil.deleteFile(getFilePath());
                return;
            }
            for (int i = 0; i< list.getUserInfos().size(); i++ ) {
                // Deletion matches by user name, not equals, and removes only the first match
                // before rewriting the file once; with no match the file is left untouched.
                if(userInfo.getUserName().equals(list.getUserInfos().get(i).getUserName())){
                    list.getUserInfos().remove(i);
                    FileUtil.writeString(new AesUtil().getEncString(list.toJson()), getFilePath());
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public UserInfo getUser(Context context) {
        UserInfoList userInfos = null;
        try {
            userInfos = parserUserInfoListForJson(FileUtil.readString(getFilePath()));
        }catch (Exception e){
            e.printStackTrace();
        }

        if(userInfos != null && userInfos.getUserInfos().size() > 0 ){
            return  userInfos.getUserInfos().get(0);
        }else {
            return null;
        }
    }

    @Override
    public List<UserInfo> getUsers() {
        UserInfoList userInfos = null;
        try {
            userInfos = parserUserInfoListForJson(FileUtil.readString(getFilePath()));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns null, not an empty list, when the file is absent, empty or fails to parse.
        return userInfos != null ? userInfos.getUserInfos() : null;
    }

    abstract String getFilePath() ;

    /**
     * Returns null for empty input or for a failure before the "list" array is read; duplicate
     * entries collapse through the LinkedHashSet while file order is kept.
     */
    UserInfoList parserUserInfoListForJson(String jsonStr) {
        UserInfoList userInfoList = null;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                String desStr = new AesUtil().getDesString(jsonStr);
                JSONArray jsonArray = new JSONObject(desStr).getJSONArray("list");
                userInfoList = new UserInfoList();

                Set<UserInfo> userInfos = new LinkedHashSet<>();

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        UserInfo userInfo = new UserInfo();
                        // userName and userPassword are required and throw if absent, ending the
                        // parse inside the catch. The other fields fall back to defaults, and the
                        // stored key "times" fills loginTimes.
                        userInfo.setUserName(jsonObject.getString("userName"));
                        userInfo.setUserPassword(jsonObject.getString("userPassword"));
                        userInfo.setUserId(jsonObject.optString("userId", "0"));
                        userInfo.setPhone(jsonObject.optString("phone", ""));
                        userInfo.setOldId(jsonObject.optString("oldId", ""));
                        userInfo.setEmail(jsonObject.optString("email", ""));
                        userInfo.setMoney(jsonObject.optDouble("money", 0.0D));
                        userInfo.setAutoLogin(jsonObject.optInt("autoLogin", 0));
                        userInfo.setLoginTimes(jsonObject.optInt("times", 0));
                        userInfo.setLastLoginTime(jsonObject.optLong("lastLoginTime", 0L));
                        userInfos.add(userInfo);
                    }
                }
                userInfoList.setUserInfos(new ArrayList<>(userInfos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfoList;
    }
}
