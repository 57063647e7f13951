/*
 * Holds one traced product record as plain string fields plus a list of picture strings, with one
 * getter and one setter per field and no logic between them. Each value, dates included, is kept
 * exactly as the raw string passed to its setter, unparsed and unchecked. A field reads null until
 * its setter is called. Being Serializable, an instance can go through Java serialization as long
 * as the list put in pics is itself serializable.
 */
package com.alneren.android.pynoo.controllers.workbench.tracing;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it and makes instances serialized before the change unreadable.
 */
public class TracedBean implements Serializable {

    /**
     * The date-like fields here (arrival, departure, manufacture, production, putaway, quality,
     * warehouse, create time, expiration) are plain text with no enforced format, so comparing or
     * sorting them needs parsing first.
     */
    private String arrival_date;
    private String charge;
    private String contact_way;
    private String create_time;
    private String dealer;
    private String departure_date;
    private String expiration;
    private String factory_batch;
    private String goods_name;
    private String goods_pic;
    private String id;
    private String licence;
    private String manufacture_date;
    private String manufacturers;
    private String member_id;
    private String merchant;
    private String mode_transport;
    private String name;
    private String origin;
    /**
     * The only field that is not a String; it holds whatever list reference setPics received.
     */
    private List<String> pics;
    private String product_id;
    private String production_cycle;
    private String production_date;
    private String putaway_date;
    private String putaway_quality_inspector;
    private String qrcode;
    private String quality_date;
    private String quarantine;
    private String remark;
    private String sells_to_area;
    private String warehouse_date;
    private String warehouse_quality_inspector;

    /**
     * Getters hand back the stored value unchanged and substitute no default, so a caller putting
     * these into views must handle null.
     */
    public String getArrival_date() {
        return arrival_date;
    }

    public String getCharge() {
        return charge;
    }

    public String getContact_way() {
        return contact_way;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDealer() {
        return dealer;
    }

    public String getDeparture_date() {
        return departure_date;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getFactory_batch() {
        return factory_batch;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_pic() {
        return goods_pic;
    }

    public String getId() {
        return id;
    }

    public String getLicence() {
        return licence;
    }

    public String getManufacture_date() {
        return manufacture_date;
    }

    public String getManufacturers() {
        return manufacturers;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getMode_transport() {
        return mode_transport;
    }

    public String getName() {
        return name;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Returns the same list object that setPics stored, not a copy, so changes made through it are
     * seen by every holder of this bean; it is null until set.
     */
    public List<String> getPics() {
        return pics;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduction_cycle() {
        return production_cycle;
    }

    public String getProduction_date() {
        return production_date;
    }

    public String getPutaway_date() {
        return putaway_date;
    }

    public String getPutaway_quality_inspector() {
        return putaway_quality_inspector;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getQuality_date() {
        return quality_date;
    }

    public String getQuarantine() {
        return quarantine;
    }

    public String getRemark() {
        return remark;
    }

    public String getSells_to_area() {
        return sells_to_area;
    }

    public String getWarehouse_date() {
        return warehouse_date;
    }

    public String getWarehouse_quality_inspector() {
        return warehouse_quality_inspector;
    }

    /**
     * Setters take any value, null and empty strings included, without checks; a later call simply
     * overwrites the earlier value.
     */
    public void setArrival_date(String arrival_date) {
        this.arrival_date = arrival_date;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public void setContact_way(String contact_way) {
        this.contact_way = contact_way;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    public void setDeparture_date(String departure_date) {
        this.departure_date = departure_date;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setFactory_batch(String factory_batch) {
        this.factory_batch = factory_batch;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setGoods_pic(String goods_pic) {
        this.goods_pic = goods_pic;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public void setManufacture_date(String manufacture_date) {
        this.manufacture_date = manufacture_date;
    }

    public void setManufacturers(String manufacturers) {
        this.manufacturers = manufacturers;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setMode_transport(String mode_transport) {
        this.mode_transport = mode_transport;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getPics.
     */
    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduction_cycle(String production_cycle) {
        this.production_cycle = production_cycle;
    }

    public void setProduction_date(String production_date) {
        this.production_date = production_date;
    }

    public void setPutaway_date(String putaway_date) {
        this.putaway_date = putaway_date;
    }

    public void setPutaway_quality_inspector(String putaway_quality_inspector) {
        this.putaway_quality_inspector = putaway_quality_inspector;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setQuality_date(String quality_date) {
        this.quality_date = quality_date;
    }

    public void setQuarantine(String quarantine) {
        this.quarantine = quarantine;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSells_to_area(String sells_to_area) {
        this.sells_to_area = sells_to_area;
    }

    public void setWarehouse_date(String warehouse_date) {
        this.warehouse_date = warehouse_date;
    }

    public void setWarehouse_quality_inspector(String warehouse_quality_inspector) {
        this.warehouse_quality_inspector = warehouse_quality_inspector;
    }
}
