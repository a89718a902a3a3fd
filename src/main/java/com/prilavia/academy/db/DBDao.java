/*
 * Wraps an ORMLite Dao from the shared DBHelper as a RuntimeExceptionDao, so callers of the usual
 * DAO methods get unchecked exceptions instead of SQLException; getDBDao builds one wrapper per
 * entity class.
 */
package com.prilavia.academy.db;

import android.content.Context;

import com.prilavia.academy.util.LogUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

/**
 * 操作数据库类，Dao由DBHelper提供
 *
 */
public class DBDao<T, ID> extends RuntimeExceptionDao<T, ID> {

    public DBDao(Dao<T, ID> dao) {
        super(dao);
    }

    /**
     * 获取DBDao实例，失败时返回null
     */
    public static <T, ID> DBDao<T, ID> getDBDao(Context context, Class<T> clazz) {
        DBDao<T, ID> dao = null;
        try {
            // getHelper hands out the shared, use-counted DBHelper, whose tables come from the
            // class list stored by DBHelper.init.
            dao = new DBDao<>(OpenHelperManager.getHelper(context, DBHelper.class).getDao(clazz));
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.logInfo("DBDao", "持久化模型初始失败: " + e.toString());
        }

        return dao;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Gives back the helper use taken in getDBDao once this wrapper is collected.
        OpenHelperManager.releaseHelper();
    }

}
