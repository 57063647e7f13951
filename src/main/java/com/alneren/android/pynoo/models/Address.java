/*
 * A Serializable bean of one delivery address, with setters for every field except is_default.
 * Each region level is kept as a pair of id and display name.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

/** A delivery address of the member, with its province, city and area names and ids. */
public class Address implements Serializable {
    private String addr_id;
    private String name;
    private String mobile;
    /**
     * The id and the name of a level are separate fields, so changing a region means setting both,
     * or they disagree.
     */
    private String prov_id;
    private String prov_name;
    private String city_id;
    private String city_name;
    private String area_id;
    private String area_name;
    private String address;
    /**
     * Read through is_default(); with no setter, only deserialisation can make it true, so a
     * locally built Address is never the default.
     */
    private boolean is_default;

    /**
     * Every field stays null, and is_default false, until it is set.
     */
    public Address() {
    }

    public String getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(String addr_id) {
        this.addr_id = addr_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProv_id() {
        return prov_id;
    }

    public void setProv_id(String prov_id) {
        this.prov_id = prov_id;
    }

    public String getProv_name() {
        return prov_name;
    }

    public void setProv_name(String prov_name) {
        this.prov_name = prov_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean is_default() {
        return is_default;
    }
}
