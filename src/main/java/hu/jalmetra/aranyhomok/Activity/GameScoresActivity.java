/*
 * Lists the saved scores of one game level. The title carries the game's name and the level's name
 * when they are found. Rows are numbered in the order the DAO returns them and show player, score
 * and save time. An empty list shows a no-scores message.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameSaveDAO;
import hu.jalmetra.aranyhomok.R;

import java.util.ArrayList;
import java.util.List;

/** The score board of a game level: the saved scores, best first. */
public class GameScoresActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        // Missing extras default both ids to 0.
        int gameId = getIntent().getIntExtra("game_id", 0);
        int levelId = getIntent().getIntExtra("level_id", 0);
        Game game = GameDAO.getInstance(this).selectByIdAndLang(gameId, getIntent().getStringExtra("lang"));

        String title = getString(R.string.game_scores_title);
        if (game != null) {
            title += ": " + game.getName();
            // Each level whose id matches appends its name; with no match the title keeps only the
            // game name.
            for (GameLevel level : game.getLevels()) if (level.getId() == levelId) title += " – " + level.getName();
        }
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        List<String> rows = new ArrayList<>();
        // rows.size() + 1 is read before the add, giving ranks 1, 2, 3 in list order.
        for (GameSave s : GameSaveDAO.getInstance(this).selectByGameAndLevel(gameId, levelId))
            rows.add(getString(R.string.game_score_row, rows.size() + 1, s.playerName, s.score, DateFormat.format("yyyy.MM.dd. HH:mm", s.time)));
        ((ListView) findViewById(R.id.lv_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The empty text is set only when there are no scores; otherwise the view is left
        // untouched.
        if (rows.isEmpty()) ((TextView) findViewById(R.id.tv_empty)).setText(R.string.game_no_scores);
    }
}
