// Stand-in: short name for com.bumptech.glide.load.resource.bitmap.CenterCrop, extending it.
package c.a.a.o.r.c;

import android.graphics.Bitmap;

import c.a.a.o.n;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class h extends CenterCrop implements n<Bitmap> {
}
