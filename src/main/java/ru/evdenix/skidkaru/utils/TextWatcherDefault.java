/*
 * Keeps a TextInputEditText in step with a TextMask. onTextChanged records where an edit happened
 * and how many characters were removed and added, and afterTextChanged replays that edit on the
 * mask, writes the mask's text back and places the cursor. mIsStartInput blocks the callbacks that
 * this write-back fires; the nested afterTextChanged clears it.
 */
package ru.evdenix.skidkaru.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;

public class TextWatcherDefault implements TextWatcher {
    public static final int FLAG_ACTION_DELETE = 0;

    private TextMaskClass.TextMask mTextMask;
    private TextInputEditText mTIEditText;

    private boolean mIsStartInput = false;
    private int mStartPosition;
    private int mFinishPosition;
    private int mCountInputChar;
    private int mCountDeleteChar;

    public TextWatcherDefault(TextMaskClass.TextMask textMask, TextInputEditText tiEditText) {
        mTextMask = textMask;
        mTIEditText = tiEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mIsStartInput) {
            return;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mIsStartInput) {
            return;
        }

        // Positions refer to the edited text, which the mask still has to absorb.
        mStartPosition = start;
        mFinishPosition = start + count;
        mCountInputChar = count;
        mCountDeleteChar = before;
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Пропускаем изменение, вызванное собственным setText
        if (mIsStartInput) {
            mIsStartInput = false;
            return;
        }

        int cursorPos = -1;

        //Поэлементное изменение строки
        if (!mTextMask.getTextWithHolder().equals(s.toString())) {
            // Set before setText, because setText runs the callbacks again at once.
            mIsStartInput = true;

            // No inserted characters means deletion. All removed characters from the start
            // position are removed from the mask text.
            if (mCountInputChar == 0) {
                mFinishPosition = (mFinishPosition == 0) ? 1 : mFinishPosition;
                // The cursor goes after the last kept character, or to the start when none precede
                // the deleted range.
                cursorPos = mTextMask.textWithHolderDelete(mStartPosition, mCountDeleteChar);

                mTIEditText.setText(mTextMask.getTextWithHolder());
                if (cursorPos != -1) {
                    mTIEditText.setSelection(cursorPos);
                } else {
                    mTIEditText.setSelection(0);
                }

            } else {
                // A replacement first removes the replaced characters from the mask text, then
                // inserts the new ones.
                mTextMask.textWithHolderDelete(mStartPosition, mCountDeleteChar);
                // The new characters are read from the edited text at the positions recorded in
                // onTextChanged.
                cursorPos = mTextMask.TextWithHolderInsert(mStartPosition, s.subSequence(mStartPosition, mFinishPosition).toString());
                // A rejected insert leaves the cursor where typing began.
                cursorPos = cursorPos < 0 ? mStartPosition : cursorPos;
                mTIEditText.setText(mTextMask.getTextWithHolder());
                mTIEditText.setSelection(cursorPos);
            }


        } else {
            // The field already shows the mask's text, so only the cursor moves, to the first
            // empty slot.
            cursorPos = mTextMask.getLastInputPosition();
            mTIEditText.setSelection(cursorPos);
        }
    }
}
