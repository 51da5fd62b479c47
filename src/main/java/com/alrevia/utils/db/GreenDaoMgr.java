/*
 * Single access point to a greenDAO database of Kind, SerApp and SimpleApp rows, opened when
 * getInstance first runs. It keeps two DaoMaster/DaoSession pairs over one open helper: every
 * write goes through the writer session and every query through the reader session, so clearCache
 * must detach entities in both. Inserts swallow failures, and list inserts fall back to row-by-row
 * and then empty the caller's list. Single-entity updates copy the stored row id, found by package
 * name, before updating.
 */
package com.alrevia.utils.db;

import android.text.TextUtils;

import com.alrevia.data.serapp.Kind;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.data.serapp.SimpleApp;
import com.alrevia.db.DaoMaster;
import com.alrevia.db.DaoSession;
import com.alrevia.db.SerAppDao;
import com.alrevia.db.SimpleAppDao;
import com.alrevia.utils.AppMain;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class GreenDaoMgr {
    private final static String DB_NAME = "adba";
    private static GreenDaoMgr mInstance;

    private DaoMaster mWDaoMaster;
    private DaoSession mWDaoSession;

    private DaoMaster mRDaoMaster;
    private DaoSession mRDaoSession;

    private GreenDaoMgr() {
        if(mInstance == null) {
            // DevOpenHelper creates the tables on first open. When the schema version rises it
            // drops and recreates every table, and the stored rows are lost.
            DaoMaster.DevOpenHelper devHelper = new DaoMaster.DevOpenHelper(AppMain.ctx(),
                    DB_NAME, null);
            mWDaoMaster = new DaoMaster(devHelper.getWritableDatabase());
            // SQLiteOpenHelper's getReadableDatabase normally returns the same database already
            // opened for writing.
            mRDaoMaster = new DaoMaster(devHelper.getReadableDatabase());

            mWDaoSession = mWDaoMaster.newSession();
            mRDaoSession = mRDaoMaster.newSession();
        }
    }

    public static  GreenDaoMgr getInstance() {
        if(mInstance == null) {
            synchronized (GreenDaoMgr.class) {
                if(mInstance == null) {
                    mInstance = new GreenDaoMgr();
                }
            }
        }
        return mInstance;
    }

    /**
     * Detaches the cached entities of both the writer and the reader session.
     */
    public void clearCache() {
        mWDaoSession.getSimpleAppDao().detachAll();
        mWDaoSession.getSerAppDao().detachAll();
        mRDaoSession.getSimpleAppDao().detachAll();
        mRDaoSession.getSerAppDao().detachAll();
    }

    public void clearKindAll() {
        mWDaoSession.getKindDao().deleteAll();
    }

    public void clearSerAppAll() {
        mWDaoSession.getSerAppDao().deleteAll();
    }

    public void clearSimpleAppAll() {
        mWDaoSession.getSimpleAppDao().deleteAll();
    }

    public void deleteSerApp(SerApp k) {
        if(k == null)
            return;

        mWDaoSession.getSerAppDao().delete(k);
    }

    public void insertKind(Kind k) {
        if(k == null)
            return;

        // A failed insert, such as one with a key conflict, is silently dropped and the method
        // returns normally.
        try{
            mWDaoSession.getKindDao().insert(k);
        } catch (Exception e){

        }
    }

    public void insertSerApp(SerApp sa) {
        if(sa == null)
            return;

        try{
            mWDaoSession.getSerAppDao().insert(sa);
        } catch (Exception e){

        }
    }

    public void insertSerAppList(List<SerApp> l) {
        if(l == null || l.isEmpty())
            return;

        // Tries one transaction first, and if any row fails the whole batch rolls back. Each row
        // is then inserted on its own. For example, with 5 rows where the 3rd has a duplicate key,
        // the batch throws and the retry stores the other 4.
        try{
            mWDaoSession.getSerAppDao().insertInTx(l);
        } catch (Exception e){
            int cnt = l.size();
            for(int a=0; a<cnt; a++){
                try{
                    mWDaoSession.getSerAppDao().insert(l.get(a));
                } catch (Exception ee){}
            } // for a
        }

        // Runs on every non-empty call, whether or not any rows were stored, so the caller's list
        // is always empty afterwards.
        l.clear();
    }

    public void insertSimpleAppList(List<SimpleApp> l) {
        if(l == null || l.isEmpty())
            return;

        try{
            mWDaoSession.getSimpleAppDao().insertInTx(l);
        } catch (Exception e){
            int cnt = l.size();
            for(int a=0; a<cnt; a++){
                try{
                    mWDaoSession.getSimpleAppDao().insert(l.get(a));
                } catch (Exception ee){}
            } // for a
        }

        l.clear();
    }

    public List<Kind> queryKindList() {
        return mRDaoSession.getKindDao().queryBuilder().list();
    }

    public List<SerApp> querySerAppForKind(String kid) {
        // A null or empty kid returns null rather than an empty list.
        if(TextUtils.isEmpty(kid))
            return null;

        QueryBuilder<SerApp> qb = mRDaoSession.getSerAppDao().queryBuilder();
        qb.where(SerAppDao.Properties.KindStr.eq(kid));
        return qb.list();
    }

    public SerApp querySerAppForPck(String pck) {
        if(TextUtils.isEmpty(pck))
            return null;

        QueryBuilder<SerApp> qb = mRDaoSession.getSerAppDao().queryBuilder();
        qb.where(SerAppDao.Properties.Packagename.eq(pck));
        // unique() returns null when no row matches and throws if several rows share the package
        // name.
        return qb.unique();
    }

    public List<SerApp> querySerAppList() {
        return mRDaoSession.getSerAppDao().queryBuilder().list();
    }

    public SimpleApp querySimpleAppForPck(String pck) {
        if(TextUtils.isEmpty(pck))
            return null;

        QueryBuilder<SimpleApp> qb = mRDaoSession.getSimpleAppDao().queryBuilder();
        qb.where(SimpleAppDao.Properties.PackageName.eq(pck));
        return qb.unique();
    }

    /**
     * Unlike querySerAppForKind, an empty kid is not checked.
     */
    public List<SimpleApp> querySimpleAppsForKind(String kid) {
        QueryBuilder<SimpleApp> qb = mRDaoSession.getSimpleAppDao().queryBuilder();
        qb.where(SimpleAppDao.Properties.KindStr.eq(kid));
        return qb.list();
    }

    /**
     * Uses the same kind filter as querySimpleAppsForKind and also excludes rows whose Type is 2.
     */
    public List<SimpleApp> querySimpleTypeAppsForKind(String kid) {
        QueryBuilder<SimpleApp> qb = mRDaoSession.getSimpleAppDao().queryBuilder();
        qb.where(SimpleAppDao.Properties.KindStr.eq(kid),
                SimpleAppDao.Properties.Type.notEq(Integer.valueOf(2)));
        return qb.list();
    }

    public void updateSerApp(SerApp sa) {
        if(sa == null)
            return;

        // Requires a stored row with the same package name. Its id is copied onto sa so the update
        // overwrites that row.
        SerApp sdb = querySerAppForPck(sa.getPackagename());
        sa.setId(sdb.getId());
        mWDaoSession.getSerAppDao().update(sa);
    }

    public void updateSerAppList(List<SerApp> sal) {
        if(sal == null || sal.isEmpty())
            return;
        // Each entity must already carry its row id, since updateInTx matches rows by key and not
        // by package name.
        mWDaoSession.getSerAppDao().updateInTx(sal);
    }

    public void updateSimpleApp(SimpleApp sa) {
        if(sa == null)
            return;

        // Copies the id the same way as updateSerApp, looked up through the SimpleApp PackageName
        // column.
        SimpleApp sd = querySimpleAppForPck(sa.getPackageName());
        sa.setId(sd.getId());
        mWDaoSession.getSimpleAppDao().update(sa);
    }
}
