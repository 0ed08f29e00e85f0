/*
 * Draws the text typed into an emoji field onto a transparent PNG of a chosen size, writes it to
 * external storage and opens it in a viewer app. onCreate connects a text watcher that keeps
 * emojiText and the preview in step, asks for storage access, and binds the save button.
 * saveEmojiImage reads the two size fields, has createEmojiBitmap draw the image, then writes the
 * file and hands a content Uri to ACTION_VIEW. Storage access is requested one of two ways
 * depending on the Android version, and each outcome is reported with a toast.
 */
package com.example.emojisaver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MainActivity extends AppCompatActivity {
    private EditText inputEmoji, inputWidth, inputHeight;
    private TextView previewEmoji;
    private Button saveButton;
    /**
     * Starts as the fire emoji, so saving before any typing still draws something, and it is only
     * ever replaced by non-empty input.
     */
    private String emojiText = "🔥";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 初始化控件
        inputEmoji = findViewById(R.id.inputEmoji);
        inputWidth = findViewById(R.id.inputWidth);
        inputHeight = findViewById(R.id.inputHeight);
        previewEmoji = findViewById(R.id.previewEmoji);
        saveButton = findViewById(R.id.saveButton);

        // 监听emoji输入变化
        inputEmoji.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, so clearing the field keeps the last emoji in both
                // emojiText and the preview instead of blanking them.
                if (s.length() > 0) {
                    emojiText = s.toString();
                    previewEmoji.setText(emojiText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 获取权限
        getPermissions();

        // 点击按钮保存emoji图片
        saveButton.setOnClickListener(v -> saveEmojiImage());
    }

    private void saveEmojiImage() {
        // These 200 defaults survive only for fields that fail to parse or are not positive. If
        // width parses to 300 and height is blank, the image is 300 by 200.
        int width = 200, height = 200;
        try {
            width = Integer.parseInt(inputWidth.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            height = Integer.parseInt(inputHeight.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Zero or negative parsed values also fall back here, because Bitmap.createBitmap throws
        // for a non-positive width or height.
        if (width <= 0) {
            width = 200;
        }
        if (height <= 0) {
            height = 200;
        }

        Bitmap emojiBitmap = createEmojiBitmap(emojiText, width, height);

        try {
            // The path never changes, so every save overwrites EmojiImages/emoji.png at the root
            // of shared storage.
            File directory = new File(Environment.getExternalStorageDirectory(), "EmojiImages");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(directory, "emoji.png");
            OutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            emojiBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A file:// Uri may not leave the app from Android 7 on, so the viewer gets a content Uri.
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "image/png");
            // Without this grant the receiving viewer cannot read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "无法保存或打开图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Text size comes only from the width: at 200 by 200 the text is 100 px, starting at x = 40
     * with its baseline at y = 130, so a short, wide image can cut off the glyph.
     */
    private Bitmap createEmojiBitmap(String emoji, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 背景为透明
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK); // 设置emoji颜色为黑色
        paint.setTextSize(width / 2f);
        paint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD); // 用粗体呈现
        paint.setAntiAlias(true);

        float x = width * 0.2f;
        float y = height * 0.65f;
        canvas.drawText(emoji, x, y, paint);
        return bitmap;
    }

    public void getPermissions() {
        ActivityResultLauncher<Intent> mFileAllResult;
        // registerForActivityResult has to be called before the activity is started; that holds
        // because getPermissions is called only from onCreate.
        mFileAllResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (Environment.isExternalStorageManager()) {
                Toast.makeText(MainActivity.this, "存储权限已获取", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "存储权限没有获取", Toast.LENGTH_SHORT).show();
            }
        });
        // Above API 29, all-files access is granted on a settings screen instead of through a
        // runtime dialog. At API 29 and below the older runtime permissions are requested instead.
        if (Build.VERSION.SDK_INT > 29) {
            if (!Environment.isExternalStorageManager()) {
                Toast.makeText(MainActivity.this, "存储权限未授予", Toast.LENGTH_SHORT).show();
                // The settings screen opens only if the user taps the snackbar action. The
                // launcher callback above then checks isExternalStorageManager again, because it
                // ignores the result code.
                Snackbar.make(findViewById(android.R.id.content), "前往设置授予存储权限", Snackbar.LENGTH_LONG).setAction("确认", v -> {
                    Intent i = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    i.setData(Uri.parse("package:" + getPackageName()));
                    mFileAllResult.launch(i);
                    Toast.makeText(MainActivity.this, "请授予存储权限", Toast.LENGTH_SHORT).show();
                }).show();
            }
        } else {
            boolean write_granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!write_granted) {
                // Request code 0 links this request to case 0 in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // One denial of either permission is enough to report failure and return early. An
                // empty grantResults array skips the loop and reaches the success toast.
                for (int result_code : grantResults) {
                    if (result_code != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(MainActivity.this, "存储权限没有获取", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MainActivity.this, "存储权限已获取", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
