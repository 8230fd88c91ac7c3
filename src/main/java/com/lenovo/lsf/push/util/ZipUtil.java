/*
 * Unpacks every entry of a zip file under destDir, keeping each entry's relative path. Any I/O
 * error stops extraction and is only logged, so the caller gets no signal, and files already
 * written stay in place.
 */
package com.lenovo.lsf.push.util;

import android.content.Context;

import com.lenovo.lsf.push.log.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {

	private ZipUtil() {
	}

	/** Extracts the zip into destDir. */
	public static void unzip(Context context, String zipPath, String destDir) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Directory entries may be missing or may come later in the archive, so the parent
				// folders are made before each file is opened.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int n;
					// in.read returns data only for the current entry and returns -1 at its end,
					// so this loop copies one file.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				}
			}
		} catch (IOException e) {
			Log2.error(context, "ZipUtil", "unzip " + zipPath + " : " + e);
		}
	}
}
