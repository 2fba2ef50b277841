package com.ss.android.article.base.feature.category.download;

/**
 * Reads the stored categories on a worker thread; the manager gets them on its main looper.
 */
public class LoadLocalDataTask implements Runnable {

    private final CategoryManager manager;

    public LoadLocalDataTask(CategoryManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.postLocalSnapshot();
    }
}
