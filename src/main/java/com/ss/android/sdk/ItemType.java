package com.ss.android.sdk;

/**
 * Kind of an item, with the value the API uses for it.
 */
public enum ItemType {
    ARTICLE(0), ESSAY(1), IMAGE(2), VIDEO(3), POST(4);

    private final int value;

    ItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Returns the type with the given value, or null when no type has it. */
    public static ItemType fromValue(int value) {
        for (ItemType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
