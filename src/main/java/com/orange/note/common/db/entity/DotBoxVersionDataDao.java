/*
 * Converts DotBoxVersionData objects to and from rows of DOT_BOX_VERSION_DATA; greenDAO's
 * AbstractDao calls these methods for inserts, loads and updates. One order (id, version, time,
 * unitId, teacherId) is shared by the Properties ordinals, the table's columns, the 1-based bind
 * indices and the cursor offsets. All of them must change together when a field is added. Fields
 * left null are not bound and end up as NULL.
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
 * Maps DotBoxVersionData to the DOT_BOX_VERSION_DATA table, with a Long key in the _id column.
 */
public class DotBoxVersionDataDao extends AbstractDao<DotBoxVersionData, Long> {

    public static final String TABLENAME = "DOT_BOX_VERSION_DATA";

    /**
     * Properties of entity DotBoxVersionData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, the key, maps to _id; every ordinal equals the column's cursor offset and is
         * one below its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        public final static Property UnitId = new Property(3, Integer.class, "unitId", false, "UNIT_ID");
        /**
         * unitId and teacherId are numbers here, stored in INTEGER columns.
         */
        public final static Property TeacherId = new Property(4, Integer.class, "teacherId", false, "TEACHER_ID");
    }


    public DotBoxVersionDataDao(DaoConfig config) {
        super(config);
    }
    
    public DotBoxVersionDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"DOT_BOX_VERSION_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VERSION\" TEXT,"+ // 1: version
                "\"TIME\" INTEGER,"+ // 2: time
                "\"UNIT_ID\" INTEGER,"+ // 3: unitId
                "\"TEACHER_ID\" INTEGER);"); // 4: teacherId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOT_BOX_VERSION_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DotBoxVersionData entity) {
        // Needed since null fields are skipped: otherwise a reused statement would still hold the
        // last entity's values in those slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // No id means no bind, so the insert lets SQLite assign the key.
            stmt.bindLong(1, id);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            // time is a Long bound as INTEGER.
            stmt.bindLong(3, time);
        }
 
        Integer unitId = entity.getUnitId();
        if (unitId != null) {
            // unitId and teacherId are Integers widened to long for binding.
            stmt.bindLong(4, unitId);
        }
 
        Integer teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(5, teacherId);
        }
    }

    /**
     * The same bindings for the platform SQLiteStatement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DotBoxVersionData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
 
        Integer unitId = entity.getUnitId();
        if (unitId != null) {
            stmt.bindLong(4, unitId);
        }
 
        Integer teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(5, teacherId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at this entity's first column within the cursor, so the row may sit inside
        // a wider result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DotBoxVersionData readEntity(Cursor cursor, int offset) {
        // NULL columns become null rather than getLong's or getInt's 0.
        DotBoxVersionData entity = new DotBoxVersionData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // time
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unitId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // teacherId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DotBoxVersionData entity, int offset) {
        // Overwrites every field of an existing object from the same columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUnitId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTeacherId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DotBoxVersionData entity, long rowId) {
        // Writes the new row id back, after which hasKey reports true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DotBoxVersionData entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DotBoxVersionData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO these entities can be updated by key.
        return true;
    }
    
}
