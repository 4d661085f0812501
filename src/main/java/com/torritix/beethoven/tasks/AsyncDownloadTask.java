/*
 * Downloads a URL to a local file on a background thread and reports start, percentage progress
 * and outcome to a listener. doInBackground takes params[0] as the URL and params[1] as the
 * destination path, clears the destination with checkPath, then streams the body in 4 KB chunks
 * through nioCopy. The currentLength field carries the expected size into nioCopy's percentage
 * math and later decides the outcome: onPostExecute calls onFinished only when it is positive,
 * otherwise onFailure.
 */
package com.torritix.beethoven.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.torritix.beethoven.tasks.listeners.AsyncDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AsyncDownloadTask extends AsyncTask<String, Integer, Void> {
    private int currentLength;
    private AsyncDownloadListener listener;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    public AsyncDownloadTask(AsyncDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Creates missing parent directories and replaces any existing file with an empty one; a
     * creation failure is only printed, not thrown.
     */
    private void checkPath(String contentPath) {
        File loadFile = new File(contentPath);
        if (!loadFile.getParentFile().exists())
            loadFile.getParentFile().mkdirs();
        if (loadFile.exists())
            loadFile.delete();
        try {
            loadFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStarted();
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Both params[0] and params[1] must be present.
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Connection", "keep-Alive");
            conn.connect();
            // Any other status skips the copy and leaves currentLength at its initial 0, so
            // onPostExecute reports failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // This is -1 when the server sends no length, which switches off progress updates
                // in nioCopy.
                currentLength = conn.getContentLength();
                InputStream inputStream = conn.getInputStream();
                checkPath(params[1]);
                FileOutputStream output = new FileOutputStream(params[1]);
                try {
                    nioCopy(inputStream, output, 1);
                } finally {
                    output.close();
                    inputStream.close();
                    conn.disconnect();
                }
                // Without a length header (a chunked answer) the length is what was written.
                if (currentLength < 0) {
                    currentLength = (int) new File(params[1]).length();
                }
            }
        } catch (IOException e) {
            // Zero makes onPostExecute report failure.
            currentLength = 0;
        }
        return null;
    }

    /**
     * 文件流拷贝
     */
    public void nioCopy(InputStream in, OutputStream out, long length) throws IOException {
        long start, lastPrintTime, completeSize, percent;
        lastPrintTime = start = System.currentTimeMillis();
        completeSize = 0;
        ReadableByteChannel ifc = Channels.newChannel(in);
        WritableByteChannel ofc = Channels.newChannel(out);
        ByteBuffer buffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
        for (int i = ifc.read(buffer); i != -1; i = ifc.read(buffer)) {
            // Flipping switches the buffer from filling to draining, so remaining() equals the
            // bytes just read.
            buffer.flip();
            completeSize += buffer.remaining();
            // A single channel write may not drain the whole buffer, hence the loop.
            while (buffer.hasRemaining()) {
                //将数据从buffer 写到流中
                //     nio write to dest
                ofc.write(buffer);
            }
            // At most every 10 seconds, logs the average speed in bytes per second since the start
            // and flushes the output.
            if (System.currentTimeMillis() - lastPrintTime >= 1000 * 10) {
                //每10s打印一次
                // print speed
                if (System.currentTimeMillis() - start > 0)
                    Log.d(getClass().getSimpleName(), "nio copy stream speed is:" + (1000 * completeSize / (System.currentTimeMillis() - start)));
                lastPrintTime = System.currentTimeMillis();
                out.flush();
            }

            // The value is rounded to two decimals before the floor. For example, 2048 of 8192
            // bytes gives 25, and 99.996 gives 100. Without a known length there is no percentage.
            if (currentLength > 0) {
                percent = (long) Math.floor(Float.parseFloat(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(((double) completeSize * 100) / currentLength)));
                publishProgress((int) percent);
            }
            // Resets position and limit so the next read fills the whole buffer again.
            buffer.clear();
        }
        out.flush();
        // print result
        Log.d(getClass().getSimpleName(), "copy " + length + " file, actual copy size:" + completeSize + ", cost:" + (System.currentTimeMillis() - start) + "ms");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        listener.onProgressChanged(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A download whose final length is 0, such as an empty body, also counts as a failure.
        if (currentLength > 0) {
            listener.onFinished();
        } else {
            listener.onFailure();
        }
    }
}
