/*
 * Sets up a greenDAO session that gives access to two DAOs, one for DevicesModule records and one
 * for PrintOffsetModule records, over a single Database. The constructor copies each DAO's shared
 * config, gives the copy its own identity scope, builds the DAO on that config and registers it
 * under its entity class. clear() empties both scopes, and the two getters hand out the DAOs built
 * once in the constructor.
 */
package com.android.jckdcs.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig devicesModuleDaoConfig;
    private final DaoConfig printOffsetModuleDaoConfig;

    private final DevicesModuleDao devicesModuleDao;
    private final PrintOffsetModuleDao printOffsetModuleDao;

    /**
     * The map must hold a config for both DevicesModuleDao and PrintOffsetModuleDao, or the
     * get(...).clone() chain fails. Cloning keeps this session's identity scope separate from the
     * shared map entry, so two sessions never share cached entities.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        devicesModuleDaoConfig = daoConfigMap.get(DevicesModuleDao.class).clone();
        devicesModuleDaoConfig.initIdentityScope(type);

        printOffsetModuleDaoConfig = daoConfigMap.get(PrintOffsetModuleDao.class).clone();
        printOffsetModuleDaoConfig.initIdentityScope(type);

        devicesModuleDao = new DevicesModuleDao(devicesModuleDaoConfig, this);
        printOffsetModuleDao = new PrintOffsetModuleDao(printOffsetModuleDaoConfig, this);

        // Registering by entity class lets the base session's generic entity methods find the DAO
        // for a DevicesModule or PrintOffsetModule instance.
        registerDao(DevicesModule.class, devicesModuleDao);
        registerDao(PrintOffsetModule.class, printOffsetModuleDao);
    }
    
    /**
     * After this call, loads read fresh rows instead of returning entities cached in either
     * identity scope.
     */
    public void clear() {
        devicesModuleDaoConfig.clearIdentityScope();
        printOffsetModuleDaoConfig.clearIdentityScope();
    }

    public DevicesModuleDao getDevicesModuleDao() {
        return devicesModuleDao;
    }

    public PrintOffsetModuleDao getPrintOffsetModuleDao() {
        return printOffsetModuleDao;
    }

}
