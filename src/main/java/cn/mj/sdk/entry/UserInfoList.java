package cn.mj.sdk.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of UserInfo. toJson concatenates each element's UserInfo.toJson inside a
 * "{list:[...]}" text.
 */
public class UserInfoList {
	private List<UserInfo> userInfos;
	
	public UserInfoList() {
		this.userInfos = new ArrayList<UserInfo>();
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show up here.
	 */
	public UserInfoList(ArrayList<UserInfo> list) {
		this.userInfos = list;
	}
	
	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	public String toJson() {
		StringBuffer sb = new StringBuffer();
		// An empty list yields null rather than "{list:[]}". Callers must handle a null result.
		if(userInfos.size() > 0) {
			sb.append("{list:[");
			int i=0;
			for(i=0; i<userInfos.size(); i++) {
				if(i == (userInfos.size() - 1)) {
					sb.append(userInfos.get(i).toJson());
				}else {
					sb.append(userInfos.get(i).toJson());
					sb.append(",");
				}
			}
			sb.append("]}");
			return sb.toString();
		}
		return null;
	}
}
