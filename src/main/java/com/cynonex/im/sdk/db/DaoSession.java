/*
 * Builds one greenDAO session over a database. The session creates eleven DAOs, one per IM entity
 * type, and registers each under its entity class so the base session can route generic calls to
 * it. The constructor clones each DAO config from the shared map before setting its identity
 * scope, so sessions built from the same map keep separate entity caches. clear empties those
 * caches without touching the database.
 */
package com.cynonex.im.sdk.db;

import com.cynonex.im.sdk.db.contact.IMContact;
import com.cynonex.im.sdk.db.contact.IMContactVer;
import com.cynonex.im.sdk.db.contact.IMPersonalContacts;
import com.cynonex.im.sdk.db.entity.IMDepartment;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.db.entity.IMFixMsg;
import com.cynonex.im.sdk.db.entity.IMMessage;
import com.cynonex.im.sdk.db.entity.IMRemindMsg;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.db.entity.IMSessionState;
import com.cynonex.im.sdk.db.entity.IMUrlBrief;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session that knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the configs from the map, and each one carries its own
     * identity scope.
     */
    private final DaoConfig iMContactDaoConfig;
    private final DaoConfig iMContactVerDaoConfig;
    private final DaoConfig iMPersonalContactsDaoConfig;
    private final DaoConfig iMDepartmentDaoConfig;
    private final DaoConfig iMFileDaoConfig;
    private final DaoConfig iMFixMsgDaoConfig;
    private final DaoConfig iMMessageDaoConfig;
    private final DaoConfig iMRemindMsgDaoConfig;
    private final DaoConfig iMSessionDaoConfig;
    private final DaoConfig iMSessionStateDaoConfig;
    private final DaoConfig iMUrlBriefDaoConfig;

    /**
     * Each DAO is built from its cloned config and this session, and is handed out by the getters
     * below.
     */
    private final IMContactDao iMContactDao;
    private final IMContactVerDao iMContactVerDao;
    private final IMPersonalContactsDao iMPersonalContactsDao;
    private final IMDepartmentDao iMDepartmentDao;
    private final IMFileDao iMFileDao;
    private final IMFixMsgDao iMFixMsgDao;
    private final IMMessageDao iMMessageDao;
    private final IMRemindMsgDao iMRemindMsgDao;
    private final IMSessionDao iMSessionDao;
    private final IMSessionStateDao iMSessionStateDao;
    private final IMUrlBriefDao iMUrlBriefDao;

    /**
     * daoConfigMap must hold an entry for each of the eleven DAO classes; a missing entry makes
     * get return null, and clone then throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // AbstractDaoSession stores db and returns it from getDatabase, which is how DaoManage
        // closes a replaced session.
        super(db);

        // Cloning leaves the shared map's config untouched. initIdentityScope then attaches a
        // cache of the kind given by type; for example, IdentityScopeType.None attaches none, so
        // every load reads the database.
        iMContactDaoConfig = daoConfigMap.get(IMContactDao.class).clone();
        iMContactDaoConfig.initIdentityScope(type);

        iMContactVerDaoConfig = daoConfigMap.get(IMContactVerDao.class).clone();
        iMContactVerDaoConfig.initIdentityScope(type);

        iMPersonalContactsDaoConfig = daoConfigMap.get(IMPersonalContactsDao.class).clone();
        iMPersonalContactsDaoConfig.initIdentityScope(type);

        iMDepartmentDaoConfig = daoConfigMap.get(IMDepartmentDao.class).clone();
        iMDepartmentDaoConfig.initIdentityScope(type);

        iMFileDaoConfig = daoConfigMap.get(IMFileDao.class).clone();
        iMFileDaoConfig.initIdentityScope(type);

        iMFixMsgDaoConfig = daoConfigMap.get(IMFixMsgDao.class).clone();
        iMFixMsgDaoConfig.initIdentityScope(type);

        iMMessageDaoConfig = daoConfigMap.get(IMMessageDao.class).clone();
        iMMessageDaoConfig.initIdentityScope(type);

        iMRemindMsgDaoConfig = daoConfigMap.get(IMRemindMsgDao.class).clone();
        iMRemindMsgDaoConfig.initIdentityScope(type);

        iMSessionDaoConfig = daoConfigMap.get(IMSessionDao.class).clone();
        iMSessionDaoConfig.initIdentityScope(type);

        iMSessionStateDaoConfig = daoConfigMap.get(IMSessionStateDao.class).clone();
        iMSessionStateDaoConfig.initIdentityScope(type);

        iMUrlBriefDaoConfig = daoConfigMap.get(IMUrlBriefDao.class).clone();
        iMUrlBriefDaoConfig.initIdentityScope(type);

        // The DAOs are created only after all configs have their scopes, so each DAO starts with a
        // ready cache.
        iMContactDao = new IMContactDao(iMContactDaoConfig, this);
        iMContactVerDao = new IMContactVerDao(iMContactVerDaoConfig, this);
        iMPersonalContactsDao = new IMPersonalContactsDao(iMPersonalContactsDaoConfig, this);
        iMDepartmentDao = new IMDepartmentDao(iMDepartmentDaoConfig, this);
        iMFileDao = new IMFileDao(iMFileDaoConfig, this);
        iMFixMsgDao = new IMFixMsgDao(iMFixMsgDaoConfig, this);
        iMMessageDao = new IMMessageDao(iMMessageDaoConfig, this);
        iMRemindMsgDao = new IMRemindMsgDao(iMRemindMsgDaoConfig, this);
        iMSessionDao = new IMSessionDao(iMSessionDaoConfig, this);
        iMSessionStateDao = new IMSessionStateDao(iMSessionStateDaoConfig, this);
        iMUrlBriefDao = new IMUrlBriefDao(iMUrlBriefDaoConfig, this);

        // registerDao maps each entity class to its DAO, so base-session calls such as
        // insert(entity) pick the DAO from the entity's runtime class.
        registerDao(IMContact.class, iMContactDao);
        registerDao(IMContactVer.class, iMContactVerDao);
        registerDao(IMPersonalContacts.class, iMPersonalContactsDao);
        registerDao(IMDepartment.class, iMDepartmentDao);
        registerDao(IMFile.class, iMFileDao);
        registerDao(IMFixMsg.class, iMFixMsgDao);
        registerDao(IMMessage.class, iMMessageDao);
        registerDao(IMRemindMsg.class, iMRemindMsgDao);
        registerDao(IMSession.class, iMSessionDao);
        registerDao(IMSessionState.class, iMSessionStateDao);
        registerDao(IMUrlBrief.class, iMUrlBriefDao);
    }

    /**
     * Drops cached entities from every identity scope, so later loads read the database again
     * while stored rows stay as they are. Configs built with IdentityScopeType.None have no scope,
     * so for them clearing does nothing.
     */
    public void clear() {
        iMContactDaoConfig.clearIdentityScope();
        iMContactVerDaoConfig.clearIdentityScope();
        iMPersonalContactsDaoConfig.clearIdentityScope();
        iMDepartmentDaoConfig.clearIdentityScope();
        iMFileDaoConfig.clearIdentityScope();
        iMFixMsgDaoConfig.clearIdentityScope();
        iMMessageDaoConfig.clearIdentityScope();
        iMRemindMsgDaoConfig.clearIdentityScope();
        iMSessionDaoConfig.clearIdentityScope();
        iMSessionStateDaoConfig.clearIdentityScope();
        iMUrlBriefDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor, which stays the same instance for the
     * life of this session.
     */
    public IMContactDao getIMContactDao() {
        return iMContactDao;
    }

    public IMContactVerDao getIMContactVerDao() {
        return iMContactVerDao;
    }

    public IMPersonalContactsDao getIMPersonalContactsDao() {
        return iMPersonalContactsDao;
    }

    public IMDepartmentDao getIMDepartmentDao() {
        return iMDepartmentDao;
    }

    public IMFileDao getIMFileDao() {
        return iMFileDao;
    }

    public IMFixMsgDao getIMFixMsgDao() {
        return iMFixMsgDao;
    }

    /**
     * With an identity scope, loading the same key twice through this DAO gives the same object
     * until clear runs.
     */
    public IMMessageDao getIMMessageDao() {
        return iMMessageDao;
    }

    public IMRemindMsgDao getIMRemindMsgDao() {
        return iMRemindMsgDao;
    }

    public IMSessionDao getIMSessionDao() {
        return iMSessionDao;
    }

    public IMSessionStateDao getIMSessionStateDao() {
        return iMSessionStateDao;
    }

    /**
     * This DAO was the last registered in the constructor and, like the others, shares this
     * session's database.
     */
    public IMUrlBriefDao getIMUrlBriefDao() {
        return iMUrlBriefDao;
    }

}
