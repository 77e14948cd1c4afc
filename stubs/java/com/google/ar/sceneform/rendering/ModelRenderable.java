// Stand-in for Sceneform's ModelRenderable: a model file, loaded asynchronously; no 3D renderer.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable {

    private final File file;

    private ModelRenderable(File file) {
        this.file = file;
    }

    /** The model file's name. */
    public String getName() {
        return file.getName();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Uri source;

        public Builder setSource(Context context, Uri source) {
            this.source = source;
            return this;
        }

        /**
         * Completes on the main thread after this call: with the model when its file exists,
         * else exceptionally with a FileNotFoundException.
         */
        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                File file = new File(source.getPath());
                if (file.isFile()) future.complete(new ModelRenderable(file));
                else future.completeExceptionally(new FileNotFoundException(source.toString()));
            });
            return future;
        }
    }
}
