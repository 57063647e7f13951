/*
 * viewType is fixed at construction while setData can swap the data, so a row keeps its layout and
 * changes only its content. data is an Object, so readers cast it to the type their view type
 * expects.
 */
package com.alneren.android.pynoo.models;

/**
 * One row of a list that mixes row kinds: the view type it is drawn with and the data it shows.
 */
public class ListItemModel {
    private int viewType;
    private Object data;

    public ListItemModel(int viewType, Object data) {
        this.viewType = viewType;
        this.data = data;
    }

    public int getViewType() {
        return viewType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
