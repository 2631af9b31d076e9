package hu.jalmetra.aranyhomok.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.aranyhomok.AsyncTasks.FileDownload;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.Util.MyMyLocation;
import hu.jalmetra.aranyhomok.dialog.ML_BaseDialog;
import hu.jalmetra.aranyhomok.dialog.NetCheckDialog3;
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MyContentViewActivity extends ContentViewActivity {

    /**
     * Keyed by ordering id. createWithLinkOrderType only checks whether a key has an entry, so a
     * cached list for a key is what lets it skip the location lookup.
     */
    Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<>();
    Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable<>();
    private boolean fromOrder = false;

    @Override
    public void launchGame(int gameId, int levelId) {
        super.launchGame(gameId, levelId);
        MyApplicationContext.setSelectedGameLevel(levelId);
        Game game = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);
        // If no game exists for this id and language, only the super call and the stored level
        // take effect.
        if (game != null) {
            // A game with exactly one item is started directly. Zero or several items go to
            // GameStatesActivity instead.
            if (game.getItems().size() == 1) {
                List<GameItem> items = game.getItems();
                GameItem item = items.get(0);
                int gameTaskId = 0;
                int gameTaskTypeId = 0;
                // The first task-to-level entry matching levelId wins. If none matches, gameTaskId
                // stays 0 and no game is started.
                for (GameItem.TaskToLevel taskToLevel : item.getTaskToLevels()) {
                    if (taskToLevel.gameLevelId == levelId) {
                        gameTaskId = taskToLevel.gameTaskId;
                        gameTaskTypeId = taskToLevel.gameType;
                        break;
                    }
                }
                if (gameTaskId != 0) {
                    // Each task type maps to one game activity. A type not listed here starts
                    // nothing, even with a valid task id.
                    if (gameTaskTypeId == 3) {
                        Intent intent = new Intent(this, MemoryGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        // Every launch from this method, including GameStatesActivity, uses
                        // request code 233, so a single result path handles them all.
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 4) {
                        Intent intent = new Intent(this, SliderGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 2) {
                        // Types 2 and 1 share QuizGameActivity and are told apart only by the
                        // quiz_type extra.
                        Intent intent = new Intent(this, QuizGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("quiz_type", gameTaskTypeId);
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 1) {
                        Intent intent = new Intent(this, QuizGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("quiz_type", gameTaskTypeId);
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 12) {
                        Intent intent = new Intent(this, YesNoQuizGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 13) {
                        Intent intent = new Intent(this, TypeQuizActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 5) {
                        Intent intent = new Intent(this, LetterShuffleGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 9) {
                        Intent intent = new Intent(this, ScratchGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 11) {
                        Intent intent = new Intent(this, OrderGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 6) {
                        Intent intent = new Intent(this, HangmanGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 7) {
                        Intent intent = new Intent(this, WordSearchGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    } else if (gameTaskTypeId == 15) {
                        Intent intent = new Intent(this, CrossWordGameActivity.class);
                        intent.putExtra("task_id", gameTaskId);
                        intent.putExtra("level_id", levelId);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("game_item_id", item.getId());
                        intent.putExtra("lang", mLang);
                        startActivityForResult(intent, 233);
                    }
                }
            } else {
                Intent intent = new Intent(this, GameStatesActivity.class);
                intent.putExtra("game_id", gameId);
                intent.putExtra("level_id", levelId);
                intent.putExtra("lang", mLang);
                startActivityForResult(intent, 233);
            }
        }
    }

    /**
     * String.split drops trailing empty parts but keeps inner ones. "a##b" gives [a, , b], "a#b#"
     * gives [a, b], and "" gives a single empty string. A null group throws.
     */
    private ArrayList<String> splitStr(String group) {
        String[] strs = group.split("#");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < strs.length; i++) {
            list.add(strs[i]);
        }
        return list;
    }

    /**
     * Same splitting rules as splitStr with a comma: "1,2," gives [1, 2].
     */
    private ArrayList<String> splitStrByComma(String group) {
        String[] strs = group.split(",");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < strs.length; i++) {
            list.add(strs[i]);
        }
        return list;
    }

    @Override
    public void favouritesHandler() {
        // The stored favourite is changed first, then the page is told through JavaScript to
        // update its mark.
        if (MyPreferences.isFavouritePage(this, mSightId)) {
            MyPreferences.removeFavourite(this, mSightId);
            javaScriptContentPageRemoveFav();
        } else {
            MyPreferences.addFavourite(this, mSightId);
            javaScriptContentPageAddFav();
        }
    }

    private void launchGames() {
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getGameListPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        // NEW_TASK is set only for the game list page, not for the tours list opened the same way
        // below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openEventSearchPage(int selId) {
        Intent intent = new Intent(this, EventSearchPage.class);
        // All event category ids are passed, not a selection.
        intent.putExtra("categories", EventCategoryDAO.getInstance(this).selectAllIds());
        intent.putExtra("lang", mLang);
        startActivity(intent);
    }

    private void openSightSearchPage(ArrayList<Integer> list) {
        Intent intent = new Intent(this, SightSearchPage.class);
        intent.putExtra("categories", list);
        intent.putExtra("lang", mLang);
        startActivity(intent);
    }

    private void openToursList() {
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getToursListPage(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        startActivity(intent);
    }

    private void openNationalValuesSearchPage() {
        Intent intent = new Intent(this, NationalValueSearchPage.class);
        intent.putExtra("lang", mLang);
        startActivity(intent);
    }

    @Override
    public void saveOrShowFile(final String url) {
        // The table is created first so the path lookup below never queries a missing table.
        if (!DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).checkIfTableExist()) {
            DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).createDownloadedFilesTable();
        }
        final String path = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).selectImgPathByContentId(mContentId);
        // A stored path means the file was already downloaded and is opened locally. Otherwise it
        // is fetched according to the connection type.
        if (Toolkit.isNullOrEmpty(path)) {
            // 0 = offline, 1 = wifi, 2 = mobile data
            int online = Conn.isOnline();
            if (online == 1) {
                new FileDownload(this, url, mContentId).execute();
            } else if (online == 2) {
                // On mobile data the download starts only if the user allowed mobile data. The
                // dialog's retry downloads without checking that setting again.
                if(ApplicationContext.isUseMobileData()){
                    new FileDownload(this, url, mContentId).execute();
                }else{
                    new NetCheckDialog3(this){
                        @Override
                        public void onSettings() {
                            MyContentViewActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }

                        @Override
                        public void onAgain() {
                            new FileDownload(MyContentViewActivity.this, url, MyContentViewActivity.this.mContentId).execute();
                        }
                    }.show();
                }
            } else if (online == 0) {
                new NetCheckDialog3(this) {

                    @Override
                    public void onSettings() {
                        MyContentViewActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                    @Override
                    public void onAgain() {
                        new FileDownload(MyContentViewActivity.this, url, MyContentViewActivity.this.mContentId).execute();
                    }
                }.show();
            }
        } else {
            showFile(path);
        }
    }

    public void showFile(String path) {
        // Only the exact suffixes .pdf and .PDF are treated as PDF. Every other path, including
        // mixed case, is opened as an image.
        if (path.endsWith(".pdf") || path.endsWith(".PDF")) {
            // When no PDF viewer exists, checkPdfReader shows its dialog and returns false, so no
            // intent is started here.
            if (checkPdfReader()) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + path), "application/pdf");
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + path), "image/*");
            startActivity(intent);
        }
    }

    /**
     * Returns at once. The dialog's buttons act later, so a false result only means the file was
     * not opened now.
     */
    public boolean checkPdfReader() {
        //is any pdf reader installed
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setType("application/pdf");
        if (!isAvailable(ApplicationContext.getAppContext(), target)) {
            String yes = getResources().getString(R.string.btn_yes);
            String cancel = getResources().getString(R.string.btn_cancel);
            String msg = getResources().getString(R.string.msg_app_not_found);
            ML_BaseDialog dialog = new ML_BaseDialog(this, "PDF", yes, cancel) {

                @Override
                public void onSend() {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    // Opens the store listing named in this URI through the market scheme.
                    intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    MyContentViewActivity.this.startActivity(intent);
                }

                @Override
                public void onNegativeButtonClicked() {
                    dismiss();
                }
            };
            dialog.setQuestion(msg);
            dialog.show();
            return false;
        }
        return true;
    }

    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can reach.
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    public void createWithLinkOrderType(int contentOrderingId) {
        // Set on every call, whichever branch runs below, including the event-list -2 branch that
        // does nothing else.
        fromOrder = true;
        if (mContentId == MyApplicationContext.getEventListPageId(mLang)) {
            // On the event list page a -1 ordering reuses the first of the keys 9999, 12345678 or
            // 91011121 that already has an entry in orderedEventListItems. Only when none has one
            // does it fetch the location and then order by 9999.
            if (contentOrderingId == -1) {
                if (orderedEventListItems.get(9999) != null) {
                    this.contentOrderingId = 9999;
                    refreshContent();
                } else if (orderedEventListItems.get(12345678) != null) {
                    this.contentOrderingId = 12345678;
                    refreshContent();
                } else if (orderedEventListItems.get(91011121) != null) {
                    this.contentOrderingId = 9999;
                    refreshContent();
                } else {
                    if (hasLocationPermission()) {
                        new MyMyLocation(this, new Runnable() {
                            @Override
                            public void run() {
                                MyContentViewActivity.this.contentOrderingId = 9999;
                                refreshContent();
                            }
                        }, null, null);
                    } else {
                        // The callback is stored in locationRunnable before
                        // requestLocationPermission is called; nothing in this method runs it.
                        locationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                MyContentViewActivity.this.contentOrderingId = 9999;
                                refreshContent();
                            }
                        };
                        requestLocationPermission();
                    }
                }
            } else if (contentOrderingId == -2) {
                // nothing to do on the event list
            } else if (contentOrderingId == -3) {
                this.contentOrderingId = contentOrderingId;
                refreshContent();
            } else {
                // Any event-list ordering other than -1, -2 or -3 is replaced by the language's
                // default from MyApplicationContext, so the passed id is not used.
                this.contentOrderingId = MyApplicationContext.getEsemenyekAlapRendezes(mLang);
                refreshContent();
            }
        } else {
            if (contentOrderingId == -1) {
                if (orderedListItems.get(9999) != null) {
                    this.contentOrderingId = 9999;
                    refreshContent();
                } else if (orderedListItems.get(12345678) != null) {
                    this.contentOrderingId = 12345678;
                    refreshContent();
                } else if (orderedListItems.get(91011121) != null) {
                    this.contentOrderingId = 91011121;
                    refreshContent();
                } else {
                    // Unlike the event branch, the ordering id is set before the location lookup,
                    // and the callback calls showOnListPage rather than refreshContent.
                    this.contentOrderingId = 9999;
                    if (hasLocationPermission()) {
                        new MyMyLocation(this, new Runnable() {
                            @Override
                            public void run() {
                                showOnListPage(mContentId);
                            }
                        }, null, null);
                    } else {
                        locationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showOnListPage(mContentId);
                            }
                        };
                        requestLocationPermission();
                    }
                }
            } else if (contentOrderingId == -2) {
                //távolság szerint
                contentPageDistanceDialog();
            } else {
                this.contentOrderingId = contentOrderingId;
                refreshContent();
            }
        }
    }

    private Runnable locationRunnable;
}
