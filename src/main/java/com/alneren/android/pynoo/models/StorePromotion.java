/*
 * Holds a promotion's picture, title, link and subject id as strings; it is Serializable, so it
 * can be passed in an Intent extra.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

/**
 * One promotion of a chain store (from "activity").
 */
public class StorePromotion implements Serializable {

    private String pic;
    private String title;
    private String activity_url;
    private String subject_id;

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getActivity_url() {
        return activity_url;
    }

    public String getSubject_id() {
        return subject_id;
    }
}
