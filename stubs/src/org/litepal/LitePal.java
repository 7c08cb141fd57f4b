// Stands in for LitePal: a small reflective ORM, one table per model class in one SQLite database.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context context) {
        // This stub fixes the file name, keeps the version at 1 and leaves onCreate and onUpgrade
        // empty. LitePal instead reads the name, version and model list from litepal.xml and
        // upgrades tables when the version changes.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        tables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static <T> List<T> findAll(Class<T> type) {
        return where().find(type);
    }

    /** conditions[0] is the where clause, the rest its bind arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> type, String... conditions) {
        return db(type).delete(type.getSimpleName(), clause(conditions), args(conditions));
    }

    /** LitePalSupport.saveOrUpdate: booleans as 0/1, values always bound. */
    public static boolean saveOrUpdate(Object model, String... conditions) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                String n = f.getName();
                if (v == null) cv.putNull(n);
                else if (v instanceof String) cv.put(n, (String) v);
                else if (v instanceof Boolean) cv.put(n, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) cv.put(n, ((Number) v).doubleValue());
                else cv.put(n, ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = model.getClass().getSimpleName();
        synchronized (LitePal.class) {
            SQLiteDatabase db = db(model.getClass());
            if (conditions.length > 0 && db.update(table, cv, clause(conditions), args(conditions)) > 0) {
                return true;
            }
            return db.insert(table, null, cv) != -1;
        }
    }

    static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** The stored fields: declared, non-static, of type String, int, long, boolean, float or double. */
    static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            Class<?> t = f.getType();
            if (!Modifier.isStatic(f.getModifiers()) && (t == String.class || t == int.class || t == long.class
                    || t == boolean.class || t == float.class || t == double.class)) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /** The database, with the table of type created on first use. */
    static synchronized SQLiteDatabase db(Class<?> type) {
        SQLiteDatabase db = getDatabase();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder();
            for (Field f : fields(type)) {
                Class<?> t = f.getType();
                sql.append(sql.length() == 0 ? "" : ", ").append(f.getName())
                        .append(t == String.class ? " TEXT" : t == float.class || t == double.class ? " REAL" : " INTEGER");
            }
            // The tables created here hold only the stored fields and have no primary key. LitePal
            // adds an auto-increment id column to each model table.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + type.getSimpleName() + " (" + sql + ")");
        }
        return db;
    }
}
