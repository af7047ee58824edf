package webview;

import android.graphics.ImageDecoder;

import text.TextParamsHelper;

/**
 * Decodifica en memoria ordinaria, para que el bitmap pueda comprimirse a JPEG.
 */
public final class DecodeListener implements ImageDecoder.OnHeaderDecodedListener
{
    /**
     * ImageDecoder calls this once the header is read and before pixels are decoded, the point
     * where the allocator can still be set for the decode.
     */
    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info,
                                      ImageDecoder.Source source)
    {
        TextParamsHelper.useSoftwareAllocator(decoder);
    }
}
