/*
 * Records to one file path through the shared RecordEngine singleton. startRecording throws
 * IOException when storage is not ready, or when the parent directory is missing and cannot be
 * made. Only after those checks does it point the engine at filePath and start it with the
 * listener. Amplitude, elapsed time and stop go straight to the same engine, so every instance
 * drives that one engine.
 */
package app.voice;

import com.calnonia.util.PermissionUtil;

import java.io.File;
import java.io.IOException;

import audio.GroupController;
import audio.RecordEngine;

public class AmrRecorder {
    final String filePath;

    public AmrRecorder(String filePath) {
        this.filePath = filePath;
    }

    public double getAmplitude() {
        return RecordEngine.getInstance().getAmplitude();
    }

    public double getElapsed() {
        return RecordEngine.getInstance().getElapsed();
    }

    public void startRecording(GroupController listener) throws Exception {
        if (!PermissionUtil.isStorageReady())
            throw new IOException("SD Card is not mounted or full");
        File fa = (new File(filePath)).getParentFile();
        if (!fa.exists() && !fa.mkdirs()) {
            throw new IOException("Path to file could not be created");
        }
        RecordEngine.getInstance().setOutputFile(filePath);
        RecordEngine.getInstance().start(listener);

    }

    public void stopRecording() throws IOException {
        RecordEngine.getInstance().stop();

    }
}
