/*
 * Builds the DAOs of one session from the master's shared configs. Each session gets its own
 * copies, so entity caches are not shared between sessions. clear empties those caches for both
 * tables.
 */
package com.cynonex.wave.ucm.db;

import com.cynonex.wave.ucm.db.entity.QrIdEntity;
import com.cynonex.wave.ucm.db.entity.Server;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the local database "local_db": the DAOs of the recent servers and QR login codes.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig serverDaoConfig;
    private final DaoConfig qrIdEntityDaoConfig;

    private final ServerDao serverDao;
    private final QrIdEntityDao qrIdEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that initIdentityScope gives this session its own cache and
        // leaves the master's map untouched.
        serverDaoConfig = daoConfigMap.get(ServerDao.class).clone();
        serverDaoConfig.initIdentityScope(type);

        qrIdEntityDaoConfig = daoConfigMap.get(QrIdEntityDao.class).clone();
        qrIdEntityDaoConfig.initIdentityScope(type);

        serverDao = new ServerDao(serverDaoConfig, this);
        qrIdEntityDao = new QrIdEntityDao(qrIdEntityDaoConfig, this);

        // Registering by entity class lets the base session's generic calls find the right DAO.
        registerDao(Server.class, serverDao);
        registerDao(QrIdEntity.class, qrIdEntityDao);
    }

    public void clear() {
        // This only drops cached entities. Rows in the database are not touched.
        serverDaoConfig.clearIdentityScope();
        qrIdEntityDaoConfig.clearIdentityScope();
    }

    public ServerDao getServerDao() {
        return serverDao;
    }

    public QrIdEntityDao getQrIdEntityDao() {
        return qrIdEntityDao;
    }
}
