package com.ss.android.article.base.feature.mine;

import java.util.ArrayList;
import java.util.List;

/**
 * The config entries of the left drawer; changed is set when they differ from the ones before.
 */
public class DrawerConfig {
    public final List<DrawerItem> items = new ArrayList<DrawerItem>();
    public boolean changed;
}
