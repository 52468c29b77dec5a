package com.calnonia.util;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import com.calnonia.core.model.AbsModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Pinyin of names (through the platform's Han-Latin transliteration) and the letter index of
 * sorted contact lists that the side bars show.
 */
public class CollectionUtil {

    private static Transliterator hanToLatin;

    private static synchronized Transliterator transliterator() {
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return hanToLatin;
    }

    // ---------- pinyin ----------

    /** "张三" gives "zhang san"; other text is lower-cased as it is. */
    public static String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return transliterator().transliterate(text).trim();
        } catch (Exception e) {
            return text.toLowerCase(Locale.ROOT);
        }
    }

    public static String getPinyin(String text) { return toPinyin(text); }
    public static String getSortKey(String text) { return toPinyin(text); }

    /** The pinyin without the spaces between syllables: "zhang san" gives "zhangsan". */
    public static String getAllPinYin(String sortKey) {
        return sortKey == null ? "" : sortKey.replace(" ", "");
    }

    /** First letter of each syllable: "zhang san" gives "zs". */
    public static String getAbbreviation(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : pinyin.trim().split("\\s+")) {
            if (part.length() > 0) {
                sb.append(part.charAt(0));
            }
        }
        return sb.toString();
    }

    /** Full pinyin, initials and the text itself, for matching a search. */
    public static String getPinyinAndChars(String text) {
        String pinyin = toPinyin(text);
        return getAllPinYin(pinyin) + " " + getAbbreviation(pinyin) + " " + (text == null ? "" : text);
    }

    /** The index letter of an upper-cased sort key: its first letter A-Z, else "#". */
    public static String getFirstAlpha(String sortKey) {
        if (TextUtils.isEmpty(sortKey)) {
            return "#";
        }
        char c = sortKey.charAt(0);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public static String toAlpha(String sortKey) { return getFirstAlpha(sortKey); }

    // ---------- letter index of a sorted list ----------

    /** Each index letter of the list with the position of its first model. */
    public static HashMap<Character, Integer> getLetterPositions(List<? extends AbsModel> list) {
        HashMap<Character, Integer> positions = new HashMap<>();
        if (list == null) {
            return positions;
        }
        for (int i = 0; i < list.size(); i++) {
            AbsModel model = list.get(i);
            if (model == null) {
                continue;
            }
            Character letter = model.getTopChar();
            if (!positions.containsKey(letter)) {
                positions.put(letter, i);
            }
        }
        return positions;
    }

    public static HashMap<Character, Integer> buildLetterMap(List<? extends AbsModel> list) { return getLetterPositions(list); }
    public static HashMap<Character, Integer> buildLetterIndex(List<? extends AbsModel> list) { return getLetterPositions(list); }
    public static HashMap<Character, Integer> createIndexMap(List<? extends AbsModel> list) { return getLetterPositions(list); }
    public static HashMap<Character, Integer> toIndexData(List<? extends AbsModel> list) { return getLetterPositions(list); }
    public static HashMap<Character, Integer> getLetters(List<? extends AbsModel> list) { return getLetterPositions(list); }
    public static HashMap<Character, Integer> getSectionLetters(List<? extends AbsModel> list) { return getLetterPositions(list); }
    public static HashMap<Character, Integer> collectTopChars(List<? extends AbsModel> list) { return getLetterPositions(list); }
    public static HashMap<Character, Integer> toList(List<? extends AbsModel> list) { return getLetterPositions(list); }

    // ---------- collections ----------

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int countOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static <T> ArrayList<T> copyOf(Collection<T> collection) {
        return collection == null ? new ArrayList<T>() : new ArrayList<T>(collection);
    }
}
