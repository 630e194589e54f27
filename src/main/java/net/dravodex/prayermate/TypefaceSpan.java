/*
 * Measures and draws text in a font loaded from the app's assets under fonts/; for example, the
 * name "x.ttf" loads "fonts/x.ttf".
 */
package net.dravodex.prayermate;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {
    
	private Typeface mTypeface = null;
			
    public TypefaceSpan(Context context, String typefaceName) {
    	AssetManager am = context.getApplicationContext().getAssets();
        mTypeface = Typeface.createFromAsset(am, String.format("fonts/%s", typefaceName));
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // The typeface is applied both when measuring and when drawing, so laid-out widths match
        // the drawn glyphs; the subpixel flag is ORed into the existing flags rather than
        // replacing them.
        p.setTypeface(mTypeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
