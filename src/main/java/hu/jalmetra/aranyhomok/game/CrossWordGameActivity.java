/*
 * Runs one crossword task. initGame picks a random item of the task, sizes a grid from its
 * entries, fills the solution, writes numbered across and down clue lists, and builds the board
 * row by row from EditText cells and blank views. Every edit re-checks the whole board to show or
 * hide the evaluate button from TaskGameActivity. showResult then scores and colours the cells,
 * and getScore returns that score, so showResult must run first.
 */
package hu.jalmetra.aranyhomok.game;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.TaskItemCrossWord;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

import java.util.Random;

/**
 * Crossword: the answers of the task's clues are laid out from their start cells across or down; the player types a
 * letter into each cell. When every cell is filled the task can be evaluated: all letters right (case ignored) gives
 * the task's score, otherwise 0; wrong cells turn red and show the right letter.
 */
public class CrossWordGameActivity extends TaskGameActivity {

    /**
     * A new char array starts at 0 everywhere; where entries cross, the later entry's letter
     * overwrites the earlier one.
     */
    private char[][] solution; // 0 where there is no cell
    /**
     * Null where solution is 0, so every loop over the cells skips nulls.
     */
    private EditText[][] cells;
    /**
     * Stays 0 until showResult sets it.
     */
    private int score;

    @Override
    protected int getLayoutId() { return R.layout.activity_board_game; }

    @Override
    protected void initGame() {
        // An empty task item list makes nextInt(0) throw IllegalArgumentException.
        TaskItemCrossWord item = (TaskItemCrossWord) task.getTaskItems().get(new Random().nextInt(task.getTaskItems().size()));
        ((TextView) findViewById(R.id.tv_question)).setText(item.getQuestion());
        int rows = 0, cols = 0;
        for (TaskItemCrossWord.Entry e : item.getEntries()) {
            // An across entry spans one row and answer-length columns, and a down entry the
            // reverse: an across entry at row 2, column 1 with a 5-letter answer needs at least 3
            // rows and 6 columns.
            rows = Math.max(rows, e.row + (e.across ? 1 : e.answer.length()));
            cols = Math.max(cols, e.column + (e.across ? e.answer.length() : 1));
        }
        solution = new char[rows][cols];
        StringBuilder across = new StringBuilder(getString(R.string.game_across) + ":"), down = new StringBuilder(getString(R.string.game_down) + ":");
        int n = 0;
        for (TaskItemCrossWord.Entry e : item.getEntries()) {
            for (int i = 0; i < e.answer.length(); i++)
                solution[e.across ? e.row : e.row + i][e.across ? e.column + i : e.column] = e.answer.charAt(i);
            (e.across ? across : down).append("\n").append(++n).append(". ").append(e.clue).append(" (").append(e.answer.length()).append(")");
        }
        ((TextView) findViewById(R.id.tv_hint)).setText(across + "\n\n" + down);

        // Integer arithmetic: with a first dimension of 1080 the width is 972, and the cell side
        // is 972/6 = 162 for 4 columns or 81 for 12; max(cols, 6) caps cells at a sixth of that
        // width.
        int side = MyApplicationContext.getScreenDimension()[0] * 9 / 10 / Math.max(cols, 6);
        cells = new EditText[rows][cols];
        LinearLayout llBoard = findViewById(R.id.ll_board);
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(this);
            for (int c = 0; c < cols; c++) {
                View v;
                // A blank view keeps the columns lined up where there is no letter.
                if (solution[r][c] == 0) v = new View(this);
                else {
                    EditText et = new EditText(this);
                    // At most one character per cell, upper-cased as it is typed.
                    et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1), new InputFilter.AllCaps()});
                    et.setGravity(Gravity.CENTER);
                    et.setPadding(0, 0, 0, 0);
                    et.setSingleLine();
                    et.setBackgroundResource(R.drawable.bg_game_cell);
                    et.setTextColor(getResources().getColor(R.color.text_dark));
                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every change rescans all cells, so clearing any cell hides the
                            // button again.
                            if (isFilled()) showEvaluateButton();
                            else hideEvaluateButton();
                        }
                    });
                    cells[r][c] = et;
                    v = et;
                }
                v.setLayoutParams(new LinearLayout.LayoutParams(side, side));
                row.addView(v);
            }
            llBoard.addView(row);
        }
        n = 0; // the clue numbers as hints in the start cells
        // The numbers match the clue lists because the entries are walked in the same order; two
        // entries sharing a start cell leave the later number, and a hint shows only while the
        // cell is empty.
        for (TaskItemCrossWord.Entry e : item.getEntries()) cells[e.row][e.column].setHint(String.valueOf(++n));
    }

    private boolean isFilled() {
        for (EditText[] row : cells)
            for (EditText et : row) if (et != null && et.getText().length() == 0) return false;
        return true;
    }

    private boolean isRight(int r, int c) {
        // An empty cell never matches, since it is compared with a one-character string.
        return cells[r][c].getText().toString().equalsIgnoreCase(String.valueOf(solution[r][c]));
    }

    @Override
    protected void showResult() {
        // All or nothing: a single wrong cell sets the score to 0.
        score = task.getScore();
        for (int r = 0; r < cells.length; r++)
            for (int c = 0; c < cells[r].length; c++) if (cells[r][c] != null && !isRight(r, c)) score = 0;
        for (int r = 0; r < cells.length; r++)
            for (int c = 0; c < cells[r].length; c++) {
                EditText et = cells[r][c];
                if (et == null) continue;
                // Disabled so the result can no longer be edited.
                et.setEnabled(false);
                if (isRight(r, c)) et.setBackgroundColor(getResources().getColor(R.color.green));
                else {
                    et.setBackgroundColor(getResources().getColor(R.color.red_header));
                    // setText fires the cell's TextWatcher; the board stays filled, so it calls
                    // showEvaluateButton again.
                    et.setText(String.valueOf(solution[r][c]));
                }
                et.setTextColor(getResources().getColor(R.color.white));
            }
    }

    @Override
    protected int getScore() { return score; }
}
