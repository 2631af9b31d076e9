package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Toolkit {

    public static boolean isNullOrEmpty(String s) { return s == null || s.isEmpty(); }

    /** Formats a time in ms; a null pattern gives the form the content API takes ("yyyy-MM-dd%20HH:mm"). */
    public static String dateStringFromLong(long millis, String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd%20HH:mm" : pattern).format(new Date(millis));
    }

    /** Copies every packaged asset, keeping its folders, into dir (existing files are overwritten). */
    public static void copyAssets(Context context, String dir) {
        copyAssetDir(context.getAssets(), "", new File(dir));
    }

    private static void copyAssetDir(AssetManager assets, String path, File target) {
        try {
            target.mkdirs();
            for (String name : assets.list(path)) {
                String child = path.isEmpty() ? name : path + "/" + name;
                String[] sub = assets.list(child);
                if (sub != null && sub.length > 0) {
                    copyAssetDir(assets, child, new File(target, name));
                } else {
                    try (InputStream in = assets.open(child)) {
                        copy(in, new File(target, name));
                    }
                }
            }
        } catch (IOException e) {
            Log.e("Toolkit", "copyAssets " + path, e);
        }
    }

    /** Extracts every entry of zip under dir, making the directories; entries outside dir are refused. */
    public static void unzip(File zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File f = new File(dir, e.getName());
                if (!f.getCanonicalPath().startsWith(root)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) f.mkdirs();
                else copy(in, f);
            }
        }
    }

    /** Writes the rest of the stream to the file (making its directory); the stream stays open. */
    private static void copy(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }
}
