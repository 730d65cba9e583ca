/*
 * Builds the DAO of one session over the statistics table. It clones the config that DaoMaster
 * registered, gives the clone its own identity scope, and registers the DAO under StatisticsEntity
 * so the session's generic calls reach it.
 */
package com.cynonex.wave.statistics.db;

import com.cynonex.wave.statistics.db.bean.StatisticsEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the statistics database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig statisticsEntityDaoConfig;
    private final StatisticsEntityDao statisticsEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Cloning keeps this session's identity scope apart from the master's config and from
        // other sessions.
        statisticsEntityDaoConfig = daoConfigMap.get(StatisticsEntityDao.class).clone();
        statisticsEntityDaoConfig.initIdentityScope(type);
        statisticsEntityDao = new StatisticsEntityDao(statisticsEntityDaoConfig, this);
        registerDao(StatisticsEntity.class, statisticsEntityDao);
    }

    public void clear() {
        // Drops the cached entities, so later loads read their rows from the database again.
        statisticsEntityDaoConfig.clearIdentityScope();
    }

    public StatisticsEntityDao getStatisticsEntityDao() {
        return statisticsEntityDao;
    }
}
