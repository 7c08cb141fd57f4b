// Stands in for LitePal's FluentQuery: runs a where clause and builds objects from the rows.
package org.litepal;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> type) {
        List<T> list = new ArrayList<>();
        // This stub fills only the six field types that LitePal.fields keeps. LitePal itself also
        // maps types such as Date and boxed numbers.
        List<Field> fields = LitePal.fields(type);
        try (Cursor c = LitePal.db(type).query(type.getSimpleName(), null,
                LitePal.clause(conditions), LitePal.args(conditions), null, null, null)) {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T o = constructor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(o, c.getString(i));
                    else if (t == int.class) f.setInt(o, c.getInt(i));
                    else if (t == long.class) f.setLong(o, c.getLong(i));
                    else if (t == boolean.class) f.setBoolean(o, c.getInt(i) != 0);
                    else if (t == float.class) f.setFloat(o, c.getFloat(i));
                    else f.setDouble(o, c.getDouble(i));
                }
                list.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}
