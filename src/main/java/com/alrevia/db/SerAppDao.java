/*
 * Maps SerApp entities to rows of the SER_APP SQLite table for greenDAO's generic AbstractDao. The
 * base class calls in here to create or drop the table, to bind an entity's fields to insert and
 * update statements, and to turn cursor rows back into entities. createTable, both bindValues
 * overloads and both readEntity methods must list the same eleven columns in the same order. Only
 * status passes through a converter, and the key is the id stored in _id.
 */
package com.alrevia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alrevia.data.DataType;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.utils.db.DataTypeConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SER_APP".
*/
public class SerAppDao extends AbstractDao<SerApp, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable, or queries built
     * from it would target a different table.
     */
    public static final String TABLENAME = "SER_APP";

    /**
     * Properties of entity SerApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 10 are column positions. bindValues uses ordinal plus one as the bind
         * index and readEntity reads offset plus ordinal, so Status (ordinal 8) is bound at index
         * 9 and read at offset + 8.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Packagename = new Property(2, String.class, "packagename", false, "PACKAGENAME");
        public final static Property Version = new Property(3, String.class, "version", false, "VERSION");
        public final static Property Intro = new Property(4, String.class, "intro", false, "INTRO");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(8, String.class, "status", false, "STATUS");
        public final static Property KindStr = new Property(9, String.class, "kindStr", false, "KIND_STR");
        public final static Property Star = new Property(10, float.class, "star", false, "STAR");
    }

    /**
     * One converter per DAO instance, used for status in both directions. It is only handed
     * non-null values, because nulls are checked before each call.
     */
    private final DataTypeConverter statusConverter = new DataTypeConverter();

    public SerAppDao(DaoConfig config) {
        super(config);
    }
    
    public SerAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the index below, so with ifNotExists true a second call on
        // an existing schema skips both statements instead of failing on the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SER_APP\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PACKAGENAME\" TEXT NOT NULL ," + // 2: packagename
                "\"VERSION\" TEXT," + // 3: version
                "\"INTRO\" TEXT," + // 4: intro
                "\"IMG\" TEXT," + // 5: img
                "\"URL\" TEXT," + // 6: url
                "\"TYPE\" INTEGER NOT NULL ," + // 7: type
                "\"STATUS\" TEXT," + // 8: status
                "\"KIND_STR\" TEXT," + // 9: kindStr
                "\"STAR\" REAL NOT NULL );"); // 10: star
        // Rejects a second row with the same packagename, kindStr and name, such as two inserts of
        // package p with kind k and name n. Under SQLite's unique-index rules, rows whose kindStr
        // or name is NULL do not collide.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SER_APP_PACKAGENAME_KIND_STR_NAME ON \"SER_APP\"" +
                " (\"PACKAGENAME\" ASC,\"KIND_STR\" ASC,\"NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SER_APP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SerApp entity) {
        // The statement is reused, so clearing it first means a field skipped below as null is
        // sent as NULL and not left over from the previous entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Bound without a null check to match the NOT NULL PACKAGENAME column, so packagename must
        // be set before an insert or update.
        stmt.bindString(3, entity.getPackagename());
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(5, intro);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
        stmt.bindLong(8, entity.getType());
 
        // Stored as the converter's string. A null status is left unbound and stored as NULL,
        // which readEntity maps back to null.
        DataType status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, statusConverter.convertToDatabaseValue(status));
        }
 
        String kindStr = entity.getKindStr();
        if (kindStr != null) {
            stmt.bindString(10, kindStr);
        }
        // The float star is widened to double for the REAL column and read back with getFloat.
        stmt.bindDouble(11, entity.getStar());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SerApp entity) {
        // Same indices and order as the DatabaseStatement overload above, for the platform
        // SQLiteStatement. Any change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindString(3, entity.getPackagename());
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(5, intro);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
        stmt.bindLong(8, entity.getType());
 
        DataType status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, statusConverter.convertToDatabaseValue(status));
        }
 
        String kindStr = entity.getKindStr();
        if (kindStr != null) {
            stmt.bindString(10, kindStr);
        }
        stmt.bindDouble(11, entity.getStar());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every read, so with offset 3 the key comes from column 3 and packagename
        // from column 5.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SerApp readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull so they yield null. The NOT NULL columns
        // id, packagename, type and star are read directly.
        SerApp entity = new SerApp(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // packagename
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // version
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // intro
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // img
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : statusConverter.convertToEntityProperty(cursor.getString(offset + 8)), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // kindStr
            cursor.getFloat(offset + 10) // star
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SerApp entity, int offset) {
        // Overwrites every field of an existing entity in the same column order as the constructor
        // form, which lets a loaded entity be refreshed in place.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackagename(cursor.getString(offset + 2));
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIntro(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : statusConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setKindStr(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStar(cursor.getFloat(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SerApp entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, which makes it the table's rowid, so the rowId from
        // the insert becomes the id. An insert that produced row 42 sets id to 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SerApp entity) {
        // Returns the entity's id as the key. Only a null entity yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SerApp entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows and refresh entities through the
        // three-argument readEntity.
        return true;
    }
    
}
