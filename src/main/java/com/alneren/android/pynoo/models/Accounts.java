/*
 * A bean with only getters, so its values can be set only by reflection, as JSON deserialisation
 * does. Being Serializable, an account can be put into an Intent or Bundle as a whole.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

/** A payout account of the wallet as ApiMember/advanceAccounts lists it: type "1" Alipay or "2" bank card. */
public class Accounts implements Serializable {

    private String type;
    private String account_id;
    private String bank_name;
    private String real_name;
    private String open_bank_name;
    private String open_bank_city;

    public String getType() {
        return type;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getOpen_bank_name() {
        return open_bank_name;
    }

    public String getOpen_bank_city() {
        return open_bank_city;
    }
}
