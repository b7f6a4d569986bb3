/*
 * Turns WebView download requests into DownloadManager jobs saved to the public Downloads folder.
 * Each job carries the page's cookies and user agent so that the server sees the same session. The
 * file name comes from Content-Disposition when that yields one, and otherwise from
 * URLUtil.guessFileName.
 */
package app.ui.handlers;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.io.File;

import smsgateway.sms8.io.ui.MainActivity;

public final class FileDownloadListener implements DownloadListener {

    public final MainActivity activity;

    public FileDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // Without a DownloadManager the download is dropped with no message.
        if (activity.downloadManager == null) {
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);

        String fileName = "";

        if (!TextUtils.isEmpty(contentDisposition)) {
            // Takes the part after the first semicolon, strips filename= and the quotes, then
            // keeps only the last path segment: attachment; filename="dir/report.pdf" gives
            // report.pdf.
            String[] split = contentDisposition.split(";");

            if (split.length > 1) {
                fileName = split[1].replace("filename=", "").replace("\"", "");
                fileName = new File(fileName).getName();

                // A name of . or .. does not denote a file, so it is cleared and the guessed name
                // is used instead.
                if (fileName.trim().equals(".") || fileName.trim().equals("..")) {
                    fileName = "";
                }
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        }

        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        activity.downloadManager.enqueue(request);
    }

}
