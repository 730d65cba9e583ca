/*
 * Records microphone audio as raw 16-bit PCM at 44100 Hz into a cache file, adds a WAV-style
 * header, and reports the result through the inherited success and failure callbacks. startRecord
 * builds the AudioRecord and hands reading to a ThreadManager worker, which writes samples until
 * the recorder stops reporting the recording state. stopRecord releases the recorder and clears
 * isRecording. The worker then creates a file named from the current time, writes header and
 * samples into it, deletes the PCM file and posts SUCCESS to a Handler. The Handler's callback
 * passes the output file on that Handler's thread. The calling thread and the worker share the
 * recorder, the files and the buffer size.
 */
package com.cynonex.wave.ucm.ui.chat.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Audio record
 */
public class IMAudioRecorder extends IMRecorder implements Handler.Callback {
    /**
     * The sample rate, channel setting and encoding feed both getMinBufferSize and the AudioRecord
     * constructor, and the rate is written into the header.
     */
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public final static int mSampleRateHz = 44100;
    public final static int mChannelConfig = AudioFormat.CHANNEL_IN_DEFAULT;
    public final static int mAudioSource = MediaRecorder.AudioSource.MIC;
    public static final String TAG = "IMAudioRecorder";
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;

    AudioRecord mAudioRecord;
    int bufferSize;
    String mPCMFileName = "audio_record.pcm";
    /**
     * Created in a field initializer, so it binds to the Looper of the thread that first calls
     * newInstance, and that thread must have a Looper.
     */
    Handler mHandler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        // SUCCESS passes mMP3File, which the worker sets before posting, to successRecord on the
        // Handler's thread.
        if (msg.what == SUCCESS) {
            successRecord(mMP3File);
        } else if (msg.what== FAILED) {
            failedRecord((Exception)msg.obj);
        }
        return true;
    }

    public static IMAudioRecorder newInstance() {
        // The Holder class is loaded on the first call only, and JVM class initialization creates
        // the instance exactly once.
        return Holder.instance;
    }

    private static class Holder {
        private static final IMAudioRecorder instance = new IMAudioRecorder();
    }

    private IMAudioRecorder() {
        // Minimum buffer for this rate, channel and encoding. It sets both the AudioRecord buffer
        // and the chunk size the worker reads.
        bufferSize = AudioRecord.getMinBufferSize(mSampleRateHz, mChannelConfig, mAudioFormat);
    }


    public synchronized void startRecord(Context context) {
        try {
            // This check plus synchronized means a second start during a recording does nothing.
            if (isRecording) {
                return;
            }
            checkRecordFile(context);
            mAudioRecord = new AudioRecord(mAudioSource, mSampleRateHz, mChannelConfig, mAudioFormat, bufferSize);
            mAudioRecord.startRecording();
            isRecording = true;

            writeAudioFile();
        } catch (Exception e) {
            // Releases the recorder only when it was built but failed before isRecording was set;
            // once recording, the recorder is left for stopRecord.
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
                mAudioRecord.startRecording();
                mAudioRecord.release();
                L.d(TAG, "stop record");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedRecord(e);
            L.e(TAG, "stopRecord: %s", e.toString());
        } finally {
            // Clears isRecording even if stopping threw, so a later startRecord is not blocked.
            isRecording = false;
        }
    }

    /**
     * 检查录音文件夹
     *
     * @param context
     */
    private void checkRecordFile(Context context) {
        // Sets the shared directory and PCM file fields that the worker and converter read. The
        // PCM name is fixed, so each recording overwrites the previous one.
        mFileDir = new File(context.getExternalCacheDir(), "GSdownload");
        if (!mFileDir.exists()) {
            L.d(TAG, "mkdirs: %b, path: %s", mFileDir.mkdirs(), mFileDir.getAbsolutePath());
        }
        mPCMFile = new File(mFileDir, mPCMFileName);
    }

    /**
     * 写入音频文件
     */
    private void writeAudioFile() {
        ThreadManager.execute(() -> {
            try {

                try (FileOutputStream fis = new FileOutputStream(mPCMFile)) {
                    int audioRecordState = mAudioRecord.getRecordingState();
                    byte[] audioData = new byte[bufferSize];
                    L.d(TAG, "state: %d", audioRecordState);
                    // The loop ends when getRecordingState reports anything but recording, for
                    // example after stopRecord has released the recorder on another thread.
                    while (audioRecordState == AudioRecord.RECORDSTATE_RECORDING) {
                        int size = mAudioRecord.read(audioData, 0, bufferSize);
                        if (size > 0) {
                            // Only the bytes actually read are written; error codes are negative
                            // and are skipped.
                            fis.write(audioData, 0, size);
                        }
                        audioRecordState = mAudioRecord.getRecordingState();
                        L.d(TAG, "state: %d, read size: %d", audioRecordState, size);
                    }
                }
                // The name is the inherited format applied to the current time plus .mp3. The file
                // receives the PCM bytes behind the header written by convertAudioMP3File.
                mMP3File = new File(mFileDir, format.format(new Date(System.currentTimeMillis())) + ".mp3");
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
        Message message = Message.obtain(mHandler);
        message.what = FAILED;
        message.obj = e;
        message.sendToTarget();
    }

    /**
     * Reads the PCM file twice. The first pass only adds up its length, because the header needs
     * the data size before the body. The second pass copies the bytes in after the header.
     */
    private void convertAudioMP3File(File fileA, File fileB) throws IOException {
        // 得到文件的大小
        int totalSize = 0;
        try (FileInputStream in = new FileInputStream(fileA);
             FileOutputStream out = new FileOutputStream(fileB)) {
            byte[] buffer = new byte[4096];
            int len = in.read(buffer);
            while (len != -1) {
                totalSize += len;
                len = in.read(buffer);
            }
            // 开始处理流
            AudioHeader wavHead = new AudioHeader();
            // 文件长度
            wavHead.fileLength = totalSize + 36;
            // 表示 fmt chunk 的长度，为 16
            wavHead.FmtHdrLength = 16;
            // 位数
            wavHead.BitsPerSample = 16;
            // 声道，单声道为 1，双声道为 2
            wavHead.Channels = 1;
            // 格式类别（1为PCM格式的音频数据）
            wavHead.FormatTag = 1;
            // 采样率
            wavHead.SamplesPerSec = mSampleRateHz;
            // 块对齐
            wavHead.BlockAlign = (short) (wavHead.Channels * wavHead.BitsPerSample / 8);
            // WAV音频数据传送速率
            wavHead.AvgBytesPerSec = wavHead.BlockAlign * wavHead.SamplesPerSec;
            // 标明所传送的音频数据的尺寸
            wavHead.DataHdrLength = totalSize;

            // With these values BlockAlign is 1*16/8 = 2 and AvgBytesPerSec is 2*44100 = 88200.
            // The RIFF length is data plus 36, so one second of data (88200 bytes) gives 88236.
            byte[] wavBuffer = wavHead.getHeader();

            out.write(wavBuffer, 0, wavBuffer.length);

            // 写入文件正文数据
            try (FileInputStream tin = new FileInputStream(fileA)) {
                int templen = tin.read(buffer);
                while (templen != -1) {
                    out.write(buffer, 0, templen);
                    templen = tin.read(buffer);
                }
            }
        }
        // Deletes the shared mPCMFile field rather than fileA; on the recording path these are the
        // same file.
        mPCMFile.delete();
        L.d(TAG, "delete pcm file");
        L.d(TAG, "PCM Convert to MP3 OK!");
    }

    /**
     * Same two-pass header-and-copy as convertAudioMP3File, but the header declares 2 channels at
     * 8000 Hz, so BlockAlign is 2*16/8 = 4 and AvgBytesPerSec is 4*8000 = 32000. Streams are
     * closed by explicit calls and the source file is kept.
     */
    private void convertAudioWaveFile(File fileA, File fileB) throws IOException {

        // 得到文件的大小
        int totalSize = 0;
        final FileInputStream in = new FileInputStream(fileA);
        FileOutputStream out = new FileOutputStream(fileB);
        byte[] buffer = new byte[4096];

        int len = in.read(buffer);
        while (len != -1) {
            totalSize += len;
            len = in.read(buffer);
        }
        in.close();
        // 开始处理流
        AudioHeader wavHead = new AudioHeader();
        wavHead.fileLength = totalSize + 36;
        wavHead.FmtHdrLength = 16;
        wavHead.BitsPerSample = 16;
        // 单声道为1，双声道为2
        wavHead.Channels = 2;
        wavHead.FormatTag = 0x0001;
        wavHead.SamplesPerSec = 8000;
        wavHead.BlockAlign = (short) (wavHead.Channels
                * wavHead.BitsPerSample / 8);
        wavHead.AvgBytesPerSec = wavHead.BlockAlign * wavHead.SamplesPerSec;
        wavHead.DataHdrLength = totalSize;

        byte[] h = wavHead.getHeader();

        out.write(h, 0, h.length);
        // 写入文件正文数据
        final FileInputStream t_in = new FileInputStream(fileA);
        int t_len = t_in.read(buffer);
        while (t_len != -1) {
            out.write(buffer, 0, t_len);
            t_len = t_in.read(buffer);
        }
        t_in.close();
        out.close();
        System.out.println("Convert OK!");
    }
}
