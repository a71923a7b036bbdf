/*
 * Records a radio stream to a file as a foreground service. onStartCommand takes the channel and
 * link sent by My2, checks the storage write permission on API 23 and later, and calls
 * startRecording. startRecording checks storage, creates a timestamped .mp3 file, starts a
 * RecordingThread and posts notification id 2 with a STOP action. The thread copies the stream
 * into the file in 1024-byte chunks while the shared recording flag stays true. stopRecording
 * clears that flag and closes the shared input stream, and onDestroy also sends My2's broadcast
 * action.
 */
package com.callevex.tv;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyService3 extends Service {

    /**
     * The recordings folder under external storage, also listed by MainRC.
     */
    static final String RECORDING_FOLDER = "HD Streamz Recording";
    /**
     * Its title becomes the first part of the recording's file name.
     */
    private Channel channel;
    private RecordingThread recordingThread;
    private NotificationManager notificationManager;
    private String channelId = "hdStreamz.RADIO.RECORD";
    private String channelName = "Radio Recorder";
    /**
     * 512 × 1024 = 524,288 bytes; recording starts only when free space is strictly above this.
     */
    private long minFreeBytes = 512 * 1024;
    private File outputFile = null;
    private String streamUrl = "";
    /**
     * Set before the thread starts and cleared by stopRecording; the copy loop checks it after
     * each read.
     */
    public boolean recording = false;
    /**
     * Assigned by RecordingThread and closed from either side: by stopRecording on the service's
     * thread or by the thread's finally block.
     */
    private InputStream inputStream;
    /**
     * Only one of these two builders is built per start: the platform builder on API 26 and later,
     * the compat builder before that.
     */
    private Notification.Builder platformBuilder;
    private NotificationCompat.Builder compatBuilder;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Reached from every stopSelf, including the ones the recording thread calls when the
        // stream ends or fails.
        stopRecording();
        sendStopBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppSetup.init();
        // The system restarts the service with no intent, and then it has nothing to record.
        if (intent == null || intent.getAction() != null && intent.getAction().equals("stop")) {
            stopSelf();
        } else {
            // Runtime permission checks exist only from API 23; below that no check is made and
            // recording starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without permission it opens MainRC and does not stop the service.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // A missing link extra makes streamUrl null, so streamUrl.equals in
                        // startRecording throws NullPointerException and the catch stops the
                        // service; a missing channel throws later, at channel.getTitle.
                        channel = (Channel) intent.getSerializableExtra("data");
                        streamUrl = intent.getStringExtra("link");
                        startRecording();
                    } catch (NullPointerException e) {
                        stopSelf();
                    }
                } else
                {
                    Intent notificationIntent = new Intent(this, MainRC.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(notificationIntent);
                }
            } else {
                try {
                    channel = (Channel) intent.getSerializableExtra("data");
                    streamUrl = intent.getStringExtra("link");
                    startRecording();
                } catch (NullPointerException e) {
                    stopSelf();
                }
            }
        }
        // Service's default return is START_STICKY, so the system may restart the service with the
        // null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.setAction(My2.broadcastAction);
        sendBroadcast(intent);
    }

    /**
     * Clearing the flag alone does not end a read that is waiting for data, so the shared stream
     * is closed too; stopForeground(true) removes notification id 2.
     */
    public void stopRecording() {
        try {
            recording = false;
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        stopForeground(true);
    }

    public void startRecording() {
        // A second start while recording keeps the current file and thread and only shows a toast.
        if (!recording) {
            // An empty link, as sent by My2 before any lookup has succeeded, fails here.
            if (!streamUrl.equals("")) {
                String state = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    ActivityVerifier.showToast(getApplicationContext(),"SD card is not ready!");
                    stopSelf();
                    return;
                }
                String exStorageDir = Environment.getExternalStorageDirectory().getPath();
                final StatFs stat = new StatFs(exStorageDir);
                // Free space is available blocks times block size; with 4096-byte blocks, 128 free
                // blocks give exactly 524,288 bytes, which still fails because the test is <=.
                final long availableBlocks = stat.getAvailableBlocks();
                final long blockSize = stat.getBlockSize();
                if (availableBlocks * blockSize <= minFreeBytes) {
                    ActivityVerifier.showToast(getApplicationContext(),"SD card does not have sufficient space!");
                    stopSelf();
                    return;
                }
                File sdCard = Environment.getExternalStorageDirectory();
                try {
                    File dir = new File(sdCard, RECORDING_FOLDER);
                    // The folder is created with mkdir, not mkdirs, so it is made only directly
                    // under the external storage root.
                    if(!dir.exists()){
                        if(!dir.mkdir()) {
                            stopSelf();
                            ActivityVerifier.showToast(getApplicationContext(),"SD Card Write Failed!");
                            return;
                        }
                    }
                    else {
                        if(dir.exists() && !dir.isDirectory()) {
                            stopSelf();
                            ActivityVerifier.showToast(getApplicationContext(),"A FILE with name \"" + RECORDING_FOLDER + "\" already exists!");
                            return;
                        }
                    }
                    long currentTime = System.currentTimeMillis();
                    Date loadTime = new Date(currentTime);
                    // The name is the title, an underscore and the local time; for example, a
                    // channel titled Jazz recorded at 14:05:09 gives Jazz_yyyyMMdd_140509.mp3,
                    // with the day filled in.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String datetime1 = df.format(loadTime);
                    String fileName = channel.getTitle() + "_" + datetime1 + ".mp3";
                    outputFile = new File(dir, fileName);
                    // The title comes from channel data, so comparing canonical paths rejects any
                    // name, such as one containing a path separator or .., whose file would not
                    // sit directly in the recordings folder.
                    if (!dir.getCanonicalFile().equals(outputFile.getCanonicalFile().getParentFile())) {
                        stopSelf();
                        ActivityVerifier.showToast(getApplicationContext(),"SD Card Write Failed!");
                        return;
                    }

                    // createNewFile returns false when the name already exists, for example two
                    // recordings of the same channel started within the same second.
                    if (!outputFile.createNewFile()) {
                        stopSelf();
                        ActivityVerifier.showToast(getApplicationContext(),"SD Card Write Failed!");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ActivityVerifier.showToast(getApplicationContext(),"SD Card Write Failed!");
                    stopSelf();
                    return;
                }
                // The flag is set before the thread starts, so the thread's first loop check
                // passes.
                recording = true;
                recordingThread = new RecordingThread();
                recordingThread.start();

                Toast.makeText(getApplicationContext(), getString(R.string.radio_recording), Toast.LENGTH_LONG).show();
                Intent notificationIntent = new Intent(this, MainRC.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                Intent stopIntent = new Intent(this, MyService3.class);
                stopIntent.setAction("stop");
                PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
                notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, "Radio Record", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                    platformBuilder = new Notification.Builder(getApplicationContext(), channelId)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("Recording...")
                            .setSmallIcon(R.drawable.ic_noti_hd)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(false)
                            .setProgress(0, 0, true)
                            .addAction(new Notification.Action.Builder(Icon.createWithResource(getApplicationContext(), R.drawable.ic_media_stop), "STOP", pendingStopIntent).build());
                    // Id 2 differs from My2's id 1, so the playback and recording notifications
                    // are separate.
                    startForeground(2, platformBuilder.build());
                } else {
                    compatBuilder = new NotificationCompat.Builder(this, channelId)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("Recording...")
                            .setSmallIcon(R.drawable.ic_noti_hd)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(false)
                            .setProgress(0, 0, true)
                            .addAction(R.drawable.ic_media_stop, "STOP", pendingStopIntent);
                    startForeground(2, compatBuilder.build());
                }
            } else {
                ActivityVerifier.showToast(getApplicationContext(),"Record failed, please try again.");
                stopSelf();
            }
        } else {
            ActivityVerifier.showToast(getApplicationContext(),"Record already started!");
        }
    }

    /**
     * Runs the blocking download off the main thread, reading streamUrl and outputFile as
     * startRecording left them.
     */
    private class RecordingThread extends Thread {
        @Override
        public void run() {
            URL url = null;
            URLConnection connection = null;
            BufferedOutputStream outStream = null;
            try {
                url = new URL(streamUrl);
                connection = url.openConnection();
                outStream = new BufferedOutputStream(new FileOutputStream(outputFile), 1024);
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // The read comes before the flag test, so a chunk read after stopRecording clears
                // the flag is dropped rather than written.
                while ((bufferLength = inputStream.read(buffer, 0, 1024)) != -1 && recording) {
                    outStream.write(buffer, 0, bufferLength);
                    // Flushing after every chunk pushes each 1024 bytes through to the file stream
                    // instead of holding them in the buffer.
                    outStream.flush();
                }
                // The stream has ended, or the recording was stopped.
                stopSelf();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                stopSelf();
            } catch (IOException e) {
                e.printStackTrace();
                stopSelf();
            } finally {
                try {
                    // inputStream is the shared field, so stopRecording may already have closed
                    // it.
                    if(inputStream != null) inputStream.close();
                    if (outStream != null) {
                        outStream.flush();
                        outStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }
    }
}
