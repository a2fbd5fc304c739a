package fusion.mj.means.proxy;

import android.os.Bundle;
import android.text.TextUtils;

import fusion.mj.communal.bean.IOrder;
import fusion.mj.communal.utils.various.RegexUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Description:游戏支付参数
 */
public class FusionPayParams {
    /**
     * 产品ID
     */
    private String productId;
    /**
     * 商品名称
     */
    private String productName;
    /**
     * 商品描述
     */
    private String productDesc;
    /**
     * 商品总价格
     */
    private int totalPrice;
    /**
     * 商品单价
     */
    private int per_price;
    /**
     * 游戏中元宝比例
     */
    private int ratio;
    /**
     * 购买商品的数量
     */
    private int buyNum;
    /**
     * 剩余元宝数量
     */
    private int remainCoinNum;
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
     * 游戏中的角色名字
     */
    private String roleName;
    /**
     * 游戏角色的当前等级
     */
    private int roleLevel;
    /**
     * vip 用来发放游戏角色相关的事件奖励。
     */
    private String vip;
    /**
     * 如果开发者需要游戏服务器和fusion sdk的通讯服务器进行通信， 请在此参数上填写游戏方需要的额外参数。当然你也可以在游戏服务器上自己生成游戏订单，然后把订单号传到下面的参数中。
     */
    private String extension;
    /**
     * 游戏或开发商的订单号
     */
    private String orderId;
    /**
     * 支付时游戏角色的所在帮派
     */
    private String partyName;
    /**
     * 游戏下单的时间
     */
    private long time;
    /**
     * 支付结果回调地址
     */
    private String callBackUrl;
    /**
     * h5支付结果回调
     */
    private String h5PayUrl;
    /**
     * 透传参数HashMap
     */
    private HashMap<String, String> spare;
    /**
     * 此参数由Fusion SDK生成，不能为空
     */
    private IOrder nafOrder;

    /**
     * The getter and setter names differ (getFusionOrder / setNafOrder) but use the same field.
     */
    public IOrder getFusionOrder() {
        return nafOrder;
    }

    public void setNafOrder(IOrder nafOrder) {
        this.nafOrder = nafOrder;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public HashMap<String, String> getSpare() {
        return spare;
    }

    public void setSpare(HashMap<String, String> spare) {
        this.spare = spare;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Reading this also writes it: when no unit price is set, it takes the total price and keeps
     * it. For example, per_price 0 with totalPrice 600 gives 600 from then on.
     */
    public int getPer_price() {
        if (per_price == 0) {
            per_price = totalPrice;
        }
        return per_price;
    }

    public void setPer_price(int per_price) {
        this.per_price = per_price;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getBuyNum() {
        // Reading this also writes it: a count of 0 becomes 1 and stays 1. Negative counts are
        // returned unchanged.
        if (buyNum == 0) {
            buyNum = 1;
        }
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * @deprecated 推荐使用{@link FusionPayParams#setServerId(String)}
     */
    @Deprecated
    public void setServerId(int serverId) {
        this.serverId = String.valueOf(serverId);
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

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setH5PayUrl(String h5PayUrl) {
        this.h5PayUrl = h5PayUrl;
    }

    public String getH5PayUrl() {
        return h5PayUrl;
    }

    /**
     * 参数检查
     *
     * @return 是否合格
     */
    public boolean verify() {
        StringBuilder builder = new StringBuilder();
        builder.append("FusionPayParams").append(" verify:\n");
        boolean verifyPass = true;
        // An unset buyNum (0) fails here unless getBuyNum was called earlier.
        if (buyNum <= 0) {
            verifyPass = false;
            builder.append("buyNum 数据不能小于等于0").append('\n');
        }
        if (TextUtils.isEmpty(callBackUrl) || !RegexUtils.isURL(callBackUrl)) {
            verifyPass = false;
            builder.append("callBackUrl 参数为空或者不是合法的url").append("\n");
        }
        if (TextUtils.isEmpty(orderId)) {
            verifyPass = false;
            builder.append("orderId 参数为空").append("\n");
        }
        // Exact integer match. For example, per_price 6 and buyNum 3 require totalPrice 18. A
        // large product wraps around in int arithmetic before the comparison.
        if (totalPrice != per_price * buyNum) {
            verifyPass = false;
            builder.append("totalPrice 不等于 per_price 乘以 buyNum").append("\n");
        }
        if (TextUtils.isEmpty(productName)) {
            verifyPass = false;
            builder.append("productName 参数为空").append("\n");
        }
        // Any ASCII digit anywhere in the name fails, so "10元宝" is rejected and "元宝" passes.
        if (!TextUtils.isEmpty(productName) && Pattern.compile("[0-9]+").matcher(productName).find()) {
            verifyPass = false;
            builder.append("productName 参数非法，如:‘元宝’:合法,‘10元宝’:非法'").append("\n");
        }
        if (TextUtils.isEmpty(roleId)) {
            verifyPass = false;
            builder.append("roleId 参数为空").append("\n");
        }
        if (TextUtils.isEmpty(roleName)) {
            verifyPass = false;
            builder.append("roleName 参数为空").append("\n");
        }
        // An empty serverId only adds a note to the message. It does not set verifyPass to false.
        if (TextUtils.isEmpty(serverId)) {
            builder.append(String.format(Locale.getDefault(), "serverId 参数为%s 检查该参数是否是正确的", serverId))
                    .append("\n");
        }
        if (TextUtils.isEmpty(serverName)) {
            verifyPass = false;
            builder.append("serverName 参数为空").append("\n");
        }
        return verifyPass;
    }

    @Override
    public String toString() {
        return "FusionPayParams{"
                + "productId='"
                + productId
                + '\''
                + ", productName='"
                + productName
                + '\''
                + ", productDesc='"
                + productDesc
                + '\''
                + ", totalPrice="
                + totalPrice
                + ", per_price="
                + per_price
                + ", ratio="
                + ratio
                + ", buyNum="
                + buyNum
                + ", remainCoinNum="
                + remainCoinNum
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
                + ", vip='"
                + vip
                + '\''
                + ", extension='"
                + extension
                + '\''
                + ", orderId='"
                + orderId
                + '\''
                + ", partyName='"
                + partyName
                + '\''
                + ", time="
                + time
                + ", callBackUrl='"
                + callBackUrl
                + '\''
                + ", h5PayUrl='"
                + h5PayUrl
                + '\''
                + ", spare="
                + spare
                + ", nafOrder="
                + nafOrder
                + '}';
    }

    /**
     * Callers must set nafOrder first, because its order id and sign are read here without a null
     * check.
     */
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putString("productDesc", productDesc);
        bundle.putInt("totalPrice", totalPrice);
        bundle.putInt("per_price", per_price);
        bundle.putInt("ratio", ratio);
        bundle.putInt("buyNum", buyNum);
        bundle.putInt("remainCoinNum", remainCoinNum);
        bundle.putString("serverId", serverId);
        bundle.putString("serverName", serverName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putInt("roleLevel", roleLevel);
        bundle.putString("vip", vip);
        bundle.putString("extension", extension);
        bundle.putString("orderId", orderId);
        bundle.putString("partyName", partyName);
        bundle.putLong("time", time);
        bundle.putString("callBackUrl", callBackUrl);
        bundle.putString("h5PayUrl", h5PayUrl);
        // The same key was already put above, and this later put wins. The bundle therefore
        // carries the Fusion order's id, not the orderId field.
        bundle.putString("orderId", nafOrder.getOrder_id());
        bundle.putString("orderSign", nafOrder.getOrder_sign());

        // Spare is sent as a JSON string. When spare is null, the "spare" key is left out rather
        // than stored as null.
        if (spare != null) {
            bundle.putString("spare", new JSONObject(spare).toString());
        }

        return bundle;
    }
}
