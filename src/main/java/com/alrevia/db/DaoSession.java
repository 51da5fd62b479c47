/*
 * Binds one DAO per entity to a shared database for a single session. Each DAO gets its own clone
 * of the master's config, so identity caches belong to this session and clear() empties only them.
 * Registering each entity class lets the generic session methods route an entity to its DAO.
 */
package com.alrevia.db;

import com.alrevia.data.serapp.Kind;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.data.serapp.SimpleApp;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {


    private final DaoConfig kindDaoConfig;
    private final DaoConfig serAppDaoConfig;
    private final DaoConfig simpleAppDaoConfig;

    private final KindDao kindDao;
    private final SerAppDao serAppDao;
    private final SimpleAppDao simpleAppDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, so sessions created with different scope
        // types share no caches.
        kindDaoConfig = daoConfigMap.get(KindDao.class).clone();
        kindDaoConfig.initIdentityScope(type);

        serAppDaoConfig = daoConfigMap.get(SerAppDao.class).clone();
        serAppDaoConfig.initIdentityScope(type);

        simpleAppDaoConfig = daoConfigMap.get(SimpleAppDao.class).clone();
        simpleAppDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all three configs have had initIdentityScope(type) applied.
        kindDao = new KindDao(kindDaoConfig, this);
        serAppDao = new SerAppDao(serAppDaoConfig, this);
        simpleAppDao = new SimpleAppDao(simpleAppDaoConfig, this);

        // Maps entity classes to DAOs for AbstractDaoSession's generic insert, load and delete
        // calls.
        registerDao(Kind.class, kindDao);
        registerDao(SerApp.class, serAppDao);
        registerDao(SimpleApp.class, simpleAppDao);
    }
    
    /**
     * Drops cached entities so that later loads read fresh rows; the database itself is not
     * touched.
     */
    public void clear() {
        kindDaoConfig.clearIdentityScope();
        serAppDaoConfig.clearIdentityScope();
        simpleAppDaoConfig.clearIdentityScope();
    }

    public KindDao getKindDao() {
        return kindDao;
    }

    public SerAppDao getSerAppDao() {
        return serAppDao;
    }

    public SimpleAppDao getSimpleAppDao() {
        return simpleAppDao;
    }

}
