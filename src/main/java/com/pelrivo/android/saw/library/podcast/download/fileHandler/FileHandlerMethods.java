/*
 * Acts on one named file in an app-private folder and on a preference flag that marks it as saved.
 * The flag key is the folder, an underscore and hash(), so save, isAvailable and delete all read
 * or write the same key.
 */
package com.pelrivo.android.saw.library.podcast.download.fileHandler;

import android.content.Context;

import com.pelrivo.android.saw.library.podcast.ZPreferences;
import com.pelrivo.android.saw.library.util.HashingHelper;

import java.io.File;

public class FileHandlerMethods {
    private Context context;
    private String inFolder;
    private String name;
    private String extension;

    protected FileHandlerMethods(Context context, String inFolder, String name, String extension) {
        this.context = context;
        this.inFolder = inFolder;
        this.name = name;
        this.extension = extension;
    }

    /**
     * Returns false when the file is absent or could not be removed, but the saved flag is removed
     * in either case.
     */
    public boolean delete() {
        File file = new File(context.getDir(inFolder, Context.MODE_PRIVATE), name);
        boolean status = false;

        if (file.exists()) {
            status = file.delete();
        }

        ZPreferences.with(context).remove(inFolder + "_" + hash());

        return status;
    }

    public String fullPath() {
        File file = new File(context.getDir(inFolder, Context.MODE_PRIVATE), name);

        // Gives an empty string, not null, when the file does not exist.
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * For example, name "ep1" with extension "mp3" gives the MD5 string of "ep1" followed by
     * ".mp3".
     */
    public String hash() {
        return HashingHelper.StringToMD5(name) + "." + extension;
    }

    /**
     * Reads only the flag, so it answers true from save() until delete(), whatever the file's
     * state on disk.
     */
    public boolean isAvailable() {
        return ZPreferences.with(context).getBoolean(inFolder + "_" + hash(), false);
    }

    public void save(long lastModified) {
        ZPreferences.with(context).putBoolean(inFolder + "_" + hash(), true);
        // The timestamp is stored under the bare name, not under the hashed flag key.
        ZPreferences.with(context).putLong(name, lastModified);
    }
}
