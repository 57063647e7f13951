/*
 * A getter-only bean whose five values are all Strings, including the is_dredge_shop flag and
 * register_time. A flag or date check therefore means comparing or parsing text.
 */
package com.alneren.android.pynoo.models;

/** A friend who registered through the member's invitation. */
public class InviteFriend {
    private String mobile;
    private String register_time;
    private String is_dredge_shop;
    private String shop_logo;
    private String shop_url;

    public String getMobile() {
        return mobile;
    }

    public String getRegister_time() {
        return register_time;
    }

    public String getIs_dredge_shop() {
        return is_dredge_shop;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public String getShop_url() {
        return shop_url;
    }
}
