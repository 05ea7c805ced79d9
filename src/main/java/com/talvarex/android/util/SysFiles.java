/*
 * Returns a file's first line, or null when the file cannot be opened or read or is empty.
 */
package com.talvarex.android.util;

import java.io.RandomAccessFile;

public class SysFiles {

    public static String readFirstLine(String path){

        String line = null;

        try{
            RandomAccessFile reader = new RandomAccessFile(path, "r");
            line = reader.readLine();
            reader.close();

        } catch (Exception e) {

        }

        return line;
    }
}
