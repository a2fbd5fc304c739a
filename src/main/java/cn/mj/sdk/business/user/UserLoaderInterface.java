/*
 * Callback receiving the outcome of an asynchronous account load from UserManager.
 */
package cn.mj.sdk.business.user;

import cn.mj.sdk.entry.UserInfo;

import java.util.List;

/**
 * 读取账号结果
 */
public interface UserLoaderInterface {
    public void onLoadSuccess(List<UserInfo> userInfos);
    public void onLoadFail(String errorMes);
}
