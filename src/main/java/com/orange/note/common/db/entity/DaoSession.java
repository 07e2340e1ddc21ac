/*
 * Builds one greenDAO session over a database. For each DAO class it clones the shared DaoConfig
 * from the supplied map, gives the clone an identity scope of the requested type, constructs the
 * DAO on that clone, and registers the DAO under its entity class. The session's generic entity
 * operations then find the right DAO through that registration, and the getters hand out the same
 * DAO instances for the session's life. Each config clone holds its DAO's identity scope, so
 * clear() empties the caches of all the DAOs at once.
 */
package com.orange.note.common.db.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned clones of the configs in the constructor's map. Each one carries the identity
     * scope its DAO caches entities in, so sessions built from the same map do not share cached
     * entities.
     */
    private final DaoConfig aiMessageDaoConfig;
    private final DaoConfig dotBoxDataDaoConfig;
    private final DaoConfig dotBoxVersionDataDaoConfig;
    private final DaoConfig dotStrokeDataDaoConfig;
    private final DaoConfig netErrorLogDaoConfig;
    private final DaoConfig offlineDotDataDaoConfig;
    private final DaoConfig onlineDotDataDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig settingsDaoConfig;
    private final DaoConfig smartPenDotDaoConfig;
    private final DaoConfig webStoreDataDaoConfig;

    /**
     * One DAO per entity type, created once in the constructor and never replaced; the getters
     * return these same instances.
     */
    private final AiMessageDao aiMessageDao;
    private final DotBoxDataDao dotBoxDataDao;
    private final DotBoxVersionDataDao dotBoxVersionDataDao;
    private final DotStrokeDataDao dotStrokeDataDao;
    private final NetErrorLogDao netErrorLogDao;
    private final OfflineDotDataDao offlineDotDataDao;
    private final OnlineDotDataDao onlineDotDataDao;
    private final SearchHistoryDao searchHistoryDao;
    private final SettingsDao settingsDao;
    private final SmartPenDotDao smartPenDotDao;
    private final WebStoreDataDao webStoreDataDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type,
                      Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the ten DAO classes. A missing key makes get
        // return null, and this line then throws NullPointerException. initIdentityScope(type) is applied to the
        // clone, not to the map's own entry.
        aiMessageDaoConfig = daoConfigMap.get(AiMessageDao.class).clone();
        // Scopes are set up before the DAOs are built below, because AbstractDao takes the
        // config's identity scope when it is constructed. A DAO built first would not pick up the
        // scope chosen by type.
        aiMessageDaoConfig.initIdentityScope(type);

        dotBoxDataDaoConfig = daoConfigMap.get(DotBoxDataDao.class).clone();
        dotBoxDataDaoConfig.initIdentityScope(type);

        dotBoxVersionDataDaoConfig = daoConfigMap.get(DotBoxVersionDataDao.class).clone();
        dotBoxVersionDataDaoConfig.initIdentityScope(type);

        dotStrokeDataDaoConfig = daoConfigMap.get(DotStrokeDataDao.class).clone();
        dotStrokeDataDaoConfig.initIdentityScope(type);

        netErrorLogDaoConfig = daoConfigMap.get(NetErrorLogDao.class).clone();
        netErrorLogDaoConfig.initIdentityScope(type);

        offlineDotDataDaoConfig = daoConfigMap.get(OfflineDotDataDao.class).clone();
        offlineDotDataDaoConfig.initIdentityScope(type);

        onlineDotDataDaoConfig = daoConfigMap.get(OnlineDotDataDao.class).clone();
        onlineDotDataDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        smartPenDotDaoConfig = daoConfigMap.get(SmartPenDotDao.class).clone();
        smartPenDotDaoConfig.initIdentityScope(type);

        webStoreDataDaoConfig = daoConfigMap.get(WebStoreDataDao.class).clone();
        webStoreDataDaoConfig.initIdentityScope(type);

        // Each DAO is bound to its own scoped clone, so its entity cache lives in that config.
        aiMessageDao = new AiMessageDao(aiMessageDaoConfig, this);
        dotBoxDataDao = new DotBoxDataDao(dotBoxDataDaoConfig, this);
        dotBoxVersionDataDao = new DotBoxVersionDataDao(dotBoxVersionDataDaoConfig, this);
        dotStrokeDataDao = new DotStrokeDataDao(dotStrokeDataDaoConfig, this);
        netErrorLogDao = new NetErrorLogDao(netErrorLogDaoConfig, this);
        offlineDotDataDao = new OfflineDotDataDao(offlineDotDataDaoConfig, this);
        onlineDotDataDao = new OnlineDotDataDao(onlineDotDataDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        smartPenDotDao = new SmartPenDotDao(smartPenDotDaoConfig, this);
        webStoreDataDao = new WebStoreDataDao(webStoreDataDaoConfig, this);

        // Registration maps each entity class to its DAO. AbstractDaoSession's generic insert,
        // update, delete and load calls look the DAO up by the entity's class, and a class not
        // registered here fails there with a DaoException.
        registerDao(AiMessage.class, aiMessageDao);
        registerDao(DotBoxData.class, dotBoxDataDao);
        registerDao(DotBoxVersionData.class, dotBoxVersionDataDao);
        registerDao(DotStrokeData.class, dotStrokeDataDao);
        registerDao(NetErrorLog.class, netErrorLogDao);
        registerDao(OfflineDotData.class, offlineDotDataDao);
        registerDao(OnlineDotData.class, onlineDotDataDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(Settings.class, settingsDao);
        registerDao(SmartPenDot.class, smartPenDotDao);
        registerDao(WebStoreData.class, webStoreDataDao);
    }
    
    /**
     * Empties the identity scope of every DAO, so later loads build fresh entity objects from the
     * database instead of returning cached instances; entities already held by callers are not
     * changed. When the session was built with IdentityScopeType.None, the configs have no scope
     * and these calls do nothing.
     */
    public void clear() {
        aiMessageDaoConfig.clearIdentityScope();
        dotBoxDataDaoConfig.clearIdentityScope();
        dotBoxVersionDataDaoConfig.clearIdentityScope();
        dotStrokeDataDaoConfig.clearIdentityScope();
        netErrorLogDaoConfig.clearIdentityScope();
        offlineDotDataDaoConfig.clearIdentityScope();
        onlineDotDataDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        settingsDaoConfig.clearIdentityScope();
        smartPenDotDaoConfig.clearIdentityScope();
        webStoreDataDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the instance built in the constructor. Repeated calls give the same DAO, which
     * shares its identity scope with the session's generic operations.
     */
    public AiMessageDao getAiMessageDao() {
        return aiMessageDao;
    }

    public DotBoxDataDao getDotBoxDataDao() {
        return dotBoxDataDao;
    }

    public DotBoxVersionDataDao getDotBoxVersionDataDao() {
        return dotBoxVersionDataDao;
    }

    public DotStrokeDataDao getDotStrokeDataDao() {
        return dotStrokeDataDao;
    }

    public NetErrorLogDao getNetErrorLogDao() {
        return netErrorLogDao;
    }

    public OfflineDotDataDao getOfflineDotDataDao() {
        return offlineDotDataDao;
    }

    public OnlineDotDataDao getOnlineDotDataDao() {
        return onlineDotDataDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

    public SmartPenDotDao getSmartPenDotDao() {
        return smartPenDotDao;
    }

    public WebStoreDataDao getWebStoreDataDao() {
        return webStoreDataDao;
    }

}
