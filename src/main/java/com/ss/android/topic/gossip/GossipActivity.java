package com.ss.android.topic.gossip;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The gossip page: shows the extras it was opened with.
 */
public class GossipActivity extends ExtrasActivity {
}
