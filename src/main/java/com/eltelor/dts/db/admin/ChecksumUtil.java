package com.eltelor.dts.db.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksums of the data files an export writes and an import checks: the import config holds
 * one property per file, keyed by getChecksumKey, valued by getFileChecksum in decimal.
 */
public class ChecksumUtil {

    /** "CRC" + the file's name (without its directory) */
    public static String getChecksumKey(String fileName) {
        return "CRC" + new File(fileName).getName();
    }

    /** the CRC32 of the file's bytes */
    public static long getFileChecksum(String fileName) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = new FileInputStream(fileName);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                crc.update(buf, 0, n);
            }
        }
        finally {
            in.close();
        }
        return crc.getValue();
    }
}
