/*
 * Loads a text file from the app's assets into a String, line by line through a buffered reader.
 */
package com.orange.note.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读文本文件工具类
 */
public class AssetReader {
    private AssetReader() {
    }

    /**
     * 加载应用文件包中assets目录下的文本文件内容
     *
     * @param fileName assets下的文件名
     * @return 文本内容
     */
    public static String readAssetFile(Context context, String fileName) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder jsonStr = new StringBuilder();
        String jsonLine;
        try {
            isr = new InputStreamReader(context.getAssets().open(fileName));
            br = new BufferedReader(isr);
            // readLine strips line terminators and nothing is added back, so "a\nb" comes back as
            // "ab". This suits content such as JSON, but not text whose line breaks matter.
            while (null != (jsonLine = br.readLine())) {
                jsonStr.append(jsonLine);
            }
            return jsonStr.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an asset name that doesn't exist, yields null rather than an
            // exception; the finally block still closes both readers.
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
