package com.orange.note.common.db.entity;

import java.util.Map;

import o.f.a.c_2;
import o.f.a.n.d_2;
import o.f.a.o.a_2;

/**
 * Holds one DAO per entity table, all built from the configs passed in and tied to this session.
 */
public class DaoSession extends c_2 {

    private final a_2 aiMessageDaoConfig;
    private final a_2 dotBoxDataDaoConfig;
    private final a_2 dotBoxVersionDataDaoConfig;
    private final a_2 dotStrokeDataDaoConfig;
    private final a_2 netErrorLogDaoConfig;
    private final a_2 offlineDotDataDaoConfig;
    private final a_2 onlineDotDataDaoConfig;
    private final a_2 searchHistoryDaoConfig;
    private final a_2 smartPenDotDaoConfig;
    private final a_2 webStoreDataDaoConfig;

    private final AiMessageDao aiMessageDao;
    private final DotBoxDataDao dotBoxDataDao;
    private final DotBoxVersionDataDao dotBoxVersionDataDao;
    private final DotStrokeDataDao dotStrokeDataDao;
    private final NetErrorLogDao netErrorLogDao;
    private final OfflineDotDataDao offlineDotDataDao;
    private final OnlineDotDataDao onlineDotDataDao;
    private final SearchHistoryDao searchHistoryDao;
    private final SmartPenDotDao smartPenDotDao;
    private final WebStoreDataDao webStoreDataDao;

    public DaoSession(o.f.a.m.a_2 db, d_2 type,
                      Map<Class<? extends o.f.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the ten DAO classes. A missing key makes get
        // return null, and this line then throws NullPointerException. d(type) is applied to the
        // clone, not to the map's own entry.
        aiMessageDaoConfig = daoConfigMap.get(AiMessageDao.class).clone();
        aiMessageDaoConfig.d(type);

        dotBoxDataDaoConfig = daoConfigMap.get(DotBoxDataDao.class).clone();
        dotBoxDataDaoConfig.d(type);

        dotBoxVersionDataDaoConfig = daoConfigMap.get(DotBoxVersionDataDao.class).clone();
        dotBoxVersionDataDaoConfig.d(type);

        dotStrokeDataDaoConfig = daoConfigMap.get(DotStrokeDataDao.class).clone();
        dotStrokeDataDaoConfig.d(type);

        netErrorLogDaoConfig = daoConfigMap.get(NetErrorLogDao.class).clone();
        netErrorLogDaoConfig.d(type);

        offlineDotDataDaoConfig = daoConfigMap.get(OfflineDotDataDao.class).clone();
        offlineDotDataDaoConfig.d(type);

        onlineDotDataDaoConfig = daoConfigMap.get(OnlineDotDataDao.class).clone();
        onlineDotDataDaoConfig.d(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.d(type);

        smartPenDotDaoConfig = daoConfigMap.get(SmartPenDotDao.class).clone();
        smartPenDotDaoConfig.d(type);

        webStoreDataDaoConfig = daoConfigMap.get(WebStoreDataDao.class).clone();
        webStoreDataDaoConfig.d(type);

        // DAOs are created only after every config is prepared, because each constructor takes its
        // config and this session.
        aiMessageDao = new AiMessageDao(aiMessageDaoConfig, this);
        dotBoxDataDao = new DotBoxDataDao(dotBoxDataDaoConfig, this);
        dotBoxVersionDataDao = new DotBoxVersionDataDao(dotBoxVersionDataDaoConfig, this);
        dotStrokeDataDao = new DotStrokeDataDao(dotStrokeDataDaoConfig, this);
        netErrorLogDao = new NetErrorLogDao(netErrorLogDaoConfig, this);
        offlineDotDataDao = new OfflineDotDataDao(offlineDotDataDaoConfig, this);
        onlineDotDataDao = new OnlineDotDataDao(onlineDotDataDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        smartPenDotDao = new SmartPenDotDao(smartPenDotDaoConfig, this);
        webStoreDataDao = new WebStoreDataDao(webStoreDataDaoConfig, this);

        // Registration pairs each entity class with its DAO. A new table needs a line here as well
        // as a config field, a DAO field and a constructor line above.
        registerDao(AiMessage.class, aiMessageDao);
        registerDao(DotBoxData.class, dotBoxDataDao);
        registerDao(DotBoxVersionData.class, dotBoxVersionDataDao);
        registerDao(DotStrokeData.class, dotStrokeDataDao);
        registerDao(NetErrorLog.class, netErrorLogDao);
        registerDao(OfflineDotData.class, offlineDotDataDao);
        registerDao(OnlineDotData.class, onlineDotDataDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(SmartPenDot.class, smartPenDotDao);
        registerDao(WebStoreData.class, webStoreDataDao);
    }
    
    /**
     * Calls a() on every config this session holds. This list must stay in step with the
     * constructor, or a table's config is skipped.
     */
    public void clear() {
        aiMessageDaoConfig.a();
        dotBoxDataDaoConfig.a();
        dotBoxVersionDataDaoConfig.a();
        dotStrokeDataDaoConfig.a();
        netErrorLogDaoConfig.a();
        offlineDotDataDaoConfig.a();
        onlineDotDataDaoConfig.a();
        searchHistoryDaoConfig.a();
        smartPenDotDaoConfig.a();
        webStoreDataDaoConfig.a();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session, since the
     * fields are final and set once in the constructor.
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

    public SmartPenDotDao getSmartPenDotDao() {
        return smartPenDotDao;
    }

    public WebStoreDataDao getWebStoreDataDao() {
        return webStoreDataDao;
    }

}
