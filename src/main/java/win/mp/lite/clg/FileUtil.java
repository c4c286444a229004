package win.mp.lite.clg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtil {
	
	/**
	 * Returns the file path behind a picked URI: a file: URI gives its path, a content: URI the
	 * _data column of its row; a document of the external-storage provider maps to its storage
	 * path and one of the media provider to its MediaStore row. Null when none is known.
	 */
	public static String convertUriToFilePath(final Context context, final Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			final String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[] {split[1]});
			}
		} else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}
	
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, selection, selectionArgs, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		}
		return null;
	}
}
