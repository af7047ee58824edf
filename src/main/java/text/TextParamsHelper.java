/*
 * Static one-line wrappers around platform builders and the image decoder allocator. The classes
 * they touch exist only on newer API levels, so callers invoke them behind SDK checks, as
 * TextLayoutParams does for API 29.
 */
package text;

import android.graphics.ImageDecoder;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.webkit.TracingConfig;

public abstract class TextParamsHelper
{

    public static void buildParams(PrecomputedText.Params.Builder builder)
    {
        builder.build();
    }

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint)
    {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static TracingConfig.Builder createTracingConfigBuilder()
    {
        return new TracingConfig.Builder();
    }



    public static void useSoftwareAllocator(ImageDecoder decoder)
    {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

}
