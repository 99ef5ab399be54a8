/*
 * Runs generic query, save and delete calls over the ORMLite DAOs of DbHelp, always through the
 * application instance's helper. Callers pass column-name maps, and query turns an empty map into
 * a full-table read. Save and delete build on such lookups, so an empty map makes save always
 * insert and widens delete to every row. Errors are printed and returned as an empty list, false
 * or 0 instead of being thrown.
 */
package com.seldelin.read.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.seldelin.read.RhythmApp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the app's tables through DbHelp. Keys of the field maps are column names
 * ("articleid", "orderID", ...); their values go into the SQL as parameters.
 */
public class DbHelper {

    @SuppressWarnings("unchecked")
    private static <T> Dao<T, Object> getDao(Class<T> clazz) throws SQLException {
        // The id type is left as Object so that one method serves tables with any key type.
        return (Dao<T, Object>) DbHelp.getHelper(RhythmApp.instance).getDao(clazz);
    }

    /** The rows whose columns equal all the given values (all rows for an empty map); empty on error. */
    public static <T> List<T> query(Map<String, Object> fields, Class<T> clazz) {
        try {
            if (fields == null || fields.isEmpty()) {
                return getDao(clazz).queryForAll();
            }
            return getDao(clazz).queryForFieldValuesArgs(fields);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    public static <T> List<T> queryForFields(Map<String, Object> fields, Class<T> clazz) {
        return query(fields, clazz);
    }

    public static <T> QueryBuilder<T, Object> queryBuilder(Class<T> clazz) throws SQLException {
        return getDao(clazz).queryBuilder();
    }

    /**
     * Updates the row that matches keyFields with the model's values, or inserts the model when no
     * row matches.
     */
    @SuppressWarnings("unchecked")
    public static <T> boolean save(T model, Map<String, Object> keyFields) {
        try {
            Dao<T, Object> dao = getDao((Class<T>) model.getClass());
            // With no key fields nothing is looked up, so the model is always inserted.
            List<T> found = keyFields == null || keyFields.isEmpty()
                    ? new ArrayList<T>() : dao.queryForFieldValuesArgs(keyFields);
            if (found.isEmpty()) {
                dao.create(model);
            } else {
                // Only the first match is updated: the found row's id, say 7, is copied into the
                // model, so update writes row 7 rather than using the model's own unset id.
                Object id = dao.extractId(found.get(0));
                ((BaseDaoImpl<T, Object>) dao).getTableInfo().getIdField().assignField(model, id, false, null);
                dao.update(model);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes the rows whose columns equal all the given values; returns how many went. */
    public static <T> int delete(Map<String, Object> fields, Class<T> clazz) {
        try {
            // An empty or null map makes query return every row, so the whole table is deleted; a
            // failed query gives an empty list and a result of 0.
            return getDao(clazz).delete(query(fields, clazz));
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
