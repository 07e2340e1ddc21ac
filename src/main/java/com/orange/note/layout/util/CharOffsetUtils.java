package com.orange.note.layout.util;

public class CharOffsetUtils {
    // 将字符串中每个字符的编码加一
    public static String shiftChars(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] += 1;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            result.append(chars[i]);
        }
        return result.toString();
    }
}
