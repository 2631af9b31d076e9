/*
 * Lists the value stores of the national_value_stores table as NationalValue.ValueStore beans, one
 * language at a time, sorted by name.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.List;

import hu.jalmetra.EContentViewer.Bean.NationalValue;

public class NationalValueStoreDAO extends JsonDAO {

    private static NationalValueStoreDAO instance;

    private NationalValueStoreDAO(Context context) {
        super(context, "national_value_stores");
    }

    public static synchronized NationalValueStoreDAO getInstance(Context context) {
        if (instance == null) instance = new NationalValueStoreDAO(context);
        return instance;
    }

    /**
     * These names are the ones that NationalValueDAO's search matches its store argument against.
     */
    public List<NationalValue.ValueStore> selectAll(String lang) {
        return query(NationalValue.ValueStore::new, "SELECT * FROM national_value_stores WHERE lang = ? ORDER BY name", lang);
    }
}
