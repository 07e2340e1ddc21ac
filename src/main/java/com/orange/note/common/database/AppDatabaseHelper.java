/*
 * Opens the greenDAO database file OrangeNote.db and brings older schemas up to date. On upgrade,
 * migrateTables applies every schema step from the old version onward through switch fall-through,
 * creating new tables and dropping and recreating changed ones; newVersion is only logged.
 * Failures from the base downgrade are caught and printed instead of propagating.
 */
package com.orange.note.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.orange.note.common.db.entity.AiMessageDao;
import com.orange.note.common.db.entity.DaoMaster;
import com.orange.note.common.db.entity.DotBoxDataDao;
import com.orange.note.common.db.entity.DotBoxVersionDataDao;
import com.orange.note.common.db.entity.DotStrokeDataDao;
import com.orange.note.common.db.entity.NetErrorLogDao;
import com.orange.note.common.db.entity.OfflineDotDataDao;
import com.orange.note.common.db.entity.OnlineDotDataDao;
import com.orange.note.common.db.entity.SearchHistoryDao;
import com.orange.note.common.db.entity.SettingsDao;
import com.orange.note.common.db.entity.SmartPenDotDao;
import com.orange.note.common.db.entity.WebStoreDataDao;

import org.greenrobot.greendao.database.Database;

public class AppDatabaseHelper extends DaoMaster.OpenHelper {
    private static final String DATABASE_NAME = "OrangeNote.db";

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME);
    }

    /**
     * Any exception the base downgrade throws is caught and printed, so it does not escape to
     * whatever is opening the database.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            super.onDowngrade(db, oldVersion, newVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All work is handed to migrateTables with the old version; newVersion does not affect which
     * steps run.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        migrateTables(db, oldVersion);
    }

    // Cases fall through so that every step after the old version is applied
    private void migrateTables(Database db, int oldVersion) {
        // Example: oldVersion 9 enters at case 9 and falls through, creating the three dot box
        // tables, creating AiMessage, then dropping and recreating AiMessage and creating
        // Settings. A version with no case, such as 0 or 12, runs nothing.
        switch (oldVersion) {
            // Versions 1 and 2 start at the same step.
            case 1:
            case 2:
                // Passing true makes greenDAO create the table only if it is missing, so a step
                // repeated on an existing table does not fail.
                WebStoreDataDao.createTable(db, true);
            case 3:
                NetErrorLogDao.createTable(db, true);
            case 4:
                SearchHistoryDao.createTable(db, true);
            case 5:
                // Dropping before recreating discards every existing row of this table; the same
                // holds for each drop-and-create pair below.
                SmartPenDotDao.dropTable(db, true);
                SmartPenDotDao.createTable(db, true);
            case 6:
                OfflineDotDataDao.createTable(db, true);
            case 7:
                WebStoreDataDao.dropTable(db, true);
                WebStoreDataDao.createTable(db, true);
            case 8:
                OnlineDotDataDao.dropTable(db, true);
                OnlineDotDataDao.createTable(db, true);
            case 9:
                DotBoxDataDao.createTable(db, true);
                DotStrokeDataDao.createTable(db, true);
                DotBoxVersionDataDao.createTable(db, true);
            case 10:
                AiMessageDao.createTable(db, true);
            case 11:
                // A database coming from version 10 creates AiMessage in case 10 and then
                // immediately drops and recreates it here.
                AiMessageDao.dropTable(db, true);
                AiMessageDao.createTable(db, true);
                SettingsDao.createTable(db, true);
        }
    }
}
