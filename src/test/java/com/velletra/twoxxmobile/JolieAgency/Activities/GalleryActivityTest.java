/*
 * Covers GalleryActivity, which lists a gallery's images from the web service, downloads them by
 * FTP into a temp folder on external storage, shows one full size in a dialog, and uploads an
 * image picked from the media store. Setup writes files under an FTP root, registers a gallery and
 * three image names through the web service, and sets AppData.gallery; no intent extra is given,
 * so the activity takes its gallery from there. MediaProvider answers the picker's URI with a real
 * file path, which gives the upload bytes to send. Only the first test starts an FTP server and
 * mounts storage; the second runs without either to get the failure toasts.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.velletra.twoxxmobile.JolieAgency.AppData;
import com.velletra.twoxxmobile.JolieAgency.Constants;
import com.velletra.twoxxmobile.JolieAgency.Models.Gallery;
import com.velletra.twoxxmobile.JolieAgency.R;
import com.velletra.twoxxmobile.JolieAgency.TestBackend;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;
import stubs.WebService;

/** A gallery's images by FTP, the full-size view, and adding an image. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** The device's media store, as far as the picker's answer goes: the picked file's path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so setup can set it before any query; every query returns this single row,
         * whatever the URI.
         */
        static String pickedPath;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Offers only the DATA column, the file path of the picked image.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{pickedPath});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WebService service;
    private File ftpImages;

    @Before
    public void startBackend() throws Exception {
        service = TestBackend.start(folder.getRoot(), TestBackend.EVENTS);
        // Images sit in a subfolder of the FTP root named by Constants.FTP_DIR_IMAGES; x.png is
        // written one level up, in the root itself.
        ftpImages = new File(folder.newFolder("ftp"), Constants.FTP_DIR_IMAGES);
        ftpImages.mkdirs();
        Files.write(new File(ftpImages, "a.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(ftpImages, "b.png").toPath(), new byte[]{4, 5});
        Files.write(new File(ftpImages.getParentFile(), "x.png").toPath(), new byte[]{6});
        // The test assumes this first gallery gets id 1, the id used for the image records and for
        // AppData.gallery.
        TestBackend.call(String.format(Constants.WS_REQUEST_CREATE_GALLERY, "Shoot"));
        // The middle name encodes a path leading out of the images folder to x.png; the checks
        // below expect only a.png and b.png, in both the temp folder and the grid.
        for (String name : new String[]{"a.png", "..%2Fx.png", "b.png"}) {
            TestBackend.call(String.format(Constants.WS_REQUEST_ADD_IMAGE_TO_GALLERY, 1, name));
        }
        AppData.gallery = new Gallery();
        AppData.gallery.id = 1;
        AppData.gallery.name = "Shoot";
        // Registered under MediaStore.AUTHORITY, so the result URI under the external images URI
        // resolves to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Files.write returns the path it wrote, so pickedPath names a 3-byte file.
        MediaProvider.pickedPath = Files.write(folder.newFile("picked.jpg").toPath(), new byte[]{7, 8, 9}).toString();
    }

    @After
    public void stopBackend() {
        service.stop();
    }

    private static void pickImage(GalleryActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menuItem_add);
        // The add item must start a picker for a result; receiveResult then finds the request code
        // through this same intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The URI ends in row 1, but MediaProvider ignores the id and always returns pickedPath.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    @Test
    public void downloadsShowsAndAddsImages() throws Exception {
        FtpServer ftp = Servers.startFtp(new File(folder.getRoot(), "ftp"), 21);
        try {
            // Without mounted storage the activity toasts instead of downloading, as
            // failuresShowToasts shows.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File temp = new File(Environment.getExternalStorageDirectory(), Constants.DIR_TEMP);
            temp.mkdirs();
            // A leftover file that must be gone once the download finishes; the listing below
            // leaves it out.
            new File(temp, "stale.png").createNewFile();

            ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
            GridView first = (GridView) controller.get().findViewById(R.id.gv_gallery_images);
            // An enabled grid with two items is the point at which the test treats both downloads
            // as finished.
            TestBackend.waitFor(() -> first.isEnabled() && first.getAdapter().getCount() == 2);
            String[] files = temp.list();
            Arrays.sort(files);
            // Sorted because File.list has no fixed order; .nomedia comes first since a dot sorts
            // before letters.
            assertEquals("[.nomedia, a.png, b.png]", Arrays.toString(files));
            // The marker holds zero bytes.
            assertEquals(0, new File(temp, ".nomedia").length());

            // Position 1 is the second image, b.png.
            first.performItemClick(null, 1, 1);
            // Showing a dialog fragment is a posted transaction, so the looper must idle before
            // the dialog exists.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_viewImage_image) != null);

            // Turned while the image shows: the image view comes back with the same image
            GalleryActivity activity = controller.recreate().get();
            // The dialog is a fragment found by its TAG; after recreation it keeps imagePath
            // pointing at the downloaded b.png and is still showing.
            GalleryActivity.ViewImageDialog dialog = (GalleryActivity.ViewImageDialog) activity.getSupportFragmentManager().findFragmentByTag(GalleryActivity.ViewImageDialog.TAG);
            assertEquals(new File(temp, "b.png").getAbsolutePath(), dialog.imagePath);
            assertTrue(dialog.getDialog().isShowing());
            GridView grid = (GridView) activity.findViewById(R.id.gv_gallery_images);
            // The recreated activity fetches its list again, so the wait repeats on the new grid.
            TestBackend.waitFor(() -> grid.isEnabled() && grid.getAdapter().getCount() == 2);

            pickImage(activity);
            // Three items after the upload, so the list was fetched again with the new image in
            // it.
            TestBackend.waitFor(() -> grid.isEnabled() && grid.getAdapter().getCount() == 3);
            assertEquals(activity.getString(R.string.string_uploadImageSuccessful), ShadowToast.getTextOfLatestToast());
            // Upload names are the gallery name, two underscores, digits and .jpg; exactly one
            // such file appears in the FTP images folder.
            String[] uploaded = ftpImages.list((dir, name) -> name.matches("Shoot__\\d+\\.jpg"));
            assertEquals(1, uploaded.length);
            // A copy under the same name is also in the temp folder.
            assertTrue(new File(temp, uploaded[0]).exists());
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void failuresShowToasts() throws Exception {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Storage is not mounted in this test, so the first toast is the storage one.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.string_externalStorageUnavailable), ShadowToast.getTextOfLatestToast());

        pickImage(activity);
        // The upload also fails without an FTP server; exactly two toasts by then, the latest
        // being the upload failure.
        TestBackend.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.string_uploadImageFailed), ShadowToast.getTextOfLatestToast());
    }
}
