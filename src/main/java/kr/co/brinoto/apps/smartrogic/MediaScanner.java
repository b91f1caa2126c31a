/*
 * Adds one file to the media store: the constructor connects to the scanner service, the scan
 * starts only when the connection callback fires, and the connection is closed when the scan
 * completes.
 */
package kr.co.brinoto.apps.smartrogic;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	
	private final MediaScannerConnection mMediaScanner;
	private final File mFile;

	public MediaScanner(Context context, File file) {
		mFile = file;
		mMediaScanner = new MediaScannerConnection(context, this);
		mMediaScanner.connect();
	}

	public void onMediaScannerConnected() {
	    mMediaScanner.scanFile(mFile.getAbsolutePath(), "application/vnd.google-apps.folder");
	}

	public void onScanCompleted(String path, Uri uri) {
	    mMediaScanner.disconnect();
	}
}
