/*
 * Uses the DaoSession the app creates at start to store and read rows: search history through its
 * own DAO with a filtered, ordered query, and a settings row through the session's generic insert
 * and the settings DAO's load.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.orange.note.AppTest;
import com.orange.note.common.db.entity.DaoSession;
import com.orange.note.common.db.entity.SearchHistory;
import com.orange.note.common.db.entity.SearchHistoryDao;
import com.orange.note.common.db.entity.Settings;

import org.junit.Test;

import java.util.List;

/**
 * The app's database, opened by the app at start: rows stored and queried through the DAOs.
 */
public class DatabaseTest extends AppTest {

    @Test
    public void searchHistoryStoredAndQueriedThroughItsDao() {
        DaoSession session = BaseApp.getInstance().getDaoSession();
        SearchHistoryDao dao = session.getSearchHistoryDao();
        dao.insert(new SearchHistory("math", QueryType.TYPE_TEXTBOOK_NAME.value));
        dao.insert(new SearchHistory("physics", QueryType.TYPE_KNOWLEDGE.value));

        // Only "math" was stored with the textbook-name type, so the filter leaves one row;
        // descending id order would put newer rows first.
        List<SearchHistory> found = dao.queryBuilder()
            .where(SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_TEXTBOOK_NAME.value))
            .orderDesc(SearchHistoryDao.Properties.Id).list();
        assertEquals(1, found.size());
        assertEquals("math", found.get(0).getContent());
        // The id is filled in by the insert, since the entity was built without one.
        assertNotNull(found.get(0).getId());
    }

    @Test
    public void settingsTableIsRegisteredInTheSession() {
        DaoSession session = BaseApp.getInstance().getSession();
        // The null id lets the database assign one; the load below relies on insert writing it
        // back into the row.
        Settings row = new Settings(null, 1, "k", "v");
        session.insert(row);
        Settings back = session.getSettingsDao().load(row.getId());
        assertEquals("v", back.getValue());
        // The settings DAO is among getAllDaos, so its table is registered in the session.
        assertTrue(session.getAllDaos().contains(session.getSettingsDao()));
    }
}
