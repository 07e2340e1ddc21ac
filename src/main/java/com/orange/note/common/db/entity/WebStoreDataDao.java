/*
 * Converts WebStoreData objects to and from rows of WEB_STORE_DATA for greenDAO's AbstractDao.
 * createTable and dropTable handle the schema; bindValues copies the four fields into a statement;
 * readKey and the readEntity pair rebuild values from a cursor; updateKeyAfterInsert stores the
 * generated key on the object. The column order (_id, TEACHER_ID, NAME, VALUE) must stay the same
 * in Properties, the CREATE statement, the bind indexes 1 to 4 and the cursor offsets 0 to 3, or
 * fields land in the wrong columns.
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
 * Maps WebStoreData to the WEB_STORE_DATA table, with a Long key in the _id column.
 */
public class WebStoreDataDao extends AbstractDao<WebStoreData, Long> {

    public static final String TABLENAME = "WEB_STORE_DATA";

    /**
     * Properties of entity WebStoreData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag binds id to _id; ordinals 1 to 3 are the cursor
         * positions of TEACHER_ID, NAME and VALUE.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TeacherId = new Property(1, Integer.class, "teacherId", false, "TEACHER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    }


    public WebStoreDataDao(DaoConfig config) {
        super(config);
    }
    
    public WebStoreDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true lets this run on a database that already has the table without an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_STORE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TEACHER_ID\" INTEGER,"+ // 1: teacherId
                "\"NAME\" TEXT,"+ // 2: name
                "\"VALUE\" TEXT);"); // 3: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_STORE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebStoreData entity) {
        // Statements are reused between entities, so clearing first makes a null field below end
        // up NULL instead of the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An object without an id leaves the key unbound, and SQLite's AUTOINCREMENT assigns
            // the next row id.
            stmt.bindLong(1, id);
        }
 
        Integer teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(2, teacherId);
        }
 
        String name = entity.getName();
        if (name != null) {
            // NAME and VALUE are both TEXT columns; each is bound only when non-null and is
            // otherwise stored as NULL.
            stmt.bindString(3, name);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WebStoreData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(2, teacherId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WebStoreData readEntity(Cursor cursor, int offset) {
        // With offset 0, id, teacherId, name and value come from columns 0 to 3; with offset 4
        // they shift to columns 4 to 7. NULL columns become null fields.
        WebStoreData entity = new WebStoreData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // teacherId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WebStoreData entity, int offset) {
        // Refills an existing object in place; NULL columns set the field to null, so stale values
        // are cleared too.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTeacherId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WebStoreData entity, long rowId) {
        // The row id SQLite generated is stored on the object so later updates and deletes reach
        // the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WebStoreData entity) {
        // A null entity gives a null key instead of an exception; hasKey has no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WebStoreData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
