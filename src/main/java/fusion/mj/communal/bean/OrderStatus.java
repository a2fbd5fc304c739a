/*
 * Holds a payment status result read from JSON and can write it back out as an org.json object
 * through buildJson. The amount is stored as received, and getAmount scales it down by 100, while
 * money is returned unchanged.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付状态
 */
public class OrderStatus extends BaseResultInfo {
    @SerializedName("cp_order_id")
    private String cp_order_id;
    /**
     * The input key is spelled stauts, but buildJson writes this value under the key status.
     */
    @SerializedName("stauts")
    private boolean stauts;
    @SerializedName("type")
    private String type;
    @SerializedName("amount")
    private float amount;
    @SerializedName("money")
    private float money;
    /**
     * Starts as an empty string, so buildJson and toString show an empty value rather than null
     * when the key is absent from the JSON.
     */
    @SerializedName("equal_date")
    private String equal_date = "";

    public String getEqual_date() {
        return equal_date;
    }

    public void setEqual_date(String equal_date) {
        this.equal_date = equal_date;
    }

    public String getCp_order_id() {
        return cp_order_id;
    }

    public void setCp_order_id(String order_id) {
        this.cp_order_id = order_id;
    }

    public boolean isStauts() {
        return stauts;
    }

    /**
     * Divides the stored value by 100, so a stored 1250 is returned as 12.5.
     */
    public float getAmount() {
        return amount / 100f;
    }

    public String gettype() {
        return type;
    }

    public void setStauts(boolean status) {
        this.stauts = status;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    @Override
    public String toString() {
        return "OrderStatus{" +
                "cp_order_id='" + cp_order_id + '\'' +
                ", stauts=" + stauts +
                ", type=" + type +
                ", amount=" + amount +
                ", money=" + money +
                ", equal_date=" + equal_date +
                '}';
    }

    /**
     * Writes the raw stored amount, not the scaled one, so for a stored 1250 the JSON holds 1250.0
     * while getAmount gives 12.5. A JSONException is printed, and the partly filled object is
     * still returned.
     */
    public JSONObject buildJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("status",stauts);
            json.put("equal_date",equal_date);
            json.put("cp_order_id", cp_order_id);
            json.put("amount", amount);
            json.put("type", type);
            json.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
