package com.ss.android.sdk;

/**
 * Kind of an item, with the value the screens pass for it in intents (4 is an article, the
 * value the comment screens assume when none is given).
 */
public enum ItemType {
    ARTICLE(4), ESSAY(5), IMAGE(6), VIDEO(7);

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
