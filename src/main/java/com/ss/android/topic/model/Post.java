/*
 * Carries a post's id and the id of its forum between screens, written to and read from a Parcel
 * as two longs.
 */
package com.ss.android.topic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post of a forum, passed between screens as a Parcelable (its id and its forum's id).
 */
public class Post implements Parcelable {
    private final long id;
    private final Forum forum = new Forum();

    public Post(long id, long forumId) {
        this.id = id;
        this.forum.mId = forumId;
    }

    public long getId() {
        return id;
    }

    public Forum getForum() {
        return forum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: id first, then forum id; createFromParcel reads them back in that order,
        // since Java evaluates the constructor arguments left to right.
        dest.writeLong(id);
        dest.writeLong(forum.mId);
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in.readLong(), in.readLong());
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
