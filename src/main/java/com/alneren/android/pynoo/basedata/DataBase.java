/*
 * sqlHelper is null until the Application's onCreate assigns it, so it is only usable by code that
 * runs after that.
 */
package com.alneren.android.pynoo.basedata;

/**
 * Holds the app's local database helper; PynooApplication opens it at start.
 */
public class DataBase {
    public static SQLiteHelper sqlHelper;
}
