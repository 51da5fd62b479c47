package com.alrevia.db;

import com.alrevia.data.serapp.Kind;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.data.serapp.SimpleApp;

import e.a.a.c_2;
import e.a.a.j.d_2;
import e.a.a.k.a_2;

import java.util.Map;

public class DaoSession extends c_2 {


    private final a_2 kindDaoConfig;
    private final a_2 serAppDaoConfig;
    private final a_2 simpleAppDaoConfig;

    private final KindDao kindDao;
    private final SerAppDao serAppDao;
    private final SimpleAppDao simpleAppDao;

    public DaoSession(e.a.a.i.a_2 db, d_2 type,
                      Map<Class<? extends e.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // Map.get returns null for an unregistered DAO class, so a missing registration in
        // DaoMaster makes clone() throw NullPointerException.
        kindDaoConfig = daoConfigMap.get(KindDao.class).clone();
        kindDaoConfig.a(type);

        serAppDaoConfig = daoConfigMap.get(SerAppDao.class).clone();
        serAppDaoConfig.a(type);

        simpleAppDaoConfig = daoConfigMap.get(SimpleAppDao.class).clone();
        simpleAppDaoConfig.a(type);

        // The DAOs are built only after all three configs have had a(type) applied.
        kindDao = new KindDao(kindDaoConfig, this);
        serAppDao = new SerAppDao(serAppDaoConfig, this);
        simpleAppDao = new SimpleAppDao(simpleAppDaoConfig, this);

        registerDao(Kind.class, kindDao);
        registerDao(SerApp.class, serAppDao);
        registerDao(SimpleApp.class, simpleAppDao);
    }
    
    /**
     * This covers all three configs. A DAO added to the session needs its config listed here too.
     */
    public void clear() {
        kindDaoConfig.a();
        serAppDaoConfig.a();
        simpleAppDaoConfig.a();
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
