/*
 * Parses an input mask into a tree of tokens and fits typed text to it, rendering the text with
 * separators and placeholders and mapping edits and cursor positions onto it. setMask turns the
 * mask into a tree under a root MaskToken: '9', 'a' and '*' become digit, letter and
 * digit-or-letter slots, '[...]' makes a group optional, and any other character, or one escaped
 * with a backslash, becomes a fixed separator. Input is split into one-character tokens and
 * matched against the tree by a depth-first search that records the chosen branch as
 * textWithHolderPath and writes the matched characters into the tree tokens themselves. Display
 * text, input positions, insert and delete all work on that path, and each edit rebuilds the token
 * list and re-runs the search, falling back to the previous tokens when the new text does not fit.
 * setMask must run before the text methods, because it builds both the tree and the first path.
 */
package ru.evdenix.skidkaru.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextMaskClass {
    /**
     * Serves both as a node of the mask tree, where tokensNext lists the tokens that may follow,
     * and as a single input character, whose text is held in tokenTextValue.
     */
    static class MaskToken {
        /**
         * Static source of tokenID; each constructor call takes the next value, which is how an
         * input character is traced into the path through tokenTextID.
         */
        static int tokenCurrID = 0;
        public String tokenMaskValue;
        public List<MaskToken> tokensNext = new ArrayList<MaskToken>();
        public MaskTokenType tokenType;
        /**
         * tokenID of the input token matched into this tree token, or -1 when none was.
         */
        public int tokenTextID;
        public String tokenTextValue;
        public int tokenID;
        /**
         * Start and length in the mask or input string; the length is 2 for a backslash-escaped
         * separator.
         */
        public int tokenValuePos;
        public int tokenValueLen;
        /**
         * Set to false only for the first-level tokens of a [...] group, which lets the search
         * pass them by.
         */
        public Boolean tokenIsRequired;

        public MaskToken() {
            tokenID = tokenCurrID++;
            tokenTextID = -1;
            tokenType = MaskTokenType.MaskTokenTypeRoot;
            tokenIsRequired = true;
            tokenTextValue = "";
        }

        public String getTokenTextValue() {
            return tokenTextValue;
        }

        public Boolean TokenIsInputed() {
            return getTokenTextValue() != null && tokenTextValue != "";
        }

        /**
         * The copy takes a fresh tokenID from the constructor instead of this one, and shares this
         * token's tokensNext list object, so adding children to the copy adds them here too.
         */
        public MaskToken TokenCopy() {
            MaskToken copyToken = new MaskToken();
            copyToken.tokenTextID = tokenTextID;
            copyToken.tokenType = tokenType;
            copyToken.tokenIsRequired = tokenIsRequired;
            copyToken.tokenValuePos = tokenValuePos;
            copyToken.tokenValueLen = tokenValueLen;
            copyToken.tokenMaskValue = tokenMaskValue;
            copyToken.tokenTextValue = tokenTextValue;
            copyToken.tokensNext = tokensNext;
            return copyToken;
        }

        /**
         * Возвращает список последних токенов со значением на определённую глубину
         *
         * @return список последних токенов
         */
        public List<MaskToken> GetLastTokens() {
            // Follows required children down to a token with no children, and keeps, along the
            // way, the ends of any optional children met before the required one; these are the
            // tokens the next mask element must hang from. Example: for "9[9]" (A→B, B optional),
            // A yields [A, B], so a following '9' is linked from both.
            List<MaskToken> retList = new ArrayList<MaskToken>();
            retList.add(this);

            List<MaskToken> lastTokens;
            for (MaskToken maskToken : tokensNext) {
                lastTokens = maskToken.GetLastTokens();

                // A required child means this token cannot end the chain, so everything gathered
                // so far, this token included, is dropped, and later children are not visited.
                if (maskToken.tokenIsRequired) {
                    retList.clear();
                    retList.addAll(lastTokens);
                    break;
                } else {
                    retList.addAll(lastTokens);
                }
            }

            //Оставляем токены с уникальными идентификаторами
            Map<Integer, MaskToken> dicTokens = new HashMap<Integer, MaskToken>();
            for (MaskToken token : retList) {
                if (!dicTokens.containsKey(token.tokenID)) {
                    dicTokens.put(token.tokenID, token);
                }
            }

            retList.clear();
            // The order now follows HashMap iteration rather than the tree; MaskToTokens only adds
            // the same children to each returned token, so order does not matter there.
            retList.addAll(dicTokens.values());

            return retList;
        }
    }

    /**
     * Root marks the tree root and fresh tokens; the bracket types exist only while parsing, and
     * MaskToTokens never puts them in the tree.
     */
    enum MaskTokenType {
        MaskTokenTypeRoot,
        MaskTokenTypeDigit,
        MaskTokenTypeLetter,
        MaskTokenTypeStar,
        MaskTokenTypeSeparator,
        MaskTokenTypeOpenSquareBracket,
        MaskTokenTypeCloseSquareBracket
    }

    public class TextMask {
        /**
         * Read position in the mask, shared by the nested MaskToTokens calls; Reset must zero it
         * before a new mask is parsed.
         */
        int currPosT = 0;
        public MaskToken maskToken = new MaskToken();
        public String emptySymbol;
        /**
         * Last input token list that fitted the mask; it is searched again when a new list is
         * rejected.
         */
        List<MaskToken> textWithHolderTokens = new ArrayList<MaskToken>();
        /**
         * Tree tokens along the chosen branch in display order, each rendering as one character.
         */
        List<MaskToken> textWithHolderPath = new ArrayList<MaskToken>();
        String mask;

        public TextMask(String emptySymbol) {
            Reset(emptySymbol);
        }

        /**
         * Производит сброс всех предыдущих данных
         */
        public void Reset(String emptySymbol) {
            mask = "";
            currPosT = 0;
            this.emptySymbol = emptySymbol;
            // Empties the current root's child list; setMask then swaps in a new root anyway.
            maskToken.tokensNext.clear();
            textWithHolderTokens.clear();
            textWithHolderPath.clear();
        }

        /**
         * Вывод токенов
         */
        public String TokensToTree(MaskToken token, String prefix) {

            String retTxt = "";
            if (token != null) {
                prefix = prefix == null ? "" : prefix;
                // Each nesting level adds another "|--" to the prefix, so the output shows the
                // tree as indented lines.
                retTxt = String.format("\r\n%s%s (id = %d)", prefix, token.tokenMaskValue, token.tokenID);
                prefix = String.format("%s|--", prefix);
                if (token.tokensNext != null) {
                    for (MaskToken tokenNest : token.tokensNext) {
                        retTxt += TokensToTree(tokenNest, prefix);
                    }
                }
            }
            return retTxt;
        }

        // <editor-fold defaultstate="collapsed" desc="Маска: преобразование маски в токены">

        void MaskTokenSet(MaskToken token, String maskText, int currPosT) {
            MaskTokenSetType(token, maskText, currPosT);
        }

        void stateFillWithTimesBrackets(MaskToken token, String maskText) {

        }

        /**
         * Заполняет тип токена
         *
         * @param token    заповляемый токен
         * @param maskText символы маски
         * @param currPosT индекс в маске, с которого необходимо начательно вставить сматривать символы
         */
        void MaskTokenSetType(MaskToken token, String maskText, int currPosT) {
            token.tokenValuePos = currPosT;
            token.tokenValueLen = 1;

            // Reads exactly one character, so currPosT must be inside the mask; the loop in
            // MaskToTokens ensures this.
            String maskValueTxt = maskText.substring(token.tokenValuePos, token.tokenValuePos + token.tokenValueLen);
            MaskTokenType maskTokenType;
            // contains on a one-character string works the same as equals here.
            if (maskValueTxt.contains("9")) {
                maskTokenType = MaskTokenType.MaskTokenTypeDigit;
            } else if (maskValueTxt.equals("a")) {
                maskTokenType = MaskTokenType.MaskTokenTypeLetter;
            } else if (maskValueTxt.contains("*")) {
                maskTokenType = MaskTokenType.MaskTokenTypeStar;
            } else if (maskValueTxt.contains("[")) {
                maskTokenType = MaskTokenType.MaskTokenTypeOpenSquareBracket;
            } else if (maskValueTxt.contains("]")) {
                maskTokenType = MaskTokenType.MaskTokenTypeCloseSquareBracket;
            } else {
                // A backslash makes the next character a literal separator with length 2, so the
                // caller skips both; "\9" gives separator "9", not a digit slot. The mask must not
                // end in a backslash, or this substring runs past its end.
                if (maskValueTxt.contains("\\")) {
                    maskValueTxt = maskText.substring(token.tokenValuePos + 1, token.tokenValuePos + 1 + token.tokenValueLen);
                    token.tokenValueLen++;
                }
                maskTokenType = MaskTokenType.MaskTokenTypeSeparator;
            }

            token.tokenType = maskTokenType;
            if (token.tokenMaskValue == null) {
                token.tokenMaskValue = "";
            }
            token.tokenMaskValue += maskValueTxt;
        }

        /**
         * Преобразовывает маску в список токенов
         *
         * @param maskText маска, преобразуем в токены
         * @return Список токенов
         */
        List<MaskToken> MaskToTokens(String maskText) {
            // Local root that shadows the field; only its children are returned, so callers never
            // see it.
            MaskToken maskToken = new MaskToken();

            while (currPosT < maskText.length()) {
                MaskToken token = new MaskToken();
                List<MaskToken> tokens = new ArrayList<MaskToken>();
                MaskTokenSet(token, maskText, currPosT);
                // Advancing before any recursion makes a nested call start just after the '['.
                currPosT += token.tokenValueLen;

                if (token.tokenType == MaskTokenType.MaskTokenTypeDigit ||
                        token.tokenType == MaskTokenType.MaskTokenTypeLetter ||
                        token.tokenType == MaskTokenType.MaskTokenTypeStar ||
                        token.tokenType == MaskTokenType.MaskTokenTypeSeparator) {
                    tokens.add(token);
                }

                // The nested call reads up to and including the matching ']' and returns only the
                // group's first-level tokens; only those become optional, so the rest of the group
                // is reached only through them.
                if (token.tokenType == MaskTokenType.MaskTokenTypeOpenSquareBracket) {
                    List<MaskToken> tokensTmp = MaskToTokens(maskText);
                    for (MaskToken tokenTmp : tokensTmp) {
                        tokenTmp.tokenIsRequired = false;
                    }
                    tokens.addAll(tokensTmp);
                }

                //Добавояем токены
                if (maskToken.tokensNext.size() == 0) {
                    maskToken.tokensNext.addAll(tokens);
                } else {
                    // Hangs the new tokens from every branch end, so an optional group forks the
                    // tree and the branches rejoin. Example: "9[9]9" gives A→B→C plus A→C.
                    for (MaskToken maskTokenTree : maskToken.GetLastTokens()) {
                        maskTokenTree.tokensNext.addAll(tokens);
                    }
                }

                // Ends a nested group; at the top level an unmatched ']' stops parsing and the
                // rest of the mask is ignored, while an unmatched '[' runs to the end of the mask.
                if (token.tokenType == MaskTokenType.MaskTokenTypeCloseSquareBracket) break;
            }
            return maskToken.tokensNext;
        }

        /**
         * Задаёт маску для редактора
         *
         * @param mask        маска, преобразуем в токены
         * @param emptySymbol пустой символ, который будет заполнять свободные места
         * @return Истина, если маска задана
         */
        public Boolean setMask(String mask, String emptySymbol) {
            Boolean setMaskOK = false;
            Reset(emptySymbol);
            // setMask always starts a new tree; the old one is not kept even if the new mask
            // fails.
            maskToken = new MaskToken();

            maskToken.tokensNext = MaskToTokens(mask);

            // An empty mask, or one made only of brackets, yields no tokens, so mask stays "" from
            // Reset and false is returned.
            if (maskToken.tokensNext.size() > 0) {
                setMaskOK = true;
                this.mask = mask;
                // Builds the first path, made only of placeholders and separators.
                setTextWithHolder("");
            }

            return setMaskOK;
        }

        public String getMask() {
            return mask;
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Текст с удержанием: преобразование текстовой строки в токены">

        MaskToken TextToToken(String inputText, int pos, Boolean skipTypeRecog) {
            // Character.isDigit and isLetter decide the type, so Unicode digits and letters count
            // too, and every other character, space included, becomes a separator.
            MaskToken inputToken = new MaskToken();
            inputToken.tokenValuePos = pos;
            inputToken.tokenValueLen = 1;
            inputToken.tokenTextValue = inputText.substring(inputToken.tokenValuePos, pos + inputToken.tokenValueLen);
            if (Character.isDigit(inputToken.tokenTextValue.charAt(0))) {
                inputToken.tokenType = MaskTokenType.MaskTokenTypeDigit;
            } else if (Character.isLetter(inputToken.tokenTextValue.charAt(0))) {
                inputToken.tokenType = MaskTokenType.MaskTokenTypeLetter;
            } else {
                inputToken.tokenType = MaskTokenType.MaskTokenTypeSeparator;
            }
            return inputToken;
        }

        /**
         * Each character becomes its own token with a new tokenID.
         */
        List<MaskToken> TextToTokens(String inputText, Boolean skipTypeRecog) {
            List<MaskToken> tokens = new ArrayList<MaskToken>();

            for (int i = 0; i < inputText.length(); i++) {
                tokens.add(TextToToken(inputText, i, skipTypeRecog));
            }

            return tokens;
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Текст с удержанием: строка управления состоянием">

        /**
         * Управляет состоянием
         *
         * @return Истина, если целевой токен найден и currentPathL пересобран
         */
        Boolean TextToMaskPath(MaskToken treeToken,
                               List<MaskToken> tokensInput,
                               int currInputTokenIndex,
                               List<MaskToken> pathL,
                               Boolean insertChar,
                               Boolean targetTokenIsChar,
                               Boolean nextIsChar,
                               Boolean doNotMoveNext,
                               Boolean tokenIsLast) {
            //Проверка совпадения маски
            Boolean isEqual = false;
            // Depth-first search that lays input tokens, from currInputTokenIndex on, over the
            // subtree below treeToken, appending accepted tree tokens to pathL and removing them
            // again when nothing below them fits; true means a complete path was found.
            Boolean isAccepted = false;
            // Starts true only for empty input; later it means the input is used up, and after the
            // child loops it means a child found a path.
            Boolean isEnd = tokensInput.size() == 0;
            Boolean isPrevToken = false;

            // Slots match input of the same kind and Star slots take any non-separator; input
            // tokens are Star only when they are TokenCopy copies of a path token.
            if (tokensInput.size() > currInputTokenIndex) {
                MaskToken tokenInputed = tokensInput.get(currInputTokenIndex);
                //Проверка совпадения токенов
                if ((tokenInputed.tokenType == MaskTokenType.MaskTokenTypeDigit ||
                        tokenInputed.tokenType == MaskTokenType.MaskTokenTypeLetter ||
                        tokenInputed.tokenType == MaskTokenType.MaskTokenTypeStar) &&
                        (treeToken.tokenType == tokenInputed.tokenType || treeToken.tokenType == MaskTokenType.MaskTokenTypeStar)) {
                    isEqual = true;
                }
                //Проверка совпадения разделителей
                if (!isEqual && treeToken.tokenType == MaskTokenType.MaskTokenTypeSeparator
                        && (!targetTokenIsChar || treeToken.tokenMaskValue.contains(tokenInputed.tokenTextValue))) {
                    // A separator matches when its mask text contains the input character, so a
                    // typed "(" or the "7" of "+7" is consumed; with targetTokenIsChar false it
                    // matches any input.
                    isEqual = true;
                }
                if (!insertChar && !isEqual && treeToken.tokenType == MaskTokenType.MaskTokenTypeSeparator) {
                    //Разделитель маски принимаем, не сдвигаясь по введённому тексту
                    isAccepted = true;
                    // The index is not advanced, so the same input character is tried on the next
                    // token. Example: mask "+7(999)" with input "912" takes '+', '7' and '('
                    // empty, then fills the slots.
                    isPrevToken = true;
                } else {
                    isAccepted = isEqual;
                }
            } else if (tokenIsLast) {
                // Past the end of the input, every token is accepted as an empty placeholder, so
                // the path runs on through the remaining required tokens.
                isAccepted = true;
            }

            //Основной алгоритм
            if (treeToken.tokenType == MaskTokenType.MaskTokenTypeRoot ? true : isAccepted) {
                //Заполняем значение для токена
                if (treeToken.tokenType != MaskTokenType.MaskTokenTypeRoot) {
                    // Written into the tree token itself; the path holds tree nodes, so the next
                    // search overwrites these values.
                    treeToken.tokenTextValue = (isEqual ? tokensInput.get(currInputTokenIndex).tokenTextValue : "");
                    // Kept so TextWithHolderInsert can find where a given input character landed.
                    treeToken.tokenTextID = (isEqual ? tokensInput.get(currInputTokenIndex).tokenID : -1);

                    //Заполняем список управления состояним TextToMaskPath
                    pathL.add(treeToken);

                    //Если следующий символ, то переходим к следующему токены
                    if (!isPrevToken) {
                        int nextIndex = currInputTokenIndex + 1;
                        // True once this token took the last input character, or when no input was
                        // left.
                        isEnd = nextIndex >= tokensInput.size();

                        // insertChar advances past a mismatched character too; by default only a
                        // match moves the index.
                        if (insertChar || isEqual) {
                            currInputTokenIndex++;
                        }
                    }
                }

                //Если последний символ и простой режим или к программа уже нашла решение и ищет как быстро вернуть result
                if (!isEnd || tokenIsLast) {
                    //Далее isEnd хранит результат поиска по ветвям
                    Boolean nextIsCharBranch = isEnd ? doNotMoveNext : nextIsChar;
                    //Переходим дальше по ветвям дерева
                    if (nextIsCharBranch) {
                        // While input remains, children are tried in order and the first one that
                        // completes a path wins.
                        int currIndex2 = 0;
                        while (currIndex2 < treeToken.tokensNext.size()) {
                            isEnd = TextToMaskPath(treeToken.tokensNext.get(currIndex2), tokensInput, currInputTokenIndex, pathL, insertChar, targetTokenIsChar, nextIsCharBranch, doNotMoveNext, tokenIsLast);
                            //Если нашли решение, что прерываем все циклы
                            if (isEnd) break;
                            currIndex2++;
                        }
                    } else {
                        // Once the input is used up, children are tried from last to first and
                        // optional ones are skipped until some child fails, so the placeholders
                        // follow the required chain.
                        for (int i = treeToken.tokensNext.size() - 1; i >= 0; i--) {
                            if (isEnd && !treeToken.tokensNext.get(i).tokenIsRequired) {
                                continue;
                            }
                            isEnd = TextToMaskPath(treeToken.tokensNext.get(i), tokensInput, currInputTokenIndex, pathL, insertChar, targetTokenIsChar, nextIsCharBranch, doNotMoveNext, tokenIsLast);
                            //Если нашли решение, что прерываем все циклы
                            if (isEnd) break;
                        }
                    }

                    //Если ключевая ветвь не нашлась, удаялем последний токен из списка управления
                    if (!isEnd && pathL.size() > 0) {
                        // Backtracks by dropping this token; its children have already removed
                        // their own entries, so this token is last. At the root the list is then
                        // empty, hence the size check.
                        pathL.remove(pathL.size() - 1);
                    }
                }
            }

            // A leaf reached with input still left returns false; one reached with the input used
            // up returns true.
            return isEnd;
        }

        /**
         * Формируем пути следования по дереву управления
         *
         * @return Истина, если пути сформированы
         */
        Boolean TextToMaskPath(MaskToken treeToken,
                               List<MaskToken> tokensInput,
                               List<MaskToken> pathL) {
            // Defaults: only matching characters are consumed, separators must match the
            // character, and the path is always filled to the end with placeholders.
            return TextToMaskPath(treeToken, tokensInput, 0, pathL, false, true, true, false, true);
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Текст с удержанием: отображение">

        /**
         * Возвращает текстовую строку, собранную из токенов
         *
         * @param tokens    токены
         * @param emptyChar пустой символ, который будет заполнять свободные места
         * @return Текст с внедрёнными разделителями
         */
        String TokensToText(List<MaskToken> tokens, String emptyChar) {
            // Separators always show their mask text whether entered or not; slots show their
            // character or emptyChar, e.g. "+7(9__)" with "_".
            String retStr = "";

            if (tokens != null) {
                for (MaskToken token : tokens) {
                    if (token.tokenType == MaskTokenType.MaskTokenTypeSeparator) {
                        retStr += token.tokenMaskValue;
                    } else {
                        retStr += (token.tokenTextValue != "") ? token.tokenTextValue : emptyChar;
                    }
                }
            }

            return retStr;
        }

        /**
         * Преобразовывает введённые значения в текст
         *
         * @param inputText - введённый текст
         * @return Результат: удалось вставить значения или нет Истина, если введёные значения можно преобразовывать в текст, иначе возвращает ложь и последнею рабочую версию текста
         */
        public Boolean setTextWithHolder(String inputText) {
            // Null counts as empty input, which yields a path of placeholders only.
            if (inputText == null) {
                inputText = "";
            }
            List<MaskToken> tokens = TextToTokens(inputText, false);
            return setTextWithHolder(tokens);
        }

        public Boolean setTextWithHolder(List<MaskToken> tokens) {
            Boolean verificaion = true;
            List<MaskToken> currentPathL = new ArrayList<MaskToken>();
            textWithHolderPath.clear();
            // On success the new tokens become the kept text.
            verificaion = TextToMaskPath(maskToken, tokens, currentPathL);
            if (verificaion) {
                textWithHolderTokens.clear();
                textWithHolderTokens = tokens;
            } else {
                // The failed search has backtracked everything out of currentPathL, so it is
                // rebuilt from the previous tokens and the shown text goes back to the last
                // version that fitted.
                TextToMaskPath(maskToken, textWithHolderTokens, currentPathL);
            }
            textWithHolderPath = currentPathL;

            return verificaion;
        }

        /**
         * Возвращает текстовую строку с удержнием
         *
         * @return Текущее значение со всеми инструментами маски
         */
        public String getTextWithHolder() {
            // Empty when no mask is set.
            return maskToken.tokensNext.size() > 0 ? TokensToText(textWithHolderPath, emptySymbol) : "";
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Управление курсором">

        /**
         * Возвращает локации, в которые можно вставить текст
         *
         * @return Список локаций для вставки позиции
         */
        public Integer[] GetTextInputPositions() {
            // Path indices equal character offsets in getTextWithHolder as long as emptySymbol is
            // one character, because each path token renders as one character.
            List<Integer> textInputPositions = new ArrayList<Integer>();
            for (int i = 0; i < textWithHolderPath.size(); i++) {
                if ((textWithHolderPath.get(i).tokenType == MaskTokenType.MaskTokenTypeDigit ||
                        textWithHolderPath.get(i).tokenType == MaskTokenType.MaskTokenTypeLetter ||
                        textWithHolderPath.get(i).tokenType == MaskTokenType.MaskTokenTypeStar)) {
                    textInputPositions.add(i);
                    // The index after a slot that is followed by a separator is also offered when
                    // that slot's tree children include another slot, which means the separator is
                    // optional. Example: "9[-]9" with "12" gives path 1,-,2 and positions [0, 1,
                    // 2].
                    if (i + 1 < textWithHolderPath.size() && textWithHolderPath.get(i + 1).tokenType == MaskTokenType.MaskTokenTypeSeparator) {
                        for (MaskToken tokenNext : textWithHolderPath.get(i).tokensNext) {
                            if (tokenNext.tokenType == MaskTokenType.MaskTokenTypeDigit ||
                                    tokenNext.tokenType == MaskTokenType.MaskTokenTypeLetter ||
                                    tokenNext.tokenType == MaskTokenType.MaskTokenTypeStar) {
                                textInputPositions.add(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
            return textInputPositions.toArray(new Integer[textInputPositions.size()]);
        }

        /**
         * Возвращает локацию, в которую можно вставить текст
         *
         * @return Последняя позиция для возможной вставки
         */
        public int getLastInputPosition() {
            // Starts from the first input position, so the path must hold at least one slot.
            int retInt = GetTextInputPositions()[0];
            for (int i = 0; i < textWithHolderPath.size(); i++) {
                if (textWithHolderPath.get(i).tokenType == MaskTokenType.MaskTokenTypeDigit ||
                        textWithHolderPath.get(i).tokenType == MaskTokenType.MaskTokenTypeLetter ||
                        textWithHolderPath.get(i).tokenType == MaskTokenType.MaskTokenTypeStar) {
                    // The first empty slot wins; if every slot is filled, the result is just past
                    // the last one. Example: "+7(9__)" gives 4.
                    if (textWithHolderPath.get(i).tokenTextValue == "") {
                        retInt = i;
                        break;
                    }

                    retInt = i + 1;
                }
            }
            return retInt;
        }

        /**
         * Возвращает позицию курсора между Minimum и Maximum
         *
         * @param cursorPos позиция курсора для корректировки
         * @return корректную позицию курсора
         */
        public int CorrectCursorPos(int cursorPos) {
            // Both bounds come from the current path, so they change as text is entered.
            int cursorPosMin = GetTextInputPositions()[0];
            int cursorPosMax = getLastInputPosition();

            if (cursorPos < cursorPosMin) {
                cursorPos = cursorPosMin;
            }

            if (cursorPos > cursorPosMax) {
                cursorPos = cursorPosMax;
            }
            return cursorPos;
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Действия с текстом">

        /**
         * Вставлет введённые значения в текст
         *
         * @param pos       позиция курсора в тексте для вставки
         * @param inputText введённый текст
         * @return позиция следующего курсора для введёного текста
         */
        public int TextWithHolderInsert(int pos, String inputText) {
            // A position past the end means appending.
            pos = pos >= textWithHolderPath.size() ? textWithHolderPath.size() : pos;
            if (inputText == null || inputText.isEmpty()) {
                return -1;
            }

            //Создаём список введённых токенов, аля список обновления
            List<MaskToken> newTokens = new ArrayList<MaskToken>();
            List<MaskToken> tokensInternal = TextToTokens(inputText, true);
            // The copies made below get new IDs, but the inserted tokens keep theirs, so only this
            // ID can match a tokenTextID in the rebuilt path.
            int lastInputedID = tokensInternal.get(tokensInternal.size() - 1).tokenID;
            //Создаём список расширенных токенов способной вместить результат обновления
            for (MaskToken token : textWithHolderPath) {
                // Copies keep type and text, so filled slots and consumed separators go back into
                // the search as input.
                newTokens.add(token.TokenCopy());
            }
            //Добавляем введённые значения
            newTokens.addAll(pos, tokensInternal);

            //Убираем все не введёные значения
            for (int i = 0; i < newTokens.size(); i++) {
                // Drops placeholders and separators that were taken without consuming, leaving
                // only real characters; i-- makes up for the shift after a removal.
                if (!newTokens.get(i).TokenIsInputed()) {
                    newTokens.remove(i);
                    i--;
                }
            }

            //Если введённые данные можно использовать
            if (setTextWithHolder(newTokens)) {
                // The cursor goes after the slot that holds the last inserted character, then on
                // to the next input position at or after it. Example: inserting "5" at 3 into
                // "+7(___)" gives 4.
                int retInt = 0;
                for (int i = 0; i < textWithHolderPath.size(); i++) {
                    if (lastInputedID == textWithHolderPath.get(i).tokenTextID) {
                        retInt = i + 1;
                    }
                }
                for (int i : GetTextInputPositions()) {
                    if (i >= retInt) {
                        return i;
                    }
                }
                // No input position lies at or after retInt, so the cursor stays just after the
                // inserted text.
                return retInt;
            }
            // Rejected; setTextWithHolder has already restored the previous path.
            return -1;
        }

        /**
         * Удаляет символы из текста
         *
         * @param pos         позиция начала удаления
         * @param deleteCount количество удаляемых символов
         * @return позиция курсора после удаления или -1
         */
        public int textWithHolderDelete(int pos, int deleteCount) {
            // Nonpositive counts and negative positions delete nothing and return -1.
            if (pos > -1 && deleteCount > 0) {
                List<MaskToken> newTokens = new ArrayList<MaskToken>();
                int retInt = -1;
                for (int i = 0; i < textWithHolderPath.size(); i++) {
                    if (i < pos || i >= pos + deleteCount) {
                        // Placeholders and separators taken without input are dropped and rebuilt
                        // by the search.
                        if (textWithHolderPath.get(i).TokenIsInputed()) {
                            if (i < pos) {
                                // The cursor lands after the last kept character before pos, or
                                // stays -1 if there is none.
                                retInt = i + 1;
                            }
                            newTokens.add(textWithHolderPath.get(i));
                        }
                    }
                }

                //Если введённые данные можно использовать
                if (setTextWithHolder(TokensToText(newTokens, ""))) {
                    // The text is rebuilt with "" placeholders, so only entered characters are
                    // parsed again. Example: deleting at 4 from "+7(12_)" keeps "1", gives
                    // "+7(1__)" and returns 4.
                    return retInt;
                }
            }
            return -1;
        }
        // </editor-fold>
    }
}
