/*
 * Robolectric tests that start MainActivity through StartApp.launch and drive its views, toasts,
 * snackbar and started intents. They check the live emoji preview and the save flow, which writes
 * a PNG of the typed size to EmojiImages/emoji.png under external storage and opens it through a
 * content URI. They also check both storage-permission paths: the all-files-access app op with a
 * snackbar that leads to settings, and, on API 29, a runtime permission request. Toasts pile up in
 * ShadowToast, and getNextStartedActivity hands out started intents one at a time in order, so the
 * assertions follow the order of the clicks.
 */
package com.example.emojisaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * IDs of the Material Snackbar's message and button views; findViewById returns them only
     * while a snackbar is attached, which is why the no-prompt test expects null.
     */
    private static final int SNACKBAR_TEXT = com.google.android.material.R.id.snackbar_text;
    private static final int SNACKBAR_ACTION = com.google.android.material.R.id.snackbar_action;

    @Test
    public void startShowsTheFiveViews() {
        MainActivity activity = StartApp.launch();
        assertTrue(activity.findViewById(R.id.inputEmoji) instanceof EditText);
        assertTrue(activity.findViewById(R.id.inputWidth) instanceof EditText);
        assertTrue(activity.findViewById(R.id.inputHeight) instanceof EditText);
        // Before any input, the preview shows the fire emoji.
        assertEquals("🔥", ((TextView) activity.findViewById(R.id.previewEmoji)).getText().toString());
        assertTrue(activity.findViewById(R.id.saveButton) instanceof Button);
    }

    @Test
    public void previewShowsTheTypedEmojiAndKeepsItWhenTheFieldIsCleared() {
        MainActivity activity = StartApp.launch();
        EditText input = activity.findViewById(R.id.inputEmoji);
        TextView preview = activity.findViewById(R.id.previewEmoji);
        input.setText("😀");
        assertEquals("😀", preview.getText().toString());
        // An empty field does not blank the preview; it keeps the last non-empty text.
        input.setText("");
        assertEquals("😀", preview.getText().toString());
    }

    @Test
    public void saveWritesThePngAndOpensIt() throws Exception {
        MainActivity activity = StartApp.launch();
        ((EditText) activity.findViewById(R.id.inputEmoji)).setText("😀");
        Bitmap saved = save(activity, "120", "80");
        assertEquals(120, saved.getWidth());
        assertEquals(80, saved.getHeight());
        // A pixel value of 0 is fully transparent, so the first pixel that is not 0 proves
        // something was drawn and ends both loops.
        boolean drawn = false;
        for (int x = 0; x < 120 && !drawn; x++) {
            for (int y = 0; y < 80 && !drawn; y++) {
                drawn = saved.getPixel(x, y) != 0;
            }
        }
        assertTrue("the emoji is drawn", drawn);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Decoding through the content resolver shows that the URI resolves to the saved file,
        // because its width is the 120 that was typed.
        assertEquals(120, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(view.getData())).getWidth());
        assertEquals("image/png", view.getType());
    }

    @Test
    public void saveFallsBackTo200ForEachFieldThatDoesNotParseOrIsNotPositive() {
        MainActivity activity = StartApp.launch();
        // Each field falls back on its own: the empty width becomes 200 while the valid height 300
        // is kept.
        Bitmap saved = save(activity, "", "300");
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        saved = save(activity, "300", "x");
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // These parse as numbers but are not positive, so both fall back to 200.
        saved = save(activity, "0", "-5");
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void withoutAllFilesAccessTheSnackbarLeadsToSettings() {
        // The app op is denied before launch; withAllFilesAccessNothingAsks leaves it unset and
        // expects no prompt.
        setAllFilesAccess(AppOpsManager.MODE_ERRORED);
        MainActivity activity = StartApp.launch();
        // Running the pending main-looper tasks lets the toast and the snackbar appear before they
        // are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("存储权限未授予"));
        assertEquals("前往设置授予存储权限", ((TextView) activity.findViewById(SNACKBAR_TEXT)).getText().toString());
        Button action = activity.findViewById(SNACKBAR_ACTION);
        assertEquals("确认", action.getText().toString());

        action.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:com.example.emojisaver"), settings.getData());
        assertEquals("请授予存储权限", ShadowToast.getTextOfLatestToast());
        // The result code is 0 in both calls, so the toast depends on the app op when the result
        // arrives, not on the code.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals("存储权限没有获取", ShadowToast.getTextOfLatestToast());

        // The same snackbar button is clicked again after the op is allowed, and this time the
        // result reports that access was obtained.
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        action.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, null);
        assertEquals("存储权限已获取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAllFilesAccessNothingAsks() {
        MainActivity activity = StartApp.launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(activity.findViewById(SNACKBAR_TEXT));
    }

    @Test
    public void beforeApi30StorageIsRequestedAtRuntime() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        MainActivity activity = StartApp.launch();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The request uses code 0 and names both permissions in this order.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(0, permissions, new int[]{granted, granted});
        assertEquals("存储权限已获取", ShadowToast.getTextOfLatestToast());
        // A single denied entry is enough to report that access was not obtained.
        activity.onRequestPermissionsResult(0, permissions, new int[]{granted, denied});
        assertEquals("存储权限没有获取", ShadowToast.getTextOfLatestToast());

        // Granting only WRITE_EXTERNAL_STORAGE is enough for a fresh launch to skip the request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(StartApp.launch()).getLastRequestedPermission());
    }

    /**
     * Each call overwrites the same file, so every decode reads the latest save; the file path is
     * the message if the file is missing.
     */
    private static Bitmap save(MainActivity activity, String width, String height) {
        ((EditText) activity.findViewById(R.id.inputWidth)).setText(width);
        ((EditText) activity.findViewById(R.id.inputHeight)).setText(height);
        activity.findViewById(R.id.saveButton).performClick();
        File file = savedFile();
        assertTrue(file.getPath(), file.exists());
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static File savedFile() {
        // The path is resolved under the external directory that StartApp.launch registers.
        return new File(Environment.getExternalStorageDirectory(), "EmojiImages/emoji.png");
    }

    private static void setAllFilesAccess(int mode) {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // The op is set for this process's uid and the app's package name, and the activity's
        // check must match both.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), "com.example.emojisaver", mode);
    }
}
