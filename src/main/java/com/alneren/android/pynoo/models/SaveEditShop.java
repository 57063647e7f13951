/*
 * Collects a shop's edited settings for submission. Gson's @SerializedName maps each annotated
 * field to the JSON key named in it, so Java names such as etName travel as "shop_name". Fields
 * without the annotation use their own field name as the key. Serializable lets the object be
 * passed as a single value.
 */
package com.alneren.android.pynoo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SaveEditShop implements Serializable {

    /**
     * These two fields and ivLogoBase carry no annotation, so Gson reads and writes them under
     * their own field names.
     */
    public String changeShopHeadPicUrl;
    public String changeShopSignaPicUrl;
    /**
     * The key names fixed by these annotations are the contract with the JSON; renaming a Java
     * field is harmless, but changing a string here changes the payload.
     */
    @SerializedName("noexpress")
    public String cbNoCourier;
    @SerializedName("overpay")
    public String cbTopay;
    /**
     * Freight is kept as a string, so no numeric check is made before it is sent.
     */
    @SerializedName("freight")
    public String etFreight;
    @SerializedName("shop_name")
    public String etName;
    @SerializedName("shopinfo")
    public String etNotice;
    @SerializedName("range")
    public String etSendRange;
    @SerializedName("wechat")
    public String etWeiXin;
    @SerializedName("url_name")
    public String etpersonalityUrl;
    /**
     * Stored as given; nothing in this class checks its format.
     */
    public String ivLogoBase;
    @SerializedName("shoppic")
    public String shopHeadUrl;
    @SerializedName("shopheader")
    public String shopSignaUrl;

    public String getCbNoCourier() {
        return this.cbNoCourier;
    }

    public String getCbTopay() {
        return this.cbTopay;
    }

    public String getChangeShopHeadPicUrl() {
        return this.changeShopHeadPicUrl;
    }

    public String getChangeShopSignaPicUrl() {
        return this.changeShopSignaPicUrl;
    }

    public String getEtFreight() {
        return this.etFreight;
    }

    public String getEtName() {
        return this.etName;
    }

    public String getEtNotice() {
        return this.etNotice;
    }

    public String getEtSendRange() {
        return this.etSendRange;
    }

    public String getEtWeiXin() {
        return this.etWeiXin;
    }

    public String getEtpersonalityUrl() {
        return this.etpersonalityUrl;
    }

    public String getIvLogoBase() {
        return this.ivLogoBase;
    }

    public String getShopHeadUrl() {
        return this.shopHeadUrl;
    }

    public String getShopSignaUrl() {
        return this.shopSignaUrl;
    }

    public void setCbNoCourier(String cbNoCourier) {
        this.cbNoCourier = cbNoCourier;
    }

    public void setCbTopay(String cbTopay) {
        this.cbTopay = cbTopay;
    }

    public void setChangeShopHeadPicUrl(String changeShopHeadPicUrl) {
        this.changeShopHeadPicUrl = changeShopHeadPicUrl;
    }

    public void setChangeShopSignaPicUrl(String changeShopSignaPicUrl) {
        this.changeShopSignaPicUrl = changeShopSignaPicUrl;
    }

    public void setEtFreight(String etFreight) {
        this.etFreight = etFreight;
    }

    public void setEtName(String etName) {
        this.etName = etName;
    }

    public void setEtNotice(String etNotice) {
        this.etNotice = etNotice;
    }

    public void setEtSendRange(String etSendRange) {
        this.etSendRange = etSendRange;
    }

    public void setEtWeiXin(String etWeiXin) {
        this.etWeiXin = etWeiXin;
    }

    public void setEtpersonalityUrl(String etpersonalityUrl) {
        this.etpersonalityUrl = etpersonalityUrl;
    }

    public void setIvLogoBase(String ivLogoBase) {
        this.ivLogoBase = ivLogoBase;
    }

    public void setShopHeadUrl(String shopHeadUrl) {
        this.shopHeadUrl = shopHeadUrl;
    }

    public void setShopSignaUrl(String shopSignaUrl) {
        this.shopSignaUrl = shopSignaUrl;
    }
}
