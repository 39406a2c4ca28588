// Stand-in for LiteOrm's com.litesuits.orm.db.DataBase (not served by any registry): the calls the app makes
// on its database; LiteOrm is the implementation.
package com.litesuits.orm.db;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;

public interface DataBase {

    /** Inserts one row for the object into the table of its class. */
    long save(Object entity);

    /** Inserts one row per element; returns the number of rows saved. */
    <T> int save(Collection<T> collection);

    /** Deletes every row of the class's table; returns the number of rows deleted. */
    <T> int delete(Class<T> claxx);

    <T> ArrayList<T> query(QueryBuilder<T> qb);

    <T> ArrayList<T> queryAll(Class<T> claxx);
}
