/*
 * Collects app usage analytics in one shared instance and stores it in a local database, then
 * posts it over HTTP. Page tags, visit, page-view, order and goal counters, and user attributes
 * are gathered from the calling thread, but every database write and send is queued onto one
 * worker pool, so the tasks run in the order they were submitted. initTracker must run first,
 * because it creates that pool and queues config, database and timer setup ahead of everything
 * else. The pending page record, the product lists, the page start time and the background flag
 * are shared between the caller and the worker, and a repeating timer keeps flushing page data and
 * sending it.
 */
package com.lanrero.logger.analytics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrero.logger.analytics.data.ConfigData;
import com.lanrero.logger.analytics.data.Gender;
import com.lanrero.logger.analytics.data.Product;
import com.lanrero.logger.analytics.data.ProductList;
import com.lanrero.logger.analytics.data.RefData;
import com.lanrero.logger.analytics.data.SessionData;
import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.network.HttpService;
import com.lanrero.logger.analytics.pool.AleadyClosedException;
import com.lanrero.logger.analytics.pool.ThreadPool;
import com.lanrero.logger.analytics.util.AlarmScheduler;
import com.lanrero.logger.analytics.util.Logger;
import com.lanrero.logger.analytics.util.ScheduleTimer;
import com.lanrero.logger.analytics.util.TimeUtil;

import java.net.HttpURLConnection;
import java.util.Set;

/**
 * Single tracker per process, reached through getInstance; the constructor is private.
 */
public class Analytics {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static Analytics sInstance = null;

    /**
     * Context of the first activity passed to initTracker; while it is null the tracker has not
     * been set up, and it is later handed to HttpService and AlarmScheduler.
     */
    private Context mContext;
    /**
     * Worker on which all database and network work is queued; the code relies on tasks finishing
     * one after another in submission order.
     */
    private ThreadPool mThreadPool = null;
    /**
     * Order items gathered on the calling thread until trackProduct takes the list and resets this
     * to null.
     */
    private ProductList mOrderProducts = null;
    /**
     * Goal items gathered until trackGoal takes the list and resets this to null.
     */
    private ProductList mGoalProducts = null;
    /**
     * Second at which the current page began; viewing time vs is computed as the current second
     * minus this value.
     */
    private long mPageTime = TimeUtil.getCurrentSecond();
    /**
     * Pending tags for the current page, guarded by the synchronized setters and takeContentPage;
     * the key cpYn marks a record that a screen has tagged.
     */
    private ContentValues mContentPage = null;

    /**
     * Repeating timer built in registerScheduler on the worker and restarted by sendPost.
     */
    private ScheduleTimer mScheduler = null;

    /**
     * Volatile because it is written on the calling thread and read by the scheduled task on the
     * worker; it stays true until startTracker runs.
     */
    private volatile boolean isBackground = true;


    private Analytics() {

    }

    /**
     * Locks on the class so that two threads calling at once cannot create two instances.
     */
    public static Analytics getInstance() {
        synchronized (Analytics.class) {
            if (sInstance == null) {
                sInstance = new Analytics();
            }
            return sInstance;
        }
    }

    /**
     * The first call keeps the context, creates the pool and queues setup; every call, the first
     * included, then queues a check of the activity's launch intent.
     */
    public void initTracker(final Activity activity) {


        try {
            // Later calls skip setup, so only the first activity's context is kept and the pool is
            // never replaced.
            if (mContext == null) {
                Logger.debug("********* initTracker *********");
                mContext = activity;
                mThreadPool = new ThreadPool(0, 1, 0);

                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        ConfigData.getInstance().init(activity);
                        MTTDB.getInstance().init(activity);

                        registerScheduler();
                    }
                });
            }

            // Queued behind the setup task on the same worker, so the config and database are
            // ready before RefData and increaseVisitCount use them.
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Intent intent = activity.getIntent();
                    // A visit is counted only for a launcher start or a link carrying a host, a
                    // scheme and a query, so returning to this activity by other intents adds no
                    // visit.
                    if (isLauncher(intent)) {
                        RefData.setData(activity, intent);
                        increaseVisitCount();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the app as in the foreground, then on the worker restarts the page timer, checks the
     * referrer, updates the session and raises the page-view counter.
     */
    public void startTracker() {
        // Set before queueing, so the next timer tick treats the app as in the foreground even if
        // this task has not yet run.
        isBackground = false;
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("********* startTracker *********");
                    mPageTime = TimeUtil.getCurrentSecond();
                    RefData.checkReferrer();
                    SessionData.updateSession();
                    increasePageView();

                    String installDate = MTTDB.getInstance().getString("TBL_SESSION", "installDate");
                    // An empty installDate means no start has been recorded yet; once the date is
                    // stored this branch, including the alarm registration, is skipped on later
                    // starts.
                    if (TextUtils.isEmpty(installDate)) {
                        ContentValues installValues = new ContentValues(1);
                        installValues.put("installDate", TimeUtil.getCurrentDateTime());
                        MTTDB.getInstance().update("TBL_SESSION", installValues);
                        AlarmScheduler.registerAlarm(mContext, ConfigData.getInstance().isUseRetention());
                    }
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the app as in the background and closes the current page: a tagged screen becomes a
     * new TBL_PAGES row, otherwise the aggregate page row is updated.
     */
    public void endTracker() {
        isBackground = true;
        // Taken now, so tags the next screen sets before the worker gets here start a new record.
        final ContentValues contentPage = takeContentPage();
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {


                    // Every page-tag setter puts cpYn, so a record without it holds no tags and
                    // falls back to the aggregate update.
                    if (contentPage != null && contentPage.containsKey("cpYn")) {
                        setContentPage(contentPage);
                    } else {
                        saveTrackData();

                    }

                    // Restarted here so the next page's viewing time counts from the moment this
                    // one was closed.
                    mPageTime = TimeUtil.getCurrentSecond();
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }


    }


    /**
     * Items with an empty category or product code are dropped, but the page is still tagged as an
     * order page.
     */
    public void addOrderProduct(String categoryCode, String productCode, int num, int cost) {
        if (mOrderProducts == null) {

            mOrderProducts = new ProductList();
        }

        if (!TextUtils.isEmpty(categoryCode) && !TextUtils.isEmpty(productCode)) {
            mOrderProducts.add(new Product(productCode, categoryCode, num, cost));
        }
        // Uses the synchronized setter, so the tag goes into the same pending record that the next
        // endTracker hands over.
        setPageId("ODR");


    }

    /**
     * Same dropping rule as for orders, but this method sets no page id.
     */
    public void addGoalProduct(String categoryCode, String productCode) {
        if (mGoalProducts == null) {
            mGoalProducts = new ProductList();
        }
        if (!TextUtils.isEmpty(categoryCode) && !TextUtils.isEmpty(productCode)) {
            mGoalProducts.add(new Product(productCode, categoryCode));
        }
    }

    /**
     * Closes the current page, then queues the order: TBL_REVENUE gets the time and item totals,
     * TBL_SESSION gets the order counters, and the data is sent.
     */
    public void trackProduct() {


        // On a single worker this finishes before the order task below; the app stays in the
        // foreground, so the background flag is put back.
        boolean background = isBackground;
        endTracker();
        isBackground = background;
        // Taken now, so products added after this call belong to the next order.
        final ProductList orderProducts = mOrderProducts;
        mOrderProducts = null;
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    Logger.debug("==== TRACK PRODUCT ====");


                    //ORDER
                    ContentValues values = new ContentValues(1);
                    values.put("vtTz", TimeUtil.getCurrentDateTime());

                    // With no items added, only vtTz is written to the revenue row.
                    if (orderProducts != null) {
                        values.put("amt", orderProducts.getCost());
                        values.put("ea", orderProducts.getCount());

                        values.put("pnc", orderProducts.getProductCode());
                        values.put("png", orderProducts.getCategoryCode());
                    }

                    MTTDB.getInstance().update("TBL_REVENUE", values);

                    // The per-period count restarts at 1 when there is no earlier order, or when
                    // the earlier order's day plus getpRtvtDate days falls before today; otherwise
                    // it rises by one. With a period of 7 days, an order 10 days after the last
                    // one gives 1, while an order 3 days after raises the count.
                    int udRvnc = MTTDB.getInstance().getInt("TBL_SESSION", "udRvnc");
                    String lastOrderDate = MTTDB.getInstance().getString("TBL_SESSION", "orderDate");
                    if (TextUtils.isEmpty(lastOrderDate)) {
                        udRvnc = 1;
                    } else {
                        // The first eight characters of the converted timestamp are taken as the
                        // day, and both days are compared as integers.
                        lastOrderDate = TimeUtil.convertType(lastOrderDate).substring(0, 8);
                        int plusDay = ConfigData.getInstance().getpRtvtDate();
                        String expireDate = TimeUtil.convertDay(lastOrderDate, plusDay);
                        int expvt = Integer.parseInt(expireDate);
                        int current = Integer.parseInt(TimeUtil.getCurrentDate());

                        if (expvt < current) {
                            udRvnc = 1;
                        } else {
                            udRvnc++;
                        }
                    }

                    // Lifetime order count, raised by one on every tracked order.
                    int ltrvnc = MTTDB.getInstance().getInt("TBL_SESSION", "ltrvnc");

                    ltrvnc++;
                    ContentValues sessionValues = new ContentValues(3);
                    sessionValues.put("orderDate", TimeUtil.getCurrentDateTime());
                    sessionValues.put("ltrvnc", ltrvnc);
                    sessionValues.put("udRvnc", udRvnc);


                    MTTDB.getInstance().update("TBL_SESSION", sessionValues);

                    // Runs inside the worker task, so the send follows the database writes above.
                    sendPost();
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Five goal values with the push flag left at 0.
     */
    public void trackGoal(int goal1, int goal2, int goal3, int goal4, int goal5) {
        trackGoal(goal1, goal2, goal3, goal4, goal5, 0);
    }

    /**
     * Each trackGoalN sets one goal slot and passes 0 for the others.
     */
    public void trackGoal1(int goal) {
        trackGoal(goal, 0, 0, 0, 0, 0);
    }

    public void trackGoal2(int goal) {
        trackGoal(0, goal, 0, 0, 0, 0);
    }

    public void trackGoal3(int goal) {
        trackGoal(0, 0, goal, 0, 0, 0);
    }

    public void trackGoal4(int goal) {
        trackGoal(0, 0, 0, goal, 0, 0);
    }

    public void trackGoal5(int goal) {
        trackGoal(0, 0, 0, 0, goal, 0);
    }

    /**
     * The push flag is stored in the g30 slot as 1 or 0.
     */
    public void trackPushReceived(boolean pushYn) {
        trackGoal(0, 0, 0, 0, 0, pushYn ? 1 : 0);
    }


    /**
     * Stored on the worker as "Y" or "N" in the mbr column of TBL_USER.
     */
    public void setMember(final boolean isMember) {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String s = isMember ? "Y" : "N";

                    ContentValues values = new ContentValues(1);
                    values.put("mbr", s);
                    MTTDB.getInstance().update("TBL_USER", values);
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued so the write is ordered with the other database work on the worker.
     */
    public void setAge(final int age) {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    ContentValues values = new ContentValues(1);
                    values.put("age", age);
                    MTTDB.getInstance().update("TBL_USER", values);
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }

    /**
     * getValue is called on the worker when the task runs, not at the call.
     */
    public void setGender(final Gender gender) {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues(1);
                    values.put("sex", gender.getValue());
                    MTTDB.getInstance().update("TBL_USER", values);
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }


    /**
     * setUserExt1 to setUserExt5 each write their value to the matching column, uvp1 to uvp5, of
     * TBL_USER.
     */
    public void setUserExt1(final String ext) {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues(1);
                    values.put("uvp1", ext);
                    MTTDB.getInstance().update("TBL_USER", values);
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }

    public void setUserExt2(final String ext) {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues(1);
                    values.put("uvp2", ext);
                    MTTDB.getInstance().update("TBL_USER", values);
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }

    public void setUserExt3(final String ext) {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues(1);
                    values.put("uvp3", ext);
                    MTTDB.getInstance().update("TBL_USER", values);
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }

    public void setUserExt4(final String ext) {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues(1);
                    values.put("uvp4", ext);
                    MTTDB.getInstance().update("TBL_USER", values);
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }

    public void setUserExt5(final String ext) {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues(1);
                    values.put("uvp5", ext);
                    MTTDB.getInstance().update("TBL_USER", values);
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the parts with a leading "^" before each one, so ("a", "b") gives "^a^b"; a null or
     * empty array leaves the record untouched.
     */
    public synchronized void setContentCategory(final String... depth) {
        if (depth != null && depth.length > 0) {
            StringBuffer cp = new StringBuffer();

            for (int i = 0; i < depth.length; i++) {
                cp.append("^").append(depth[i]);
            }
            if (mContentPage == null) {
                mContentPage = new ContentValues();
            }
            mContentPage.put("cp", cp.toString());
            mContentPage.put("cpYn", "Y");
        }
    }

    /**
     * A call with one String picks this overload over the varargs one, so a single value is stored
     * as given, with no "^" added.
     */
    public synchronized void setContentCategory(final String depth) {
        if (depth != null) {
            if (mContentPage == null) {
                mContentPage = new ContentValues();
            }
            mContentPage.put("cp", depth);
            mContentPage.put("cpYn", "Y");
        }
    }

    /**
     * An empty or null id is ignored and does not mark the record.
     */
    public synchronized void setPageId(final String pi) {
        if (!TextUtils.isEmpty(pi)) {
            if (mContentPage == null) {
                mContentPage = new ContentValues();
            }
            mContentPage.put("pi", pi);
            mContentPage.put("cpYn", "Y");
        }
    }


    /**
     * Forces the page id to "PDV", replacing an id set earlier for this page; the codes are stored
     * even when null.
     */
    public synchronized void setPageProductData(String productCode, String productName) {
        if (mContentPage == null) {
            mContentPage = new ContentValues();
        }
        mContentPage.put("pnc", productCode);
        mContentPage.put("pncNm", productName);
        mContentPage.put("pi", "PDV");
        mContentPage.put("cpYn", "Y");
    }


    /**
     * Marks the record even when both values are null.
     */
    public synchronized void setPageCategoryData(String categoryCode, String categoryName) {
        if (mContentPage == null) {
            mContentPage = new ContentValues();
        }
        mContentPage.put("png", categoryCode);
        mContentPage.put("pngNm", categoryName);
        mContentPage.put("cpYn", "Y");
    }

    /**
     * A link with a non-empty query, host and scheme counts first; only if it does not is the
     * launcher category checked. An error while reading the URI makes the link check fail, but the
     * category is still checked.
     */
    private boolean isLauncher(final Intent intent) {

        boolean isValidated = false;
        if (intent != null) {
            Set<String> categories = intent.getCategories();

            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    Logger.debug("LINK FROM : " + uri.getHost() + "://" + uri.getScheme() + "?" + uri.getQuery());

                    String query = uri.getQuery();
                    String host = uri.getHost();
                    String scheme = uri.getScheme();
                    if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                        isValidated = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isValidated = false;
                }
            }
            if (categories != null && !categories.isEmpty() && !isValidated) {
                for (String category : categories) {
                    if (Intent.CATEGORY_LAUNCHER.equalsIgnoreCase(category)) {
                        Logger.debug("********* launcher *********");
                        isValidated = true;
                        break;
                    }
                }
            }
        }
        return isValidated;
    }


    /**
     * Raises the lifetime visit count, adds the days since the last session to ltvi, and restarts
     * or raises the per-period visit count the same way trackProduct treats orders. With no
     * earlier session date, udVt just rises by one and ltvi is unchanged.
     */
    private void increaseVisitCount() {
        int ltvt = MTTDB.getInstance().getInt("TBL_SESSION", "ltvt");
        int udVt = MTTDB.getInstance().getInt("TBL_SESSION", "udVt");

        ltvt++;
        // Read as an int but accumulated and stored as a long.
        long intervalDay = MTTDB.getInstance().getInt("TBL_SESSION", "ltvi");
        String lastSessionDate = MTTDB.getInstance().getString("TBL_SESSION", "vtTz");
        if (!TextUtils.isEmpty(lastSessionDate)) {
            intervalDay += TimeUtil.getIntervalDay(lastSessionDate, TimeUtil.getCurrentDateTime());
            lastSessionDate = TimeUtil.convertType(lastSessionDate).substring(0, 8);
            int plusDay = ConfigData.getInstance().getpRtvtDate();
            String expireDate = TimeUtil.convertDay(lastSessionDate, plusDay);
            int expvt = Integer.parseInt(expireDate);
            int current = Integer.parseInt(TimeUtil.getCurrentDate());

            if (expvt < current) {
                udVt = 1;
            } else {
                udVt++;
            }
        } else {
            udVt++;
        }


        ContentValues values = new ContentValues(3);
        values.put("ltvt", ltvt);
        values.put("udVt", udVt);
        values.put("ltvi", intervalDay);

        Logger.debug("LTVT : " + ltvt);
        Logger.debug("UDVT : " + udVt);
        Logger.debug("LTVI : " + intervalDay);

        MTTDB.getInstance().update("TBL_SESSION", values);

    }

    /**
     * Read, increment and write happen on the worker, and the worker runs one task at a time, so
     * calls cannot interleave.
     */
    private void increasePageView() {
        int csPV = MTTDB.getInstance().getInt("TBL_PAGES", "csPV", 0);
        csPV++;
        ContentValues values = new ContentValues(1);
        values.put("csPV", csPV);

        MTTDB.getInstance().update("TBL_PAGES", values);


    }


    /**
     * Hands over the pending page record; tags set after this go into a new one.
     */
    private synchronized ContentValues takeContentPage() {
        // Synchronized with the setters, so a tag set during the handover cannot be lost between
        // the read and the reset.
        ContentValues contentPage = mContentPage;
        mContentPage = null;
        return contentPage;
    }

    /**
     * Stores the handed-over record as its own row with the viewing time, a page count of 1 and
     * the current time.
     */
    private void setContentPage(ContentValues contentPage) {
        long vs = TimeUtil.getCurrentSecond() - mPageTime;
        contentPage.put("vs", vs);
        contentPage.put("csPV", 1);
        contentPage.put("vtTz", TimeUtil.getCurrentDateTime());


        MTTDB.getInstance().insert("TBL_PAGES", contentPage);
    }

    /**
     * Updates the aggregate page row instead of inserting one, storing a page count of at least 1
     * and the elapsed viewing time.
     */
    private void saveTrackData() {
        int csPV = MTTDB.getInstance().getInt("TBL_PAGES", "csPV");

        if (csPV == 0) {
            csPV = 1;
        }


        long vs = TimeUtil.getCurrentSecond() - mPageTime;

        ContentValues values = new ContentValues(2);
        values.put("csPV", csPV);
        values.put("vs", vs);
        values.put("vtTz", TimeUtil.getCurrentDateTime());


        Logger.debug("CSPV : " + csPV);
        Logger.debug("VS : " + vs);

        MTTDB.getInstance().update("TBL_PAGES", values);
    }

    /**
     * Closes the page and queues a TBL_GOAL update with the five goals, the push flag and, if any
     * were added, the goal product codes, then sends.
     */
    private void trackGoal(final int g1, final int g2, final int g3, final int g4, final int g5, final int g30) {
       // Closes the current page before the goal is stored, just as trackProduct does, and puts
       // the background flag back.
       boolean background = isBackground;
       endTracker();
       isBackground = background;
       // Taken now, so goal products added after this call belong to the next goal.
       final ProductList goalProducts = mGoalProducts;
       mGoalProducts = null;

        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {


                    Logger.debug("==== TRACK GOAL  ====");
                    ContentValues values = new ContentValues(6);
                    values.put("vtTz", TimeUtil.getCurrentDateTime());
                    values.put("g1", g1);
                    values.put("g2", g2);
                    values.put("g3", g3);
                    values.put("g4", g4);
                    values.put("g5", g5);
                    values.put("g30", g30);

                    // An empty list adds no product columns, the same as a null list.
                    if (goalProducts != null && !goalProducts.isEmpty()) {
                        values.put("pnc", goalProducts.getProductCode());
                        values.put("png", goalProducts.getCategoryCode());
                    }


                    MTTDB.getInstance().update("TBL_GOAL", values);

                    sendPost();

                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the timer with the configured delay. Each tick queues a task that flushes the page
     * and sends while in the foreground; in the background it does so only while TBL_PAGES holds a
     * positive vs, and otherwise stops the timer.
     */
    private void registerScheduler() {

        long scheduleDelay = ConfigData.getInstance().getTimer();

        mScheduler = new ScheduleTimer(scheduleDelay, new ScheduleTimer.CallBack() {
            @Override
            public void runScheduleTask() {

                try {
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {


                            Logger.debug("runScheduleTask");
                            boolean taskAvailable = false;


                            // In the background, only keep running while there is viewing time left to send
                            if (isBackground) {
                                int vs = MTTDB.getInstance().getInt("TBL_PAGES", "vs");
                                if (vs > 0) {
                                    taskAvailable = true;
                                }
                            } else {
                                taskAvailable = true;
                            }

                            if (taskAvailable) {
                                // Takes the pending record the same way endTracker does, so tags
                                // are written once, in whichever task takes them first.
                                ContentValues contentPage = takeContentPage();

                                if (contentPage != null && contentPage.containsKey("cpYn")) {
                                    setContentPage(contentPage);
                                } else {
                                    saveTrackData();

                                }

                                // Restarted after every flush so the next tick counts only the
                                // time since this one.
                                mPageTime = TimeUtil.getCurrentSecond();

                                sendPost();
                            } else {
                                // Stopped here until a later sendPost starts it again.
                                mScheduler.stop();
                            }


                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Called from the setup task, so the timer starts on the worker after the config has been
        // loaded.
        mScheduler.startSchedule();
    }

    /**
     * Starts the timer, then runs the HTTP send on the current worker thread; only an HTTP 200
     * result queues the cleanup, so after a failure TBL_SENDING is left as it was. Exceptions are
     * printed and dropped.
     */
    private void sendPost() {
        try {
            // Each send calls startSchedule, which is how a timer stopped by the background check
            // is started again.
            mScheduler.startSchedule();

            HttpService httpService = new HttpService(mContext);
            int resultCode = httpService.execute();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                onPostExecute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued as a separate task, so it runs after the task that called sendPost has finished; it
     * records the success on the session and then empties TBL_SENDING.
     */
    private void onPostExecute() {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    SessionData.success();
                    MTTDB.getInstance().delete("TBL_SENDING");
                }
            });
        } catch (AleadyClosedException e) {
            e.printStackTrace();
        }
    }
}
