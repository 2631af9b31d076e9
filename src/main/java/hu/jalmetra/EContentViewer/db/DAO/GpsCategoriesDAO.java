/*
 * Reads map point categories from gps_categories through the JsonDAO query helpers, on one lazily
 * created instance, building each row with the GpsCategories constructor reference. Categories are
 * picked by id and language, or listed by group, by project, or by the contents whose points in
 * gps_coordinates use them. The lists are sorted by name.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

public class GpsCategoriesDAO extends JsonDAO {

    private static GpsCategoriesDAO instance;

    private GpsCategoriesDAO(Context context) {
        super(context, "gps_categories");
    }

    public static synchronized GpsCategoriesDAO getInstance(Context context) {
        if (instance == null) instance = new GpsCategoriesDAO(context);
        return instance;
    }

    public GpsCategories selectByPriKey(int id, String lang) {
        return first(GpsCategories::new, "SELECT * FROM gps_categories WHERE id = ? AND lang = ?", id, lang);
    }

    /** The categories of the map points of the contents. */
    public ArrayList<GpsCategories> selectByContentIds(List<Integer> contentIds, String lang) {
        // lang is bound twice, once for the categories and once for the coordinates, so a category
        // counts only when both rows share the language. The content id list is passed after both,
        // in the position of its IN clause.
        return query(GpsCategories::new, "SELECT * FROM gps_categories WHERE lang = ? AND id IN (SELECT gpsCategoryId"
                + " FROM gps_coordinates WHERE lang = ? AND contentId IN " + in(contentIds) + ") ORDER BY name", lang, lang, contentIds);
    }

    public ArrayList<GpsCategories> selectByCategoryGroup(int group, String lang) {
        return query(GpsCategories::new, "SELECT * FROM gps_categories WHERE categoryGroup = ? AND lang = ? ORDER BY name", group, lang);
    }

    public ArrayList<GpsCategories> selectByProjectId(int projectId, String lang) {
        return query(GpsCategories::new, "SELECT * FROM gps_categories WHERE projectId = ? AND lang = ? ORDER BY name", projectId, lang);
    }
}
