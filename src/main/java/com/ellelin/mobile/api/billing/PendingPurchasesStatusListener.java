package com.ellelin.mobile.api.billing;

import java.util.List;

/**
 * Told when pending purchases change: still pending, or now purchased (pending false).
 */
public interface PendingPurchasesStatusListener {
  void onStatusUpdated(List<PurchaseInfo> purchasesList);
}
