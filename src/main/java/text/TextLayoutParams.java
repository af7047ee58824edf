/*
 * Holds the paint, direction heuristic, break strategy and hyphenation frequency that describe how
 * text is laid out. An instance is built either from separate values or by copying them out of a
 * platform PrecomputedText.Params. Equality is by value: equals compares individual paint
 * attributes rather than the paint object. hashCode hashes only attributes that equals also
 * compares, so equal instances always hash alike.
 */
package text;

import android.graphics.Paint;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams
{


    public final TextPaint paint;
    public final TextDirectionHeuristic textDirection;

    public final int breakStrategy;
    public final int hyphenationFrequency;

    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic textDir,
                                      int strategy, int frequency)
    {
        // On API 29 and above the values also pass through a platform Params builder via
        // TextParamsHelper. The fields are assigned the same way on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final PrecomputedText.Params.Builder builder = TextParamsHelper.createParamsBuilder(paint)
                    .setBreakStrategy(strategy)
                    .setHyphenationFrequency(frequency)
                    .setTextDirection(textDir);

            TextParamsHelper.buildParams(builder);
        }
        this.paint = paint;
        this.textDirection = textDir;
        this.breakStrategy = strategy;
        this.hyphenationFrequency = frequency;
    }

    /**
     * Copies the four values out of an existing platform params object, which must be non-null.
     */
    public TextLayoutParams(PrecomputedText.Params params)
    {
        paint = params.getTextPaint();
        textDirection = params.getTextDirection();
        breakStrategy = params.getBreakStrategy();
        hyphenationFrequency = params.getHyphenationFrequency();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof TextLayoutParams)) return false;
        TextLayoutParams other = (TextLayoutParams) o;

        // The int fields are compared first, so a mismatch returns before any paint getter runs.
        if (breakStrategy != other.breakStrategy
                || hyphenationFrequency != other.hyphenationFrequency)
            return false;

        // Paint attributes are compared one by one. Font feature settings go through
        // TextUtils.equals, so two nulls match, and the typeface has an explicit null check. The
        // direction heuristic is compared by reference, so two distinct heuristic objects never
        // match.
        return (paint.getTextSize() == other.paint.getTextSize()
                && paint.getTextScaleX() == other.paint.getTextScaleX()
                && paint.getTextSkewX() == other.paint.getTextSkewX()
                && paint.getLetterSpacing() == other.paint.getLetterSpacing()
                && paint.isElegantTextHeight() == other.paint.isElegantTextHeight()
                && TextUtils.equals(paint.getFontFeatureSettings(), other.paint.getFontFeatureSettings())
                && paint.getFlags() == other.paint.getFlags()
                && paint.getTextLocales().equals(other.paint.getTextLocales())
                && (paint.getTypeface() == null ? other.paint.getTypeface() == null
                            : paint.getTypeface().equals(other.paint.getTypeface()))
                && textDirection == other.textDirection
        );
    }

    @Override
    public int hashCode()
    {
        // Font feature settings are left out of the hash. The contract still holds because equal
        // instances agree on every value that is hashed.
        return Objects.hash(
                paint.getTextSize(),
                paint.getTextScaleX(),
                paint.getTextSkewX(),
                paint.getLetterSpacing(),
                paint.getFlags(),
                paint.getTextLocales(),
                paint.getTypeface(),
                paint.isElegantTextHeight(),
                textDirection, breakStrategy, hyphenationFrequency
        );
    }

    @Override
    public String toString()
    {
        StringBuilder res = new StringBuilder("{");

        res.append("textSize=" + paint.getTextSize());
        res.append(", textScaleX=" + paint.getTextScaleX());
        res.append(", textSkewX=" + paint.getTextSkewX());

        res.append(", letterSpacing=" + paint.getLetterSpacing());
        res.append(", elegantTextHeight=" + paint.isElegantTextHeight());

        res.append(", textLocale=" + paint.getTextLocales());

        res.append(", typeface=" + paint.getTypeface());

        // Font variation settings are printed only on API 26 and above, where the paint getter
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { res.append(", variationSettings=" + paint.getFontVariationSettings()); }

        res.append(", textDir=" + textDirection);
        res.append(", breakStrategy=" + breakStrategy);
        res.append(", hyphenationFrequency=" + hyphenationFrequency);
        res.append("}");
        return res.toString();
    }
}
