/*
 * Builds the HTML body of one game's page. The constructor loads the game for the id and language.
 * renderBody joins the template's start and end HTML and swaps four placeholder comments for the
 * title, the description, one block per level and the pack buttons, then stores the result as the
 * body part. Whether the game pack is on the device decides which play, new game and pack buttons
 * appear. progress is shared with CPGameList, which shows the first level's progress in its list
 * items.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

/**
 * Content page for one game: the game template filled with its data, each level with its progress and its buttons
 * (play, new game, score board), and the pack buttons (download, or delete once the pack is on the device, and update
 * when the server has a newer pack).
 */
public class CPGame extends CPContent {
    /**
     * Null when no game row was found for the id and language; renderBody then sets an empty body.
     */
    private final Game game;

    public CPGame(int gameId, String lang) {
        super(MyApplicationContext.getGamePage(lang), lang);
        game = GameDAO.getInstance(context).selectByIdAndLang(gameId, lang);
    }

    /**
     * Builds a button that runs a JavaScript call on tap; only the label is HTML-encoded, so cls
     * and call go in as they are and must not contain a double quote.
     */
    static String button(String cls, String call, int label) {
        return "<div class=\"" + cls + " button\"><a onClick=\"" + call + "\"><div class=\"icon\"></div><div class=\"label\">"
                + TextUtils.htmlEncode(CPGameList.string(label)) + "</div></a></div>";
    }

    /** "done / all tasks, score" of a level. */
    static String progress(Game game, int levelId) {
        // Called before the count, so the isCompleted reads below come after GameUtil has handled
        // this level.
        GameUtil.getInstance().setItemsCompleted(game, levelId);
        int done = 0, all = 0;
        // Only items that have a task on this level are counted: with 5 items, 3 of them tasked on
        // the level and 1 of those completed, done is 1 and all is 3.
        for (GameItem item : game.getItems())
            if (item.getTaskToLevel(levelId) != null) {
                all++;
                if (item.isCompleted()) done++;
            }
        // A level with no saved state shows a score of 0.
        GameState state = GameUtil.getInstance().getStateOfGame(game.getId(), levelId);
        return CPGameList.string(R.string.game_progress, done, all, state == null ? 0 : state.getScore());
    }

    @Override
    protected void renderBody() {
        String s = "";
        // If either the template or the game is missing, s stays empty and an empty body is still
        // stored below.
        if (getContent() != null && game != null) {
            int gid = game.getId();
            // Read once per render and used for every level's buttons and for the pack buttons.
            boolean installed = MyApplicationContext.isGameExists(gid);
            StringBuilder levels = new StringBuilder();
            for (GameLevel level : game.getLevels()) {
                int lid = level.getId();
                // level_id carries the level id for the page's script; the name and the progress
                // text are HTML-encoded.
                levels.append("<div class=\"level\" level_id=\"").append(lid).append("\"><h3>").append(TextUtils.htmlEncode(level.getName()))
                        .append("</h3><div class=\"progress\">").append(TextUtils.htmlEncode(progress(game, lid))).append("</div>");
                // A game not on the device yet is downloaded by launchGame(gameId), which then starts the first level.
                if (installed) levels.append(button("play", "launchGame('" + gid + "','" + lid + "')", R.string.game_play));
                else if (level == game.getLevels().get(0)) levels.append(button("play", "launchGame('" + gid + "')", R.string.game_play));
                // New game appears only for an installed game that has a saved state on this
                // level; the call passes only the game id.
                if (installed && GameUtil.getInstance().getStateOfGame(gid, lid) != null)
                    levels.append(button("new", "newGame('" + gid + "')", R.string.game_new));
                // The score board button is added for every level, installed or not, and closes
                // the level block.
                levels.append(button("scores", "showScoreBoard('" + gid + "','" + lid + "')", R.string.game_score_board)).append("</div>");
            }
            // Installed: an update button when the game has an update, then delete. Not installed:
            // download only.
            String pack = installed
                    ? (game.isHasUpdate() ? button("update", "updateGame('" + gid + "')", R.string.game_update) : "") + button("delete", "deleteGame('" + gid + "')", R.string.game_delete)
                    : button("download", "downloadGame('" + gid + "')", R.string.download);
            // Start and end are joined before replacing, so a placeholder may sit in either part.
            // The description goes in without encoding, so its HTML is rendered as markup.
            s = (CPNationalValue.text(getContent().getContent_start()) + CPNationalValue.text(getContent().getContent_end()))
                    .replace("<!-- PH_GAME_TITLE_PH -->", TextUtils.htmlEncode(game.getName()))
                    .replace("<!-- PH_GAME_DESCRIPTION_PH -->", game.getDescription())
                    .replace("<!-- PH_GAME_LEVELS_PH -->", levels)
                    .replace("<!-- PH_BUTTONS_GAME_PH -->", pack);
        }
        // Always overwrites the body part, with "" when there was nothing to render.
        setContentPart(Enums.PagePartName.ptnBody, s);
    }
}
