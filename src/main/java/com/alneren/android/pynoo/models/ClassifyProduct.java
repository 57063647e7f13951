/*
 * Mixes server fields with a local flag. The id, name and picture have getters only, while check
 * is read and written through isCheck and setCheck and starts false.
 */
package com.alneren.android.pynoo.models;

/** A product listed in a shop category; check is the local selection state of its row. */
public class ClassifyProduct {
    private String product_id;
    private String name;
    private String pic;

    public String getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    /** Not sent by the server: whether the row is ticked. */
    private boolean check;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
