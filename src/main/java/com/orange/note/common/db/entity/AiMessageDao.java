/*
 * Converts AiMessage objects to and from rows of AI_MESSAGE; greenDAO's AbstractDao calls these
 * methods during inserts, loads and updates. The Properties ordinals, the CREATE TABLE column
 * order, the 1-based bind indices and the cursor offsets all follow the same order, id through
 * message, so a new column must go at the same position in each. Null fields are left unbound and
 * so are stored as NULL.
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
 * Maps AiMessage to the AI_MESSAGE table, with a Long key in the _id column.
 */
public class AiMessageDao extends AbstractDao<AiMessage, Long> {

    public static final String TABLENAME = "AI_MESSAGE";

    /**
     * Properties of entity AiMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key; each ordinal is the column's offset from the entity's start in a
         * cursor and one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TeacherId = new Property(1, String.class, "teacherId", false, "TEACHER_ID");
        public final static Property UnitId = new Property(2, String.class, "unitId", false, "UNIT_ID");
        public final static Property Mode = new Property(3, Integer.class, "mode", false, "MODE");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
    }


    public AiMessageDao(DaoConfig config) {
        super(config);
    }
    
    public AiMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ever-growing ids that are not reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"AI_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TEACHER_ID\" TEXT,"+ // 1: teacherId
                "\"UNIT_ID\" TEXT,"+ // 2: unitId
                "\"MODE\" INTEGER,"+ // 3: mode
                "\"MESSAGE\" TEXT);"); // 4: message
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AI_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AiMessage entity) {
        // Clearing first matters because null fields skip their bind: without it a reused
        // statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id binds nothing, so SQLite picks the key on insert.
            stmt.bindLong(1, id);
        }
 
        String teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindString(2, teacherId);
        }
 
        String unitId = entity.getUnitId();
        if (unitId != null) {
            stmt.bindString(3, unitId);
        }
 
        Integer mode = entity.getMode();
        if (mode != null) {
            // The Integer mode is widened to long and stored as INTEGER.
            stmt.bindLong(4, mode);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
    }

    /**
     * Same binding as above, for the platform SQLiteStatement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AiMessage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindString(2, teacherId);
        }
 
        String unitId = entity.getUnitId();
        if (unitId != null) {
            stmt.bindString(3, unitId);
        }
 
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(4, mode);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so a row can be read from
        // a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AiMessage readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps SQL NULL as Java null instead of getLong's or getInt's 0.
        AiMessage entity = new AiMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // teacherId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // unitId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // mode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // message
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AiMessage entity, int offset) {
        // Refills an existing object in place, field by field, from the same columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTeacherId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnitId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMode(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AiMessage entity, long rowId) {
        // The row id from the insert becomes the entity's key, so hasKey is true afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AiMessage entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AiMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO these entities can be updated by key.
        return true;
    }
    
}
