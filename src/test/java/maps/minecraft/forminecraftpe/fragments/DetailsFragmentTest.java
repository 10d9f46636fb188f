/*
 * Tests the details screen against a real HTTP server on the loopback address, which serves a
 * one-world zip and a body that is not a zip and answers 404 for any other path. Downloads run on
 * a background thread and report back through the main looper, so waitFor sleeps and idles that
 * looper until a result shows. The checks cover installing the world and opening the game, falling
 * back to the backup address, keeping that fallback and the error toast after the screen is left,
 * and the screen's texts, scrolling, locale and store button.
 */
package maps.minecraft.forminecraftpe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.redstonemaps.mcpe.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import maps.minecraft.forminecraftpe.MainActivity;
import maps.minecraft.forminecraftpe.MainActivityTest;
import maps.minecraft.forminecraftpe.datamodel.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailsFragmentTest {
    private HttpServer server;
    private String base;
    private MainActivity activity;

    @Before
    public void serveAWorldAndABrokenZip() throws Exception {
        ByteArrayOutputStream world = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(world)) {
            // The zip holds only a file entry and no directory entry, so installing must create
            // Test World itself.
            zip.putNextEntry(new ZipEntry("Test World/level.dat"));
            zip.write("level".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/world.zip", world.toByteArray());
        serve("/broken.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = MainActivityTest.launch();
        // Granted up front so that opening the details asks for nothing.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // A fixed body length sets Content-Length, so the downloader can publish percentages.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void installGame() {
        // Registering a launcher activity for the game's package makes getLaunchIntentForPackage
        // non-null, so canAccessMCPE is true and the game can be opened after the install.
        ComponentName game = new ComponentName(MainActivity.GAME_PACKAGE, MainActivity.GAME_PACKAGE + ".MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    private void download(String url, String backup) {
        Map map = new Map("Test World", base + "/world.jpg", url, "A test world.", "Test");
        map.setMapUrlBackup(backup);
        // The map is built here rather than taken from the catalogue, and it is not premium, so it
        // is never locked; only its name and addresses matter.
        MainActivityTest.openDetails(activity, map).getView().findViewById(R.id.details_button_download).performClick();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s in all; idling the looper each round lets
        // onPostExecute and the fragment's reactions run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void downloadInstallsTheWorldAndOpensTheGame() throws Exception {
        installGame();
        download(base + "/world.zip", null);
        assertWorldInstalledAndGameOpened();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog was shown for the download and had been dismissed by the time the
        // game opened.
        assertFalse(progress.isShowing());
    }

    @Test
    public void brokenZipFallsBackToTheBackupUrl() throws Exception {
        installGame();
        // The first body is not a zip, so install fails and onFailure follows, which leaves the
        // backup address as the only source of the world.
        download(base + "/broken.zip", base + "/world.zip");
        assertWorldInstalledAndGameOpened();
    }

    @Test
    public void leavingTheDetailsDuringADownloadKeepsTheBackupAndItsErrorToast() throws Exception {
        download(base + "/broken.zip", base + "/world.zip");
        // Leaving at once, while the task is still running: the backup attempt and its result must
        // still happen without the screen.
        activity.onBackPressed();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is taken after Back, so it is the one this download showed.
        waitFor(() -> !progress.isShowing() && installedLevel().exists());
        assertWorldInstalled();

        download(base + "/missing.zip", base + "/missing-too.zip");
        activity.onBackPressed();
        // Both addresses give 404, so the only outcome left is the error toast, which still shows
        // though the details screen is gone.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_error_list_download), ShadowToast.getTextOfLatestToast());
    }

    private void assertWorldInstalledAndGameOpened() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.GAME_PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());
        assertWorldInstalled();
    }

    private static File installedLevel() {
        // The same place MapDownloader writes: the external storage root, then WORLDS_PATH, then
        // the zip entry name.
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/Test World/level.dat");
    }

    private static void assertWorldInstalled() throws Exception {
        assertEquals("level", new String(Files.readAllBytes(installedLevel().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failingBackupShowsTheErrorToast() throws Exception {
        download(base + "/missing.zip", base + "/missing-too.zip");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_error_list_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowTheMapAndScrollTheImageAtHalfSpeed() {
        View details = MainActivityTest.openDetails(activity, activity.allList.get(0)).getView();
        // The view named for the category holds the map's name.
        assertEquals("Parkour Run", text(details, R.id.details_textview_category));
        assertEquals("Jump across forty levels of parkour.", text(details, R.id.details_textview_description));
        assertEquals(activity.getString(R.string.btn_download), text(details, R.id.details_button_download));

        View scrollView = details.findViewById(R.id.scroll_view);
        // A tall description makes the content taller than the 500 px viewport, so the scroll to
        // 301 is not clamped.
        details.findViewById(R.id.details_textview_description).setMinimumHeight(5000);
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 500, 500);
        scrollView.scrollTo(0, 301);
        // The image moves by half the scroll in whole pixels, rounded down: a scroll of 301 gives
        // 150.
        assertEquals(150f, details.findViewById(R.id.details_imageview).getTranslationY(), 0f);
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianDeviceShowsTheRussianDescriptionWhereThereIsOne() {
        View parkour = MainActivityTest.openDetails(activity, activity.allList.get(0)).getView();
        // Parkour Run has a Russian text in the catalogue, so that text is shown under the ru
        // locale.
        assertEquals("Прыгайте через сорок уровней паркура.", text(parkour, R.id.details_textview_description));
        View island = MainActivityTest.openDetails(activity, activity.allList.get(1)).getView();
        // Survival Island has no Russian text, so its English description is kept.
        assertEquals("Start with one tree on a small island.", text(island, R.id.details_textview_description));
    }

    @Test
    public void secondButtonOpensTheStorePage() {
        View details = MainActivityTest.openDetails(activity, activity.allList.get(0)).getView();
        details.findViewById(R.id.app_install).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address is WEB_MARKET_URL followed by a fixed package id.
        assertEquals(DetailsFragment.WEB_MARKET_URL + "minecraftmaps.mapsforminecraft.forminecraftpe", store.getDataString());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
