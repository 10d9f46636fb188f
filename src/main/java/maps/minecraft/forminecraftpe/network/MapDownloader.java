/*
 * Runs one AsyncTask per request. onPreExecute shows the progress dialog on the main thread,
 * doInBackground downloads the zip to the given file and then unpacks it under the game's worlds
 * folder on external storage, and onPostExecute closes the dialog and reports the outcome. An
 * IOException in either step fails the whole task, and the downloaded zip stays at its path either
 * way. Progress is published only while downloading, and only when the response gives a
 * Content-Length.
 */
package maps.minecraft.forminecraftpe.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads a map's zip off the main thread and installs its world into the game's worlds folder.
 */
public class MapDownloader {
    /**
     * Appended to the external storage root's absolute path, which has no trailing slash, hence
     * the leading slash.
     */
    public static final String WORLDS_PATH = "/games/com.mojang/minecraftWorlds/";

    /**
     * Shows the dialog with the percent done, saves url to path, unzips it into the worlds folder, then
     * tells the listener on the main thread.
     */
    public void downloadMap(String url, ProgressDialog progress, LoadingListener listener, String path) {
        // Must be called on the main thread, because onPreExecute runs where execute() is called
        // and touches the dialog; with the default executor, requests made close together run one
        // after another.
        new DownloadTask(url, progress, listener, new File(path)).execute();
    }

    private static class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        private final String url;
        private final ProgressDialog progress;
        private final LoadingListener listener;
        private final File zip;

        DownloadTask(String url, ProgressDialog progress, LoadingListener listener, File zip) {
            this.url = url;
            this.progress = progress;
            this.listener = listener;
            this.zip = zip;
        }

        @Override
        protected void onPreExecute() {
            progress.setProgress(0);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                download();
                // install only starts after download has returned, so the zip is fully written and
                // closed by then.
                install(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + WORLDS_PATH));
                return true;
            } catch (IOException e) {
                Log.e("MapDownloader", "Map " + url + " not installed", e);
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... percent) {
            progress.setProgress(percent[0]);
        }

        @Override
        protected void onPostExecute(Boolean installed) {
            progress.dismiss();
            if (installed) listener.loadingFinished();
            else listener.onFailure();
        }

        private void download() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200 counts as a failure; for example, a 404 for a missing file
                // ends in onFailure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP status " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                    // getContentLength is -1 when the server sends no length, and copy then
                    // publishes no progress.
                    copy(in, out, connection.getContentLength());
                }
            } finally {
                connection.disconnect();
            }
        }

        private void install(File worlds) throws IOException {
            try (ZipFile zipFile = new ZipFile(zip)) {
                for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = entries.nextElement();
                    // Entry names resolve below the worlds folder, so "Test World/level.dat"
                    // becomes worlds/Test World/level.dat; an existing file there is overwritten.
                    File target = new File(worlds, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Zips may list files without their directory entries, so the parent folder is
                    // created here as well.
                    target.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                        // -1 turns progress off while unpacking, so the dialog stays at the
                        // download's last percent.
                        copy(in, out, -1);
                    }
                }
            }
        }

        /** Copies in to out, publishing the percent done when the length is known. */
        private void copy(InputStream in, OutputStream out, long length) throws IOException {
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // done is a long, so done * 100 cannot overflow int on large files: 4096 bytes
                // done of 8192 gives 50.
                if (length > 0) publishProgress((int) (done * 100 / length));
            }
        }
    }
}
