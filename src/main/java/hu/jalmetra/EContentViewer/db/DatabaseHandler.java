/*
 * Opens the app's single SQLite database and defines its schema as six groups of CREATE TABLE
 * statements, one group per area. Every DAO reaches the database through getInstance and getDb,
 * which open the file on demand and reuse the same handle afterwards. On first creation, all
 * groups are run. Each createXTablesIfNeeded method runs one group again at any time, adding only
 * missing tables. clearTourTables empties the rows of the tour group while keeping its tables.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the application's SQLite database. Every table is created with
 * "CREATE TABLE IF NOT EXISTS", so each create*TablesIfNeeded call is safe to repeat.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * The database file name, which SQLiteOpenHelper places in the app's database folder.
     */
    private static final String DB_NAME = "econtentviewer.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open. Because onUpgrade only
     * re-runs the creates, tables that already exist keep their old columns.
     */
    private static final int DB_VERSION = 1;
    /**
     * The one shared handler, made by the first getInstance call.
     */
    private static DatabaseHandler instance;
    /**
     * Cached handle from getWritableDatabase; open replaces it when it is null or closed.
     */
    private SQLiteDatabase db;

    // ---- content tables (projects, contents, params, files, rss, push) ----
    static final String[] CONTENT_TABLES = {
            "CREATE TABLE IF NOT EXISTS projects (id INTEGER NOT NULL, lang TEXT NOT NULL, framework INTEGER, version INTEGER,"
                    + " start_page INTEGER, event_page INTEGER, calendar_page INTEGER, event_list_page INTEGER,"
                    + " event_list_item_page INTEGER, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS project_params (project_id INTEGER NOT NULL, key TEXT NOT NULL, value TEXT,"
                    + " PRIMARY KEY (project_id, key))",
            "CREATE TABLE IF NOT EXISTS page_params (content_id INTEGER NOT NULL, key TEXT NOT NULL, value TEXT,"
                    + " PRIMARY KEY (content_id, key))",
            "CREATE TABLE IF NOT EXISTS contents (id INTEGER NOT NULL, lang TEXT NOT NULL, project_id INTEGER, type INTEGER,"
                    + " title TEXT, content_start TEXT, content_end TEXT, next_page INTEGER, audio_id INTEGER, share_link TEXT,"
                    + " share_name TEXT, category_id INTEGER, city_id INTEGER, default_ordering INTEGER, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS content_to_content (parent_id INTEGER NOT NULL, child_id INTEGER NOT NULL,"
                    + " ordering_id INTEGER NOT NULL, position INTEGER, PRIMARY KEY (parent_id, child_id, ordering_id))",
            "CREATE TABLE IF NOT EXISTS content_categories (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT,"
                    + " category_group INTEGER, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS content_meta (content_id INTEGER NOT NULL, lang TEXT NOT NULL, key TEXT NOT NULL,"
                    + " value TEXT, PRIMARY KEY (content_id, lang, key))",
            "CREATE TABLE IF NOT EXISTS content_dynamic_items (content_id INTEGER NOT NULL, category_id INTEGER NOT NULL,"
                    + " is_default INTEGER, PRIMARY KEY (content_id, category_id))",
            "CREATE TABLE IF NOT EXISTS files (id INTEGER NOT NULL, lang TEXT NOT NULL, path TEXT, content_category_id INTEGER,"
                    + " PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS downloaded_files (content_id INTEGER PRIMARY KEY, img_path TEXT)",
            "CREATE TABLE IF NOT EXISTS rss_feeds (id INTEGER PRIMARY KEY, title TEXT, url TEXT)",
    };

    // ---- event tables ----
    static final String[] EVENT_TABLES = {
            "CREATE TABLE IF NOT EXISTS events (event_id INTEGER NOT NULL, lang TEXT NOT NULL, title TEXT, description TEXT,"
                    + " location TEXT, latitude REAL, longitude REAL, highlighted INTEGER, contest INTEGER,"
                    + " PRIMARY KEY (event_id, lang))",
            "CREATE TABLE IF NOT EXISTS event_instances (event_instance_id INTEGER PRIMARY KEY, event_id INTEGER,"
                    + " start INTEGER, end INTEGER, all_day INTEGER)",
            "CREATE TABLE IF NOT EXISTS event_params (event_id INTEGER PRIMARY KEY, parent_id INTEGER, params TEXT,"
                    + " thumbnail TEXT, city TEXT, location_name TEXT, address TEXT, long_description TEXT, homepage_url TEXT,"
                    + " facebook_url TEXT, facebook_event_url TEXT, instagram_url TEXT, ticket_url TEXT, phones TEXT,"
                    + " emails TEXT, youtube_urls TEXT)",
            "CREATE TABLE IF NOT EXISTS event_images (id INTEGER PRIMARY KEY, event_id INTEGER, path TEXT)",
            "CREATE TABLE IF NOT EXISTS event_categories (id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE IF NOT EXISTS native_events (event_id INTEGER NOT NULL, category_id INTEGER NOT NULL,"
                    + " PRIMARY KEY (event_id, category_id))",
            "CREATE TABLE IF NOT EXISTS event_cities (name TEXT PRIMARY KEY, id INTEGER, latitude REAL, longitude REAL)",
    };

    // ---- sight, national value, gps and region tables ----
    static final String[] SIGHT_TABLES = {
            "CREATE TABLE IF NOT EXISTS sights (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, city TEXT, address TEXT,"
                    + " shortDescription TEXT, longDescription TEXT, openingHours TEXT, prices TEXT, contact TEXT,"
                    + " googleMapsPlaceId TEXT, hasQrCode INTEGER, thumbnail TEXT, latitude REAL, longitude REAL,"
                    + " phones TEXT, emails TEXT, urls TEXT, images TEXT, categories TEXT, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS sight_category_links (sightId INTEGER NOT NULL, lang TEXT NOT NULL,"
                    + " categoryId INTEGER NOT NULL, PRIMARY KEY (sightId, lang, categoryId))",
            "CREATE TABLE IF NOT EXISTS sight_categories (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT,"
                    + " categoryGroup INTEGER, fileId TEXT, gpsId TEXT, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS sight_cities (name TEXT PRIMARY KEY, id INTEGER, latitude REAL, longitude REAL)",
            "CREATE TABLE IF NOT EXISTS national_values (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, city TEXT,"
                    + " address TEXT, shortDescription TEXT, description TEXT, categoryId INTEGER, storeId INTEGER,"
                    + " galleries TEXT, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS national_value_categories (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT,"
                    + " PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS national_value_stores (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT,"
                    + " PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS gps_coordinates (id INTEGER NOT NULL, lang TEXT NOT NULL, contentId INTEGER,"
                    + " gpsCategoryId INTEGER, gpsLat REAL, gpsLng REAL, title TEXT, description TEXT, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS gps_categories (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT,"
                    + " projectId INTEGER, categoryGroup INTEGER, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS regions (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, PRIMARY KEY (id, lang))",
    };

    // ---- tour tables ----
    static final String[] TOUR_TABLES = {
            "CREATE TABLE IF NOT EXISTS tours (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, category TEXT, city TEXT,"
                    + " address TEXT, phones TEXT, emails TEXT, length TEXT, period TEXT, shortDescription TEXT,"
                    + " description TEXT, mapType INTEGER, gameId INTEGER, zipFile TEXT, zipFileSize INTEGER,"
                    + " updatedAt TEXT, hasUpdate INTEGER, imageGalleries TEXT, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS tour_items (id INTEGER NOT NULL, lang TEXT NOT NULL, tourId INTEGER, position INTEGER,"
                    + " name TEXT, shortDescription TEXT, description TEXT, latitude REAL, longitude REAL, sightId INTEGER,"
                    + " galleries TEXT, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS tour_categories (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS tour_cities (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, PRIMARY KEY (id, lang))",
    };
    /**
     * Must name the same tables as TOUR_TABLES, because clearTourTables empties exactly these; a
     * new tour table needs an entry in both arrays.
     */
    static final String[] TOUR_TABLE_NAMES = {"tours", "tour_items", "tour_categories", "tour_cities"};

    // ---- rate table ----
    static final String[] RATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS rates (id INTEGER NOT NULL, type TEXT NOT NULL, photos TEXT, PRIMARY KEY (id, type))",
    };

    // ---- game tables ----
    static final String[] GAME_TABLES = {
            "CREATE TABLE IF NOT EXISTS games (id INTEGER, lang TEXT, updated_at INTEGER, has_update INTEGER DEFAULT 0, json TEXT, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS game_items (id INTEGER PRIMARY KEY, game_id INTEGER, json TEXT)",
            "CREATE TABLE IF NOT EXISTS game_tasks (id INTEGER, game_id INTEGER, game_item_id INTEGER, game_level_id INTEGER, json TEXT, PRIMARY KEY (id, game_item_id, game_level_id))",
            "CREATE TABLE IF NOT EXISTS game_types (id INTEGER PRIMARY KEY, name TEXT, description TEXT)",
            "CREATE TABLE IF NOT EXISTS game_saves (game_id INTEGER, game_level_id INTEGER, player TEXT, score INTEGER, time INTEGER, lang TEXT)",
    };

    /**
     * Passes the application context, so the shared helper holds no reference to an activity.
     */
    private DatabaseHandler(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized, so two threads asking at the same time still get the same handler; the context
     * from the first call is the one used.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (instance == null) instance = new DatabaseHandler(context);
        return instance;
    }

    /**
     * synchronized so concurrent callers cannot open two handles. The first getWritableDatabase
     * creates the file and runs onCreate, or runs onUpgrade when DB_VERSION is above the version
     * stored in the file.
     */
    public synchronized DatabaseHandler open() {
        if (db == null || !db.isOpen()) db = getWritableDatabase();
        return this;
    }

    /**
     * Every DAO call passes through here, so the database is opened lazily on first use and
     * reopened after a close.
     */
    public SQLiteDatabase getDb() {
        return open().db;
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file is first created, inside its own
     * transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs every statement of the content, event, sight, tour, rate and game groups, in that
        // order.
        for (String[] tables : new String[][]{CONTENT_TABLES, EVENT_TABLES, SIGHT_TABLES, TOUR_TABLES, RATE_TABLES, GAME_TABLES})
            exec(database, tables);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Re-running onCreate adds any tables missing from the file; tables that already exist are
        // left untouched, along with their rows.
        onCreate(database);
    }

    private static void exec(SQLiteDatabase database, String[] statements) {
        // Statements run one at a time. In onCreate and onUpgrade, the helper's transaction covers
        // them; from the create methods, each statement stands alone.
        for (String sql : statements) database.execSQL(sql);
    }

    /**
     * Adds any missing content table to the database, opening it first through getDb if needed.
     */
    public void createContentTablesIfNeeded() { exec(getDb(), CONTENT_TABLES); }

    /**
     * Does the same for the event tables, including native_events, which NativeEventDAO's category
     * filter reads.
     */
    public void createEventsTablesIfNeeded() { exec(getDb(), EVENT_TABLES); }

    /**
     * Does the same for sights, their category links, national values, GPS coordinates and
     * regions.
     */
    public void createSightsTablesIfNeeded() { exec(getDb(), SIGHT_TABLES); }

    /**
     * Does the same for the four tour tables.
     */
    public void createTourTablesIfNeeded() { exec(getDb(), TOUR_TABLES); }

    /**
     * Does the same for the single rates table that RateDAO uses.
     */
    public void createRateTableIfNeeded() { exec(getDb(), RATE_TABLES); }

    /**
     * Does the same for the game tables.
     */
    public void createGameTablesIfNeeded() { exec(getDb(), GAME_TABLES); }

    /**
     * Empties the tour tables in TOUR_TABLE_NAMES order, with each delete run separately. The
     * tables themselves stay, so JsonDAO's cached column sets remain valid.
     */
    public void clearTourTables() {
        // delete with a null where clause removes every row of the table.
        for (String table : TOUR_TABLE_NAMES) getDb().delete(table, null, null);
    }
}
