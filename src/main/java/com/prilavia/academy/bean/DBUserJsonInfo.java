/*
 * ORMLite maps this class to its table, with userId as the primary key, so each user has at most
 * one cached JSON row. ORMLite builds objects for reading rows through the empty constructor; the
 * two-argument one builds a row to save. Only json can be read back.
 */
package com.prilavia.academy.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user's cached details (DBUserJsonInfo table): the UserDetailInfo JSON under the user's id, so
 * the app can restore the logged-in user after a restart.
 */
@DatabaseTable(tableName = "DBUserJsonInfo")
public class DBUserJsonInfo {

    @DatabaseField(id = true)
    private String userId;
    @DatabaseField
    private String json;

    public DBUserJsonInfo() {
    }

    public DBUserJsonInfo(String userId, String json) {
        this.userId = userId;
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
