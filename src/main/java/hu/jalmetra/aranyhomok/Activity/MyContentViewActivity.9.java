package hu.jalmetra.aranyhomok.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyMenuHelper;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.Util.MyMyLocation;
import hu.jalmetra.aranyhomok.dialog.ML_BaseDialog;
import java.util.ArrayList;
import java.util.Hashtable;

public class MyContentViewActivity extends ContentViewActivity{



    private RelativeLayout rlHighlight;
    private RelativeLayout rlContest;
    private Runnable locationRunnable;

    MyMenuHelper menuHelper;
    public int categoryGroup;
    Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();
    Hashtable<Integer, ArrayList<Integer>> orderedSightListItems = new Hashtable<Integer, ArrayList<Integer>>();



    /**
     * These values are compared against categoryGroup, so they must match whatever value that
     * field is given.
     */
    public static class CategoryGroup{
        public static final int CG_Latnivalok = 100;
        public static final int CG_Szallashelyek = 200;
        public static final int CG_Vendeglatohelyek = 300;
        public static final int CG_Szabadido = 400;
        public static final int CG_Esemenyek = 4;
    }


    // region exit confirm
    @Override
    public void confirmExitHandler() {
        String mExitText = getResources().getString(R.string.application_name);
        String mOkText = getResources().getString(R.string.btn_exit);
        String mCancelText = getResources().getString(R.string.btn_cancel);
        ML_BaseDialog mBack = new ML_BaseDialog(this, mExitText, mOkText, mCancelText) {
            @Override
            public void onSend() {
                // finish alone would leave the process running; System.exit ends it straight after
                // the activity closes.
                MyContentViewActivity.this.finish();
                System.exit(0);
            }

            @Override
            public void onNegativeButtonClicked() {
                dismiss();
            }
        };
        mBack.setQuestion(getResources().getString(R.string.msg_confirm_exit));
        mBack.show();
    }
    // endregion


    @Override
    protected void onRestart() {
        super.onRestart();
        if (mContent != null && mContent.getId() == MyApplicationContext.getFirstPageId(mLang)) {

            final ArrayList<Event> hEvents = EventDAO.getInstance(this).selectValidHighlightedEvents(mLang);
            EventDAO.getInstance(this).selectValidContestEvents(mLang);

            new AsyncTask<Void, Void, Void>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the UI thread and decodes only the first image of each highlighted
                    // event; an event without images keeps no highlight image.
                    if(hEvents != null){
                        for(Event e : hEvents){
                            ArrayList<EventImage> evi = EventImageDAO.getInstance(MyContentViewActivity.this).selectImagesOfEvent(e.getEventId());
                            if(evi != null && !evi.isEmpty()){
                                String imgPath = evi.get(0).getPath();
                                try {
                                    // BitmapFactory returns null rather than throwing for an
                                    // unreadable file, so the event can end up with a null image.
                                    Bitmap highlightImage = BitmapFactory.decodeFile(imgPath);
                                    e.setHighlightImage(highlightImage);
                                    continue;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                }
            }.execute();
        }
        else {
            // Highlight and contest banners are shown only on the first page, so they are hidden
            // everywhere else.
            setContestVisibility(View.GONE);
            setHighlightVisibility(View.GONE);
        }



        RelativeLayout baseLayout = (RelativeLayout)findViewById(R.id.baseLayout);

        RSSFeedDAO.getInstance(this).selectAllRssFeed();
        
        if(mContent!=null) {

            // Picks the menu variant by page kind: list pages (type 22) use 6, type 1 pages in one
            // of the five category groups use 2, the start page uses 3, and anything else uses 6.
            if (mContent.getType() == 22) {
                // list pages
                menuHelper = new MyMenuHelper(this, 6, baseLayout, mLang);
            }  else if (mContent.getType() == 1 && (categoryGroup == CategoryGroup.CG_Esemenyek
                    || categoryGroup == CategoryGroup.CG_Latnivalok || categoryGroup == CategoryGroup.CG_Szabadido
                    || categoryGroup == CategoryGroup.CG_Szallashelyek
                    || categoryGroup == CategoryGroup.CG_Vendeglatohelyek)) {
                // sight pages
                menuHelper = new MyMenuHelper(this, 2, baseLayout, mLang);
            }
            else {
                // other main menu categories pages
                if(mContentId == ApplicationContext.getFirstPageId(mLang)){
                    // Startpage
                    menuHelper = new MyMenuHelper(this, 3, baseLayout, mLang);
                }
                else {
                    menuHelper = new MyMenuHelper(this, 6, baseLayout, mLang);
                }
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        loadJavaScript();
    }

    /**
     * Called on every resume, so favourite and rated markers follow preference changes made on
     * other screens.
     */
    @Override
    public void loadJavaScript() {
        // Nothing can be marked before the page content and its web view both exist.
        if (mContent == null || appView == null) {
            return;
        }

        // Content pages only ever get the rated marker added here; no marker is removed.
        if(mContent.getType() == 1){
            //szálláshely..., stb. tartalmak
            if (MyPreferences.isRatedPage(this, mContentId)) {
                javaScriptContentPageAddRated();
            }
        }
        else if(mContent.getType() == 22){

            ArrayList<Integer> favPages = MyPreferences.getFavouriteListItems(this, mLang);
            ArrayList<Integer> rateLookup = MyPreferences.getRatedListItems(this, mLang);
            // Only items stored under the current ordering are marked, and nothing happens when
            // that ordering has no entry.
            ArrayList<Content> chListItems = orderedListItems.get(contentOrderingId);


            if (chListItems != null) {
                for (Content c : chListItems){

                    // Every item is set one way or the other, so a marker left over from an
                    // earlier visit is cleared as well as set.
                    if (favPages.contains(c.getId())) {
                        javaScriptListPageAddFav(c.getId());
                    } else {
                        javaScriptListPageRemoveFav(c.getId());
                    }

                    if (rateLookup.contains(c.getId())) {
                        javaScriptListPageAddRated(c.getId());
                    } else {
                        javaScriptListPageRemoveRated(c.getId());
                    }
                }
            }

        }
        else if(mContent.getType() == 28){
            // Sight lists store ids only, so favourite and rated status is looked up per id in the
            // preferences.
            ArrayList<Integer> sightListItems = orderedSightListItems.get(contentOrderingId);

            if(sightListItems != null){
                for(int sliId : sightListItems){
                    if (MyPreferences.isFavouritePage(this, sliId)) {
                        javaScriptListPageAddFav(sliId);
                    } else {
                        javaScriptListPageRemoveFav(sliId);
                    }

                    if (MyPreferences.isRatedPage(this, sliId)){
                        javaScriptListPageAddRated(sliId);
                    } else {
                        javaScriptListPageRemoveRated(sliId);
                    }
                }
            }
        }
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
    
    @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public void javaScriptContentPageAddFav(){
        appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
    }

    public void javaScriptContentPageRemoveFav(){
        appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
    }

    public void javaScriptContentPageAddRated(){
        appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
    }

    public void javaScriptContentPageRemoveRated(){
        appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
    }

    /**
     * Element ids are the content id followed by a suffix, e.g. content 57 is marked through the
     * element "57fav".
     */
    public void javaScriptListPageAddFav(int contentId){
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
    }

    public void javaScriptListPageRemoveFav(int contentId){
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
    }

    public void javaScriptListPageAddRated(int contentId){
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
    }

    public void javaScriptListPageRemoveRated(int contentId){
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
    }

    public void javaScriptPlaying(){
        appView.loadUrl("javascript: document.getElementById(\"play\").setAttribute(\"class\", \"stop\");");
    }

    public void javaScriptStop(){
        appView.loadUrl("javascript: document.getElementById(\"play\").setAttribute(\"class\", \"play\");");
    }


    /**
     * The view is looked up once and cached for later calls.
     */
    public void setHighlightVisibility(int visibility){
        if(rlHighlight == null){
            rlHighlight = (RelativeLayout)findViewById(R.id.rl_highlight);
        }
        rlHighlight.setVisibility(visibility);
    }

    public void setContestVisibility(int visibility){
        if(rlContest == null){
            rlContest = (RelativeLayout)findViewById(R.id.rl_contest);
        }
        rlContest.setVisibility(visibility);
    }

    private boolean hasCalendarPermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCalendarPermission(){
        final int CALENDAR_REQUEST_CODE = 232;
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_CALENDAR}, CALENDAR_REQUEST_CODE);
    }

    private boolean hasLocationPermission(){
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        final int LOCATION_REQUEST_CODE = 231;
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // These codes must stay equal to the ones used in requestLocationPermission and
        // requestCalendarPermission, or the grant is never acted on.
        final int LOCATION_REQUEST_CODE = 231;
        final int CALENDAR_REQUEST_CODE = 232;

        switch (requestCode){
            case LOCATION_REQUEST_CODE:{
                // grantResults can be empty when the permission request is interrupted, so its
                // length is checked before reading the first entry.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    new MyMyLocation(MyContentViewActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            locationRunnable.run();
                        }
                    }, null, null);
                }
                break;
            }
            case CALENDAR_REQUEST_CODE:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    addToCalendar();
                }
                break;
            }
        }
    }

    /**
     * Returns true for a game whose item list is empty.
     */
    private boolean isGameCompleted(Game game){
        for(GameItem item: game.getItems()){
            if(!item.isCompleted()){
                return false;
            }
        }

        return true;
    }

    private void contest(){
    }

    /**
     * Nothing is saved when the game has no state for the selected level.
     */
    private void saveGame(){
        GameState gameState = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
        if(gameState != null){
            GameUtil.getInstance().saveGame(gameState, "Player", mLang);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final int GAME_REQUEST_CODE = 233;

        // A game reached through a tour has no id of its own yet, so it is taken from the tour in
        // the current language before the game is loaded.
        if(mGameId == 0)
        {
            mGameId = TourDAO.getInstance(this).selectByIdAndLang(mTourId, mLang).getGameId();
        }

        Game game = GameDAO.getInstance(this).selectByIdAndLang(mGameId, mLang);
        // Completion flags for the selected level are applied to the freshly loaded game before
        // isGameCompleted reads them.
        GameUtil.getInstance().setItemsCompleted(game, MyApplicationContext.getSelectedGameLevel());


        switch (requestCode){
            case GAME_REQUEST_CODE: {
                // -1 is Activity.RESULT_OK, so the score dialog only appears when the game screen
                // finished successfully.
                if (resultCode == -1) {
                    if(game != null && isGameCompleted(game)){
                        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
                            @Override
                            public void onSend() {
                                // The state is saved first and only then removed, so the saved
                                // copy holds the final score before the in-memory state is
                                // dropped.
                                MyContentViewActivity.this.saveGame();
                                GameState state = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
                                GameUtil.getInstance().removeState(state);
                                MyContentViewActivity.this.refreshContent();

                            }

                            @Override
                            public void onNegativeButtonClicked() {
                            }
                        };

                        GameLevel selectedLevel = null;
                        for(GameLevel level : game.getLevels()){
                            if(level.getId() == MyApplicationContext.getSelectedGameLevel()){
                                selectedLevel = level;
                                break;
                            }
                        }

                        GameState gameState = GameUtil.getInstance().getStateOfGame(mGameId, MyApplicationContext.getSelectedGameLevel());
                        String msg = getString(R.string.your_score) + "\n" + gameState.getScore() + "\n\n";
                        String levelmsg = null;
                        if(selectedLevel != null){
                            for(GameLevel.Message levelMsg : selectedLevel.getMessages()){
                                // Both ends of a message range are inclusive and the first match
                                // wins, e.g. a score of 10 matches a 5..10 range ahead of a later
                                // 10..20 one.
                                if(gameState.getScore() >= levelMsg.from && gameState.getScore() <= levelMsg.to){
                                    levelmsg = levelMsg.message;
                                    break;
                                }
                            }
                        }
                        // Falls back to the generic congratulation text when the level has no
                        // message for this score or the matched message is empty.
                        msg += TextUtils.isEmpty(levelmsg) ? getString(R.string.congrat_game_end) : levelmsg;

                        dialog.setQuestion(msg);
                        dialog.show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Every list is treated as having GPS coordinates.
     */
    @Override
    public boolean checkIfListItemsHasGpsCoordinates(int type, String category){
        return true;
    }

}
