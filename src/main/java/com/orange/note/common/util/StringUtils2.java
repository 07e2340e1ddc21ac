/*
 * String helpers: joining chosen or all list elements, joining an integer set, testing for an
 * http(s) prefix, and parsing a bracketed comma list of ints. joinNonEmptyAt returns "" for empty
 * input. joinWithSpaces and joinIntegers return null when CollectionUtils reports the collection
 * empty, and parseIntArray returns null for an empty string.
 */
package com.orange.note.common.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Set;

public class StringUtils2 {
    private  StringUtils2(){}
    /**
     * The three indices must be valid for the list, or get throws. Null or empty entries are
     * skipped. For example, ["a","","c"] with 0,1,2 gives "a,c", and ["a","b",""] first builds
     * "a,b," and then drops the final comma to give "a,b".
     */
    public static String joinNonEmptyAt(List<String> list, int startIdx, int midIdx, int endIdx) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(list.get(startIdx))) {
            sb.append(list.get(startIdx));
            sb.append(",");
        }
        if (!TextUtils.isEmpty(list.get(midIdx))) {
            sb.append(list.get(midIdx));
            sb.append(",");
        }
        if (!TextUtils.isEmpty(list.get(endIdx))) {
            sb.append(list.get(endIdx));
        }
        if (sb.toString().endsWith(",")) {
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    /**
     * Each element is followed by a space, so ["a","b"] gives "a b " with a trailing space.
     */
    public static String joinWithSpaces(List<String> list) {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String s : list) {
            builder.append(s).append(" ");
        }
        return builder.toString();
    }
    /**
     * Elements follow the set's iteration order. {3,7} gives "3,7,", and then the last comma is
     * removed.
     */
    public static String joinIntegers(Set<Integer> set) {
        if (CollectionUtils.isCollectionEmpty(set)) {
            return null;
        }
        StringBuilder sBuilder = new StringBuilder();
        for (Integer i : set) {
            sBuilder.append(i).append(",");
        }
        if(sBuilder.length() > 0) {
            sBuilder.deleteCharAt(sBuilder.length() - 1);
        }
        return sBuilder.toString();
    }

    public static boolean isHttpUrl(String filePath) {
        return !TextUtils.isEmpty(filePath)
                && (filePath.startsWith("https://") || filePath.startsWith("http://"));
    }

    /**
     * All brackets are removed, the rest is split on commas and each piece is trimmed. "[1, 2,3]"
     * gives {1,2,3}. A piece that is not an integer makes Integer.valueOf throw
     * NumberFormatException; "[]" leaves one empty piece, which does the same.
     */
    public static int[] parseIntArray(String intArrayStr) {
        if (TextUtils.isEmpty(intArrayStr)) {
            return null;
        }
        String rawStr = intArrayStr.replace("[", "").replace("]", "");
        String[] strArray = rawStr.split(",");

        int[] result = new int[strArray.length];

        for (int i=0; i<strArray.length; i++){
            result[i] = Integer.valueOf(strArray[i].trim());
        }
        return result;
    }
}
