/*
 * Stores the SDK's analytics events, store purchase records and social account links in a local
 * ORMLite database, reached through one lazily created singleton. Every public instance method is
 * synchronized on that singleton and follows the same sequence: raise mHelperUsers, fetch the
 * CGDBHelper from OpenHelperManager if none is held, get a Dao for the bean type, run the query or
 * write, then call releaseHelper in a finally block. Some operations call others while holding the
 * lock, such as the list insert calling the single insert, addSocialUser calling
 * getUserHistoryById and removeTimeOutBeans calling deleteBiBeanByAllObject. The shared counter
 * keeps the helper open until the outermost call finishes. Errors are caught inside each method,
 * so callers see null, false, an empty list or a silent no-op instead of an exception.
 */
package com.caltanix.sdk.db;

import android.content.Context;

import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.db.bean.AmazonIapBean;
import com.caltanix.sdk.db.bean.BiBean;
import com.caltanix.sdk.db.bean.HuaweiIapBean;
import com.caltanix.sdk.db.bean.PayThroughCargo;
import com.caltanix.sdk.db.bean.SocialUserBean;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.SystemUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single process-wide gateway to the database; the constructor is private and the context, helper
 * and instance live in static fields, so callers go through getInstance.
 */
public class CGDBInstance implements Proguard {

    private static final String TAG = "DBInstance";

    private CGDBInstance() {
        // Takes the application context of the activity ContextUtils reports as current, so the
        // first getInstance call depends on a current activity being available; each operation
        // later passes whatever this weak reference still holds to OpenHelperManager.
        mContext = new WeakReference<>(ContextUtils.getCurrentActivity().getApplicationContext());
    }

    private static WeakReference<Context> mContext;
    /**
     * Shared helper, set on demand by each operation and cleared by releaseHelper when the usage
     * count returns to zero, so it is normally null between operations.
     */
    private static CGDBHelper mDBHelper;
    private static CGDBInstance INSTANCE;
    /**
     * Upper bound on the rows removeTimeOutBeans fetches and deletes in one call; stale rows
     * beyond the first 100 wait for a later call.
     */
    private static long maxCount = 100;
    /**
     * Depth of operations currently using mDBHelper. Because every public method holds the
     * instance lock, only the locking thread changes it, and it rises above one only when one
     * operation calls another: 1 during a plain insert, 2 while addBiBean(List) runs its inner
     * single inserts.
     */
    private AtomicInteger mHelperUsers = new AtomicInteger(0);

    /**
     * Creates the singleton under the class lock, so concurrent first calls build only one
     * instance and read the context once.
     */
    public static synchronized CGDBInstance getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CGDBInstance();
        }
        return INSTANCE;
    }

    // Releases the shared helper once no caller holds it any more.
    private void releaseHelper() {
        int currentCount = 0;
        if (mHelperUsers.get() > 0) {
            // getAndDecrement returns the value before the decrement, so the log shows 2 when a
            // nested call drops the count from 2 to 1.
            currentCount = mHelperUsers.getAndDecrement();
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "DB HELPER count:" + currentCount);
        }

        // Checked after the decrement, so when a nested call brings the count from 2 to 1 the
        // helper stays open for the caller still using its Dao. Only the step to zero hands the
        // helper back to OpenHelperManager and clears mDBHelper, so the next operation fetches it
        // again.
        if (mHelperUsers.get() == 0) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "DB HELPER releaseHelper");
            OpenHelperManager.releaseHelper();
            mDBHelper = null;
        }
    }

    public synchronized void addBiBean(BiBean biBean) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "addBiBean:" + biBean.toString());
        try {
            // Counted before the helper is fetched, so the releaseHelper call in the finally block
            // balances it even when getHelper or getDao throws.
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                // OpenHelperManager keeps its own usage count. Fetching only while mDBHelper is
                // null means one acquisition per outermost operation, matched by the single
                // release once mHelperUsers reaches zero.
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<BiBean, ?> dao = mDBHelper.getDao(BiBean.class);
            // createIfNotExists leaves an existing row with the same id untouched, so adding an
            // event that is already stored neither fails nor overwrites it.
            dao.createIfNotExists(biBean);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void addBiBean(final List<BiBean> beans) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "addBiBean:" + beans.toString());
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<BiBean, ?> dao = mDBHelper.getDao(BiBean.class);
            // All inserts run in one batch. Each addBiBean(BiBean) call re-enters this
            // synchronized method on the same thread and lifts the counter to 2 and back to 1, so
            // the helper stays open for the rest of the loop. The single insert catches its own
            // exceptions, so one bad bean is printed and the loop moves on.
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    for (BiBean biBean : beans) {
                        addBiBean(biBean);
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void addPayThroughCargo(PayThroughCargo cargo) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "addPayThroughCargo:" + cargo.toString());
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<PayThroughCargo, String> payThroughCargoStringDao = mDBHelper.getDao(PayThroughCargo.class);
            // createOrUpdate inserts a new cargo or overwrites the stored row with the same id, so
            // saving one purchase repeatedly keeps a single row holding the latest fields.
            payThroughCargoStringDao.createOrUpdate(cargo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void addPayAmazonInfo(AmazonIapBean bean) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "addPayAmazonInfo:" + bean.toString());
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<AmazonIapBean, String> dao = mDBHelper.getDao(AmazonIapBean.class);
            // Same insert-or-overwrite rule by id as for cargo records.
            dao.createOrUpdate(bean);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void addSocialUser(SocialUserBean socialUser) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<SocialUserBean, String> dao = mDBHelper.getDao(SocialUserBean.class);
            // Checks for a stored row with this fpid through the nested getUserHistoryById call,
            // which reuses the held helper. That method returns null both when nothing matches and
            // when its query fails, so either case takes the createIfNotExists branch.
            SocialUserBean bean = getUserHistoryById(socialUser.getFpid());
            if (bean != null) {
                // A stored fpid leads to createOrUpdate, which writes by the bean's id and
                // replaces that row's fields. Otherwise the bean is inserted only if its id is not
                // taken yet.
                dao.createOrUpdate(socialUser);
            } else {
                dao.createIfNotExists(socialUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void addSocialUsers(final List<SocialUserBean> socialUsers) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<SocialUserBean, String> dao = mDBHelper.getDao(SocialUserBean.class);
            // Each bean's lookup and write run inside one batch. getUserHistoryById re-enters with
            // the counter at 2, so it never releases the helper mid-batch. A SQLException on one
            // bean is printed and the loop continues with the next.
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    for (SocialUserBean socialUserBean : socialUsers) {
                        String fpid = socialUserBean.getFpid();
                        SocialUserBean local = getUserHistoryById(fpid);
                        try {
                            if (local != null) {
                                dao.createOrUpdate(socialUserBean);
                            } else {
                                dao.createIfNotExists(socialUserBean);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void addHuaweiIapBean(HuaweiIapBean bean) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "addPayThroughCargo:" + bean.toString());
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<HuaweiIapBean, String> dao = mDBHelper.getDao(HuaweiIapBean.class);
            // Insert-or-overwrite by id, as for the other purchase records.
            dao.createOrUpdate(bean);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized List<BiBean> getAllBiBeans() {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<BiBean, String> dao = mDBHelper.getDao(BiBean.class);
            QueryBuilder<BiBean, String> queryBuilder = dao.queryBuilder();
            // No where clause, so every stored event row is returned; null means the query threw,
            // not that the table is empty.
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized List<BiBean> getAllBiBeansByTag(EventTag tag) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<BiBean, String> dao = mDBHelper.getDao(BiBean.class);
            QueryBuilder<BiBean, String> queryBuilder = dao.queryBuilder();
            // Matches the tag column against the tag's suffix string. A null tag throws inside the
            // try, and the method then returns null.
            return queryBuilder.where()
                    .eq("tag", tag.getTagSuffix())
                    .query();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized List<AmazonIapBean> getPayAmazonInfoBySKU(String sku) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<AmazonIapBean, String> dao = mDBHelper.getDao(AmazonIapBean.class);
            QueryBuilder<AmazonIapBean, String> queryBuilder = dao.queryBuilder();
            // Returns every record for the SKU, possibly an empty list. null means a failure, not
            // a miss.
            return queryBuilder.where()
                    .eq("sku", sku)
                    .query();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }


    public synchronized List<AmazonIapBean> getAmazonInfoByRequestId(String requestId) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<AmazonIapBean, String> dao = mDBHelper.getDao(AmazonIapBean.class);
            QueryBuilder<AmazonIapBean, String> queryBuilder = dao.queryBuilder();
            // Same contract as the SKU lookup: an empty list when no row matches, null only when
            // the query fails.
            return queryBuilder.where()
                    .eq("request_id", requestId)
                    .query();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized HuaweiIapBean getHuaweiIapBeanByPurchaseToken(String purchase_token) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<HuaweiIapBean, String> dao = mDBHelper.getDao(HuaweiIapBean.class);
            QueryBuilder<HuaweiIapBean, String> queryBuilder = dao.queryBuilder();
            // Several rows may share the token. Only the first one the query returns is handed
            // back.
            List<HuaweiIapBean> beans = queryBuilder.where()
                    .eq("purchase_token", purchase_token)
                    .query();
            // null is returned both for no match and, through the catch, for a failed query.
            if(beans != null && beans.size() > 0){
                return beans.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized List<HuaweiIapBean> getHuaweiIapBeanBySKU(String skuId) {
        // Starts as an empty list, so a failure before the query completes returns an empty list
        // rather than the null the other list getters return.
        List<HuaweiIapBean> localList = new ArrayList<>();
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<HuaweiIapBean, String> dao = mDBHelper.getDao(HuaweiIapBean.class);
            QueryBuilder<HuaweiIapBean, String> queryBuilder = dao.queryBuilder();
            localList = queryBuilder.where()
                    .eq("sku_id", skuId)
                    .query();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return localList;
    }

    public synchronized List<PayThroughCargo> getThroughCargoByPurchaseToken(String purchaseToken) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<PayThroughCargo, String> dao = mDBHelper.getDao(PayThroughCargo.class);
            QueryBuilder<PayThroughCargo, String> queryBuilder = dao.queryBuilder();
            // Empty list when no cargo has this token; null only after an exception.
            return queryBuilder.where()
                    .eq("purchase_token", purchaseToken)
                    .query();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized List<PayThroughCargo> getThroughCargoBySKU(String skuId) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<PayThroughCargo, String> dao = mDBHelper.getDao(PayThroughCargo.class);
            QueryBuilder<PayThroughCargo, String> queryBuilder = dao.queryBuilder();
            // Returns every cargo row with this SKU, or null after an exception.
            return queryBuilder.where()
                    .eq("sku_id", skuId)
                    .query();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized SocialUserBean getUserHistoryById(String fpid) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<SocialUserBean, String> dao = mDBHelper.getDao(SocialUserBean.class);
            QueryBuilder<SocialUserBean, String> qb = dao.queryBuilder();
            Where<SocialUserBean, String> where = qb.where();
            where.eq("fpid", fpid);
            // Only the first row for the fpid is used. addSocialUser and addSocialUsers rely on
            // the null return, which covers both no match and a failed query, to decide on a plain
            // insert.
            List<SocialUserBean> beans = qb.query();
            if (beans != null && beans.size() > 0) {
                return beans.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized List<BiBean> getBiBeanByTime(int startTimeStamp, int endTimeStamp, EventTag tag) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<BiBean, String> dao = mDBHelper.getDao(BiBean.class);
            QueryBuilder<BiBean, String> queryBuilder = dao.queryBuilder();
            // Four query shapes. An endTimeStamp at or below zero means no upper bound, and
            // selects rows whose login_time is before startTimeStamp. A positive end selects rows
            // logged in strictly after start and logged out strictly before end. A non-null tag
            // adds the tag-suffix filter to either shape. For example, start 100 with end 0 picks
            // login_time 99 but not 100. Start 100 with end 200 picks login_time 101 with
            // logout_time 199, but not logout_time 200.
            if (null == tag) {
                if (endTimeStamp <= 0) {
                    return queryBuilder
                            .where()
                            .lt("login_time", startTimeStamp)
                            .query();
                } else {
                    return queryBuilder
                            .where()
                            .gt("login_time", startTimeStamp)
                            .and()
                            .lt("logout_time", endTimeStamp)
                            .query();
                }
            } else {
                if (endTimeStamp <= 0) {
                    return queryBuilder
                            .where()
                            .lt("login_time", startTimeStamp)
                            .and()
                            .eq("tag", tag.getTagSuffix())
                            .query();
                } else {
                    return queryBuilder
                            .where()
                            .gt("login_time", startTimeStamp)
                            .and()
                            .lt("logout_time", endTimeStamp)
                            .and()
                            .eq("tag", tag.getTagSuffix())
                            .query();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized List<SocialUserBean> getAllSocialUserByFpid(String currentFpid, String socialType) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<SocialUserBean, String> dao = mDBHelper.getDao(SocialUserBean.class);
            QueryBuilder<SocialUserBean, String> queryBuilder = dao.queryBuilder();
            // The where clause is built on queryBuilder itself, so the later query() applies both
            // filters. A row must match currentFpid and socialType exactly.
            queryBuilder
                    .where()
                    .eq("currentFpid", currentFpid)
                    .and()
                    .eq("socialType", socialType);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized SocialUserBean getSocialUserBySid(String currentFpid, String sid, String socialType) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<SocialUserBean, String> dao = mDBHelper.getDao(SocialUserBean.class);
            QueryBuilder<SocialUserBean, String> queryBuilder = dao.queryBuilder();
            // All three columns must match. Only the first such row is returned, and null covers
            // both no match and failure.
            List<SocialUserBean> beans = queryBuilder
                    .where()
                    .eq("currentFpid", currentFpid)
                    .and()
                    .eq("sid", sid)
                    .and()
                    .eq("socialType", socialType)
                    .query();
            if (beans != null && beans.size() > 0) {
                return beans.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return null;
    }

    public synchronized void updateFpid(String fpid) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<BiBean, String> dao = mDBHelper.getDao(BiBean.class);
            UpdateBuilder<BiBean, String> builder = dao.updateBuilder();
            // Backfills the given fpid into every event row stored without one; rows that already
            // carry an fpid keep it. Errors are dropped without printing, so the caller cannot
            // tell whether any row changed.
            builder.where().isNull("fpid");
            builder.updateColumnValue("fpid", fpid);
            builder.update();
        } catch (Exception e) {
            // ignore
        } finally {
            releaseHelper();
        }
    }

    public synchronized boolean removeTimeOutBeans(long timeOutMills, EventTag tag) {
        try {
            mHelperUsers.incrementAndGet();
            // The reference clock is SystemUtil's app live time when it is positive, otherwise
            // wall-clock milliseconds. The cutoff is that reference minus timeOutMills; for
            // example, 1,000,000 minus 300,000 gives 700,000.
            long appLiveTime = SystemUtil.getAppLiveTime() > 0 ? SystemUtil.getAppLiveTime() : System.currentTimeMillis();
            long time_stamp = appLiveTime - timeOutMills;
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            Dao<BiBean, String> dao = mDBHelper.getDao(BiBean.class);
            QueryBuilder<BiBean, String> queryBuilder = dao.queryBuilder();
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "time_stamp:" + appLiveTime + "-" + timeOutMills + "=" + time_stamp);
            // Fetches at most maxCount rows whose time_stamp is strictly below the cutoff and
            // whose tag matches the suffix. A backlog of 250 stale rows therefore needs three
            // calls to clear: 100, 100, then 50.
            List<BiBean> beans = queryBuilder.limit(maxCount).where().lt("time_stamp", time_stamp).and().eq("tag", tag.getTagSuffix()).query();
            if (null == beans || beans.size() <= 0) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("null remove timeout data time%d ,removeCount%d", time_stamp, beans.size()));
                // An empty result still counts as success. false comes only from an exception
                // reaching the catch below.
                return true;
            }
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("remove timeout data time%d ,removeCount%d", time_stamp, beans.size()));
            // Nested call that re-enters the lock with the counter at 2, so the helper stays open.
            // deleteBiBeanByAllObject catches its own errors, so true is returned however many
            // deletes succeeded.
            deleteBiBeanByAllObject(beans);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return false;
    }

    public synchronized void deleteBiBeanById(int id) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            // This Dao is typed with an Integer id, so deleteById takes the int directly and
            // removes at most the one row with that id.
            Dao<BiBean, Integer> dao = mDBHelper.getDao(BiBean.class);
            dao.deleteById(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void deleteBiBeanByObject(final BiBean biBean) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<BiBean, String> dao = mDBHelper.getDao(BiBean.class);
            // A single delete wrapped in a batch. A SQLException inside is printed and the call
            // returns normally, so the caller gets no sign of failure.
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        dao.delete(biBean);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized boolean deleteSocialUser(String fpid, String socialId) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }

            Dao<SocialUserBean, String> dao = mDBHelper.getDao(SocialUserBean.class);
            // Without a Dao the method reports failure and deletes nothing.
            if (null == dao) {
                return false;
            }
            DeleteBuilder<SocialUserBean, String> builder = dao.deleteBuilder();
            // The socialId argument is compared with the socialType column, so this removes every
            // row for that fpid and social type in one statement.
            builder
                    .where()
                    .eq("currentFpid", fpid)
                    .and()
                    .eq("socialType", socialId);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            releaseHelper();
        }
        // true means the delete ran without throwing, even if no row matched.
        return true;
    }

    public synchronized void deletePayThroughCargoByObject(final PayThroughCargo cargo) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<PayThroughCargo, String> dao = mDBHelper.getDao(PayThroughCargo.class);
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        // Deletes the row matching this cargo's id. An error is printed inside the
                        // callable and not passed on.
                        dao.delete(cargo);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void deletePayThroughCargoBySKU(final String skuId) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<PayThroughCargo, String> dao = mDBHelper.getDao(PayThroughCargo.class);
            // The query and the deletes share one batch. A SQLException in the query or in any
            // delete stops the remaining deletes and is only printed.
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        List<PayThroughCargo> result = dao.queryBuilder()
                                .where()
                                .eq("sku_id", skuId)
                                .query();
                        // A SKU with no rows gives an empty list, and nothing is deleted.
                        if (result != null) {
                            for (PayThroughCargo cargo : result) {
                                dao.delete(cargo);
                            }
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void deletePayThroughCargoByToken(final String token) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<PayThroughCargo, String> dao = mDBHelper.getDao(PayThroughCargo.class);
            // Same query-then-delete pattern as the SKU variant, keyed on purchase_token. Every
            // cargo row with the token is removed.
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        List<PayThroughCargo> result = dao.queryBuilder()
                                .where()
                                .eq("purchase_token", token)
                                .query();
                        if (result != null) {
                            for (PayThroughCargo cargo : result) {
                                dao.delete(cargo);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void deleteBiBeanByAllObject(final List<BiBean> list) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<BiBean, String> dao = mDBHelper.getDao(BiBean.class);
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        // A failing delete ends the loop, so beans after it in the list remain
                        // stored. The exception is caught inside the callable, so callBatchTasks
                        // finishes normally and the earlier deletes stay applied.
                        for (BiBean biBean : list) {
                            dao.delete(biBean);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void deleteHuaweiBeanByObject(final HuaweiIapBean huaweiBean) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<HuaweiIapBean, String> dao = mDBHelper.getDao(HuaweiIapBean.class);
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        // Removes the row matching this bean's id. Errors stay inside the
                        // callable, so the method returns as if it succeeded.
                        dao.delete(huaweiBean);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void deleteHuaweiBeanBySKU(final String skuId) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<HuaweiIapBean, String> dao = mDBHelper.getDao(HuaweiIapBean.class);
            // Deletes every Huawei purchase row for the SKU. A failure partway leaves the
            // remaining matches stored.
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        List<HuaweiIapBean> result = dao.queryBuilder()
                                .where()
                                .eq("sku_id", skuId)
                                .query();

                        if (result != null) {
                            for (HuaweiIapBean bean : result) {
                                dao.delete(bean);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void deleteHuaweiBeanByToken(final String token) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<HuaweiIapBean, String> dao = mDBHelper.getDao(HuaweiIapBean.class);
            // Removes every Huawei purchase row with this token, so duplicates that
            // getHuaweiIapBeanByPurchaseToken would hide behind its first match are cleared too.
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        List<HuaweiIapBean> result = dao.queryBuilder()
                                .where()
                                .eq("purchase_token", token)
                                .query();

                        if (result != null) {
                            for (HuaweiIapBean huaweiBean : result) {
                                dao.delete(huaweiBean);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }

    public synchronized void deleteAmazonInfoByRequestId(final String requestId) {
        try {
            mHelperUsers.incrementAndGet();
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext.get(), CGDBHelper.class);
            }
            final Dao<AmazonIapBean, String> dao = mDBHelper.getDao(AmazonIapBean.class);
            // Deletes every Amazon record with this request id inside one batch. A SQLException
            // stops the remaining deletes and is only printed.
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        List<AmazonIapBean> result = dao.queryBuilder()
                                .where()
                                .eq("request_id", requestId)
                                .query();

                        if (result != null) {
                            for (AmazonIapBean bean : result) {
                                dao.delete(bean);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
    }
}
