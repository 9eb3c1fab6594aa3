/*
 * Downloads a picture from a URL on a new background thread and writes it as a PNG file into a
 * directory, creating the directory first. The call returns at once, and nothing tells the caller
 * when the file is ready or whether the download worked.
 */
package him.hbqianze.school.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Picture helpers.
 */
public class ImageTools {

    /**
     * 把一张网络图片（如第三方登录的头像）保存为 dirPath/fileName.png。
     * 下载在子线程中进行。
     */
    public static void compressPicture1(final String source, final String dirPath, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(source).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    FileOutputStream out = new FileOutputStream(new File(dir, fileName + ".png"));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    // Any failure in the download, decode or write only prints a stack trace; the
                    // caller is not told.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
