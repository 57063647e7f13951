/*
 * Holds one record of text fields describing a product lot and its handling: dealer, transport,
 * warehouse and putaway steps, origin, batch, and production and expiry dates. It is a plain
 * mutable bean in which every field has a getter that returns it as stored and a setter that
 * replaces it. No checks, conversions or links between fields exist, so callers may set fields in
 * any order. Because it is Serializable and every field is a String, a whole instance can be
 * written with standard Java serialization.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one is used and every field starts as
 * null until its setter runs.
 */
public class TracListBean implements Serializable {

    /**
     * Identifiers are kept as strings and compared as text, so "007" and "7" count as different
     * values. The snake_case field names match keys of the same spelling under Gson's default
     * field naming, if that is how instances are filled. Renaming a field changes which key it
     * binds to.
     */
    private String id;
    private String member_id;
    private String dealer;
    private String charge;
    private String mode_transport;
    /**
     * Departure, arrival, warehouse and putaway dates are raw strings with no parsing. Their
     * format is whatever the source supplied, and sorting them compares characters, not points in
     * time.
     */
    private String departure_date;
    private String arrival_date;
    private String warehouse_date;
    /**
     * Each handling step has an inspector field paired with a date field. Setting one leaves the
     * other unchanged, so a date may exist without an inspector or the reverse.
     */
    private String warehouse_quality_inspector;
    private String putaway_date;
    private String putaway_quality_inspector;
    private String sells_to_area;
    private String merchant;
    private String contact_way;
    private String quarantine;
    private String licence;
    private String manufacturers;
    private String origin;
    private String factory_batch;
    /**
     * The QR code value is held as plain text and is not generated or checked here.
     */
    private String qrcode;
    private String production_cycle;
    private String production_date;
    private String expiration;
    private String create_time;
    private String name;
    /**
     * pics is a single string rather than a list. Splitting it into several items is left to
     * whatever reads the field.
     */
    private String pics;
    private String remark;
    /**
     * product_name, manufacture_date and quality_date sit beside name, production_date and
     * expiration. The class keeps the two sets independently and never copies one into the other.
     */
    private String product_name;
    private String manufacture_date;
    private String quality_date;
    private String product_id;

    /**
     * Getters hand back the stored reference directly. A field that was never set reads as null,
     * so display code must handle null for any of these values.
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

    public String getPics() {
        return pics;
    }

    public String getProduct_id(){
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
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
     * Setters assign the argument as given, so null, empty or untrimmed text is kept. A later call
     * simply overwrites the earlier value.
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

    public void setPics(String pics) {
        this.pics = pics;
    }

    public void setProduct_id(String product_id){
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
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
