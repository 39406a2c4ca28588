// Stand-in for the LiteOrm library's com.litesuits.orm.LiteOrm (not served by any registry): a small ORM over
// Android's SQLite. One table per class, one column per non-static, non-transient field (named as the
// field), created on first use. Strings and numbers are plain columns, booleans 1/0; any other field
// (a nested object or a list) is saved with its owner as a JSON column and rebuilt on reading.
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm implements DataBase {
    private static final Gson GSON = new Gson();

    private final SQLiteDatabase mDb;
    private final Set<Class<?>> mTables = new HashSet<>();

    private LiteOrm(DataBaseConfig config) {
        File file = new File(config.dbName).isAbsolute()
                ? new File(config.dbName) : config.context.getDatabasePath(config.dbName);
        file.getParentFile().mkdirs();
        mDb = SQLiteDatabase.openOrCreateDatabase(file, null);
        int oldVersion = mDb.getVersion();
        if (oldVersion != config.dbVersion) {
            if (oldVersion != 0 && config.onUpdateListener != null) {
                config.onUpdateListener.onUpdate(mDb, oldVersion, config.dbVersion);
            }
            mDb.setVersion(config.dbVersion);
        }
    }

    /** Nested objects and lists are saved and read back together with the object holding them. */
    public static LiteOrm newCascadeInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    @Override
    public synchronized long save(Object entity) {
        if (entity == null) {
            return -1;
        }
        Class<?> claxx = entity.getClass();
        ensureTable(claxx);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(claxx)) {
                Object value = field.get(entity);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, GSON.toJson(value, field.getGenericType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Each call inserts a new row, so saving an object that was saved before adds a second
        // row; LiteOrm's own save inserts or updates the entity's row by its primary key instead.
        return mDb.insert(table(claxx), null, values);
    }

    @Override
    public synchronized <T> int save(Collection<T> collection) {
        int count = 0;
        mDb.beginTransaction();
        try {
            for (T entity : collection) {
                if (save(entity) != -1) {
                    count++;
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        return count;
    }

    @Override
    public synchronized <T> int delete(Class<T> claxx) {
        ensureTable(claxx);
        return mDb.delete(table(claxx), "1", null);
    }

    @Override
    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        return read(qb.getQueryClass(), qb.getWhere(), qb.getWhereArgs(), qb.getOrderBy());
    }

    @Override
    public <T> ArrayList<T> queryAll(Class<T> claxx) {
        return read(claxx, null, null, null);
    }

    private synchronized <T> ArrayList<T> read(Class<T> claxx, String where, String[] args, String orderBy) {
        ensureTable(claxx);
        ArrayList<T> list = new ArrayList<>();
        List<Field> fields = columns(claxx);
        try (Cursor cursor = mDb.query(table(claxx), null, where, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                // Gson makes the instance: through the no-argument constructor where there is one.
                T entity = GSON.fromJson("{}", claxx);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, readValue(cursor, index, field));
                    }
                }
                list.add(entity);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static Object readValue(Cursor cursor, int index, Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return GSON.fromJson(cursor.getString(index), field.getGenericType());
    }

    private void ensureTable(Class<?> claxx) {
        if (mTables.contains(claxx)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(claxx))
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(claxx)) {
            Class<?> type = field.getType();
            String sqlType = "TEXT";
            if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
                sqlType = "REAL";
            } else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
                sqlType = "INTEGER";
            }
            sql.append(", ").append(field.getName()).append(' ').append(sqlType);
        }
        mDb.execSQL(sql.append(')').toString());
        mTables.add(claxx);
    }

    private static String table(Class<?> claxx) {
        return claxx.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
