/*
 * Lists a game level's items and lets the player start each item's task game. refresh reloads the
 * game and runs GameUtil's completion step on it. It then rebuilds both the item list and the row
 * texts, so list positions map one-to-one onto items. launch starts the mapped game activity for a
 * result. When that returns OK, this activity reports OK, refreshes, and closes once no item of
 * the level is left undone.
 */
package hu.jalmetra.aranyhomok.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.game.CrossWordGameActivity;
import hu.jalmetra.aranyhomok.game.HangmanGameActivity;
import hu.jalmetra.aranyhomok.game.LetterShuffleGameActivity;
import hu.jalmetra.aranyhomok.game.MemoryGameActivity;
import hu.jalmetra.aranyhomok.game.OrderGameActivity;
import hu.jalmetra.aranyhomok.game.QuizGameActivity;
import hu.jalmetra.aranyhomok.game.ScratchGameActivity;
import hu.jalmetra.aranyhomok.game.SliderGameActivity;
import hu.jalmetra.aranyhomok.game.TypeQuizActivity;
import hu.jalmetra.aranyhomok.game.WordSearchGameActivity;
import hu.jalmetra.aranyhomok.game.YesNoQuizGameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a game level with their state; a tap starts the item's task. Any finished task makes the result
 * RESULT_OK, and once every item is done the list closes so the content screen can show the level's end.
 */
public class GameStatesActivity extends Activity {

    private int gameId, levelId;
    private String lang;
    private Game game;
    /**
     * Kept in the same order as the adapter rows, so a clicked position indexes the item directly;
     * refresh clears and refills it.
     */
    private final List<GameItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        gameId = getIntent().getIntExtra("game_id", 0);
        levelId = getIntent().getIntExtra("level_id", 0);
        lang = getIntent().getStringExtra("lang");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.game_items_title);
        ((ListView) findViewById(R.id.lv_list)).setOnItemClickListener((parent, view, position, id) -> launch(items.get(position)));
        refresh();
    }

    private void refresh() {
        game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);
        // Runs on the freshly loaded game before the loop below reads isCompleted on its items.
        GameUtil.getInstance().setItemsCompleted(game, levelId);
        GameState state = GameUtil.getInstance().getStateOfGame(gameId, levelId);
        items.clear();
        List<String> rows = new ArrayList<>();
        if (game != null)
            for (GameItem item : game.getItems()) {
                GameItem.TaskToLevel ttl = item.getTaskToLevel(levelId);
                // Items with no task for this level are skipped, so they neither appear in the
                // list nor keep it from finishing.
                if (ttl == null) continue;
                items.add(item);
                String s = getString(R.string.game_item_todo);
                if (item.isCompleted()) {
                    // A probe entry with the item and task ids is searched with indexOf, which
                    // compares by GameState.Item's equals, to fetch the stored score of this
                    // item's task.
                    GameState.Item played = new GameState.Item();
                    played.gameItemId = item.getId();
                    played.gameTaskId = ttl.gameTaskId;
                    s = getString(R.string.game_item_done, state.getCompletedItems().get(state.getCompletedItems().indexOf(played)).score);
                }
                rows.add(item.getName() + "\n" + s);
            }
        ((ListView) findViewById(R.id.lv_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void launch(GameItem item) {
        GameItem.TaskToLevel ttl = item.getTaskToLevel(levelId);
        // Task types with no mapped activity do nothing when tapped.
        Class<?> activity = activityOf(ttl.gameType);
        if (activity == null) return;
        Intent intent = new Intent(this, activity);
        intent.putExtra("task_id", ttl.gameTaskId);
        intent.putExtra("level_id", levelId);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_item_id", item.getId());
        intent.putExtra("lang", lang);
        // Types 1 and 2 open the same quiz activity, so the type goes along as quiz_type.
        if (ttl.gameType == 1 || ttl.gameType == 2) intent.putExtra("quiz_type", ttl.gameType);
        // 233 is the request code onActivityResult checks; results carrying other codes are
        // ignored.
        startActivityForResult(intent, 233);
    }

    /** The game activity of a task type, as the content screen's launchGame maps them. */
    private static Class<?> activityOf(int gameType) {
        // Types 8, 10 and 14, and any value outside this switch, map to null.
        switch (gameType) {
            case 1: case 2: return QuizGameActivity.class;
            case 3: return MemoryGameActivity.class;
            case 4: return SliderGameActivity.class;
            case 5: return LetterShuffleGameActivity.class;
            case 6: return HangmanGameActivity.class;
            case 7: return WordSearchGameActivity.class;
            case 9: return ScratchGameActivity.class;
            case 11: return OrderGameActivity.class;
            case 12: return YesNoQuizGameActivity.class;
            case 13: return TypeQuizActivity.class;
            case 15: return CrossWordGameActivity.class;
            default: return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed task changes nothing: no result is set and the list is not
        // reloaded.
        if (requestCode != 233 || resultCode != RESULT_OK) return;
        // The OK result is set before finishing is decided, so the caller gets it even if items
        // remain and the user leaves with back.
        setResult(RESULT_OK);
        refresh();
        // Any unfinished item keeps the list open; an empty item list finishes at once.
        for (GameItem item : items) if (!item.isCompleted()) return;
        finish();
    }
}
