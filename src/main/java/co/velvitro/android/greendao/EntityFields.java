package co.velvitro.android.greendao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.greenrobot.greendao.DaoException;

/**
 * For entities without setters (Style, TeeStreamKeyword): their DAOs read a row into a new entity
 * and copy every instance field into the entity being refreshed.
 */
final class EntityFields {

    private EntityFields() {
    }

    static <T> void copy(Class<T> type, T from, T to) {
        try {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new DaoException("Could not copy fields of " + type.getSimpleName(), e);
        }
    }
}
