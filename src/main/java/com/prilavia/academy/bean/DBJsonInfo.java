/*
 * ORMLite maps this class to the DBJsonInfo table. id = true makes id the primary key, so there is
 * one row per id. Only json has a getter; id and type are only ever written through this class.
 */
package com.prilavia.academy.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached server answer (DBJsonInfo table): the raw JSON and what it is (type 1 = the
 * counsellor list of the talk tab).
 */
@DatabaseTable(tableName = "DBJsonInfo")
public class DBJsonInfo {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String json;
    @DatabaseField
    private int type;

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows.
     */
    public DBJsonInfo() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setType(int type) {
        this.type = type;
    }
}
