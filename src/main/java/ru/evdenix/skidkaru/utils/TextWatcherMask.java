package ru.evdenix.skidkaru.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.evdenix.skidkaru.R;

public class TextWatcherMask implements TextWatcher {
    public EditText editText;
    public TextMaskClass.TextMask textMaskNew;

    int inp;

    int lengthEdit = 0;
    int posGl = 0;
    int lenGl = 0;
    int afterGl = 0;
    int beforeGl = 0;

    private boolean isTextChange = false;

    public TextWatcherMask(EditText editText, TextMaskClass.TextMask textMaskNew, int inp){
        this.editText = editText;
        this.textMaskNew = textMaskNew;
        this.inp = inp;
    }

    /*Вызывается до проверки текста*/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if(isTextChange){return;}

        /*Длина телефона*/
        String str = s.toString();
        str = str.replaceAll("_", "");
        if (inp == 1){
            // Mode 1 strips a leading +7 and every non-digit; otherwise only underscores are
            // removed.
            str = s.toString().replaceAll("^(\\+7)|\\D+", "");
        }

        lengthEdit = str.length();

        this.posGl = start;
        this.lenGl = count;
        this.afterGl = after;
    }

    /*string - полностью весь текст из EditText
    start - позиция символа, с которого начал вводиться/удаляться текст
    count - длина удаляемого/вводимого текста в текущий момент
    Эти аргументы второй стороны, то есть, EditText
    */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) { /*Текст меняется*/
        if(isTextChange){return;}

        editText.setBackgroundResource(R.drawable.edit_border);
        this.beforeGl = before;

        // Deletion reports count 0, so lenGl keeps the removed length from beforeTextChanged.
        if(count != 0){
            this.lenGl = count;
        }
    }

    /*Как только проверка текста полностью пройдена*/
    @Override
    public void afterTextChanged(Editable s) {
        if(isTextChange){return;}

        int cursorPos = 0;
        try {
            /*lenGl - 1, если не больше 0*/
            this.isTextChange = true;
            if(afterGl == 0){
                int lengthUse = lenGl > 0 ? lenGl : 1;
                cursorPos = textMaskNew.textWithHolderDelete(posGl, lengthUse);
            }else if(afterGl > 1){
                // Paste: the pasted digits go in among the digits already shown at the cursor,
                // and the result is cut to the number of digit slots in the mask. Example: mask
                // "+7(999)999" has 6 slots. The pasted part is stripped like the shown text, and
                // a replaced selection is removed first.
                textMaskNew.textWithHolderDelete(posGl, beforeGl);
                String strText = textMaskNew.getTextWithHolder();
                String strMaskIns =
                        s.subSequence(posGl, posGl + afterGl).toString().replaceAll("^(\\+7)|\\D+", "");
                String strDigits = strText.replaceAll("^(\\+7)|\\D+", "");
                int digitsBefore = strText.substring(0, Math.min(posGl, strText.length())).replaceAll("^(\\+7)|\\D+", "").length();
                String strAll = strDigits.substring(0, digitsBefore) + strMaskIns +
                        strDigits.substring(digitsBefore);

                String strMask =
                        textMaskNew.getMask().replaceAll("^(\\+7)|\\D+", "");

                if(strAll.length() > strMask.length()){
                    strAll = strAll.subSequence(0, strMask.length()).toString();
                }else{
                    strAll = strAll.subSequence(0, strAll.length()).toString();
                }
                textMaskNew.setTextWithHolder(strAll);
                cursorPos = textMaskNew.getTextWithHolder().length();
            }else{
                int posCurr = posGl;
                String strMaskIns = String.valueOf(s.charAt(posCurr));
                // A replaced selection is removed from the mask before the new character goes in.
                textMaskNew.textWithHolderDelete(posCurr, beforeGl);
                cursorPos =
                        textMaskNew.TextWithHolderInsert(posCurr, strMaskIns);
            }

            editText.setText(textMaskNew.getTextWithHolder());

            // A -1 from the mask falls back to the change start, then is clamped at 0.
            cursorPos = cursorPos < 0 ? posGl : cursorPos;
            cursorPos = cursorPos < 0 ? 0 : cursorPos;

            editText.setSelection(cursorPos);
        }catch (IndexOutOfBoundsException e){
            this.isTextChange = false;
        }
        this.isTextChange = false;
    }
}
