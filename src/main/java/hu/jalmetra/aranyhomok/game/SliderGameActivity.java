/*
 * The board array, which maps each cell to the tile it holds, is the one state the methods share.
 * initGame builds a row of TextViews per grid row and cuts the picture into pieces indexed by tile
 * number, then shuffles by swapping the empty cell with random neighbours. A tap calls move, which
 * changes board only when the tapped cell touches the empty one. render then repaints every cell
 * from board and pieces, and a solved board triggers evaluate in the base class, which stops
 * further moves.
 */
package hu.jalmetra.aranyhomok.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.TaskItemSlider;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

import java.util.Random;

/**
 * Sliding picture puzzle: the task's picture is cut into size × size numbered tiles, the last cell is left empty
 * and the tiles are shuffled by random legal moves. A tile next to the empty cell slides into it on a tap.
 * Putting every tile back solves the task; evaluating earlier scores 0.
 */
public class SliderGameActivity extends TaskGameActivity {

    private int size;
    private int[] board; // board[cell] = tile number, size*size-1 is the empty cell
    private TextView[] cells;
    /**
     * Indexed by tile number, not by cell; entries stay null when the picture file cannot be
     * decoded.
     */
    private BitmapDrawable[] pieces;

    @Override
    protected int getLayoutId() { return R.layout.activity_board_game; }

    @Override
    protected void initGame() {
        // A random item of the task is used, not necessarily the first.
        TaskItemSlider item = (TaskItemSlider) task.getTaskItems().get(new Random().nextInt(task.getTaskItems().size()));
        ((TextView) findViewById(R.id.tv_question)).setText(item.getQuestion());
        size = item.getSize();
        board = new int[size * size];
        cells = new TextView[size * size];
        pieces = new BitmapDrawable[size * size];

        Bitmap picture = BitmapFactory.decodeFile(item.getFile());
        // Cell side in pixels is 90% of the screen width split into size columns: a 1080 px screen
        // with size 3 gives 972 / 3 = 324.
        int side = MyApplicationContext.getScreenDimension()[0] * 9 / 10 / size;
        LinearLayout llBoard = findViewById(R.id.ll_board);
        for (int r = 0; r < size; r++) {
            LinearLayout row = new LinearLayout(this);
            for (int c = 0; c < size; c++) {
                final int cell = r * size + c;
                board[cell] = cell;
                if (picture != null) {
                    // Slice sizes are truncated, so a 100 px wide picture with size 3 gives 33 px
                    // slices and drops the last pixel column; Math.max keeps createBitmap from
                    // getting a zero size when the picture is smaller than size pixels.
                    int pw = picture.getWidth() / size, ph = picture.getHeight() / size;
                    pieces[cell] = new BitmapDrawable(getResources(),
                            Bitmap.createBitmap(picture, c * pw, r * ph, Math.max(1, pw), Math.max(1, ph)));
                }
                TextView tv = new TextView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
                lp.setMargins(1, 1, 1, 1);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(22);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setShadowLayer(3, 0, 0, getResources().getColor(R.color.text_dark));
                // The listener captures the cell position, not a tile, so a tap always means "this
                // position" whatever tile is there now.
                tv.setOnClickListener(v -> move(cell));
                cells[cell] = tv;
                row.addView(tv);
            }
            llBoard.addView(row);
        }
        Random random = new Random();
        // Each round makes 60 * size random legal moves (240 for size 4) and repeats only if the
        // board happens to come back solved; moves of the empty cell from the solved order only
        // reach solvable arrangements.
        while (isSolved())
            for (int i = 0; i < 60 * size; i++) {
                int[] next = neighbours(empty());
                swap(empty(), next[random.nextInt(next.length)]);
            }
        render();
        showEvaluateButton();
    }

    /**
     * Looks up the cell holding the last tile number, which marks the empty cell; the board always
     * holds it, so -1 does not occur after initGame.
     */
    private int empty() {
        for (int i = 0; i < board.length; i++) if (board[i] == board.length - 1) return i;
        return -1;
    }

    /**
     * Returns the two to four cells that share an edge with cell; for size 3, corner 0 gives {3,
     * 1} and centre 4 gives {1, 7, 3, 5}.
     */
    private int[] neighbours(int cell) {
        int r = cell / size, c = cell % size, n = 0;
        int[] all = new int[4];
        if (r > 0) all[n++] = cell - size;
        if (r < size - 1) all[n++] = cell + size;
        if (c > 0) all[n++] = cell - 1;
        if (c < size - 1) all[n++] = cell + 1;
        int[] result = new int[n];
        System.arraycopy(all, 0, result, 0, n);
        return result;
    }

    private void swap(int a, int b) {
        int t = board[a];
        board[a] = board[b];
        board[b] = t;
    }

    private void move(int cell) {
        // After evaluation the board is frozen.
        if (evaluated) return;
        int empty = empty();
        for (int n : neighbours(cell))
            if (n == empty) {
                swap(cell, empty);
                render();
                if (isSolved()) evaluate();
                return;
            }
    }

    private boolean isSolved() {
        for (int i = 0; i < board.length; i++) if (board[i] != i) return false;
        return true;
    }

    private void render() {
        for (int i = 0; i < board.length; i++) {
            // The hole is shown only before evaluation; afterwards the last tile's piece fills it
            // too and numbers disappear, so a solved board shows the whole picture.
            boolean hole = board[i] == board.length - 1 && !evaluated;
            // Tiles are shown numbered from 1.
            cells[i].setText(hole || evaluated ? "" : String.valueOf(board[i] + 1));
            if (hole) cells[i].setBackgroundColor(getResources().getColor(R.color.game_bg));
            else if (pieces[board[i]] != null) cells[i].setBackground(pieces[board[i]]);
            else cells[i].setBackgroundColor(getResources().getColor(R.color.game_header));
        }
    }

    /** Solved: the whole picture; otherwise the tiles stay, framed red. */
    @Override
    protected void showResult() {
        // render is needed here because evaluated has just turned true and the hole must now show
        // its piece; on an unsolved board the red container colour shows through the 1 px cell
        // margins as a frame.
        if (isSolved()) render();
        else findViewById(R.id.ll_board).setBackgroundColor(getResources().getColor(R.color.red_header));
    }

    @Override
    protected int getScore() { return isSolved() ? task.getScore() : 0; }
}
