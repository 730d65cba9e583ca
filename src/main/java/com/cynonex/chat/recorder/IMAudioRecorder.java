/*
 * Records microphone audio as raw 16-bit PCM through AudioRecord. When recording stops, it wraps
 * that PCM in a wave-style header and saves it under a timestamped .mp3 name. startRecord opens
 * the device and hands the read loop to a ThreadManager worker. stopRecord stops the device, which
 * ends that loop; the worker then converts the file and posts SUCCESS to mHandler, so the success
 * callback runs on the handler's thread. The caller's thread and the worker share the recording
 * flag and the file fields inherited from IMRecorder. Failures inside the worker call failedRecord
 * directly on the worker thread.
 */
package com.cynonex.chat.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.common.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Personal recorder ,use AudioRecord class to process.
 */
public class IMAudioRecorder extends IMRecorder implements Handler.Callback {
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    public static final String TAG = "IMAudioRecorder";
    AudioRecord mAudioRecord;
    /**
     * Minimum buffer size for 44100 Hz, the default input channel and 16-bit PCM. The same size is
     * used for the AudioRecord buffer and for each read chunk.
     */
    int bufferSize = AudioRecord.getMinBufferSize(mSampleRateHz, mChannelConfig, mAudioFormat);
    String mPCMFileName = "audio_record.pcm";
    Handler mHandler;
    public static final int mAudioSource = MediaRecorder.AudioSource.MIC;
    public static final int mSampleRateHz = 44100;
    public static final int mChannelConfig = AudioFormat.CHANNEL_IN_DEFAULT;
    // 16bit for 1 sample
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private IMAudioRecorder() {
        // Handler(Callback) binds to the Looper of the thread that first calls newInstance, so
        // that thread must have a Looper; result messages are handled there.
        mHandler=new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // SUCCESS reports mMP3File, which the worker sets before posting. FAILED expects an
        // Exception in msg.obj. Returning true marks the message as consumed.
        if (msg.what == SUCCESS) {
            successRecord(mMP3File);
        } else if (msg.what == FAILED) {
            failedRecord(((Exception) msg.obj));
        }
        return true;
    }

    public static IMAudioRecorder newInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final IMAudioRecorder instance = new IMAudioRecorder();
    }

    public synchronized void startRecord(Context context) {
        try {
            // A second start while recording is ignored, so only one read loop writes the PCM
            // file.
            if (isRecording) return;
            checkRecordFile(context);
            mAudioRecord = new AudioRecord(mAudioSource, mSampleRateHz, mChannelConfig, mAudioFormat, bufferSize);
            mAudioRecord.startRecording();
            isRecording = true;
            // Runs only after startRecording succeeded and isRecording was set, so the worker sees
            // the recording state on its first check.
            writeAudioFile();

        } catch (Exception e) {
            // Releases the AudioRecord only when the failure came before recording began; once
            // isRecording is true, the record is left for stopRecord.
            if (!isRecording && mAudioRecord != null) {
                mAudioRecord.release();
            }
            e.printStackTrace();
            failedRecord(e);
            L.e(TAG, "startRecord: %s", e.toString());
        }
    }

    public synchronized void stopRecord() {
        try {
            L.d(TAG, "stopRecord: %b", isRecording);
            if (isRecording) {
                // Stopping changes the recording state, which ends the worker's read loop and
                // starts the conversion.
                mAudioRecord.stop();
                mAudioRecord.release();
                L.d(TAG, "stop record");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedRecord(e);
            L.e(TAG, "stopRecord: %s", e.toString());
        } finally {
            // Cleared even when stop or release throws, so a later startRecord is not blocked.
            isRecording = false;
        }

    }

    /**
     * Prepares the record directory and the pcm file.
     */
    private void checkRecordFile(Context context) {
        mFileDir = new File(context.getExternalCacheDir(), "GSdownload");
        if (!mFileDir.exists()) {
            boolean success = mFileDir.mkdirs();
            L.d(TAG, "mkdirs: %b, path: %s", success, mFileDir.getAbsolutePath());
        }
        // Every recording reuses the same PCM file name, and FileOutputStream truncates the file
        // when the worker opens it.
        mPCMFile = new File(mFileDir, mPCMFileName);
    }


    /**
     * write audio data
     */
    private void writeAudioFile() {
        ThreadManager.execute(() -> {
            try {
                try (FileOutputStream fos = new FileOutputStream(mPCMFile)) {
                    int readState = mAudioRecord.getRecordingState();
                    byte[] buffer = new byte[bufferSize];
                    L.d(TAG, "state: %d", readState);
                    // Loops until stopRecord moves the recorder out of RECORDSTATE_RECORDING; the
                    // state is re-read after each read.
                    while (readState == AudioRecord.RECORDSTATE_RECORDING) {
                        int read = mAudioRecord.read(buffer, 0, bufferSize);
                        if (read > 0) {
                            // Only the bytes actually read are written; error codes are negative
                            // and are skipped.
                            fos.write(buffer, 0, read);
                        }
                        readState = mAudioRecord.getRecordingState();
                        L.d(TAG, "state: %d, read size: %d", readState, read);
                    }
                }
                // Named from IMRecorder's millisecond timestamp pattern so successive recordings
                // get distinct files. It is set before success() so handleMessage can report it.
                mMP3File = new File(mFileDir, (format.format(new Date(System.currentTimeMillis()))) + ".mp3");
                convertAudioMP3File(mPCMFile, mMP3File);
                success();
            } catch (Exception e) {
                e.printStackTrace();
                failedRecord(e);
                L.e(TAG, "recording failed: %s", e.toString());
            }
        });

    }

    private void success() {
        mHandler.sendEmptyMessage(SUCCESS);
    }

    private void failed(Exception e) {
        // Message.obtain(mHandler) targets this handler, so sendToTarget delivers the exception to
        // the FAILED branch of handleMessage.
        Message obtain = Message.obtain(mHandler);
        obtain.what = FAILED;
        obtain.obj = e;
        obtain.sendToTarget();
    }


    /**
     * Writes the pcm data with a wave header into the mp3 file and deletes the pcm file.
     */
    private void convertAudioMP3File(File pcmFile,File mp3File) throws IOException {
        try (FileInputStream finput = new FileInputStream(pcmFile);
             FileOutputStream foutput = new FileOutputStream(mp3File)) {
            byte[] data = new byte[4096];
            // The first pass only counts PCM bytes, because the header is written before the data
            // and needs the total length.
            int length = finput.read(data);
            int totalAudioLen = 0;
            while (length != -1) {
                totalAudioLen += length;
                length = finput.read(data);
            }
            // Write header
            AudioHeader audioHeader = new AudioHeader();
            // RIFF chunk size is the data length plus 36, so 88200 PCM bytes give 88236.
            audioHeader.fileLength = totalAudioLen + 36;
            audioHeader.FmtHdrLength = 16;
            audioHeader.BitsPerSample = 16;
            audioHeader.Channels = 1;
            audioHeader.FormatTag = 0x0001;
            audioHeader.SamplesPerSec = mSampleRateHz;
            // One channel at 16 bits gives BlockAlign 1 × 16 / 8 = 2 bytes per frame, and
            // AvgBytesPerSec 44100 × 2 = 88200.
            audioHeader.BlockAlign = (short) (audioHeader.Channels * audioHeader.BitsPerSample / 8);
            audioHeader.AvgBytesPerSec = audioHeader.SamplesPerSec * audioHeader.BlockAlign;
            audioHeader.DataHdrLength = totalAudioLen;
            byte[] header = audioHeader.getHeader();
            foutput.write(header, 0, header.length);
            // Write DATA
            try (FileInputStream inputStream = new FileInputStream(pcmFile)) {
                // The second pass reopens the PCM file from the start and copies it after the
                // header in 4096-byte chunks.
                int flen = inputStream.read(data);
                while (flen != -1) {
                    foutput.write(data, 0, flen);
                    flen = inputStream.read(data);
                }
            }
        }
        // Reached only when both passes close without an exception; if conversion throws, the PCM
        // file stays on disk.
        mPCMFile.delete();
        L.d(TAG, "delete pcm file");
        L.d(TAG, "PCM Convert to MP3 OK!");
    }

    private void convertAudioWaveFile(File pcmFile, File waveFile) throws IOException {
        FileInputStream finput = new FileInputStream(pcmFile);
        FileOutputStream foutput = new FileOutputStream(waveFile);
        byte[] data = new byte[4096];
        int length = finput.read(data);
        int totalAudioLen = 0;
        while (length != -1) {
            totalAudioLen += length;
            length = finput.read(data);
        }
        finput.close();
        // Write data format
        AudioHeader audioHeader = new AudioHeader();
        audioHeader.fileLength = totalAudioLen + 36;
        audioHeader.FmtHdrLength = 16;
        audioHeader.BitsPerSample = 16;
        audioHeader.Channels = 2;
        audioHeader.FormatTag = 0x0001;
        audioHeader.SamplesPerSec = 8000;
        audioHeader.BlockAlign = (short) (audioHeader.Channels * audioHeader.BitsPerSample / 8);
        audioHeader.AvgBytesPerSec = audioHeader.SamplesPerSec * audioHeader.BlockAlign;
        audioHeader.DataHdrLength = totalAudioLen;
        byte[] header = audioHeader.getHeader();
        foutput.write(header, 0, header.length);
        // copy pcm data sequential
        FileInputStream inputStream = new FileInputStream(pcmFile);
        int flen = inputStream.read(data);
        while (flen != -1) {
            foutput.write(data, 0, flen);
            flen = inputStream.read(data);
        }
        inputStream.close();
        foutput.close();
        System.out.println("Convert OK!");
    }
}
