/*
 * Declares the accessors an order result offers: id, sign, a boolean flag and a message.
 */
package fusion.mj.communal.bean;

public interface IOrder extends IResponse {
  String getOrder_id();

  void setOrder_id(String orderId);

  String getOrder_sign();

  void setOrder_sign(String orderSign);

  void setChapy(boolean chapy);

  boolean isChapy();

  void setMsg(String msg);

  String getMsg();
}
