/*
 * Carries one payment request: player, server, role and product identifiers, amount and rate,
 * callback settings and web payment parameters. getSin builds a signature on every call by
 * MD5-hashing a fixed concatenation of fields, so it reflects the values set at that moment. As a
 * Parcelable it passes between Android components through writeToParcel and the Parcel
 * constructor, which must handle the same fields in the same order and types. The defaults of an
 * empty user name and "{}" request info apply only to objects made with the no-arg constructor.
 */
package cn.mj.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mj.sdk.util.EncoderUtil;

/**
 * 支付信息实体类
 */
public class PayInfo implements Parcelable {
    private String uid; //用户id
    private String serverId; //区id
    private String serverName; //区名
    private String roleId; //设置角色id
    private String roleName; //设置角色名
    private String producId; //产品id
    private String producName; //产品名
    private String payUrl; //设置回调地址(游戏回调)
    private String payOrderQuery; //根据订单查询支付结果(用户找币,用户充值失败等情况,由游戏方设置url,sdk向游戏方查询订单结果)
    private int roleLevel; //等级
    private String timesTamp; //时间戳
    /**
     * Carried through the parcel but never read by getSin, which recomputes the signature instead.
     */
    private String sin; //验签
    private String callbackURL; //回调地址
    private String callbackInfo; //自定义数据
    private String clientSecret;
    private int amount; // 金额
    private int rate; // 汇率
    private String userName = ""; //用户名
    private String order_id;//订单号
    private String version; //版本
    private Boolean isOnlyPay; //是否为单独支付
    private String requestInfo = "{}" ;// 网页支付参数

    public String getProducName() {
        return producName;
    }

    public void setProducName(String producName) {
        this.producName = producName;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }


    public String getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    /**
     * Ignores the stored sin field and recomputes through getRealSign on each call.
     */
    public String getSin() {
        return getRealSign();
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getUserName() {
        return userName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getPayOrderQuery() {
        return payOrderQuery;
    }

    public void setPayOrderQuery(String payOrderQuery) {
        this.payOrderQuery = payOrderQuery;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 生成验签
     * @return sign
     */
    private String getRealSign() {
        // The field order is fixed, so reordering or adding fields changes every signature. Java
        // concatenation turns null fields into the text "null": uid "7" with a null serverId
        // starts the string with "7null". roleName, amount and the product fields are not covered
        // by the signature.
        String s = uid + serverId + serverName + roleId + callbackInfo + callbackURL + timesTamp + clientSecret;
        return EncoderUtil.encodeByMD5(s);
    }

    public String getProducId() {
        return producId;
    }

    public void setProducId(String producId) {
        this.producId = producId;
    }

    public Boolean getIsOnlyPay() {
        return isOnlyPay;
    }

    public void setIsOnlyPay(Boolean isOnlyPay) {
        this.isOnlyPay = isOnlyPay;
    }

    /**
     * 设置 网页支付参数
     * @param requestInfo 支付参数
     */
    public void setRequestInfo(String requestInfo) {
        this.requestInfo = requestInfo;
    }

    public String getRequestInfo() {
        return requestInfo;
    }

	/**
	 * Returns 0 because no special objects such as file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in PayInfo(Parcel); any mismatch shifts every
		// later field.
		dest.writeString(uid);
		dest.writeString(serverId);
		dest.writeString(serverName);
		dest.writeString(roleId);
		dest.writeString(roleName);
		dest.writeString(producId);
		dest.writeString(payUrl);
		dest.writeString(payOrderQuery);
		dest.writeString(producName);
		dest.writeInt(roleLevel);
		dest.writeString(timesTamp);
		dest.writeString(sin);
		dest.writeString(callbackURL);
		dest.writeString(callbackInfo);
		dest.writeString(clientSecret);
		dest.writeInt(amount);
		dest.writeInt(rate);
		dest.writeString(userName);
		dest.writeString(order_id);
		dest.writeString(version);

		// Encodes the Boolean as one byte so that null stays distinct: null becomes 0, true 1 and
		// false 2.
		dest.writeByte((byte) (isOnlyPay == null ? 0 : isOnlyPay ? 1 : 2));
		dest.writeString(requestInfo);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Strings that were null when
	 * written come back null.
	 */
	protected PayInfo(Parcel in) {
		uid = in.readString();
		serverId = in.readString();
		serverName = in.readString();
		roleId = in.readString();
		roleName = in.readString();
		producId = in.readString();
		payUrl = in.readString();
		payOrderQuery = in.readString();
		producName = in.readString();
		roleLevel = in.readInt();
		timesTamp = in.readString();
		sin = in.readString();
		callbackURL = in.readString();
		callbackInfo = in.readString();
		clientSecret = in.readString();
		amount = in.readInt();
		rate = in.readInt();
		userName = in.readString();
		order_id = in.readString();
		version = in.readString();
		byte onlyPayFlag = in.readByte();
		// Decodes the byte: 0 gives null, 1 gives true and any other value gives false, so a
		// written 2 reads back as false.
		isOnlyPay = onlyPayFlag == 0 ? null : onlyPayFlag == 1;
		requestInfo = in.readString();
	}
	/**
	 * Fields start at null or 0, except userName ("") and requestInfo ("{}").
	 */
	public PayInfo(){}

	/**
	 * Android rebuilds PayInfo from a Parcel through this static field; it must be named CREATOR.
	 */
	public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
		@Override
		public PayInfo createFromParcel(Parcel in) {
			return new PayInfo(in);
		}

		@Override
		public PayInfo[] newArray(int size) {
			return new PayInfo[size];
		}
	};
}
