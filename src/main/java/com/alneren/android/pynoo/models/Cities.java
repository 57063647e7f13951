/*
 * A two-field bean whose one shape serves every region level. region_id identifies the entry and
 * local_name is its display text.
 */
package com.alneren.android.pynoo.models;

/** One region of the region picker: a province, city or area with its id. */
public class Cities {
    private String region_id;
    private String local_name;

    public String getRegion_id() {
        return region_id;
    }

    public String getLocal_name() {
        return local_name;
    }
}
