/*
 * Converts SmartPenDot objects to and from rows of SMART_PEN_DOT for greenDAO's AbstractDao. The
 * static methods create and drop the table; bindValues fills insert and update statements from the
 * getters; readKey and both readEntity methods rebuild values from a cursor; updateKeyAfterInsert
 * stores the generated id. The four columns keep one order throughout: Properties ordinals 0 to 3,
 * the CREATE column list, bind indexes 1 to 4 and cursor offsets offset+0 to offset+3. Adding a
 * column means changing all four in step.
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
 * Maps SmartPenDot to the SMART_PEN_DOT table, with a Long key in the _id column.
 */
public class SmartPenDotDao extends AbstractDao<SmartPenDot, Long> {

    public static final String TABLENAME = "SMART_PEN_DOT";

    /**
     * Properties of entity SmartPenDot.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag maps id to _id; ordinals 1 to 3 give the cursor
         * positions of USER_ID, DATA and PEN_TYPE.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "USER_ID");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
        public final static Property PenType = new Property(3, Integer.class, "penType", false, "PEN_TYPE");
    }


    public SmartPenDotDao(DaoConfig config) {
        super(config);
    }
    
    public SmartPenDotDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true turns a second create on an existing table into a no-op instead of an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SMART_PEN_DOT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER,"+ // 1: userId
                "\"DATA\" TEXT,"+ // 2: data
                "\"PEN_TYPE\" INTEGER);"); // 3: penType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SMART_PEN_DOT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SmartPenDot entity) {
        // The statement may still hold values from the last entity, so clearing first makes each
        // null field below end up NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Without an id the key stays unbound and SQLite's AUTOINCREMENT assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            // bindLong widens the Integer; a null userId stays unbound and is stored as NULL.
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
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SmartPenDot entity) {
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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the entity's first column, offset+0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SmartPenDot readEntity(Cursor cursor, int offset) {
        // With offset 0, _id, USER_ID, DATA and PEN_TYPE are read from columns 0, 1, 2 and 3; with
        // offset 5 the same fields come from columns 5 to 8. Each NULL column becomes a null
        // field, not 0 or an empty string.
        SmartPenDot entity = new SmartPenDot( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // penType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SmartPenDot entity, int offset) {
        // Refills an existing object in place, setting NULL columns to null so no earlier value
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPenType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SmartPenDot entity, long rowId) {
        // Writes the generated row id onto the object so later updates and deletes address the
        // same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SmartPenDot entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SmartPenDot entity) {
        // Expects a non-null entity, unlike getKey, which returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
