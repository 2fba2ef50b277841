package com.ss.android.article.base.feature.mine;

import java.util.ArrayList;
import java.util.List;

/**
 * The config entries of the mine page; changed is set when they differ from the ones before.
 */
public class MineSection {
    public final List<MineItem> items = new ArrayList<MineItem>();
    public boolean changed;
}
