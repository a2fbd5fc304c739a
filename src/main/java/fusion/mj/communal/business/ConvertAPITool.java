/*
 * Copies the public FusionPayParams and FusionUserExtraData objects field by field into the
 * package's own InnerPayParams and InnerUserExtraData, so the rest of the business package works
 * only with its inner types. Both methods are static, build a fresh target on each call and keep
 * no state; the source object must be non-null.
 */
package fusion.mj.communal.business;

import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

class ConvertAPITool {
    /**
     * param.getFusionOrder() must be non-null, because both extension and orderId are filled from
     * its order id rather than from any order id on param. The IOrder itself is not carried over
     * and h5PayUrl stays null, so setNafOrder must be called on the result before
     * InnerPayParams.buildBundle reads the order id and sign.
     */
    static InnerPayParams out2InnerForPay(FusionPayParams param){
        InnerPayParams payParams = new InnerPayParams();
        payParams.setBuyNum(param.getBuyNum());
        payParams.setCallBackUrl(param.getCallBackUrl());
        payParams.setExtension(param.getFusionOrder().getOrder_id());
        payParams.setOrderId(param.getFusionOrder().getOrder_id());
        payParams.setPartyName(param.getPartyName());
        payParams.setPer_price(param.getPer_price());
        payParams.setProductDesc(param.getProductDesc());
        payParams.setProductId(param.getProductId());
        payParams.setProductName(param.getProductName());
        payParams.setRatio(param.getRatio());
        payParams.setRemainCoinNum(param.getRemainCoinNum());
        payParams.setRoleId(param.getRoleId());
        payParams.setRoleLevel(param.getRoleLevel());
        payParams.setRoleName(param.getRoleName());
        payParams.setServerId(param.getServerId());
        payParams.setServerName(param.getServerName());
        payParams.setSpare(param.getSpare());
        payParams.setTime(param.getTime());
        payParams.setTotalPrice(param.getTotalPrice());
        payParams.setVip(param.getVip());
        return payParams;
    }

    /**
     * Each setter overwrites the target's defaults, so a null profession or partyName from the
     * source replaces the inner placeholder 无 instead of keeping it.
     */
    static InnerUserExtraData out2InnerForUser(FusionUserExtraData data){
        InnerUserExtraData extraData = new InnerUserExtraData();
        extraData.setDataType(data.getDataType());
        extraData.setServerId(data.getServerId());
        extraData.setServerName(data.getServerName());
        extraData.setRoleId(data.getRoleId());
        extraData.setRoleName(data.getRoleName());
        extraData.setRoleLevel(data.getRoleLevel());
        extraData.setProfessionId(data.getProfessionId());
        extraData.setProfession(data.getProfession());
        extraData.setPower(data.getPower());
        extraData.setVip(data.getVip());
        extraData.setRoleGender(data.getRoleGender());
        extraData.setPayTotal(data.getPayTotal());
        extraData.setRemainCoinNum(data.getRemainCoinNum());
        extraData.setPartyId(data.getPartyId());
        extraData.setPartyName(data.getPartyName());
        extraData.setPartyRoleId(data.getPartyRoleId());
        extraData.setPartyRoleName(data.getPartyRoleName());
        extraData.setRoleCreateTime(data.getRoleCreateTime());
        extraData.setBanlance(data.getBanlance());
        extraData.setFriendShip(data.getFriendShip());
        extraData.setRoleLevelUpTime(data.getRoleLevelUpTime());
        extraData.setTask_id(data.getTask_id());
        extraData.setTask_name(data.getTask_name());
        extraData.setTask_status(data.getTask_status());
        extraData.setHonor_id(data.getHonor_id());
        extraData.setHonor_name(data.getHonor_name());
        extraData.setSpare(data.getSpare());
        return extraData;
    }
}
