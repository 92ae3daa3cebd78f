/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur. The pixels are copied into an input
 * allocation, blurred into a second allocation of the same type, and copied back into the same
 * bitmap, which is then returned. The finally block destroys every RenderScript object that was
 * created, even when a step throws.
 */
package com.sollalio;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
    	RenderScript rs = null;
    	Allocation input = null;
    	Allocation output = null;
    	ScriptIntrinsicBlur script = null;
    	try {
			rs = android.renderscript.RenderScript.create(context);
			rs.setMessageHandler(new RenderScript.RSMessageHandler());
			input = android.renderscript.Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
			output = Allocation.createTyped(rs, input.getType());
			// U8_4 selects four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps that the
			// input allocation was built from.
			script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			script.setInput(input);
			// The intrinsic accepts radii only in the range above 0 and up to 25, so other values
			// throw here before any pixels change.
			script.setRadius(radius);
			script.forEach(output);
			// Writes the blurred pixels back over the caller's bitmap, so the returned object is
			// the argument itself, now changed, not a new bitmap.
			output.copyTo(bitmap);
		} finally {
	        if (rs != null) {
	        	rs.destroy();
	        }
	        if (input != null) {
	            input.destroy();
	        }
	        if (output != null) {
	        	output.destroy();
	        }
	        if (script != null) {
	        	script.destroy();
	        }
		}
        return bitmap;
    }
}
