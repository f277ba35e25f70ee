// Stand-in for the Flutter engine's image header callback: decodes into a software bitmap so its pixels can be read.
package app.imagedecoder;

import android.graphics.ImageDecoder;

public final class HeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public HeaderListener(Object owner) {
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
