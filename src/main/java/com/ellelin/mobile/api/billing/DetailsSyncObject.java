/*
 * Package-private mutable holder of one of three states, starting at OTHER_DETAILS_NOT_RECEIVED.
 */
package com.ellelin.mobile.api.billing;

final class DetailsSyncObject {
    enum SyncState {
        OTHER_DETAILS_NOT_RECEIVED,
        OTHER_DETAILS_RECEIVED,
        OTHER_DETAILS_RECEIVED_WITH_ERROR
    }

    SyncState syncState = SyncState.OTHER_DETAILS_NOT_RECEIVED;
}
