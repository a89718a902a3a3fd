package com.prilavia.academy;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class EmotionGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);

        // Total budget is 30% of the max heap on low-RAM devices and 40% otherwise; for example a
        // 256 MB heap gives about 102 MB.
        long memoryCacheSizeBytes = (long) (isLowRamDevice((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)) ? Runtime.getRuntime().maxMemory() * 0.3f : Runtime.getRuntime().maxMemory() * 0.4f);
        // Sets the split: the resource cache gets 1/(screens+1) of the budget and the bitmap pool
        // gets the rest. With 2, 102 MB splits into about 34 MB and 68 MB; from O, 0.5 gives about
        // 68 MB and 34 MB.
        float memoryCacheScreens = 2f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            memoryCacheScreens = 0.5f;
        }

        float minSize = 1f;
        float resourceCacheSize = ((memoryCacheSizeBytes * minSize)) / (memoryCacheScreens + minSize);
        builder.setMemoryCache(new LruResourceCache((long) resourceCacheSize));

        builder.setBitmapPool(new LruBitmapPool((long) ((memoryCacheSizeBytes * memoryCacheScreens) / (memoryCacheScreens + minSize))));

        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, StoragePaths.getImageDir(context), 250 * 1024 * 1024));//250mb
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide modules declared in the manifest are not loaded; only this module applies.
        return false;
    }

    private boolean isLowRamDevice(ActivityManager activityManager) {
        // Before KitKat the check does not exist, so the device counts as not low-RAM.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? activityManager.isLowRamDevice() : false;
    }
}
