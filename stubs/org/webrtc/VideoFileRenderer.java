// Stand-in for WebRTC's VideoFileRenderer: appends each frame's I420 bytes to the output file.
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFileRenderer {
    public final FileOutputStream videoOutFile;

    public VideoFileRenderer(String outputFile) throws IOException {
        this.videoOutFile = new FileOutputStream(outputFile);
    }

    public static void writeFrame(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) throws IOException {
        renderer.videoOutFile.write(buffer.data);
    }
}
