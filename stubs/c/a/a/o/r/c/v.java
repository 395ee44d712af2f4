// Stand-in: short name for com.bumptech.glide.load.resource.bitmap.RoundedCorners (a final class), handing on to one.
package c.a.a.o.r.c;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import c.a.a.o.n;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.security.MessageDigest;

public final class v implements n<Bitmap> {

    private final RoundedCorners roundedCorners;

    public v(int roundingRadius) {
        roundedCorners = new RoundedCorners(roundingRadius);
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        return roundedCorners.transform(context, resource, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        roundedCorners.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof v && roundedCorners.equals(((v) o).roundedCorners);
    }

    @Override
    public int hashCode() {
        return roundedCorners.hashCode();
    }
}
