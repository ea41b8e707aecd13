package us.mividor.adultsfun;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone meter for Cig: records from the microphone and tells how loud the latest read was,
 * on the 16-bit scale of 0 to 32767.
 */
public class CheckSound {
    private static final int SAMPLE_RATE = 44100;
    private AudioRecord recorder = null;
    private short[] buffer;

    /** Starts recording unless it is recording already; Cig calls it on every frame. */
    public void start() {
        if (recorder != null) {
            return;
        }
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // getMinBufferSize counts bytes and each 16-bit sample takes two, so the short buffer
        // holds half as many: 3528 bytes give 1764 samples.
        buffer = new short[size / 2];
        recorder.startRecording();
    }

    public void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /** The loudest absolute sample of one read, or 0 when not recording. */
    public double getAmplitude() {
        if (recorder == null) {
            return 0;
        }
        int read = recorder.read(buffer, 0, buffer.length);
        int max = 0;
        // A negative read, which is an error code, skips the loop and gives 0.
        for (int i = 0; i < read; i++) {
            max = Math.max(max, Math.abs(buffer[i]));
        }
        // Math.abs of -32768 is 32768 as an int, so this clamp keeps the result within 0 to 32767.
        return Math.min(max, Short.MAX_VALUE);
    }
}
