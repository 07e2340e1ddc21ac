/*
 * Maps DotBoxData objects to the DOT_BOX_DATA table for greenDAO. Static methods create and drop
 * the table and its indexes, Properties names each column with its position, and the overrides
 * move values between entities, prepared statements and cursors. Column position is the shared
 * contract: Property ordinal i, cursor column offset + i, statement parameter i + 1 and
 * constructor argument i + 1 all refer to the same field. AbstractDao calls bindValues on insert
 * and update, readEntity and readKey on queries, and updateKeyAfterInsert after an insert, so a
 * column change has to be made in all of these places together.
 */
package com.orange.note.common.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class DotBoxDataDao extends AbstractDao<DotBoxData, Long> {

    public static final String TABLENAME = "DOT_BOX_DATA";

    /**
     * Each Property constant carries the column ordinal, Java type, field name, primary-key flag
     * and column name. Queries built on them, such as Properties.PageId.eq(value), produce SQL
     * against these column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PageId = new Property(1, Integer.class, "pageId", false, "PAGE_ID");
        public final static Property PaperType = new Property(2, Integer.class, "paperType", false, "PAPER_TYPE");
        public final static Property BoxCoordinateItemList = new Property(3, String.class, "boxCoordinateItemList", false, "BOX_COORDINATE_ITEM_LIST");
        public final static Property CreatedAt = new Property(4, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UnitId = new Property(5, Integer.class, "unitId", false, "UNIT_ID");
        public final static Property TeacherId = new Property(6, Integer.class, "teacherId", false, "TEACHER_ID");
        public final static Property StatisticId = new Property(7, Integer.class, "statisticId", false, "STATISTIC_ID");
        public final static Property CoursewareCopyId = new Property(8, Integer.class, "coursewareCopyId", false, "COURSEWARE_COPY_ID");
        public final static Property CorrectMode = new Property(9, Integer.class, "correctMode", false, "CORRECT_MODE");
        public final static Property ContentType = new Property(10, Integer.class, "contentType", false, "CONTENT_TYPE");
        public final static Property RightWrongMode = new Property(11, Boolean.class, "rightWrongMode", false, "RIGHT_WRONG_MODE");
        public final static Property Startx = new Property(12, Integer.class, "startx", false, "STARTX");
        public final static Property Starty = new Property(13, Integer.class, "starty", false, "STARTY");
        public final static Property Width = new Property(14, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(15, Integer.class, "height", false, "HEIGHT");
    }


    /**
     * Builds a DAO without a session, so it is not registered in any DaoSession.
     */
    public DotBoxDataDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    /**
     * Used by DaoSession, which passes a config clone whose identity scope is already initialized.
     */
    public DotBoxDataDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The trailing space keeps the SQL well formed. With false, the statements fail if the
        // table or an index already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a NULL id on insert gets a new rowid and
        // SQLite never reuses the ids of deleted rows. CREATED_AT is NOT NULL because createdAt is
        // a primitive long.
        db.execSQL("CREATE TABLE " + constraint + "\"DOT_BOX_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PAGE_ID\" INTEGER," + // 1: pageId
                "\"PAPER_TYPE\" INTEGER," + // 2: paperType
                "\"BOX_COORDINATE_ITEM_LIST\" TEXT," + // 3: boxCoordinateItemList
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 4: createdAt
                "\"UNIT_ID\" INTEGER," + // 5: unitId
                "\"TEACHER_ID\" INTEGER," + // 6: teacherId
                "\"STATISTIC_ID\" INTEGER," + // 7: statisticId
                "\"COURSEWARE_COPY_ID\" INTEGER," + // 8: coursewareCopyId
                "\"CORRECT_MODE\" INTEGER," + // 9: correctMode
                "\"CONTENT_TYPE\" INTEGER," + // 10: contentType
                "\"RIGHT_WRONG_MODE\" INTEGER," + // 11: rightWrongMode
                "\"STARTX\" INTEGER," + // 12: startx
                "\"STARTY\" INTEGER," + // 13: starty
                "\"WIDTH\" INTEGER," + // 14: width
                "\"HEIGHT\" INTEGER);"); // 15: height
        // CREATE INDEX
        db.execSQL("CREATE INDEX " + constraint + "IDX_DOT_BOX_DATA_PAGE_ID ON \"DOT_BOX_DATA\"" +
                " (\"PAGE_ID\" ASC);");
        // Only PAGE_ID, PAPER_TYPE, UNIT_ID, TEACHER_ID and COURSEWARE_COPY_ID are indexed. These
        // index statements must run after CREATE TABLE, since they reference the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_DOT_BOX_DATA_PAPER_TYPE ON \"DOT_BOX_DATA\"" +
                " (\"PAPER_TYPE\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_DOT_BOX_DATA_UNIT_ID ON \"DOT_BOX_DATA\"" +
                " (\"UNIT_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_DOT_BOX_DATA_TEACHER_ID ON \"DOT_BOX_DATA\"" +
                " (\"TEACHER_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_DOT_BOX_DATA_COURSEWARE_COPY_ID ON \"DOT_BOX_DATA\"" +
                " (\"COURSEWARE_COPY_ID\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Dropping the table in SQLite also drops its indexes, so no separate DROP INDEX
        // statements are needed. Without IF EXISTS, a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOT_BOX_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DotBoxData entity) {
        // The statement object is reused between rows, so clearing first resets every parameter to
        // NULL. Without it, a field that is null now but was set for the previous entity would
        // keep the old value.
        stmt.clearBindings();
 
        // Parameters are 1-based, one above the column ordinal. A null id is left unbound and so
        // binds NULL, which on insert lets SQLite assign the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer pageId = entity.getPageId();
        if (pageId != null) {
            // For an entity with pageId 7 and paperType null, parameter 2 gets 7 and parameter 3
            // stays NULL after the clear.
            stmt.bindLong(2, pageId);
        }
 
        Integer paperType = entity.getPaperType();
        if (paperType != null) {
            stmt.bindLong(3, paperType);
        }
 
        String boxCoordinateItemList = entity.getBoxCoordinateItemList();
        if (boxCoordinateItemList != null) {
            stmt.bindString(4, boxCoordinateItemList);
        }
        // Bound without a null check because createdAt is a primitive, so its NOT NULL column
        // always receives a value.
        stmt.bindLong(5, entity.getCreatedAt());
 
        Integer unitId = entity.getUnitId();
        if (unitId != null) {
            stmt.bindLong(6, unitId);
        }
 
        Integer teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(7, teacherId);
        }
 
        Integer statisticId = entity.getStatisticId();
        if (statisticId != null) {
            stmt.bindLong(8, statisticId);
        }
 
        Integer coursewareCopyId = entity.getCoursewareCopyId();
        if (coursewareCopyId != null) {
            stmt.bindLong(9, coursewareCopyId);
        }
 
        Integer correctMode = entity.getCorrectMode();
        if (correctMode != null) {
            stmt.bindLong(10, correctMode);
        }
 
        Integer contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindLong(11, contentType);
        }
 
        Boolean rightWrongMode = entity.getRightWrongMode();
        if (rightWrongMode != null) {
            // Booleans are stored as 1 or 0, matching the getShort(...) != 0 read in readEntity.
            stmt.bindLong(12, rightWrongMode ? 1L: 0L);
        }
 
        Integer startx = entity.getStartx();
        if (startx != null) {
            stmt.bindLong(13, startx);
        }
 
        Integer starty = entity.getStarty();
        if (starty != null) {
            stmt.bindLong(14, starty);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(15, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(16, height);
        }
    }

    /**
     * Same binding for the Android SQLiteStatement path. The two overloads must stay identical in
     * indices and null handling, or rows written through each would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DotBoxData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindLong(2, pageId);
        }
 
        Integer paperType = entity.getPaperType();
        if (paperType != null) {
            stmt.bindLong(3, paperType);
        }
 
        String boxCoordinateItemList = entity.getBoxCoordinateItemList();
        if (boxCoordinateItemList != null) {
            stmt.bindString(4, boxCoordinateItemList);
        }
        stmt.bindLong(5, entity.getCreatedAt());
 
        Integer unitId = entity.getUnitId();
        if (unitId != null) {
            stmt.bindLong(6, unitId);
        }
 
        Integer teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(7, teacherId);
        }
 
        Integer statisticId = entity.getStatisticId();
        if (statisticId != null) {
            stmt.bindLong(8, statisticId);
        }
 
        Integer coursewareCopyId = entity.getCoursewareCopyId();
        if (coursewareCopyId != null) {
            stmt.bindLong(9, coursewareCopyId);
        }
 
        Integer correctMode = entity.getCorrectMode();
        if (correctMode != null) {
            stmt.bindLong(10, correctMode);
        }
 
        Integer contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindLong(11, contentType);
        }
 
        Boolean rightWrongMode = entity.getRightWrongMode();
        if (rightWrongMode != null) {
            stmt.bindLong(12, rightWrongMode ? 1L: 0L);
        }
 
        Integer startx = entity.getStartx();
        if (startx != null) {
            stmt.bindLong(13, startx);
        }
 
        Integer starty = entity.getStarty();
        if (starty != null) {
            stmt.bindLong(14, starty);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(15, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(16, height);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. The key is the first of
        // them, _id, and a NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DotBoxData readEntity(Cursor cursor, int offset) {
        // Reads the columns by position into the 16-argument constructor. Each nullable column is
        // checked with isNull first, so NULL becomes null rather than 0, and createdAt is read
        // directly since its column is NOT NULL. RIGHT_WRONG_MODE is rebuilt as getShort != 0, so
        // a stored 1 gives true and 0 gives false.
        DotBoxData entity = new DotBoxData(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // pageId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // paperType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // boxCoordinateItemList
            cursor.getLong(offset + 4), // createdAt
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // unitId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // teacherId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // statisticId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // coursewareCopyId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // correctMode
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // contentType
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // rightWrongMode
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // startx
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // starty
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // width
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // height
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DotBoxData entity, int offset) {
        // Overwrites every field of an existing entity, including setting fields to null when
        // their columns are NULL, so no stale value survives a reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPageId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPaperType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setBoxCoordinateItemList(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedAt(cursor.getLong(offset + 4));
        entity.setUnitId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTeacherId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setStatisticId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCoursewareCopyId(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCorrectMode(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setContentType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setRightWrongMode(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setStartx(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setStarty(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setWidth(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setHeight(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DotBoxData entity, long rowId) {
        // Writes the SQLite rowid back into the entity and returns it as the key. An insert with a
        // null id that SQLite numbers 42 leaves getId() at 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DotBoxData entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DotBoxData entity) {
        // Unlike getKey, this dereferences entity without a check, so a null entity throws
        // NullPointerException; a true result means the id is set.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao's update methods to write this entity, matching rows
        // by _id.
        return true;
    }
    
}
