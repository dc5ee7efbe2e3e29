/*
 * Splits a note file or directory name into key, version and suffix, where the version is the
 * number after the last underscore.
 */
package com.android.mznote.cloud.data;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.tool.RecordTrack;

import java.io.File;

/**
 * 文件名样式：文件名_版本号 目录样式：目录名_版本号
 */
public class LocalFileInfo {
    public static final String VERSION_SPLIT = "_";
    public static final int NEW_VERSION = 0; // 定义最新版本号
    public String Path = null; // 文件全路径
    public String Name = null; // 文件全名
    public String Key = null; // 文件名（没有版本号、没有后缀名）
    public int Version = 0; // 版本号
    public String Suffix = null; // 后缀名
    public String NewKey = null; // 最新版本文件名

    /**
     * 初始化，并且判断是文件还是目录
     */
    public LocalFileInfo(String fileName) {
        Path = SDUtil.getNotePath() + File.separator + fileName;
        Name = fileName;
        File logicFile = new File(Path);

        String[] temp = null;
        // Anything that is not a regular file, including a missing path, is parsed as a directory
        // with no suffix.
        if (logicFile.isFile()) {
            temp = Name.split("\\.");
            Suffix = "." + temp[temp.length - 1];
            temp = Name.replace(Suffix, "").split(VERSION_SPLIT);
        } else {
            temp = Name.split(VERSION_SPLIT);
            Suffix = "";
        }

        // A name whose last part is not numeric throws NumberFormatException.
        Version = Integer.parseInt(temp[temp.length - 1]);
        // Example: the file "note_3.txt" gives Suffix ".txt", Version 3 and Key "note", by cutting
        // the 5 characters of "3.txt" plus the underscore from the length of 10.
        Key = Name.substring(0, Name.length() - (Version + Suffix).length() - 1);
        
        RecordTrack.d(Path+" "+Name+" "+Key+" "+Version+" "+Suffix);
    }
}
