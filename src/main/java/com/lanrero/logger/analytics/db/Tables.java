/*
 * Names the seven SQLite tables. TBLS is the list onUpgrade drops, so a new table must be added
 * there too.
 */
package com.lanrero.logger.analytics.db;

public interface Tables {
    String TBL_SESSION = "TBL_SESSION";
    String TBL_USER = "TBL_USER";
    String TBL_REFERRER = "TBL_REFERRER";
    String TBL_REVENUE = "TBL_REVENUE";
    String TBL_GOAL = "TBL_GOAL";
    String TBL_PAGES = "TBL_PAGES";
    String TBL_SENDING = "TBL_SENDING";
    String[] TBLS = {TBL_SESSION, TBL_USER, TBL_REFERRER, TBL_REVENUE, TBL_GOAL, TBL_PAGES, TBL_SENDING};
}
