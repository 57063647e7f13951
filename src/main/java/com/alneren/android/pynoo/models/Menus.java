/*
 * A getter-only bean of five Strings. actions holds the link as text, so it must be parsed, for
 * example with Uri.parse, before it can be opened.
 */
package com.alneren.android.pynoo.models;

/** One cell of the workbench tool menu: title, icon, badge image, subtitle and the VillagePynoo:// link it opens. */
public class Menus {
    private String title;
    private String image;
    private String tag_image;
    private String subtitle;
    private String actions;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getTag_image() {
        return tag_image;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getActions() {
        return actions;
    }
}
