// Stand-in for WebRTC's VideoFrame: a frame, with its I420 buffer's packed Y, U and V bytes.
package org.webrtc;

public class VideoFrame {
    public static class I420Buffer {
        public final byte[] data;

        public I420Buffer(byte[] data) {
            this.data = data;
        }
    }
}
