/*
 * Runnable for a received file. Action 0 copies the content at the activity's dataUri into a
 * "haps" folder on external storage under a name that does not clash with an existing file. It
 * posts the saved path back with CallbackTask 28, or any exception with CallbackTask 29, through
 * runOnUiThread. Any other action shows a read-failure toast and closes the activity; action 0
 * posts that itself when no input stream is returned.
 */
package com.ixmelia.assistant;

import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class HapFileCopyTask implements Runnable {
    public final int action;
    public final HapHandlerActivity activity;

    public HapFileCopyTask(HapHandlerActivity hapHandlerActivity, int i) {
        this.action = i;
        this.activity = hapHandlerActivity;
    }

    @Override
    public final void run() {
        int i = this.action;
        HapHandlerActivity hapHandlerActivity = this.activity;
        switch (i) {
            case 0:
                try {
                    File file = new File(Environment.getExternalStorageDirectory(), "haps");
                    if (!file.exists()) {
                        // If the folder cannot be created, the FileOutputStream below throws and
                        // the catch block reports it through CallbackTask 29.
                        file.mkdirs();
                    }
                    // Each of \ / : * ? " < > | becomes an underscore, so "a:b?.hap" becomes
                    // "a_b_.hap".
                    String replaceAll = hapHandlerActivity.fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
                    File file2 = new File(file, replaceAll);
                    // Avoid overwriting an existing file by appending a timestamp before the extension
                    if (file2.exists()) {
                        String str = "";
                        // Requiring an index above 0 means a name like ".hap" keeps the
                        // whole name as its base. For example, "w.hap" becomes "w_<millis>.hap".
                        int lastIndexOf = replaceAll.lastIndexOf('.');
                        if (lastIndexOf > 0) {
                            str = replaceAll.substring(lastIndexOf);
                            replaceAll = replaceAll.substring(0, lastIndexOf);
                        }
                        // The timestamped name is used as it is, without checking whether it
                        // exists.
                        file2 = new File(file, replaceAll + "_" + System.currentTimeMillis() + str);
                    }
                    InputStream openInputStream = hapHandlerActivity.getContentResolver().openInputStream(hapHandlerActivity.dataUri);
                    if (openInputStream != null) {
                        try (openInputStream;
                                FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
                            // Copies in 4096-byte chunks until read returns -1, then reports the
                            // absolute path of the written file.
                            byte[] bArr = new byte[4096];
                            while (true) {
                                int read = openInputStream.read(bArr);
                                if (read != -1) {
                                    fileOutputStream.write(bArr, 0, read);
                                } else {
                                    // Both streams are closed before the path is posted, so the
                                    // file is fully written when the activity receives it.
                                    // Try-with-resources still closes them if an exception occurs.
                                    openInputStream.close();
                                    fileOutputStream.close();
                                    String absolutePath = file2.getAbsolutePath();
                                    hapHandlerActivity.runOnUiThread(new CallbackTask(hapHandlerActivity, 28, absolutePath));
                                    return;
                                }
                            }
                        }
                    } else {
                        // The content resolver gave no stream, so action 1 of this class is posted
                        // to show the read-failure toast and finish the activity on the UI thread.
                        hapHandlerActivity.runOnUiThread(new HapFileCopyTask(hapHandlerActivity, 1));
                    }
                } catch (Exception e) {
                    // Any failure, while opening the stream or while writing, is logged and sent
                    // to the activity as CallbackTask 29 with the exception.
                    e.printStackTrace();
                    hapHandlerActivity.runOnUiThread(new CallbackTask(hapHandlerActivity, 29, e));
                    return;
                }
                return;
            default:
                Toast.makeText(hapHandlerActivity, "无法读取文件", Toast.LENGTH_SHORT).show();
                hapHandlerActivity.finish();
                return;
        }
    }
}
