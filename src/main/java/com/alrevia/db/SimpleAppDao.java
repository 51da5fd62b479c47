/*
 * Maps SimpleApp entities to rows of the SIMPLE_APP SQLite table, the reduced eight-column
 * counterpart of the SER_APP mapping. AbstractDao drives it, creating and dropping the table,
 * binding fields into statements and rebuilding entities from cursor rows. The Property ordinals
 * fix each column's position for binding and reading alike. status is converted between DataType
 * and text.
 */
package com.alrevia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alrevia.data.DataType;
import com.alrevia.data.serapp.SimpleApp;
import com.alrevia.utils.db.DataTypeConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SIMPLE_APP".
*/
public class SimpleAppDao extends AbstractDao<SimpleApp, Long> {

    /**
     * Kept equal to the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "SIMPLE_APP";

    /**
     * Properties of entity SimpleApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column order here differs from SER_APP: star sits at ordinal 3 and status at 6. Its bind
         * index is ordinal plus one and it is read at offset plus ordinal, so KindStr (ordinal 7)
         * binds at 8 and reads at offset + 7.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Star = new Property(3, float.class, "star", false, "STAR");
        public final static Property Img = new Property(4, String.class, "img", false, "IMG");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        public final static Property KindStr = new Property(7, String.class, "kindStr", false, "KIND_STR");
    }

    /**
     * Shared by every bind and read of status in this DAO. It is called only after a null check,
     * so it never receives null.
     */
    private final DataTypeConverter statusConverter = new DataTypeConverter();

    public SimpleAppDao(DaoConfig config) {
        super(config);
    }
    
    public SimpleAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Reused for the index statement too, so a repeat call with ifNotExists true does not fail
        // on an already existing index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SIMPLE_APP\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PACKAGE_NAME\" TEXT," + // 2: packageName
                "\"STAR\" REAL NOT NULL ," + // 3: star
                "\"IMG\" TEXT," + // 4: img
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"STATUS\" TEXT," + // 6: status
                "\"KIND_STR\" TEXT);"); // 7: kindStr
        // Unique over package name, kind and name. Because PACKAGE_NAME is nullable here, SQLite's
        // rule that NULLs are distinct lets any number of rows with a null package name share the
        // same kind and name.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SIMPLE_APP_PACKAGE_NAME_KIND_STR_NAME ON \"SIMPLE_APP\"" +
                " (\"PACKAGE_NAME\" ASC,\"KIND_STR\" ASC,\"NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIMPLE_APP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SimpleApp entity) {
        // Resets every parameter so fields skipped as null below end up NULL instead of keeping
        // the previously bound entity's values.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        // Unlike the SER_APP mapping, the package name is optional: a null value is left unbound
        // and stored as NULL.
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
        // Bound unconditionally as a double because the REAL column is NOT NULL. It is read back
        // as float.
        stmt.bindDouble(4, entity.getStar());
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(5, img);
        }
        stmt.bindLong(6, entity.getType());
 
        // Only a non-null DataType is converted to text. Null stays NULL in the column and is read
        // back as null.
        DataType status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, statusConverter.convertToDatabaseValue(status));
        }
 
        String kindStr = entity.getKindStr();
        if (kindStr != null) {
            stmt.bindString(8, kindStr);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SimpleApp entity) {
        // Must mirror the DatabaseStatement overload index for index, since either may be used
        // depending on the statement type.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
        stmt.bindDouble(4, entity.getStar());
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(5, img);
        }
        stmt.bindLong(6, entity.getType());
 
        DataType status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, statusConverter.convertToDatabaseValue(status));
        }
 
        String kindStr = entity.getKindStr();
        if (kindStr != null) {
            stmt.bindString(8, kindStr);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, at offset + 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SimpleApp readEntity(Cursor cursor, int offset) {
        // With offset 2, packageName comes from column 4 and kindStr from column 9. Every nullable
        // column goes through isNull first, so a NULL never becomes an empty value.
        SimpleApp entity = new SimpleApp(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageName
            cursor.getFloat(offset + 3), // star
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // img
            cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : statusConverter.convertToEntityProperty(cursor.getString(offset + 6)), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // kindStr
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SimpleApp entity, int offset) {
        // Refreshes an existing object column by column, keeping the order of the
        // constructor-based read above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStar(cursor.getFloat(offset + 3));
        entity.setImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : statusConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setKindStr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SimpleApp entity, long rowId) {
        // Since _id is an INTEGER PRIMARY KEY and therefore the rowid, the inserted row's id is
        // copied back onto the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SimpleApp entity) {
        // A null entity has no key. Any other entity returns its id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SimpleApp entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the base class to update and refresh SimpleApp rows in place.
        return true;
    }
    
}
