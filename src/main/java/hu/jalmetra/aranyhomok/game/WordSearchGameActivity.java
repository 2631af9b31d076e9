/*
 * words holds the task's words in grid form, and initGame tries grid sizes from the task's size
 * upward until fill places all of them, then shows one TextView per letter. Two taps in pick
 * select a straight run of letters, which is compared with words forwards and backwards; found,
 * marked and the cell backgrounds record the player's progress, and showWords lists the words with
 * their state. Once every word is found evaluate runs, and showResult uses markWord and matches to
 * colour the missed words red.
 */
package hu.jalmetra.aranyhomok.game;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.TaskItemWordSearch;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Word search: the task's words are hidden in a letter grid across, down or diagonally, forwards or backwards.
 * The player taps a word's first and last letter; a hit is marked. Finding every word solves the task.
 */
public class WordSearchGameActivity extends TaskGameActivity {

    /**
     * Free cells get letters from this alphabet, each character equally likely.
     */
    private static final String ABC = "AÁBCDEÉFGHIÍJKLMNOÓÖŐPRSTUÚÜŰVZ";
    /**
     * Row and column steps; the last four are the first four reversed, so words may also read
     * backwards.
     */
    private static final int[][] DIRECTIONS = {{0, 1}, {1, 0}, {1, 1}, {-1, 1}, {0, -1}, {-1, 0}, {-1, -1}, {1, -1}};

    private int size;
    private char[][] grid;
    private TextView[][] cells;
    private final List<String> words = new ArrayList<>();
    private final List<String> found = new ArrayList<>();
    /**
     * Cells already coloured, so a later colouring or a failed selection does not wipe out a found
     * word.
     */
    private final List<TextView> marked = new ArrayList<>();
    private int[] first; // the first tapped cell, or null
    private TextView tvWords;

    @Override
    protected int getLayoutId() { return R.layout.activity_board_game; }

    @Override
    protected void initGame() {
        TaskItemWordSearch item = (TaskItemWordSearch) task.getTaskItems().get(new Random().nextInt(task.getTaskItems().size()));
        ((TextView) findViewById(R.id.tv_question)).setText(item.getQuestion());
        // Spaces go and letters are uppercased with Hungarian rules so words match grid letters:
        // "arany homok" becomes "ARANYHOMOK".
        for (String w : item.getWords()) words.add(w.replace(" ", "").toUpperCase(new Locale("hu")));
        // Starts at the task's size and grows by one until every word fits; a word longer than n
        // can never fit, so n reaches at least the longest word's length.
        for (size = item.getSize(); !fill(size); size++) ;

        int side = MyApplicationContext.getScreenDimension()[0] * 9 / 10 / size;
        cells = new TextView[size][size];
        LinearLayout llBoard = findViewById(R.id.ll_board);
        for (int r = 0; r < size; r++) {
            LinearLayout row = new LinearLayout(this);
            for (int c = 0; c < size; c++) {
                final int rr = r, cc = c;
                TextView tv = new TextView(this);
                tv.setLayoutParams(new LinearLayout.LayoutParams(side, side));
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextColor(getResources().getColor(R.color.text_dark));
                tv.setBackgroundResource(R.drawable.bg_game_cell);
                tv.setText(String.valueOf(grid[r][c]));
                tv.setOnClickListener(v -> pick(rr, cc));
                cells[r][c] = tv;
                row.addView(tv);
            }
            llBoard.addView(row);
        }
        tvWords = findViewById(R.id.tv_hint);
        showWords();
        showEvaluateButton();
    }

    /** Places every word in an n × n grid and fills the rest with random letters; false if the words do not fit. */
    private boolean fill(int n) {
        Random random = new Random();
        // A fresh grid of '\0' chars, which mark free cells; a failed size leaves no trace.
        grid = new char[n][n];
        for (String w : words) {
            boolean placed = false;
            // Each word gets up to 200 random start cells and directions; if one word fails, the
            // whole size fails.
            for (int attempt = 0; attempt < 200 && !placed; attempt++) {
                int[] d = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
                int r = random.nextInt(n), c = random.nextInt(n);
                placed = fits(w, r, c, d, n);
                if (placed)
                    for (int i = 0; i < w.length(); i++) grid[r + i * d[0]][c + i * d[1]] = w.charAt(i);
            }
            if (!placed) return false;
        }
        for (char[] row : grid)
            for (int c = 0; c < n; c++) if (row[c] == 0) row[c] = ABC.charAt(random.nextInt(ABC.length()));
        return true;
    }

    private boolean fits(String w, int r, int c, int[] d, int n) {
        for (int i = 0; i < w.length(); i++) {
            int rr = r + i * d[0], cc = c + i * d[1];
            // Off the grid, or a cell already holding another letter, rejects the spot; equal
            // letters may be shared by crossing words.
            if (rr < 0 || cc < 0 || rr >= n || cc >= n || (grid[rr][cc] != 0 && grid[rr][cc] != w.charAt(i))) return false;
        }
        return true;
    }

    private void pick(int r, int c) {
        if (evaluated) return;
        // The first tap only remembers the cell and highlights it.
        if (first == null) {
            first = new int[]{r, c};
            cells[r][c].setBackgroundResource(R.drawable.bg_red_rounded);
            return;
        }
        // Example: first (2,1), second (2,4) gives dy = 0, dx = 3, step (0, 1) and len = 4,
        // reading grid[2][1..4].
        int dy = r - first[0], dx = c - first[1], dr = Integer.signum(dy), dc = Integer.signum(dx);
        int len = Math.max(Math.abs(dy), Math.abs(dx)) + 1;
        StringBuilder sb = new StringBuilder();
        // Taps not on one row, column or diagonal build an empty string and hit nothing.
        if (dy == 0 || dx == 0 || Math.abs(dy) == Math.abs(dx)) // a straight line
            for (int i = 0; i < len; i++) sb.append(grid[first[0] + i * dr][first[1] + i * dc]);
        // s is taken before reverse changes sb, so both directions are compared and a word can be
        // tapped from either end.
        String s = sb.toString(), reversed = sb.reverse().toString();
        String hit = words.contains(s) ? s : words.contains(reversed) ? reversed : null;
        // A word already found does not count again.
        boolean newHit = hit != null && !found.contains(hit);
        if (newHit) found.add(hit);
        for (int i = 0; i < len && newHit; i++) mark(cells[first[0] + i * dr][first[1] + i * dc], R.color.game_found);
        if (!newHit) {
            // On a miss only the first cell was highlighted; it goes back to the found colour or
            // to the plain cell.
            TextView tv = cells[first[0]][first[1]];
            if (marked.contains(tv)) tv.setBackgroundColor(getResources().getColor(R.color.game_found));
            else tv.setBackgroundResource(R.drawable.bg_game_cell);
        }
        first = null;
        showWords();
        // Finding the last word ends the game.
        if (found.size() == words.size()) evaluate();
    }

    private void mark(TextView tv, int color) {
        tv.setBackgroundColor(getResources().getColor(color));
        marked.add(tv);
    }

    private void showWords() {
        StringBuilder sb = new StringBuilder(getString(R.string.game_words_to_find));
        // Found words get a check mark, the others a bullet.
        for (String w : words) sb.append("\n").append(found.contains(w) ? "✓ " : "• ").append(w);
        tvWords.setText(sb);
    }

    /** The words not found are shown in red in the grid. */
    @Override
    protected void showResult() {
        // Cells already marked keep their found colour.
        for (String w : words)
            if (!found.contains(w)) markWord(w);
    }

    private void markWord(String w) {
        for (int r = 0; r < size; r++)
            for (int c = 0; c < size; c++)
                for (int[] d : DIRECTIONS)
                    if (matches(w, r, c, d)) {
                        for (int i = 0; i < w.length(); i++) {
                            TextView tv = cells[r + i * d[0]][c + i * d[1]];
                            if (!marked.contains(tv)) mark(tv, R.color.red_header);
                        }
                        return;
                    }
    }

    private boolean matches(String w, int r, int c, int[] d) {
        for (int i = 0; i < w.length(); i++) {
            int rr = r + i * d[0], cc = c + i * d[1];
            // Unlike fits, free cells do not count; the grid is full here.
            if (rr < 0 || cc < 0 || rr >= size || cc >= size || grid[rr][cc] != w.charAt(i)) return false;
        }
        return true;
    }

    @Override
    protected int getScore() { return found.size() == words.size() ? task.getScore() : 0; }
}
