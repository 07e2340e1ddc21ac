/*
 * Maps OnlineDotData objects to and from a seven-column SQLite table for greenDAO's AbstractDao.
 * On a write, bindValues puts each getter's value at parameter ordinal plus one, and
 * updateKeyAfterInsert copies the new row id back. On a read, readEntity takes each field from
 * column offset plus its ordinal. The table shares its column names and order with DOT_STROKE_DATA
 * minus OFFLINE_STATE, but it is a separate table, and its three orderings must be kept aligned on
 * their own.
 */
package com.orange.note.common.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps OnlineDotData to the ONLINE_DOT_DATA table, with a Long key in the _id column.
 */
public class OnlineDotDataDao extends AbstractDao<OnlineDotData, Long> {

    public static final String TABLENAME = "ONLINE_DOT_DATA";

    /**
     * Properties of entity OnlineDotData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument, true, marks the key, stored in the "_id" column; query conditions
         * built from this property use that name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "USER_ID");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
        public final static Property PenType = new Property(3, Integer.class, "penType", false, "PEN_TYPE");
        public final static Property State = new Property(4, Integer.class, "state", false, "STATE");
        public final static Property Uuid = new Property(5, String.class, "uuid", false, "UUID");
        public final static Property PenMac = new Property(6, String.class, "penMac", false, "PEN_MAC");
    }


    public OnlineDotDataDao(DaoConfig config) {
        super(config);
    }
    
    public OnlineDotDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement is skipped when the table exists; with false, an
        // existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The AUTOINCREMENT key lets SQLite assign an increasing id, never reused after a delete,
        // to any insert that leaves _id NULL. The other columns are all nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"ONLINE_DOT_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER,"+ // 1: userId
                "\"DATA\" TEXT,"+ // 2: data
                "\"PEN_TYPE\" INTEGER,"+ // 3: penType
                "\"STATE\" INTEGER,"+ // 4: state
                "\"UUID\" TEXT,"+ // 5: uuid
                "\"PEN_MAC\" TEXT);"); // 6: penMac
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping an absent table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ONLINE_DOT_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OnlineDotData entity) {
        // The statement may still hold the previous entity's parameters, so it is cleared first; a
        // null field is then skipped below and stored as NULL.
        stmt.clearBindings();
 
        // No bound id means SQLite chooses one, and updateKeyAfterInsert later copies it into the
        // entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            // The Integer widens to long for bindLong and is stored in the INTEGER column.
            stmt.bindLong(2, userId);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }
 
        Integer penType = entity.getPenType();
        if (penType != null) {
            stmt.bindLong(4, penType);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(5, state);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(6, uuid);
        }
 
        String penMac = entity.getPenMac();
        if (penMac != null) {
            stmt.bindString(7, penMac);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OnlineDotData entity) {
        // Makes the same seven bindings for Android's SQLiteStatement; keep it in step with the
        // method above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }
 
        Integer penType = entity.getPenType();
        if (penType != null) {
            stmt.bindLong(4, penType);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(5, state);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(6, uuid);
        }
 
        String penMac = entity.getPenMac();
        if (penMac != null) {
            stmt.bindString(7, penMac);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset and gives null, not 0, when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OnlineDotData readEntity(Cursor cursor, int offset) {
        // Every column is read at offset plus its ordinal behind an isNull check, because getInt
        // and getLong give 0 for NULL. With offset 0, for example, STATE is column 4 and PEN_MAC
        // is column 6.
        OnlineDotData entity = new OnlineDotData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // penType
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // state
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uuid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // penMac
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OnlineDotData entity, int offset) {
        // Refills an existing object, overwriting all seven fields, including clearing a field to
        // null where the row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPenType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPenMac(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(OnlineDotData entity, long rowId) {
        // Called with the new row id after an insert; the entity keeps it as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(OnlineDotData entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OnlineDotData entity) {
        // Needs a non-null entity because it calls getId directly; a null id means the record is
        // not stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
