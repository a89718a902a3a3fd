/*
 * Opens the app's SQLite database through ORMLite with a name, version and entity-class list held
 * in static fields. init has to store them before the first DBHelper is built, because the
 * constructor passes name and version straight to the superclass. When the database is first
 * created each listed class gets a table, and close also empties each class's ORMLite object
 * cache.
 */
package com.prilavia.academy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * 数据库名称
     */
    private static String databaseName;
    /**
     * 数据库版本
     */
    private static int databaseVersion;
    /**
     * 数据库表
     */
    private static Class<?>[] databaseClasses;

    public DBHelper(Context context) {
        // Reads the static fields as they are now; before init they hold their defaults, null and
        // 0.
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * 初始化操作.
     *
     * @param _name           数据库名称
     * @param _version        数据库版本
     * @param _databaseClass  数据库表
     */
    public static void init(String _name, int _version, Class<?>[] _databaseClass) {
        DBHelper.databaseName = _name;
        DBHelper.databaseVersion = _version;
        DBHelper.databaseClasses = _databaseClass;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A null class list creates no tables; an exception from one class ends the loop, so
            // the classes listed after it get no table.
            if (databaseClasses != null) {
                for (Class<?> clazz : databaseClasses) {
                    TableUtils.createTable(connectionSource, clazz);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    @Override
    public void close() {
        super.close();
        try {
            // Failures while clearing the caches are only printed, so this part never makes close
            // throw.
            if (databaseClasses != null) {
                for (Class<?> clazz : databaseClasses) {
                    getDao(clazz).clearObjectCache();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
