/*
 * Calls the native modules registered by the Gumiho-process boot (log, toast, upload, media select
 * and the bridge module) through RnTestSupport.call, then awaits each answer. The tests check the
 * effects on the log, the window manager's views, files on the local server, MediaStore rows and
 * started activities. setUp starts the server, boots as the Gumiho process and only then launches
 * the activity, so the engine and its modules exist before any call. Numbers are passed as
 * doubles, and codes come back as either ints or strings depending on the module, as each
 * assertion shows.
 */
package com.bytedance.ttgame.module.rn;

import static com.bytedance.ttgame.module.rn.RnTestSupport.call;
import static com.bytedance.ttgame.module.rn.RnTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.basic.GumihoDispatchPictureSelectorActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RnModulesTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        RnTestSupport.server();
        RnTestSupport.bootIn(RnTestSupport.GUMIHO_PROCESS);
        activity = RnTestSupport.launch();
    }

    @Test
    public void alogWritesToTheLogService() throws Exception {
        // A successful call answers code 0 and logs the message under the given tag; without a tag
        // the call answers with a message instead.
        assertEquals(0, call("RNALogModule", "alog", map("tag", "RNPage", "msg", "page shown")).await().map().get("code"));
        assertTrue(ShadowLog.getLogsForTag("RNPage").stream().anyMatch(l -> l.msg.equals("page shown")));
        assertEquals("tag is null or empty", call("RNALogModule", "alog", map("msg", "x")).await().map().get("message"));
    }

    private List<View> windows() {
        // Toasts are added as windows, so they are counted through the window manager's shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    @Test
    public void toastShowsStyledAtItsPositionAndGoesAfterThreeSeconds() throws Exception {
        int before = windows().size();
        // The colour "#11223344" is read as RRGGBBAA, giving 0x44112233; radius 8 is in dp;
        // position 20 puts the text's centre at 20% of the height.
        RnTestSupport.Answer answer = call("RNCustomToastModule", "toast", map("msg", "Saved", "backgroundColor", "#11223344",
                "textColor", "#00FF00", "fontSize", 20.0, "radius", 8.0, "position", 20.0));
        // The toast is added on the main looper, so the looper is idled before the answer and the
        // windows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answer.await().map().get("code"));
        assertEquals(before + 1, windows().size());
        ViewGroup container = (ViewGroup) windows().get(before);
        TextView text = (TextView) container.getChildAt(0);
        assertEquals("Saved", text.getText().toString());
        assertEquals(Color.GREEN, text.getCurrentTextColor());
        assertEquals(0x44112233, ((GradientDrawable) text.getBackground()).getColor().getDefaultColor());
        float density = activity.getResources().getDisplayMetrics().density;
        // 8 dp becomes 8 * density + 0.5 px; the 1 px tolerance allows for rounding.
        assertEquals(8 * density + 0.5f, ((GradientDrawable) text.getBackground()).getCornerRadius(), 1f);
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 2000);
        // In a 2000 px container, 20% is 400, so the top sits half the text height above 400,
        // within 1 px.
        assertEquals(400 - text.getMeasuredHeight() / 2, text.getTop(), 1);

        // Shown for 3 s from when it was added (the looper's clock also moves with animation frames).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(before + 1, windows().size());
        // At 2000 ms the toast is still shown and by 4000 ms it is gone, which brackets the 3 s
        // lifetime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(before, windows().size());
    }

    @Test
    public void uploadSendsImagesAndVideoToTheServerWithEvents() throws Exception {
        List<String> events = new ArrayList<>();
        Map<String, HashMap> last = new HashMap<>();
        // Records the order of events and, for each event name, the data it last carried.
        RnTestSupport.engine().addEventListener((event, data) -> {
            events.add(event);
            last.put(event, data);
        });
        File image = new File(activity.getCacheDir(), "a.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        List<Map<String, String>> res = new ArrayList<>();
        res.add(Map.of("path", image.getPath()));
        // One real path and one missing path make a batch with one success and one failure.
        res.add(Map.of("path", "/no/such.png"));
        HashMap<String, Object> params = map("domain", "upload.example", "uploadRes", res, "topAccessKey", "ak",
                "topSecretKey", "sk", "topSessionToken", "st", "spaceName", "game", "uploadType", "image", "taskId", "t1");
        // The call answers "0" at once, and the results follow as events, so the test waits for
        // the final fail event.
        assertEquals("0", call("RNUploadModule", "upload", params).await().map().get("code"));
        RnTestSupport.waitFor(() -> events.contains("event_gumiho_image_upload_fail"));
        // Each file gives a single-file event and a progress event; the batch ends with fail
        // because one file failed.
        assertEquals(Arrays.asList("event_gumiho_image_upload_success_single", "event_gumiho_image_upload_progress",
                "event_gumiho_image_upload_fail_single", "event_gumiho_image_upload_progress", "event_gumiho_image_upload_fail"), events);
        String key = (String) last.get("event_gumiho_image_upload_success_single").get("uri");
        // The uri in the success event names the stored object under uploads on the local server.
        assertTrue(new File(LocalServer.root(), "uploads/" + key).isFile());

        events.clear();
        File video = new File(activity.getCacheDir(), "v.mp4");
        Files.write(video.toPath(), new byte[700 * 1024]);
        res.clear();
        res.add(Map.of("path", video.getPath()));
        params.put("uploadType", "video");
        assertEquals("0", call("RNUploadModule", "upload", params).await().map().get("code"));
        RnTestSupport.waitFor(() -> events.contains("event_gumiho_video_upload_success"));
        // The 700 KiB video gives two progress events before success, and the stored object has
        // the same length.
        assertEquals(Arrays.asList("event_gumiho_video_upload_progress", "event_gumiho_video_upload_progress",
                "event_gumiho_video_upload_success"), events);
        String tosKey = (String) last.get("event_gumiho_video_upload_success").get("tos_key");
        assertEquals(video.length(), new File(LocalServer.root(), "uploads/" + tosKey).length());
        // Leaving out topSessionToken is rejected with a message before anything is uploaded.
        assertEquals("topSessionToken is empty", call("RNUploadModule", "upload", map("domain", "d", "uploadRes", res,
                "topAccessKey", "a", "topSecretKey", "s")).await().map().get("message"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mediaIsPickedPreviewedAndSavedThroughMediaStore() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        for (String name : new String[]{"old.png", "new.jpg"}) {
            Thread.sleep(1000); // added a second apart: the MediaStore's DATE_ADDED counts seconds
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith("png") ? "image/png" : "image/jpeg");
            values.put(MediaStore.MediaColumns.SIZE, 4);
            // The png row gets its name's bytes and the jpg row a real JPEG, so only the JPEG
            // decodes in the preview.
            android.net.Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (FileOutputStream out = new FileOutputStream(activity.getContentResolver().openFileDescriptor(uri, "w").getFileDescriptor())) {
                out.write(name.endsWith("jpg") ? jpeg.toByteArray() : name.getBytes());
            }
        }

        // With max_count 1 only one item comes back, and it is new.jpg, the row added second.
        RnTestSupport.Answer picked = call("RNMediaSelectModule", "pickMedia", map("choose_type", "image",
                "max_count", 1.0, "is_compress", false, "is_dispatch", true)).await();
        List<Map<String, Object>> data = (List<Map<String, Object>>) picked.map().get("data");
        assertEquals(1, data.size());
        assertEquals("image/jpeg", data.get(0).get("mime-type"));
        // With is_compress false, the returned file holds exactly the JPEG bytes that were
        // written.
        assertTrue(Arrays.equals(jpeg.toByteArray(), Files.readAllBytes(new File((String) data.get(0).get("path")).toPath())));
        assertEquals("choose_type should be one of image|video|all",
                call("RNMediaSelectModule", "pickMedia", map("choose_type", "gif")).await().map().get("message"));

        // The selection picked above is passed back; the idle lets the activity start posted to
        // the main looper run.
        assertEquals("0", call("RNMediaSelectModule", "preview", map("position", 0.0, "selected", data)).await().map().get("code"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(GumihoDispatchPictureSelectorActivity.class.getName(), preview.getComponent().getClassName());
        // The preview activity receives the item's res-path as the first entry of its path list.
        assertEquals(data.get(0).get("res-path"), preview.getStringArrayListExtra(GumihoDispatchPictureSelectorActivity.EXTRA_PATHS).get(0));
        Activity previewScreen = Robolectric.buildActivity(GumihoDispatchPictureSelectorActivity.class, preview).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) previewScreen.findViewById(android.R.id.content)).getChildAt(0);
        RnTestSupport.waitFor(() -> shown.getDrawable() != null);
        Bitmap image = ((BitmapDrawable) shown.getDrawable()).getBitmap(); // the picked 4x3 red JPEG, fitted to the screen
        // 3 * width == 4 * height keeps the 4:3 shape after scaling; the colour check allows for
        // JPEG loss.
        assertEquals(3 * image.getWidth(), 4 * image.getHeight());
        assertTrue(Color.red(image.getPixel(1, 1)) > 240 && Color.green(image.getPixel(1, 1)) < 16);

        Files.write(new File(LocalServer.root(), "poster.png").toPath(), new byte[]{9, 8, 7});
        // saveImage downloads the URL and returns the saved file's path, which must hold the
        // served bytes.
        RnTestSupport.Answer saved = call("RNMediaSelectModule", "saveImage", map("url", LocalServer.url() + "files/poster.png")).await();
        File file = new File((String) saved.map().get("data"));
        assertTrue(Arrays.equals(new byte[]{9, 8, 7}, Files.readAllBytes(file.toPath())));
        // The MediaStore row for that path has type image/png and IS_PENDING 0, so the image has
        // been published.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.IS_PENDING}, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{file.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/png", row.getString(0));
            assertEquals(0, row.getInt(1));
        }
        // A URL the server cannot serve answers code -1.
        assertEquals(-1, call("RNMediaSelectModule", "saveImage", map("url", LocalServer.url() + "files/none.png")).await().map().get("code"));
    }

    @Test
    public void gumihoModuleForwardsSyncAndAsyncCalls() throws Exception {
        // The bridge module passes method 8 to the sync bridge and answers with the string code
        // "0".
        RnTestSupport.Answer sync = call("RNGumihoBridgeModule", "sync", map("method", 8.0, "params", "{}", "taskId", "s1")).await();
        assertEquals("0", sync.map().get("code"));
        RnTestSupport.Answer async = call("RNGumihoBridgeModule", "async",
                map("method", 23.0, "params", "{\"url\":\"https://market/home\"}", "taskId", "a1")).await();
        // For method 23 the async answer's value is a JSON string carrying a non-empty windowId.
        assertFalse(new JSONObject((String) async.value).getString("windowId").isEmpty());
    }
}
