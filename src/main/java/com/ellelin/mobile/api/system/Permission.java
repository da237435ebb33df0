package com.ellelin.mobile.api.system;

/**
 * Permissions the game may ask for. The bridge sends the ordinal; getId is the key of
 * AndroidSystemToolsSdk's map to Android permission names.
 */
public enum Permission {

    WRITE_APP_SPECIFIC_EXTERNAL_STORAGE(0);

    private final int id;

    Permission(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
