/*
 * Ties the five DAO classes to schema version 1. It creates their tables and registers each DAO
 * class so that sessions can be built from the shared config map. Its OpenHelper builds every
 * table when a fresh database is created.
 */
package co.velvitro.android.greendao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        TeeStreamKeywordDao.createTable(db, ifNotExists);
        ClothingColorDao.createTable(db, ifNotExists);
        ClothingDao.createTable(db, ifNotExists);
        StyleDao.createTable(db, ifNotExists);
        ClothDao.createTable(db, ifNotExists);
    }

    /**
     * Abstract and with no onUpgrade here, so a subclass must decide what happens on a version
     * change.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // The database is new here, so plain CREATE TABLE without IF NOT EXISTS is expected to
            // succeed.
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TeeStreamKeywordDao.class);
        registerDaoClass(ClothingColorDao.class);
        registerDaoClass(ClothingDao.class);
        registerDaoClass(StyleDao.class);
        registerDaoClass(ClothDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: an entity loaded once in this session is cached and returned
        // again for the same key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
