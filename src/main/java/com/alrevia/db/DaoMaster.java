/*
 * Defines a greenDAO schema at version 5 over three tables: Kind, SerApp and SimpleApp. A
 * DaoMaster is built over a database, registers one DAO config per table, and hands those configs
 * to each new DaoSession. OpenHelper creates the tables on first open. DevOpenHelper handles a
 * version change by dropping and recreating them, which discards stored rows.
 */
package com.alrevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both open helpers and to the master. Raising it makes DatabaseOpenHelper call
     * onUpgrade on databases created with a lower value.
     */
    public static final int SCHEMA_VERSION = 5;

    public static void createAllTables(Database db, boolean ifNotExists) {
        KindDao.createTable(db, ifNotExists);
        SerAppDao.createTable(db, ifNotExists);
        SimpleAppDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        KindDao.dropTable(db, ifExists);
        SerAppDao.dropTable(db, ifExists);
        SimpleAppDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on a database with no schema yet; a
            // leftover table would make the CREATE fail.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * All three DAO classes must be registered here. DaoSession looks each one up in daoConfigMap
     * and clones it, so an unregistered DAO would yield a null config.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(KindDao.class);
        registerDaoClass(SerAppDao.class);
        registerDaoClass(SimpleAppDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Defaults to a session identity scope, so within one session, loading the same key twice
        // yields the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #dropAllTables(Database, boolean)} if the schema version has increased.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table missing from the old schema does not stop the drop;
            // onCreate then rebuilds all three tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
