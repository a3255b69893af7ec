/*
 * Drives the app end to end under Robolectric. Each test writes fixture files into the status or
 * saved folder, starts LMvdActivity, clicks through its views and checks the resulting lists,
 * files, toasts and started activities. Helpers create the folders and a small real PNG, idle the
 * paused main looper so posted work runs, and fetch fragments and row views. Download tests
 * replace the AsyncTask executor, either running copies inline or collecting them to run at a
 * chosen moment.
 */
package com.si.demodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.allsocialvideodownloader.privatevideofiledownloadersaver.R;
import com.si.demodownloader.fragment.SavedFragment;
import com.si.demodownloader.fragment.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Each job of the app, run from LMvdActivity through its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

    /**
     * The status list reads this folder under external storage.
     */
    private static File statuses() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    /**
     * Downloads are copied here, and the saved list reads the same folder.
     */
    private static File saved() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Video Downloader/Status");
    }

    /**
     * mkdirs comes first because the fixture folders don't exist yet; the file is returned so
     * callers can read its path or change its modification time.
     */
    private static File write(File dir, String name, byte[] bytes) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * A real 4x4 opaque PNG, so image decoding and Glide get a file they can actually decode.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The paused looper holds posted messages, such as fragment commits and AsyncTask results,
     * until it is idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup runs create through resume; idling afterwards flushes the commit that adds the saved
     * list.
     */
    private static LMvdActivity start() {
        LMvdActivity activity = Robolectric.buildActivity(LMvdActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The click commits the VideoFragment asynchronously, so the looper must idle before
     * findFragmentById can return it.
     */
    private static VideoFragment openStatusList(LMvdActivity activity) {
        activity.findViewById(R.id.statusButton).performClick();
        idle();
        return (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.videoContainer);
    }

    private static SavedFragment savedList(LMvdActivity activity) {
        return (SavedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.savedContainer);
    }

    /**
     * Throws NullPointerException when that position has no bound view holder.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Pops the next started intent and checks its target class and its "path" and "id" extras; it
     * is returned so the viewer can be built from it.
     */
    private static Intent started(LMvdActivity activity, Class<?> viewer, String path, String id) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("path"));
        assertEquals(id, intent.getStringExtra("id"));
        return intent;
    }

    @Test
    public void statusListShowsOnlyMp4Files() throws Exception {
        // Three files, two of them .mp4: the jpg must be left out, giving a count of 2.
        write(statuses(), "a.mp4", new byte[]{1});
        write(statuses(), "b.mp4", new byte[]{2});
        write(statuses(), "c.jpg", png());
        VideoFragment fragment = openStatusList(start());
        assertEquals(2, fragment.vidList.getAdapter().getItemCount());
        assertEquals(View.GONE, fragment.text.getVisibility());
    }

    @Test
    public void emptyStatusFolderShowsText() {
        statuses().mkdirs();
        VideoFragment fragment = openStatusList(start());
        assertEquals(View.VISIBLE, fragment.text.getVisibility());
        assertEquals(View.GONE, fragment.vidList.getVisibility());
    }

    @Test
    public void downloadCopiesStatusAndHidesItsButton() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5};
        write(statuses(), "a.mp4", bytes);
        VideoFragment fragment = openStatusList(start());
        assertEquals(View.VISIBLE, row(fragment.vidList, 0, R.id.download).getVisibility());
        // Running AsyncTask work inline makes the copy finish within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        row(fragment.vidList, 0, R.id.download).performClick();
        idle();
        // The copy must match byte for byte and keep the source name inside the saved folder.
        assertArrayEquals(bytes, Files.readAllBytes(new File(saved(), "a.mp4").toPath()));
        assertEquals("Video Saved Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(fragment.vidList, 0, R.id.download).getVisibility());
    }

    @Test
    public void downloadKeepsItsRowWhenOtherRowsBindBeforeTheCopy() throws Exception {
        write(statuses(), "a.mp4", new byte[]{1, 2});
        write(statuses(), "b.mp4", new byte[]{3});
        VideoFragment fragment = openStatusList(start());
        List<Runnable> copies = new ArrayList<>();
        // Copies are queued instead of run, then row 1 is rebound before they execute; the copy
        // must still use the tapped row's file, write nothing for the other row and leave the last
        // dialog closed.
        ShadowPausedAsyncTask.overrideExecutor(copies::add);
        row(fragment.vidList, 0, R.id.download).performClick();
        fragment.adapter.onBindViewHolder((VideoFragment.VideoAdapter.myview) fragment.vidList.findViewHolderForAdapterPosition(1), 1);
        copies.forEach(Runnable::run);
        idle();
        // Names are taken from fragment.list rather than assuming row 0 holds a.mp4.
        File tapped = new File(fragment.list.get(0)), other = new File(fragment.list.get(1));
        assertArrayEquals(Files.readAllBytes(tapped.toPath()), Files.readAllBytes(new File(saved(), tapped.getName()).toPath()));
        assertFalse(new File(saved(), other.getName()).exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadIsToldAndLeavesNoFile() throws Exception {
        File status = write(statuses(), "a.mp4", new byte[]{1});
        VideoFragment fragment = openStatusList(start());
        // Deleting the source after the list is built makes the copy fail, which must produce the
        // failure toast and leave no file behind.
        status.delete();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        row(fragment.vidList, 0, R.id.download).performClick();
        idle();
        assertEquals("Download Failed...", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(saved(), "a.mp4").exists());
    }

    @Test
    public void downloadOfSavedStatusLeavesItAlone() throws Exception {
        write(statuses(), "a.mp4", new byte[]{1, 2, 3});
        // A saved file with the same name counts as downloaded whatever its bytes: the row's
        // button starts hidden, and a click must only toast, leaving the one-byte copy as it was.
        File copy = write(saved(), "a.mp4", new byte[]{9});
        VideoFragment fragment = openStatusList(start());
        View download = row(fragment.vidList, 0, R.id.download);
        assertEquals(View.GONE, download.getVisibility());
        download.performClick();
        idle();
        assertEquals("Already Downloaded...", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void statusThumbnailPlaysVideo() throws Exception {
        String path = write(statuses(), "a.mp4", new byte[]{1}).getPath();
        LMvdActivity activity = start();
        row(openStatusList(activity).vidList, 0, R.id.imgThm).performClick();
        // A status row passes id "1" to the viewer; the saved list passes "2".
        Intent intent = started(activity, ViewVideoActivity.class, path, "1");
        // Building the player from the captured intent checks that ViewVideoActivity hands that
        // same path to its VideoView.
        ViewVideoActivity player = Robolectric.buildActivity(ViewVideoActivity.class, intent).setup().get();
        assertEquals(path, shadowOf(player.video).getVideoPath());
    }

    @Test
    public void backFromStatusListShowsHome() {
        LMvdActivity activity = start();
        openStatusList(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.home).getVisibility());
        // Back goes to the VideoFragment listener; after idling, home must be visible again and
        // the fragment gone from its container.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.videoContainer));
    }

    @Test
    public void savedListIsNewestFirstAndLeavesOutOtherFiles() throws Exception {
        String[] names = {"a.jpg", "b.png", "c.jpeg", "d.mp4", "e.txt"};
        // Modification times fix the expected order regardless of names: d (4000000), b (3000000),
        // c (2000000), a (1000000). e.txt is newest but is neither image nor video, so 4 items
        // remain.
        long[] times = {1000000L, 3000000L, 2000000L, 4000000L, 5000000L};
        for (int i = 0; i < names.length; i++) {
            write(saved(), names[i], png()).setLastModified(times[i]);
        }
        SavedFragment fragment = savedList(start());
        assertEquals(4, fragment.adapter.getItemCount());
        String[] order = {"d.mp4", "b.png", "c.jpeg", "a.jpg"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], fragment.list.get(i).getName());
        }
    }

    @Test
    public void emptySavedFolderShowsTextUntilResumeFindsAFile() throws Exception {
        // The controller is kept so the test can pause and resume; on resume the fragment must
        // find the new file and swap the empty text for the list.
        ActivityController<LMvdActivity> controller = Robolectric.buildActivity(LMvdActivity.class).setup();
        SavedFragment fragment = savedList(controller.get());
        assertEquals(View.VISIBLE, fragment.text1.getVisibility());
        assertEquals(View.GONE, fragment.imgList1.getVisibility());
        write(saved(), "a.png", png());
        controller.pause().resume();
        assertEquals(View.GONE, fragment.text1.getVisibility());
        assertEquals(View.VISIBLE, fragment.imgList1.getVisibility());
        assertEquals(1, fragment.imgList1.getAdapter().getItemCount());
    }

    @Test
    public void savedFilesOpenInTheirViewers() throws Exception {
        String video = write(saved(), "a.mp4", new byte[]{1}).getPath();
        File image = write(saved(), "b.png", png());
        // The image is made newer so it sorts first: row 0 is the png and row 1 the mp4.
        image.setLastModified(new File(video).lastModified() + 1000000L);
        LMvdActivity activity = start();
        RecyclerView list = savedList(activity).imgList1;
        row(list, 1, R.id.imgThm).performClick();
        started(activity, ViewVideoActivity.class, video, "2");
        row(list, 0, R.id.imgThm).performClick();
        Intent intent = started(activity, ViewImageActivity.class, image.getPath(), "2");
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        // Glide decodes off the main thread, so the test polls up to 50 times 100 ms apart, idling
        // the looper each time so the result can be delivered.
        for (int i = 0; i < 50 && viewer.image.getDrawable() == null; i++) {
            idle();
            Thread.sleep(100);
        }
        assertNotNull(viewer.image.getDrawable());
    }
}
