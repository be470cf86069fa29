package com.yy.yycloud.bs2.downloader.impl;

import com.yy.yycloud.bs2.BS2Consts;
import com.yy.yycloud.bs2.BS2Factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names the local files of downloads and checks them.
 */
public class DownloaderVerify {

    private static final String DOWNLOAD_DIR = "bs2download";

    /**
     * The file is named by the SHA-1 of the url, which any file system takes whatever the key holds.
     */
    public String genDownloadUrlFile(String url) {
        MessageDigest digest = sha1();
        digest.update(url.getBytes(StandardCharsets.UTF_8));
        return new File(getDownloadDir(), toHex(digest.digest()) + DownloadTask.TMP_SURFIX).getPath();
    }

    /**
     * Compares the SHA-1 of the file with the ETag, ignoring case.
     */
    public int verifySha1(String path, String etag) {
        MessageDigest digest = sha1();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(path)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } catch (IOException e) {
            return BS2Consts.RES.error;
        }
        return toHex(digest.digest()).equalsIgnoreCase(etag) ? BS2Consts.RES.success : BS2Consts.RES.error;
    }

    /**
     * Free bytes where the downloads are kept.
     */
    public long getRomFeeBlockSize() {
        return getDownloadDir().getUsableSpace();
    }

    private File getDownloadDir() {
        File dir = new File(BS2Factory.getInstance().getContent().getFilesDir(), DOWNLOAD_DIR);
        dir.mkdirs();
        return dir;
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
