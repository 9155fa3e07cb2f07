/*
 * Describes one playlist track as a title, description, URI and source type, with artist, album
 * and year that can be filled in later. It carries the track between components as a Parcelable.
 * Type tells how the track is reached and which checks apply: only URL tracks are cacheable, while
 * URL and STREAM both count as remote. Identity is decided by type and URI, never by title.
 */
package com.ixlerel.dev14581.app648897;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Locale;

/** One track of a playlist. */
public class AudioItem implements Parcelable {
    /** Where a track comes from; its name in lower case is the track type in the resource arrays. */
    public enum Type {
        /** A file under the app's assets, relative to the playlist folder. */
        ASSET,
        /** A remote audio file, which may be cached. */
        URL,
        /** A live stream. */
        STREAM,
        /** A playlist file to expand into its tracks. */
        M3U;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        static Type parse(String name) {
            try {
                // Upper-cases in Locale.US so the match does not depend on the device locale; "
                // asset " gives ASSET, while an unknown or null name falls back to URL through the
                // caught exception.
                return valueOf(name.trim().toUpperCase(Locale.US));
            } catch (RuntimeException e) {
                return URL;
            }
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", Type.ASSET);

    public final String title;
    public final String description;
    public final String uri;
    public final Type type;
    public String artist = "";
    public String album = "";
    public String year = "";

    AudioItem(String title, String description, String uri, Type type) {
        // Null strings become empty, so callers can use these fields without null checks.
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.uri = uri != null ? uri : "";
        this.type = type;
    }

    /** The "no item" marker; no real item is the same as it. */
    static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /** Comes over the network: a remote file or a stream. */
    public boolean isRemote() {
        return type == Type.URL || type == Type.STREAM;
    }

    /** A remote file that may be downloaded to the cache. */
    public boolean isCacheable() {
        return type == Type.URL;
    }

    public boolean isSameAs(AudioItem other) {
        // Equal type and URI make two items the same; the EMPTY marker is never the same as
        // anything, itself included.
        return other != null && this != EMPTY && other != EMPTY && type == other.type && uri.equals(other.uri);
    }

    static boolean areSame(AudioItem a, AudioItem b) {
        // False when a is null, so either argument may be null.
        return a != null && a.isSameAs(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match createFromParcel exactly, because a Parcel is read back
        // by position.
        out.writeString(title);
        out.writeString(description);
        out.writeString(uri);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Type.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
