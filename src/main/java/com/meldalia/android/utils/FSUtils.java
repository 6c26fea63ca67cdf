/*
 * Maps each catalogue id to a folder under a per-package root on external storage, and fills that
 * folder from a zip stream. hasCatalog counts a catalogue as present only once its catalog.xml
 * exists. The two image paths are built as strings under the same folder.
 */
package com.meldalia.android.utils;

import android.content.Context;
import android.os.Environment;

import com.meldalia.android.beans.Catalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The catalogues' folders on external storage.
 */
public class FSUtils {
    private File root;

    public FSUtils(Context context) {
        // The root is <external storage>/<package name>/Sampleapp; nothing is created here.
        root = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/Sampleapp");
    }

    public File getCatalogPath(String catalogId) {
        return new File(root, catalogId);
    }

    public boolean hasCatalog(String catalogId) {
        return new File(getCatalogPath(catalogId), "catalog.xml").exists();
    }

    public String getCatalogImagesLdPath(Catalog catalog) {
        // For the id garden this gives <root>/garden/images_ld.
        return getCatalogPath(catalog.getCatalogId()) + File.separator + "images_ld";
    }

    public String getCatalogImagesHdPath(Catalog catalog) {
        return getCatalogPath(catalog.getCatalogId()) + File.separator + "images_hd";
    }

    /** Unpacks a zip into the catalogue's folder. */
    public void unzip(InputStream in, String catalogId) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File file = new File(getCatalogPath(catalogId), entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Parent folders are made here too, because a zip need not list directory entries
            // before their files.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            // read returns -1 at the end of the current entry, which ends the copy.
            for (int n; (n = zip.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            out.close();
        }
        zip.close();
    }
}
