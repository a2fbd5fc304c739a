/*
 * Holds an order's id and sign, read by Gson from the order_id and order_sign keys, plus a boolean
 * flag. It exposes them through the IOrder accessors, so callers can handle any order result
 * through that interface alone.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class BaseOrderId extends BaseResultInfo implements IOrder {
  @SerializedName("order_id")
  protected String order_id;
  @SerializedName("order_sign")
  protected String order_sign;
  /**
   * Read from the JSON key chmethod, but set and read only through setChapy and isChapy, and
   * printed under the label chapy in toString.
   */
  @SerializedName("chmethod")
  protected boolean chmethod;
  @Override
  public String getOrder_id() {
    return order_id;
  }

  @Override
  public void setOrder_id(String order_id) {
    this.order_id = order_id;
  }

  @Override
  public String getOrder_sign() {
    return order_sign;
  }

  @Override
  public void setOrder_sign(String order_sign) {
    this.order_sign = order_sign;
  }

  @Override
  public void setChapy(boolean chapy){
    chmethod = chapy;
  }

  @Override
  public boolean isChapy(){
    return chmethod;
  }

  @Override
  public String toString() {
    return "BaseOrderId [chapy="+chmethod+", order_id=" + order_id + ", order_sign=" + order_sign + "]";
  }
}
