/*
 * Maps NetErrorLog objects to and from a ten-column SQLite table for greenDAO's AbstractDao.
 * Entity getters feed bindValues on a write, and updateKeyAfterInsert copies the new row id back
 * afterwards; readEntity rebuilds or refills an object from cursor columns on a read. The Property
 * ordinals, the createTable column order and the bind positions (ordinal plus one) must stay
 * aligned, or values land in the wrong columns. All nine non-key columns are TEXT, so a mismatch
 * would not show up as a type error.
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
 * Maps NetErrorLog to the NET_ERROR_LOG table, with a Long key in the _id column.
 */
public class NetErrorLogDao extends AbstractDao<NetErrorLog, Long> {

    public static final String TABLENAME = "NET_ERROR_LOG";

    /**
     * Properties of entity NetErrorLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument, true, marks the key property. Its column name "_id" differs from
         * the field name "id", and queries built from this property use "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 maps to statement parameter 2 in both bindValues methods and to cursor column
         * offset + 1 in readEntity.
         */
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Device = new Property(2, String.class, "device", false, "DEVICE");
        public final static Property OsVersion = new Property(3, String.class, "osVersion", false, "OS_VERSION");
        public final static Property AppVersion = new Property(4, String.class, "appVersion", false, "APP_VERSION");
        public final static Property Location = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        public final static Property NetworkStatus = new Property(7, String.class, "networkStatus", false, "NETWORK_STATUS");
        public final static Property Value = new Property(8, String.class, "value", false, "VALUE");
        public final static Property Remark = new Property(9, String.class, "remark", false, "REMARK");
    }


    public NetErrorLogDao(DaoConfig config) {
        super(config);
    }
    
    public NetErrorLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, "IF NOT EXISTS " is inserted before the table name, so a
        // repeated call on an existing schema does nothing; when false, execSQL fails if the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The AUTOINCREMENT key means SQLite assigns an id to any insert that leaves _id NULL and
        // never reuses an id from a deleted row. Every other column is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"NET_ERROR_LOG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" TEXT,"+ // 1: type
                "\"DEVICE\" TEXT,"+ // 2: device
                "\"OS_VERSION\" TEXT,"+ // 3: osVersion
                "\"APP_VERSION\" TEXT,"+ // 4: appVersion
                "\"LOCATION\" TEXT,"+ // 5: location
                "\"TIME\" TEXT,"+ // 6: time
                "\"NETWORK_STATUS\" TEXT,"+ // 7: networkStatus
                "\"VALUE\" TEXT,"+ // 8: value
                "\"REMARK\" TEXT);"); // 9: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, the statement fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NET_ERROR_LOG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NetErrorLog entity) {
        // Reused statements keep their old parameters unless cleared, so clearing comes first;
        // each null field below is then simply skipped and reaches the table as NULL. For example,
        // a log with only type and time set binds parameters 2 and 7 and leaves the other eight
        // NULL.
        stmt.clearBindings();
 
        // Binding no id leaves it to SQLite to pick the key, which updateKeyAfterInsert later
        // writes back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(3, device);
        }
 
        String osVersion = entity.getOsVersion();
        if (osVersion != null) {
            stmt.bindString(4, osVersion);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(5, appVersion);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        String networkStatus = entity.getNetworkStatus();
        if (networkStatus != null) {
            stmt.bindString(8, networkStatus);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(9, value);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            // REMARK is the last column, so its parameter number, 10, equals the column count.
            stmt.bindString(10, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NetErrorLog entity) {
        // Makes the same ten bindings for Android's SQLiteStatement. Keep it in step with the
        // DatabaseStatement method above, since either may be used to write rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(3, device);
        }
 
        String osVersion = entity.getOsVersion();
        if (osVersion != null) {
            stmt.bindString(4, osVersion);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(5, appVersion);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        String networkStatus = entity.getNetworkStatus();
        if (networkStatus != null) {
            stmt.bindString(8, networkStatus);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(9, value);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(10, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from column offset; a NULL there gives null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NetErrorLog readEntity(Cursor cursor, int offset) {
        // Each value comes from column offset plus its ordinal and is checked with isNull before
        // reading. With an offset of 2, for example, id is column 2 and remark is column 11.
        // getString could return null for NULL on its own; the check keeps the pattern the same
        // for every column.
        NetErrorLog entity = new NetErrorLog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // device
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // osVersion
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // appVersion
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // location
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // networkStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // value
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // remark
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NetErrorLog entity, int offset) {
        // Refills an object the caller already holds. Every field is overwritten, so a NULL in the
        // row clears a value the object had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDevice(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOsVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNetworkStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setValue(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemark(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NetErrorLog entity, long rowId) {
        // Called with the row id of the insert just done; setting it on the entity means a later
        // update or delete of that same object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NetErrorLog entity) {
        // Tolerates a null entity and returns null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NetErrorLog entity) {
        // Calls getId directly, so a null entity throws here, unlike getKey. A null id means "not
        // yet stored".
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
