/*
 * A getter-only Serializable bean for one article row: title, picture, link, time and category
 * name.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

/**
 * One article of a chain store (from "articles"); article_time is in epoch seconds.
 */
public class ChainArticles implements Serializable {

    private String article_id;
    private String article_title;
    private String article_pic;
    private String article_url;
    /**
     * Kept as a String of seconds, so use with java.util.Date needs parsing and then multiplying
     * by 1000.
     */
    private String article_time;
    private String category_name;

    public String getArticle_id() {
        return article_id;
    }

    public String getArticle_title() {
        return article_title;
    }

    public String getArticle_pic() {
        return article_pic;
    }

    public String getArticle_url() {
        return article_url;
    }

    public String getArticle_time() {
        return article_time;
    }

    public String getCategory_name() {
        return category_name;
    }
}
