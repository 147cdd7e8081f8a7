/*
 * Converts strings to pinyin. Each character is checked against a small override map first, and
 * characters in the CJK range are otherwise looked up in a fixed-width table. The private
 * constructor copies the table from the app assets into the files directory and keeps it open as a
 * read-only RandomAccessFile on the singleton. toPinyin uses that file only for characters the map
 * cannot resolve.
 */
package com.lanritor.contact;

import com.pelvara.lib.sdk.utils.App;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class PinyinUtils{

    private RandomAccessFile pinyinFile;

    /**
     * Consulted before the table; a value found here is appended with no following space.
     */
    private static HashMap<Character, String> pinyinMap;
    static {
        pinyinMap = new HashMap<Character, String>();
        pinyinMap.put('解', "xie");
        pinyinMap.put('单', "shan");
        pinyinMap.put('查', "zha");
        pinyinMap.put('繁', "po");
        pinyinMap.put('种', "chong");
        pinyinMap.put('仇', "qiu");
        pinyinMap.put('千', "jian");
        pinyinMap.put('洗', "xian");
        pinyinMap.put('区', "ou");
        pinyinMap.put('可', "ku");
        pinyinMap.put('食', "si");
        pinyinMap.put('适', "kuo");
        pinyinMap.put('不', "fou");
        pinyinMap.put('曾', "zeng");
        pinyinMap.put('秘', "bi");
        pinyinMap.put('祭', "zhai");
        pinyinMap.put('么', "yao");
        pinyinMap.put('莘', "shen");
        pinyinMap.put('会', "kuai");
        pinyinMap.put('居', "gou");
    }

    private volatile static PinyinUtils instance;

    /**
     * Built lazily on the first CJK lookup, with volatile double-checked locking, so the file is
     * copied once per process unless opening it failed, in which case it is tried again.
     */
    private static PinyinUtils getInstance(){
        if(instance == null || instance.pinyinFile == null){
            synchronized(PinyinUtils.class){
                if(instance == null || instance.pinyinFile == null){
                    instance = new PinyinUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the asset in 1024-byte chunks before opening the copy for reading. Any IOException
     * leaves pinyinFile null, so the next getInstance call builds a new instance and repeats the
     * copy. The finally block also closes streams left open by a failure part-way through.
     */
    private PinyinUtils(){
        InputStream in = null;
        FileOutputStream fos = null;
        try{
            in = App.application.getResources().getAssets().open("pinyin__.txt");
            fos = new FileOutputStream(App.application.getFilesDir() + "/pinyin.txt");
            byte buf[] = new byte[1024];
            int len = in.read(buf);
            while(len > 0){
                fos.write(buf, 0, len);
                len = in.read(buf);
            }
            fos.flush();
            in.close();
            fos.close();

            pinyinFile = new RandomAccessFile(App.application.getFilesDir() + "/pinyin.txt", "r");
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            closeQuietly(in);
            closeQuietly(fos);
        }
    }

    private static void closeQuietly(Closeable c){
        if(c == null)
            return;
        try{
            c.close();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Characters outside 19968..40869 are copied as they are, and those inside are read from the
     * table. Every character not found in the override map is followed by a space unless it is the
     * last one. Any exception stops the loop and returns what was built so far.
     */
    public static String toPinyin(String input){
        int ubUnicode;
        int length = input.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            try{
                ubUnicode = input.charAt(i);
                String pinyinCharacter;
                pinyinCharacter = pinyinMap.get((char)ubUnicode);
                if(pinyinCharacter != null){
                    sb.append(pinyinCharacter);
                }else {
                    if(ubUnicode < 19968 || ubUnicode > 40869) {
                        sb.append((char)ubUnicode);
                    } else {
                        // each CJK character has a fixed 6-byte, space-padded entry in the table
                        synchronized (getInstance().pinyinFile){
                            // 19968 equals 0x4E00, so the first character in range reads bytes 0
                            // to 5, the next one bytes 6 to 11, and so on.
                            ubUnicode=ubUnicode-0x4e00;
                            getInstance().pinyinFile.seek(ubUnicode * 6);
                            for(int j = 0; j < 6; j++){
                                char b = (char)getInstance().pinyinFile.read();
                                if(b != ' ')
                                    sb.append(b);
                            }
                        }
                    }
                    if(i < length - 1)
                        sb.append(' ');
                }
            }catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return sb.toString();
    }


}
