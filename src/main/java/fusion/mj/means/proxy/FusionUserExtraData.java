package fusion.mj.means.proxy;

import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:附加信息
 */
public class FusionUserExtraData {

    /**
     * 游戏角色选择服务器
     */
    public static final int TYPE_SELECT_SERVER = 1;
    /**
     * 创建角色
     */
    public static final int TYPE_CREATE_ROLE = 2;
    /**
     * 在登陆成功或角色创建成功进入游戏时调用，即游戏角色，游戏等级必须存在
     */
    public static final int TYPE_ENTER_GAME = 3;
    /**
     * 角色提升等级
     */
    public static final int TYPE_LEVEL_UP = 4;

    /**
     * 退出游戏，游戏退出到渠道SDK的界面时调用
     */
    public static final int TYPE_EXIT_GAME = 5;
    /**
     * 任务上报
     */
    public static final int TYPE_TASK = 6;
    /**
     * 荣誉上报
     */
    public static final int TYPE_HONOR = 7;
    /**
     * 官方等级上报
     */
    public static final int TYPE_VIP_UP = 8;
    /**
     * 上报第三方行为
     */
    public static final int TYPE_THIRD_ACTION = 9;
    /**
     * 此参数请按照上面的类型
     */
    private int dataType;
    /**
     * 游戏角色的游戏内服务器区服ID
     */
    private String serverId;
    /**
     * 服务器名称
     */
    private String serverName;
    /**
     * 游戏角色的ID
     */
    private String roleId;
    /**
     * 游戏角色的名字
     */
    private String roleName;
    /**
     * 游戏角色的当前等级
     */
    private int roleLevel;
    /**
     * 职业id
     */
    private int professionId;
    /**
     * 角色职业名称，如狂战，城主
     */
    private String profession = "无";
    /**
     * 角色性别,如男，女
     */
    private String roleGender = "男";
    /**
     * 战斗力，没有则为0
     */
    private int power;
    /**
     * 官方vip等级 没有则填 0
     */
    private int vip;
    /**
     * 充值总金额
     */
    private int payTotal;
    /**
     * 剩余元宝数量
     */
    private int remainCoinNum;
    /**
     * 银两,如没有则填0
     */
    private String banlance = "0";
    /**
     * 帮派ID
     */
    private int partyId;
    /**
     * 帮派名称
     */
    private String partyName = "无";
    /**
     * 在当前帮派中的角色ID
     */
    private int partyRoleId;
    /**
     * 在当前帮派中的角色名称
     */
    private String partyRoleName = "无";
    /**
     * 结友关系,如没有则填 ”无“
     */
    private String friendShip = "无";
    /**
     * 角色创建时间
     */
    private int roleCreateTime;
    /**
     * 角色升级时间
     */
    private int roleLevelUpTime;

    /**
     * 任务ID
     */
    public int task_id;
    /**
     * 任务名称，如果dataType选择 FusionUserExtraData.TYPE_TASK 的值必传
     */
    public String task_name;
    /**
     * 任务状态， 1为接取， 2为完成; 如果dataType选择 FusionUserExtraData.TYPE_TASK 的值必传
     */
    public int task_status = 1;
    /**
     * 荣誉ID，如果dataType选择 FusionUserExtraData.TYPE_HONOR 的值必传
     */
    public int honor_id;
    /**
     * 荣誉名称，如果dataType选择 FusionUserExtraData.TYPE_HONOR 的值必传
     */
    public String honor_name;
    /**
     * 透传参数体
     */
    private HashMap<String, String> spare;

    public HashMap<String, String> getSpare() {
        return spare;
    }

    public void setSpare(HashMap<String, String> spare) {
        this.spare = spare;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * @deprecated 推荐使用{@link FusionUserExtraData#setServerId(String)}
     */
    @Deprecated
    public void setServerId(int serverId) {
        this.serverId = String.valueOf(serverId);
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getProfessionId() {
        return professionId;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getPayTotal() {
        return payTotal;
    }

    public void setPayTotal(int payTotal) {
        this.payTotal = payTotal;
    }

    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public String getBanlance() {
        return banlance;
    }

    public void setBanlance(String banlance) {
        this.banlance = banlance;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(int partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getFriendShip() {
        return friendShip;
    }

    public void setFriendShip(String friendShip) {
        this.friendShip = friendShip;
    }

    public int getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public int getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public void setRoleLevelUpTime(int roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public int getHonor_id() {
        return honor_id;
    }

    public void setHonor_id(int honor_id) {
        this.honor_id = honor_id;
    }

    public String getHonor_name() {
        return honor_name;
    }

    public void setHonor_name(String honor_name) {
        this.honor_name = honor_name;
    }

    @Override
    public String toString() {
        return "UserExtraData{"
                + "dataType="
                + dataType
                + ", serverId='"
                + serverId
                + '\''
                + ", serverName='"
                + serverName
                + '\''
                + ", roleId='"
                + roleId
                + '\''
                + ", roleName='"
                + roleName
                + '\''
                + ", roleLevel="
                + roleLevel
                + ", professionId="
                + professionId
                + ", profession='"
                + profession
                + '\''
                + ", roleGender='"
                + roleGender
                + '\''
                + ", power="
                + power
                + ", vip="
                + vip
                + ", payTotal="
                + payTotal
                + ", remainCoinNum="
                + remainCoinNum
                + ", banlance='"
                + banlance
                + '\''
                + ", partyId="
                + partyId
                + ", partyName='"
                + partyName
                + '\''
                + ", partyRoleId="
                + partyRoleId
                + ", partyRoleName='"
                + partyRoleName
                + '\''
                + ", friendShip='"
                + friendShip
                + '\''
                + ", roleCreateTime="
                + roleCreateTime
                + ", roleLevelUpTime="
                + roleLevelUpTime
                + ", task_id="
                + task_id
                + ", task_name='"
                + task_name
                + '\''
                + ", task_status="
                + task_status
                + ", honor_id="
                + honor_id
                + ", honor_name='"
                + honor_name
                + '\''
                + ", spare="
                + spare
                + '}';
    }

    /**
     * Only the five server and role fields go into this JSON. With Android's org.json, putting a
     * null string removes that key, so an unset serverId, serverName, roleId or roleName is absent
     * rather than null.
     */
    public String buildJsonStr() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serverId", serverId);
        jsonObject.put("serverName", serverName);
        jsonObject.put("roleId", roleId);
        jsonObject.put("roleName", roleName);
        jsonObject.put("roleLevel", roleLevel);
        return jsonObject.toString();
    }

    /**
     * Unlike buildJsonStr, this carries every field. Keys match the field names, including the
     * spellings "banlance" and "friendShip".
     */
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        // dataType is expected to be one of the TYPE_ constants 1 to 9. Nothing here checks the
        // value.
        bundle.putInt("dataType", dataType);
        bundle.putString("serverId", serverId);
        bundle.putString("serverName", serverName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("professionId", professionId);
        bundle.putString("profession", profession);
        bundle.putString("roleGender", roleGender);
        bundle.putInt("power", power);
        bundle.putInt("vip", vip);
        bundle.putInt("payTotal", payTotal);
        bundle.putInt("remainCoinNum", remainCoinNum);
        bundle.putString("banlance", banlance);
        bundle.putInt("partyId", partyId);
        bundle.putString("partyName", partyName);
        bundle.putInt("partyRoleId", partyRoleId);
        bundle.putString("partyRoleName", partyRoleName);
        bundle.putString("friendShip", friendShip);
        bundle.putInt("roleCreateTime", roleCreateTime);
        bundle.putInt("roleLevelUpTime", roleLevelUpTime);
        bundle.putInt("task_id", task_id);
        // task_name and honor_name may be null for other data types; Bundle stores a null string
        // as is.
        bundle.putString("task_name", task_name);
        // task_status defaults to 1 when the caller never sets it.
        bundle.putInt("task_status", task_status);
        bundle.putInt("honor_id", honor_id);
        bundle.putString("honor_name", honor_name);

        // Spare is sent as a JSON string only when it is present. When spare is null, there is no
        // "spare" key.
        if (spare != null) {
            bundle.putString("spare", new JSONObject(spare).toString());
        }

        return bundle;
    }
}
