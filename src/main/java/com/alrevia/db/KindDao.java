/*
 * Maps the Kind entity to the KIND table. createTable and dropTable manage the schema, bindValues
 * writes an entity into an insert or update statement, and readKey and readEntity turn a cursor
 * row back into a Kind. Position 0 for id and 1 for name ties together Properties, the bind
 * indexes and the cursor offsets, so a new column must be added to all of them.
 */
package com.alrevia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alrevia.data.serapp.Kind;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "KIND".
*/
public class KindDao extends AbstractDao<Kind, Long> {

    public static final String TABLENAME = "KIND";

    /**
     * Properties of entity Kind.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal and column name must match the CREATE statement and the offsets used in
         * readEntity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }


    public KindDao(DaoConfig config) {
        super(config);
    }
    
    public KindDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix applies to the table and its index, so a repeat call with ifNotExists
        // true leaves both in place.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"KIND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_KIND_NAME ON \"KIND\"" +
                " (\"NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KIND\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Kind entity) {
        // Clearing first matters because a null name skips index 2, which then stays NULL instead
        // of keeping the previous entity's value.
        stmt.clearBindings();

        // id is always bound, so the row keeps the entity's own key rather than one SQLite would
        // assign.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Kind entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets a Kind be read from a wider row, e.g. a joined query in which KIND's columns
        // start at offset 3.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Kind readEntity(Cursor cursor, int offset) {
        Kind entity = new Kind( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Kind entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Kind entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so rowId is that key; inserting a Kind with id 7 returns
        // row id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Kind entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Kind entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
