// Stand-in for LiteOrm's com.litesuits.orm.db.assit.QueryBuilder (not served by any registry): a query on
// one class's table, with a where clause in SQL and its values bound as parameters.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> mQueryClass;
    private String mWhere;
    private Object[] mWhereArgs;
    private String mOrderBy;

    public QueryBuilder(Class<T> queryClass) {
        mQueryClass = queryClass;
    }

    /** where names columns by field name, e.g. "isLogedIn=?"; each ? takes the next value. */
    public QueryBuilder<T> where(String where, Object[] whereArgs) {
        mWhere = where;
        mWhereArgs = whereArgs;
        return this;
    }

    public QueryBuilder<T> appendOrderAscBy(String column) {
        mOrderBy = (mOrderBy == null ? "" : mOrderBy + ", ") + column + " ASC";
        return this;
    }

    public Class<T> getQueryClass() {
        return mQueryClass;
    }

    public String getWhere() {
        return mWhere;
    }

    /** The values as SQLite parameters; booleans are stored as 1/0, so they are bound that way. */
    public String[] getWhereArgs() {
        if (mWhereArgs == null) {
            return null;
        }
        String[] args = new String[mWhereArgs.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = mWhereArgs[i];
            args[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return args;
    }

    public String getOrderBy() {
        return mOrderBy;
    }
}
