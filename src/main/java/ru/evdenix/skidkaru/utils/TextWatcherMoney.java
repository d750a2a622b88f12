/*
 * Keeps an amount field formatted through a text mask and, when a second field is given, fills it
 * with the amount left after a commission, or with an allowed-range message. beforeTextChanged and
 * onTextChanged record the edit's position and lengths in shared fields. afterTextChanged replays
 * that edit on the mask, writes the masked text back and restores the cursor, then computes the
 * result. The textChange flag stops the setText call from running the mask logic a second time on
 * its own output.
 */
package ru.evdenix.skidkaru.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

import ru.evdenix.skidkaru.R;

public class TextWatcherMoney implements TextWatcher {
    int lengthEdit = 0;
    /**
     * Start index of the current edit, recorded in beforeTextChanged.
     */
    int posGl = 0;
    /**
     * Number of characters replaced, then overwritten with the inserted count when that is
     * non-zero.
     */
    int lenGl = 0;
    int afterGl = 0;
    int beforeGl = 0;
    private EditText edtTSumma;
    private EditText edtTComm;
    private double percent;
    private double additional;
    private double minimal = 0;
    private int min_sum = 0;
    private int max_sum = 0;
    private int textChange = 0;
    private String valut = "P";
    final TextMaskClass.TextMask textMaskSumma;

    public TextWatcherMoney(EditText edtTSumma, EditText edtTComm, TextMaskClass.TextMask textMaskSumma, double percent, double additional, double minimal, int min_sum, int max_sum, String valut) {
        this.edtTSumma = edtTSumma;
        this.edtTComm = edtTComm;
        this.percent = percent;
        this.additional = additional;
        this.minimal = minimal;
        this.min_sum = min_sum;
        this.max_sum = max_sum;
        this.valut = valut;
        this.textMaskSumma = textMaskSumma;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Counts the characters other than underscores in the text before the edit.
        lengthEdit = s.toString().replaceAll("_", "").length();
        posGl = start;
        lenGl = count;
        afterGl = after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        edtTSumma.setBackgroundResource(R.drawable.edit_border);
        beforeGl = before;

        // On a pure deletion count is 0, so lenGl keeps the removed length taken before the
        // change.
        if (count != 0) lenGl = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {

            if (textChange == 0) {
                // guard against re-entry caused by setText below
                textChange = 1;

                int posCur = posGl;
                int indexBack = 0;

                // No inserted characters means a deletion; at least one mask position is removed
                // even if the reported length is 0.
                if (afterGl == 0) {
                    int lenGlSuper = lenGl > 0 ? lenGl : 1;
                    indexBack = textMaskSumma.textWithHolderDelete(posCur, lenGlSuper);
                } else {
                    // Only the single character at the edit start is passed to the mask.
                    String znak = String.valueOf(s.charAt(posCur));
                    // A replaced selection is removed from the mask before the character goes in.
                    textMaskSumma.textWithHolderDelete(posCur, beforeGl);
                    indexBack = textMaskSumma.TextWithHolderInsert(posCur, znak);
                }

                // setText fires this watcher again; textChange is 1 at that point, so the nested
                // call skips this block.
                edtTSumma.setText(textMaskSumma.getTextWithHolder());

                // A non-negative index from the mask becomes the cursor; otherwise the cursor
                // stays at the edit start.
                if (indexBack >= 0) posCur = indexBack;
                if (posCur < 0) posCur = 0;
                edtTSumma.setSelection(posCur);

            }
        } catch (IndexOutOfBoundsException e) {

        }


        // Reset after every call, the nested one included, so the next user edit is processed.
        textChange = 0;
        if (edtTComm != null) {
            if (edtTSumma.length() > 0) {

                try {
                    // Underscores are stripped so a partly filled mask can parse; text that still
                    // isn't a number skips the update.
                    double sum = Double.parseDouble(edtTSumma.getText().toString().replaceAll("_", ""));
                    // Example: sum 1000, percent 2, additional 10 gives 30; with minimal 50 the
                    // commission becomes 50 and 950.0 is shown.
                    double sumComm = sum * percent / 100 + additional;
                    if (sumComm < minimal) sumComm = minimal;
                    if (sum < min_sum)
                        edtTComm.setText("Сумма к выводу от " + min_sum + " до " + max_sum + valut);
                    else if (sum > max_sum)
                        edtTComm.setText("Сумма к выводу от " + min_sum + " до " + max_sum + valut);
                    else {
                        BigDecimal bd = BigDecimal.valueOf(sum - sumComm);
                        // Rounds to two places, with ties going down: 12.345 becomes 12.34.
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                        double result = bd.doubleValue();
                        edtTComm.setText(String.valueOf(result));
                    }
                } catch (NumberFormatException e) {
                }

            } else
                edtTComm.setText("С учетом комиссии");
        }


    }


}
