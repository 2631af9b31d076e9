/*
 * Builds the body of a list page of games. The constructor loads each given game in the given
 * order, dropping ids with no row, and loads the list item template page when one is configured
 * for the language. renderBody puts one filled template per game between the page's own start and
 * end HTML. renderDeviceReadyScript then binds taps on those items to the game page through the
 * game_id attribute that buildListItem writes. string formats app string resources and is also
 * used by CPGame.
 */
package hu.jalmetra.aranyhomok.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * List page for a given set of games: one item template entry per game (title, description, progress of its first
 * level) between the page's start and end HTML; a tap opens the game's page.
 */
public class CPGameList extends CPList {

    /**
     * Games in the order of gameIds, without ids that had no row.
     */
    private final List<Game> games = new ArrayList<>();
    /**
     * Stays null when no item template id is configured; buildListItem then yields "" for every
     * game.
     */
    private ContentPage listItem;

    public CPGameList(int contId, String lang, ArrayList<Integer> gameIds, int ordering) {
        super(contId, lang);
        int itemPage = MyApplicationContext.getGameListItem(lang);
        // An item page id of 0 means no template is configured.
        if (itemPage != 0) listItem = new CPListItem(itemPage, lang);
        for (Integer gameId : gameIds) {
            Game game = GameDAO.getInstance(getContext()).selectByIdAndLang(gameId, lang);
            if (game != null) games.add(game);
        }
    }

    /**
     * Formats a string resource with args through the application context, so it works without an
     * Activity.
     */
    static String string(int res, Object... args) {
        return MyApplicationContext.getAppContext().getString(res, args);
    }

    protected String buildListItem(Game g) {
        // Without a template each game adds nothing, but the page's start and end HTML still
        // render.
        if (listItem == null || listItem.getContent() == null) return "";
        List<GameLevel> levels = g.getLevels();
        // replace changes every "<li>" in the template, adding the game id and this list page's
        // id. The description goes in raw; only the first level's progress is shown, and a game
        // with no levels shows none.
        return CPNationalValue.text(listItem.getContent().getContent_start())
                .replace("<li>", String.format("<li game_id='%d' content_id='%d'>", g.getId(), this.id))
                .replace("<!-- PH_GAME_TITLE_PH -->", TextUtils.htmlEncode(g.getName()))
                .replace("<!-- PH_GAME_SHORT_DESC_PH -->", g.getDescription())
                .replace("<!-- PH_GAME_PROGRESS_PH -->", levels.isEmpty() ? "" : TextUtils.htmlEncode(CPGame.progress(g, levels.get(0).getId())));
    }

    @Override
    protected void renderBody() {
        // Unlike the content pages, a missing template leaves the body part unset instead of
        // setting it to "".
        if (getContent() == null) return;
        StringBuilder body = new StringBuilder(CPNationalValue.text(getContent().getContent_start()));
        for (Game g : games) body.append(buildListItem(g));
        setContentPart(Enums.PagePartName.ptnBody, body.append(CPNationalValue.text(getContent().getContent_end())).toString());
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();
        // The selector matches the game_id attribute that buildListItem puts on each item.
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript,
                "$('li[game_id]').click(function(){navigateGameContent($(this).attr('game_id'));});");
    }
}
