/*
 * Receives the requested products' details, or a failure message and error code.
 */
package com.ellelin.mobile.api.billing;

import java.util.List;

public interface ProductsDetailsListener {
  void onSuccess(List<ProductDetails> details);

  void onFailure(String errorMessage, BillingErrorCode errorCode);
}
