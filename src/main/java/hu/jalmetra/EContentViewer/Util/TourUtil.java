package hu.jalmetra.EContentViewer.Util;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

/** Tour packs: Conn.downloadTour unpacks them into the tours dir; processTourPack stores the pack's tour rows. */
public class TourUtil {

    private static final TourUtil INSTANCE = new TourUtil();

    public static TourUtil getInstance() {
        return INSTANCE;
    }

    /** Stores the tour rows in lang of the pack's <tours dir>/<id>.json, which clears the tour's update mark. */
    public void processTourPack(int tourId, String lang) {
        try {
            File file = new File(ApplicationContext.getToursDir(), tourId + ".json");
            JSONArray rows = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            List<Tour> tours = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                Tour tour = new Tour(rows.getJSONObject(i));
                if (lang.equals(tour.getLang())) tours.add(tour);
            }
            TourDAO.getInstance(ApplicationContext.getAppContext()).insertOrUpdateAll(tours);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
