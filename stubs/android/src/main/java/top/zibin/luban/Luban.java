/*
 * Stand-in for the Luban image-compression library, which no registry serves. It compresses for
 * real: an image larger than ignoreBy KB is decoded and re-encoded as JPEG into the target folder;
 * a smaller one is passed on as it is. The work runs on a background thread; the listener is
 * called on the main thread (onStart once, then onSuccess or onError per image).
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Luban {
    private static final int QUALITY = 60;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreBy = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /** Takes paths (String), Files or file Uris. */
        public <T> Builder load(List<T> list) {
            for (T item : list) {
                if (item instanceof File) {
                    files.add((File) item);
                } else if (item instanceof Uri) {
                    // A content Uri's path is not a file, so such an item ends in onError; Luban
                    // reads Uris through the content resolver.
                    files.add(new File(((Uri) item).getPath()));
                } else if (item != null) {
                    files.add(new File(item.toString()));
                }
            }
            return this;
        }

        /** Images of at most this many KB are passed on uncompressed. */
        public Builder ignoreBy(int size) {
            ignoreBy = size;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final List<File> sources = new ArrayList<>(files);
            // onStart is posted once per launch, where Luban posts it before each image.
            main.post(() -> {
                if (listener != null) listener.onStart();
            });
            new Thread(() -> {
                for (File source : sources) {
                    try {
                        File result = compress(source);
                        main.post(() -> {
                            if (listener != null) listener.onSuccess(result);
                        });
                    } catch (Throwable e) {
                        main.post(() -> {
                            if (listener != null) listener.onError(e);
                        });
                    }
                }
            }, "luban").start();
        }

        private File compress(File source) throws IOException {
            if (!source.isFile()) {
                throw new IOException("No such image: " + source);
            }
            if (source.length() <= ignoreBy * 1024L) {
                return source;
            }
            // Decodes at full size and re-encodes once as JPEG at quality 60; Luban also shrinks
            // the dimensions by its sample-size rule and applies the JPEG EXIF rotation.
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("Not an image: " + source);
            }
            File dir = targetDir == null || targetDir.isEmpty() ? context.getCacheDir() : new File(targetDir);
            dir.mkdirs();
            File target = new File(dir, System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                    throw new IOException("Could not encode " + source);
                }
            } finally {
                bitmap.recycle();
            }
            return target;
        }
    }
}
