/*
 * Carries a single logs flag behind a builder; AsyncHttpLoader.init reads it through isWriteLogs
 * to decide whether to run its remote check. The built configuration keeps a reference to its
 * Builder rather than copying the field, so calling writeDebugLogs on that same builder after
 * build still changes what isWriteLogs returns.
 */
package com.loopj.android.http;

import android.content.Context;

import java.util.concurrent.Executor;

public class AsyncHttpLoaderConfiguration {
    private final Builder builder;

    private AsyncHttpLoaderConfiguration(final Builder builder) {
        this.builder = builder;
    }

    /**
     * Leaves the flag false, so init does nothing with a default configuration.
     */
    public static AsyncHttpLoaderConfiguration createDefault(Context context) {
        return new Builder(context).build();
    }

    public boolean isWriteLogs() {
        return builder.writeLogs;
    }

    /**
     * Only {@link #writeDebugLogs()} changes the configuration; the other options are ignored.
     */
    public static class Builder {
        /**
         * Starts false, and writeDebugLogs only ever sets it to true; no method turns it back off.
         */
        private boolean writeLogs = false;

        /**
         * The context argument is not stored or used.
         */
        public Builder(Context context) {

        }

        public Builder memoryCacheExtraOptions(int maxImageWidthForMemoryCache, int maxImageHeightForMemoryCache) {

            return this;
        }

        public Builder taskExecutor(Executor executor) {

            return this;
        }

        public Builder taskExecutorForCached(Executor executorForCachedImages) {
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            return this;
        }

        public Builder denyCacheSizesInMemory() {
            return this;
        }

        public Builder memoryCacheSize(int memoryCacheSize) {
            return this;
        }

        public Builder memoryCacheSizePercentage(int availableMemoryPercent) {
            return this;
        }

        public Builder memoryCache(boolean memoryCache) {
            return this;
        }

        public Builder diskCacheSize(int maxCacheSize) {
            return this;
        }

        public Builder diskCache(boolean diskCache) {
            return this;
        }

        public Builder writeDebugLogs() {
            this.writeLogs = true;
            return this;
        }

        /**
         * Builds configured {@link AsyncHttpLoaderConfiguration} object
         */
        public AsyncHttpLoaderConfiguration build() {
            return new AsyncHttpLoaderConfiguration(this);
        }
    }

}
