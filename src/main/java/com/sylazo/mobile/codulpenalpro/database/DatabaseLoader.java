package com.sylazo.mobile.codulpenalpro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sylazo.mobile.codulpenalpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the books database shipped in res/raw into the given folder on first use and opens that
 * copy. An existing copy is never replaced, since notes, bookmarks and history are kept in it.
 */
public class DatabaseLoader {

	private final Context context;
	private final String name;
	private final String path;

	public DatabaseLoader(Context context, String name, String path) {
		this.context = context;
		this.name = name;
		this.path = path;
	}

	public void createDataBase() throws IOException {
		File file = new File(path, name);
		// An existing file is left untouched even if it is empty or older than the bundled
		// database.
		if (file.exists()) {
			return;
		}
		InputStream in = context.getResources().openRawResource(R.raw.books);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A partial copy is removed, so the next call still finds no file and copies again
			// instead of returning early.
			file.delete();
			throw e;
		} finally {
			in.close();
		}
	}

	public SQLiteDatabase openDataBase() {
		// The path is joined by plain concatenation, so it must end with a separator to name the
		// file createDataBase wrote.
		return SQLiteDatabase.openDatabase(path + name, null, SQLiteDatabase.OPEN_READWRITE);
	}
}
