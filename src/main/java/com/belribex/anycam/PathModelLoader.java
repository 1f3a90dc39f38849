/*
 * Adapts PathModel to Glide's stream loading. Each fetcher opens a FileInputStream on the model's
 * path in loadData, keeps it so cleanup can close it, and uses the path as its id.
 */
package com.belribex.anycam;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide read a PathModel: the stream is the file at the model's path.
 */
public class PathModelLoader implements StreamModelLoader<PathModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final PathModel model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // A missing file throws FileNotFoundException, which reaches Glide as a failed
                // load.
                this.stream = new FileInputStream(model.getPath());
                return this.stream;
            }

            @Override
            public void cleanup() {
                if (this.stream != null) {
                    try {
                        this.stream.close();
                    } catch (IOException ignore) {
                    }
                }
            }

            @Override
            public String getId() {
                // The id is just the path, so two models with the same path count as the same
                // image.
                return model.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
