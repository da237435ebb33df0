/*
 * Connects native code to Java billing implementations, which native code reaches through integer
 * handles. Native code calls link() to get a handle, then calls the static entry points at the end
 * with that handle and a pair of longs. Each entry point wraps the pair in a matching
 * Native*Listener and forwards the request to the implementation in that slot. When the
 * implementation calls the listener back, the listener turns its arguments into byte arrays and
 * gives a Runnable to RenderingThreadRunner, which calls the matching native method.
 * initialize(Supplier) must run before the first link(), because link() calls the stored supplier.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Extends ObjectMapper, whose static writeString and string-array converters the serializers and
 * entry points below call.
 */
public final class AndroidBillingProtocol  extends ObjectMapper {
	/**
	 * Factory that link() calls once per new handle, so each handle gets its own implementation
	 * object.
	 */
	public interface Supplier {
		BillingProtocol get();
	}
	
	/**
	 * Set by initialize(Supplier) and read only by link(); if initialize(Supplier) has not run,
	 * link() throws a NullPointerException.
	 */
	private static Supplier implementationSupplier;
	/**
	 * A handle is an index into this list, and a null entry marks a slot freed by unlink(). Only
	 * unlink() changes an existing slot, and it writes null instead of removing the entry, so the
	 * list never shrinks and other handles keep their indices.
	 */
	private static List<BillingProtocol> implementations = Collections.synchronizedList(new ArrayList<BillingProtocol>()); 
	
	public static void initialize(Supplier implementationSupplier) {
		AndroidBillingProtocol.implementationSupplier = implementationSupplier;
	}
	
	/**
	 * The method is synchronized on the class, so the indexOf search and the add or set happen as
	 * one step for concurrent link() calls. For example, slots [A, null, C] give back handle 1
	 * with a fresh implementation in slot 1, while [A, B] appends one and gives back 2.
	 */
	public static synchronized int link() {
		// Reuse a slot freed by unlink() if there is one
		int i = implementations.indexOf(null);
		if (i < 0) {
			i = implementations.size();
			implementations.add(implementationSupplier.get());
		} else {
			implementations.set(i, implementationSupplier.get());
		}
		return i;
	}
	
	/**
	 * Replaces the slot with null and does not remove it, because removing would shift the index
	 * of every later handle. Unlinking a handle that is already free is accepted and leaves the
	 * slot null; only an index outside the list throws.
	 */
	public static void unlink(int i) {
		if (i < 0 || i >= implementations.size()) {
			throw new RuntimeException("Invalid handle: " + i);
		}
		implementations.set(i, null);
	}
	
	/**
	 * Checks the range first, so a bad handle fails with a message that names it. An in-range
	 * handle that was unlinked returns null rather than throwing.
	 */
	public static BillingProtocol getImplementation(int i) {
		if (i < 0 || i >= implementations.size()) {
			throw new RuntimeException("Invalid handle: " + i);
		}
		return implementations.get(i);
	}
	
	// Every serialized value starts with a flag that is true when the value is null
	private static SubscriptionProrationMode readSubscriptionProrationMode(DataInputStream stream) throws IOException {
		// A true flag ends the value here, so a null takes only one byte and no ordinal follows.
		if (stream.readBoolean()) {
			return null;
		} else {
			// The int is an index into values(), so the writer must use the same constant order;
			// an index outside the array throws ArrayIndexOutOfBoundsException.
			int i = stream.readInt();
			SubscriptionProrationMode[] values = SubscriptionProrationMode.values();
			return values[i];
		}
	}
	
	/**
	 * The layout is the null flag, then an int entry count, then for each entry the key string
	 * followed by a full ProductDetails record, in the map's iteration order. For example, a
	 * one-entry map gives false, 1, the key, then false and the detail fields.
	 */
	private static void writeStringToProductDetailsMap(Map<String,ProductDetails> value, MemoryOutputStream stream) {
		if (value == null) {
			stream.writeBoolean(true);
		} else {
			stream.writeBoolean(false);
			stream.writeInt(value.size());
			for (Map.Entry<String,ProductDetails> entry : value.entrySet()) {
				ObjectMapper.writeString(entry.getKey(), stream);
				writeProductDetails(entry.getValue(), stream);
			}
		}
	}
	
	/**
	 * Sends the ordinal, not the name, so reordering the PaymentOperation constants changes the
	 * value the native reader sees.
	 */
	private static void writePaymentOperation(PaymentOperation value, MemoryOutputStream stream) {
		if (value == null) {
			stream.writeBoolean(true);
		} else {
			stream.writeBoolean(false);
			stream.writeInt(value.ordinal());
		}
	}
	
	/**
	 * The list gets the null flag and an int size, and each element then carries its own null flag
	 * through writePurchaseInfo, so null elements survive the round trip.
	 */
	private static void writeListOfPurchaseInfos(List<PurchaseInfo> value, MemoryOutputStream stream) {
		if (value == null) {
			stream.writeBoolean(true);
		} else {
			stream.writeBoolean(false);
			int size = value.size();
			stream.writeInt(size);
			for (int i = 0; i < size; ++i) {
				writePurchaseInfo(value.get(i), stream);
			}
		}
	}
	
	/**
	 * This field order is the format itself, and the reader has to consume fields in the same
	 * order. The boolean fields are written bare, with no null flag, because they are primitives;
	 * the strings go through writeString.
	 */
	private static void writePurchaseInfo(PurchaseInfo value, MemoryOutputStream stream) {
		if (value == null) {
			stream.writeBoolean(true);
		} else {
			stream.writeBoolean(false);
			ObjectMapper.writeString(value.getSku(), stream);
			ObjectMapper.writeString(value.getExtra(), stream);
			stream.writeBoolean(value.getPending());
			ObjectMapper.writeString(value.getJson(), stream);
			ObjectMapper.writeString(value.getTransactionId(), stream);
			stream.writeBoolean(value.getSubscription());
			ObjectMapper.writeString(value.getPurchaseToken(), stream);
		}
	}
	
	/**
	 * Writes two longs, seven strings, an int, two more strings and a trailing bare boolean, in
	 * that order. Adding or moving a field shifts every later byte, so the native reader has to
	 * change with it.
	 */
	private static void writeProductDetails(ProductDetails value, MemoryOutputStream stream) {
		if (value == null) {
			stream.writeBoolean(true);
		} else {
			stream.writeBoolean(false);
			stream.writeLong(value.getPriceAmount());
			stream.writeLong(value.getPriceMicros());
			ObjectMapper.writeString(value.getSku(), stream);
			ObjectMapper.writeString(value.getTitle(), stream);
			ObjectMapper.writeString(value.getProductDescription(), stream);
			ObjectMapper.writeString(value.getType(), stream);
			ObjectMapper.writeString(value.getPrice(), stream);
			ObjectMapper.writeString(value.getPriceCurrencyCode(), stream);
			ObjectMapper.writeString(value.getLocaleIdentifier(), stream);
			stream.writeInt(value.getSubscriptionLength());
			ObjectMapper.writeString(value.getSubscriptionPeriodUnit(), stream);
			ObjectMapper.writeString(value.getData(), stream);
			ObjectMapper.writeString(value.getExtra(), stream);
			stream.writeBoolean(value.getValid());
		}
	}
	
	/**
	 * Uses the same layout as the PurchaseInfo list: the null flag, an int size, then one flagged
	 * record per element.
	 */
	private static void writeListOfProductDetailss(List<ProductDetails> value, MemoryOutputStream stream) {
		if (value == null) {
			stream.writeBoolean(true);
		} else {
			stream.writeBoolean(false);
			int size = value.size();
			stream.writeInt(size);
			for (int i = 0; i < size; ++i) {
				writeProductDetails(value.get(i), stream);
			}
		}
	}
	
	/**
	 * Like PaymentOperation, this enum travels as its ordinal, so the constant order is part of
	 * the format.
	 */
	private static void writeBillingErrorCode(BillingErrorCode value, MemoryOutputStream stream) {
		if (value == null) {
			stream.writeBoolean(true);
		} else {
			stream.writeBoolean(false);
			stream.writeInt(value.ordinal());
		}
	}
	
	/**
	 * Wraps the native bytes in a DataInputStream and reads one flagged value. Any IOException,
	 * such as an EOFException from a truncated array, is rethrown unchecked, because the entry
	 * point that calls this declares no checked exceptions.
	 */
	private static SubscriptionProrationMode convert_ByteArray_To_SubscriptionProrationMode(byte[] byteArray) {
		try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(byteArray))) {
			return readSubscriptionProrationMode(stream);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Each convert_ helper uses a new MemoryOutputStream, so every callback argument becomes its
	 * own array that starts with its own null flag.
	 */
	private static byte[] convert_StringToProductDetailsMap_To_ByteArray(Map<String,ProductDetails> value) {
		MemoryOutputStream stream = new MemoryOutputStream();
		writeStringToProductDetailsMap(value, stream);
		return stream.getByteArray();
	}
	
	private static byte[] convert_PaymentOperation_To_ByteArray(PaymentOperation value) {
		MemoryOutputStream stream = new MemoryOutputStream();
		writePaymentOperation(value, stream);
		return stream.getByteArray();
	}
	
	private static byte[] convert_ListOfPurchaseInfos_To_ByteArray(List<PurchaseInfo> value) {
		MemoryOutputStream stream = new MemoryOutputStream();
		writeListOfPurchaseInfos(value, stream);
		return stream.getByteArray();
	}
	
	private static byte[] convert_PurchaseInfo_To_ByteArray(PurchaseInfo value) {
		MemoryOutputStream stream = new MemoryOutputStream();
		writePurchaseInfo(value, stream);
		return stream.getByteArray();
	}
	
	private static byte[] convert_ListOfProductDetailss_To_ByteArray(List<ProductDetails> value) {
		MemoryOutputStream stream = new MemoryOutputStream();
		writeListOfProductDetailss(value, stream);
		return stream.getByteArray();
	}
	
	private static byte[] convert_BillingErrorCode_To_ByteArray(BillingErrorCode value) {
		MemoryOutputStream stream = new MemoryOutputStream();
		writeBillingErrorCode(value, stream);
		return stream.getByteArray();
	}
	
	/**
	 * There is one native method per listener callback. The pointer and ctxPointer values are
	 * handed back exactly as the entry point received them. Strings are passed as they are, while
	 * enums, records, lists and maps arrive as byte arrays in the flagged format above.
	 */
	public native static void ActiveSubscriptionsListener_onFailure(long pointer, long ctxPointer, String message, byte[] l_error);
	public native static void ActiveSubscriptionsListener_onSuccess(long pointer, long ctxPointer, byte[] l_subscriptions);
	public native static void BillingOperationHandler_onFailure(long pointer, long ctxPointer, String message, byte[] l_error);
	public native static void BillingOperationHandler_onSuccess(long pointer, long ctxPointer);
	public native static void InitializationListener_onFail(long pointer, long ctxPointer, String message, byte[] l_error);
	public native static void InitializationListener_onSuccess(long pointer, long ctxPointer);
	public native static void NotValidatedPurchasesListener_onFailure(long pointer, long ctxPointer, String message, byte[] l_error);
	public native static void NotValidatedPurchasesListener_onSuccess(long pointer, long ctxPointer, byte[] l_notValidatedPurchases);
	public native static void PaymentListener_onFailure(long pointer, long ctxPointer, byte[] l_operation, byte[] l_purchaseInfo, String message, byte[] l_error);
	public native static void PaymentListener_onSuccess(long pointer, long ctxPointer, byte[] l_operation, byte[] l_purchaseInfo);
	public native static void PendingPurchasesStatusListener_onStatusUpdated(long pointer, long ctxPointer, byte[] l_purchaseInfoList);
	public native static void ProductsDetailsListener_onFailure(long pointer, long ctxPointer, String message, byte[] l_error);
	public native static void ProductsDetailsListener_onSuccess(long pointer, long ctxPointer, byte[] l_details);
	public native static void PurchasesRestoreListener_onFailure(long pointer, long ctxPointer, String message, byte[] l_error);
	public native static void PurchasesRestoreListener_onSuccess(long pointer, long ctxPointer, String base64Receipt, byte[] l_previousProductsSkus);
	public native static void RefundRequestListener_onFailure(long pointer, long ctxPointer, String message, byte[] l_error);
	public native static void RefundRequestListener_onSuccess(long pointer, long ctxPointer);
	
	/**
	 * Every Native* listener class keeps the native pair and treats two wrappers as equal when
	 * both longs match. This matters when a new wrapper, built for the same pair by a later
	 * entry-point call, has to match one the implementation already stores.
	 */
	private static class NativeActiveSubscriptionsListener implements ActiveSubscriptionsListener {
		private final long pointer;
		private final long ctxPointer;
		NativeActiveSubscriptionsListener(long pointer, long ctxPointer) {
			this.pointer = pointer;
			this.ctxPointer = ctxPointer;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NativeActiveSubscriptionsListener)) {
				return false;
			}
			NativeActiveSubscriptionsListener otherNative = (NativeActiveSubscriptionsListener) other;
			return pointer == otherNative.pointer && ctxPointer == otherNative.ctxPointer;
		}
		
		@Override
		public int hashCode() {
			// XOR of the two long hashes stays consistent with equals, which compares the same two
			// fields. Collisions, such as equal pointer and ctxPointer giving 0, only affect
			// hashing speed, not correctness.
			return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
		}
		
		@Override
		public void onFailure(String message, BillingErrorCode error) {
			// The conversion runs on the thread that called the listener. The Runnable captures
			// only the resulting bytes, the message and the pointer pair, not the Java
			// BillingErrorCode.
			byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);
			// A new runner is created for each callback, and the native method is called only from
			// inside this Runnable, never directly from onFailure.
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					ActiveSubscriptionsListener_onFailure(pointer, ctxPointer, message, l_error);
				}
			});
		}
		@Override
		public void onSuccess(Map<String,ProductDetails> subscriptions) {
			byte[] l_subscriptions = convert_StringToProductDetailsMap_To_ByteArray(subscriptions);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					ActiveSubscriptionsListener_onSuccess(pointer, ctxPointer, l_subscriptions);
				}
			});
		}
	}
	
	/**
	 * The wrapper that completePayment hands to the implementation; a success carries no data,
	 * only the pointer pair.
	 */
	private static class NativeBillingOperationHandler implements BillingOperationHandler {
		private final long pointer;
		private final long ctxPointer;
		NativeBillingOperationHandler(long pointer, long ctxPointer) {
			this.pointer = pointer;
			this.ctxPointer = ctxPointer;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NativeBillingOperationHandler)) {
				return false;
			}
			NativeBillingOperationHandler otherNative = (NativeBillingOperationHandler) other;
			return pointer == otherNative.pointer && ctxPointer == otherNative.ctxPointer;
		}
		
		@Override
		public int hashCode() {
			return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
		}
		
		@Override
		public void onFailure(String message, BillingErrorCode error) {
			byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					BillingOperationHandler_onFailure(pointer, ctxPointer, message, l_error);
				}
			});
		}
		@Override
		public void onSuccess() {
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					BillingOperationHandler_onSuccess(pointer, ctxPointer);
				}
			});
		}
	}
	
	/**
	 * Wraps the restorePayments callback; a success sends the receipt string and the SKU array
	 * back to native code.
	 */
	private static class NativePurchasesRestoreListener implements PurchasesRestoreListener {
		private final long pointer;
		private final long ctxPointer;
		NativePurchasesRestoreListener(long pointer, long ctxPointer) {
			this.pointer = pointer;
			this.ctxPointer = ctxPointer;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NativePurchasesRestoreListener)) {
				return false;
			}
			NativePurchasesRestoreListener otherNative = (NativePurchasesRestoreListener) other;
			return pointer == otherNative.pointer && ctxPointer == otherNative.ctxPointer;
		}
		
		@Override
		public int hashCode() {
			return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
		}
		
		@Override
		public void onFailure(String message, BillingErrorCode error) {
			byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					PurchasesRestoreListener_onFailure(pointer, ctxPointer, message, l_error);
				}
			});
		}
		@Override
		public void onSuccess(String base64Receipt, String[] previousProductsSkus) {
			// Converts the SKU array with ObjectMapper's string-array helper, while the receipt
			// string is passed to the native method unchanged.
			byte[] l_previousProductsSkus = ObjectMapper.convert_StringArray_To_ByteArray(previousProductsSkus);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					PurchasesRestoreListener_onSuccess(pointer, ctxPointer, base64Receipt, l_previousProductsSkus);
				}
			});
		}
	}
	
	/**
	 * Shared by makePayment and updateSubscription, so native code gets the same callback shape
	 * for both. A null operation or purchaseInfo is encoded as a single true flag.
	 */
	private static class NativePaymentListener implements PaymentListener {
		private final long pointer;
		private final long ctxPointer;
		NativePaymentListener(long pointer, long ctxPointer) {
			this.pointer = pointer;
			this.ctxPointer = ctxPointer;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NativePaymentListener)) {
				return false;
			}
			NativePaymentListener otherNative = (NativePaymentListener) other;
			return pointer == otherNative.pointer && ctxPointer == otherNative.ctxPointer;
		}
		
		@Override
		public int hashCode() {
			return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
		}
		
		@Override
		public void onFailure(PaymentOperation operation, PurchaseInfo purchaseInfo, String message, BillingErrorCode error) {
			// All three arguments are converted before posting, so the Runnable captures only byte
			// arrays and the message.
			byte[] l_operation = convert_PaymentOperation_To_ByteArray(operation);
			byte[] l_purchaseInfo = convert_PurchaseInfo_To_ByteArray(purchaseInfo);
			byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					PaymentListener_onFailure(pointer, ctxPointer, l_operation, l_purchaseInfo, message, l_error);
				}
			});
		}
		@Override
		public void onSuccess(PaymentOperation operation, PurchaseInfo purchaseInfo) {
			byte[] l_operation = convert_PaymentOperation_To_ByteArray(operation);
			byte[] l_purchaseInfo = convert_PurchaseInfo_To_ByteArray(purchaseInfo);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					PaymentListener_onSuccess(pointer, ctxPointer, l_operation, l_purchaseInfo);
				}
			});
		}
	}
	
	/**
	 * Built separately by setPendingPurchaseStatusListener and by
	 * removePendingPurchaseStatusListener; removal works only because equals and hashCode compare
	 * the pointer pair.
	 */
	private static class NativePendingPurchasesStatusListener implements PendingPurchasesStatusListener {
		private final long pointer;
		private final long ctxPointer;
		NativePendingPurchasesStatusListener(long pointer, long ctxPointer) {
			this.pointer = pointer;
			this.ctxPointer = ctxPointer;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NativePendingPurchasesStatusListener)) {
				return false;
			}
			NativePendingPurchasesStatusListener otherNative = (NativePendingPurchasesStatusListener) other;
			return pointer == otherNative.pointer && ctxPointer == otherNative.ctxPointer;
		}
		
		@Override
		public int hashCode() {
			return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
		}
		
		@Override
		public void onStatusUpdated(List<PurchaseInfo> purchaseInfoList) {
			byte[] l_purchaseInfoList = convert_ListOfPurchaseInfos_To_ByteArray(purchaseInfoList);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					PendingPurchasesStatusListener_onStatusUpdated(pointer, ctxPointer, l_purchaseInfoList);
				}
			});
		}
	}
	
	/**
	 * Wraps requestNotValidatedPurchases; a success sends the list of PurchaseInfo in the flagged
	 * list format.
	 */
	private static class NativeNotValidatedPurchasesListener implements NotValidatedPurchasesListener {
		private final long pointer;
		private final long ctxPointer;
		NativeNotValidatedPurchasesListener(long pointer, long ctxPointer) {
			this.pointer = pointer;
			this.ctxPointer = ctxPointer;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NativeNotValidatedPurchasesListener)) {
				return false;
			}
			NativeNotValidatedPurchasesListener otherNative = (NativeNotValidatedPurchasesListener) other;
			return pointer == otherNative.pointer && ctxPointer == otherNative.ctxPointer;
		}
		
		@Override
		public int hashCode() {
			return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
		}
		
		@Override
		public void onFailure(String message, BillingErrorCode error) {
			byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					NotValidatedPurchasesListener_onFailure(pointer, ctxPointer, message, l_error);
				}
			});
		}
		@Override
		public void onSuccess(List<PurchaseInfo> notValidatedPurchases) {
			byte[] l_notValidatedPurchases = convert_ListOfPurchaseInfos_To_ByteArray(notValidatedPurchases);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					NotValidatedPurchasesListener_onSuccess(pointer, ctxPointer, l_notValidatedPurchases);
				}
			});
		}
	}
	
	/**
	 * Wraps getProductsDetails; a success sends a flagged list of ProductDetails records.
	 */
	private static class NativeProductsDetailsListener implements ProductsDetailsListener {
		private final long pointer;
		private final long ctxPointer;
		NativeProductsDetailsListener(long pointer, long ctxPointer) {
			this.pointer = pointer;
			this.ctxPointer = ctxPointer;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NativeProductsDetailsListener)) {
				return false;
			}
			NativeProductsDetailsListener otherNative = (NativeProductsDetailsListener) other;
			return pointer == otherNative.pointer && ctxPointer == otherNative.ctxPointer;
		}
		
		@Override
		public int hashCode() {
			return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
		}
		
		@Override
		public void onFailure(String message, BillingErrorCode error) {
			byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					ProductsDetailsListener_onFailure(pointer, ctxPointer, message, l_error);
				}
			});
		}
		@Override
		public void onSuccess(List<ProductDetails> details) {
			byte[] l_details = convert_ListOfProductDetailss_To_ByteArray(details);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					ProductsDetailsListener_onSuccess(pointer, ctxPointer, l_details);
				}
			});
		}
	}
	
	/**
	 * Wraps beginRefundProcess; a success carries no data, and a failure sends the message and the
	 * flagged error code.
	 */
	private static class NativeRefundRequestListener implements RefundRequestListener {
		private final long pointer;
		private final long ctxPointer;
		NativeRefundRequestListener(long pointer, long ctxPointer) {
			this.pointer = pointer;
			this.ctxPointer = ctxPointer;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NativeRefundRequestListener)) {
				return false;
			}
			NativeRefundRequestListener otherNative = (NativeRefundRequestListener) other;
			return pointer == otherNative.pointer && ctxPointer == otherNative.ctxPointer;
		}
		
		@Override
		public int hashCode() {
			return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
		}
		
		@Override
		public void onFailure(String message, BillingErrorCode error) {
			byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					RefundRequestListener_onFailure(pointer, ctxPointer, message, l_error);
				}
			});
		}
		@Override
		public void onSuccess() {
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					RefundRequestListener_onSuccess(pointer, ctxPointer);
				}
			});
		}
	}
	
	/**
	 * Unlike the other listeners, its failure method is named onFail, and it maps to
	 * InitializationListener_onFail.
	 */
	private static class NativeInitializationListener implements InitializationListener {
		private final long pointer;
		private final long ctxPointer;
		NativeInitializationListener(long pointer, long ctxPointer) {
			this.pointer = pointer;
			this.ctxPointer = ctxPointer;
		}
		
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof NativeInitializationListener)) {
				return false;
			}
			NativeInitializationListener otherNative = (NativeInitializationListener) other;
			return pointer == otherNative.pointer && ctxPointer == otherNative.ctxPointer;
		}
		
		@Override
		public int hashCode() {
			return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
		}
		
		@Override
		public void onFail(String message, BillingErrorCode error) {
			byte[] l_error = convert_BillingErrorCode_To_ByteArray(error);
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					InitializationListener_onFail(pointer, ctxPointer, message, l_error);
				}
			});
		}
		@Override
		public void onSuccess() {
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					InitializationListener_onSuccess(pointer, ctxPointer);
				}
			});
		}
	}
	
	/**
	 * This and the entry points below read the list directly instead of calling getImplementation.
	 * An out-of-range handle therefore throws the list's IndexOutOfBoundsException, and an
	 * unlinked handle throws a NullPointerException when the method is called on the null slot.
	 * This one returns its result synchronously.
	 */
	public static String formatPrice(int handle, long priceMicros, String currencyCode, String localeId) {
		BillingProtocol implementation = implementations.get(handle);
		return implementation.formatPrice(priceMicros, currencyCode, localeId);
	}
	/**
	 * Decodes the SKU array from native bytes before the lookup. The answer comes back
	 * asynchronously through the wrapped pair, not as a return value.
	 */
	public static void getActiveSubscriptions(int handle, long aliveAtTime, byte[] l_productsSkus, long pointer, long ctxPointer) {
		String[] productsSkus = ObjectMapper.convert_ByteArray_To_StringArray(l_productsSkus);
		BillingProtocol implementation = implementations.get(handle);
		NativeActiveSubscriptionsListener l_listener = new NativeActiveSubscriptionsListener(pointer, ctxPointer);
		implementation.getActiveSubscriptions(aliveAtTime, productsSkus, l_listener);
	}
	public static void getProductsDetails(int handle, byte[] l_skus, long pointer, long ctxPointer) {
		String[] skus = ObjectMapper.convert_ByteArray_To_StringArray(l_skus);
		BillingProtocol implementation = implementations.get(handle);
		NativeProductsDetailsListener l_listener = new NativeProductsDetailsListener(pointer, ctxPointer);
		implementation.getProductsDetails(skus, l_listener);
	}
	/**
	 * Synchronous like formatPrice: the boolean goes straight back to the native caller, and no
	 * listener is created.
	 */
	public static boolean isRestorePaymentsAvailable(int handle) {
		BillingProtocol implementation = implementations.get(handle);
		return implementation.isRestorePaymentsAvailable();
	}
	/**
	 * A new listener wrapper is created for each payment, so concurrent payments with different
	 * pointer pairs get separate callbacks.
	 */
	public static void makePayment(int handle, String productId, String extra, long pointer, long ctxPointer) {
		BillingProtocol implementation = implementations.get(handle);
		NativePaymentListener l_listener = new NativePaymentListener(pointer, ctxPointer);
		implementation.makePayment(productId, extra, l_listener);
	}
	/**
	 * The wrapper built here is a new object, so the implementation can find the one registered
	 * earlier only through equals on the pointer pair.
	 */
	public static void removePendingPurchaseStatusListener(int handle, long pointer, long ctxPointer) {
		BillingProtocol implementation = implementations.get(handle);
		NativePendingPurchasesStatusListener l_listener = new NativePendingPurchasesStatusListener(pointer, ctxPointer);
		implementation.removePendingPurchaseStatusListener(l_listener);
	}
	/**
	 * No request data is sent; the wrapped pair alone identifies where the restore result goes.
	 */
	public static void restorePayments(int handle, long pointer, long ctxPointer) {
		BillingProtocol implementation = implementations.get(handle);
		NativePurchasesRestoreListener l_listener = new NativePurchasesRestoreListener(pointer, ctxPointer);
		implementation.restorePayments(l_listener);
	}
	/**
	 * Wraps the pair as a pending-purchase listener; a later remove call with the same pair builds
	 * an equal wrapper.
	 */
	public static void setPendingPurchaseStatusListener(int handle, long pointer, long ctxPointer) {
		BillingProtocol implementation = implementations.get(handle);
		NativePendingPurchasesStatusListener l_listener = new NativePendingPurchasesStatusListener(pointer, ctxPointer);
		implementation.setPendingPurchaseStatusListener(l_listener);
	}
	/**
	 * The proration mode arrives as bytes because it is an enum or null; a leading true flag gives
	 * a null mode to the implementation. Results come back through the same NativePaymentListener
	 * type that makePayment uses.
	 */
	public static void updateSubscription(int handle, String newProductSku, String oldProductSku, byte[] l_oldPurchaseProrationMode, String extra, long pointer, long ctxPointer) {
		SubscriptionProrationMode oldPurchaseProrationMode = convert_ByteArray_To_SubscriptionProrationMode(l_oldPurchaseProrationMode);
		BillingProtocol implementation = implementations.get(handle);
		NativePaymentListener l_listener = new NativePaymentListener(pointer, ctxPointer);
		implementation.updateSubscription(newProductSku, oldProductSku, oldPurchaseProrationMode, extra, l_listener);
	}
	/**
	 * This is an overload separate from initialize(Supplier): the handle must already come from
	 * link(), which in turn needs the supplier set.
	 */
	public static void initialize(int handle, long pointer, long ctxPointer) {
		BillingProtocol implementation = implementations.get(handle);
		NativeInitializationListener l_listener = new NativeInitializationListener(pointer, ctxPointer);
		implementation.initialize(l_listener);
	}
	/**
	 * Passes the purchase token unchanged and reports the outcome through the refund listener.
	 */
	public static void beginRefundProcess(int handle, String purchaseToken, long pointer, long ctxPointer) {
		BillingProtocol implementation = implementations.get(handle);
		NativeRefundRequestListener l_listener = new NativeRefundRequestListener(pointer, ctxPointer);
		implementation.beginRefundProcess(purchaseToken, l_listener);
	}
	/**
	 * Uses a BillingOperationHandler rather than a listener, so a success has no payload and maps
	 * to BillingOperationHandler_onSuccess.
	 */
	public static void completePayment(int handle, String purchaseToken, long pointer, long ctxPointer) {
		BillingProtocol implementation = implementations.get(handle);
		NativeBillingOperationHandler l_completeHandler = new NativeBillingOperationHandler(pointer, ctxPointer);
		implementation.completePayment(purchaseToken, l_completeHandler);
	}
	/**
	 * Takes no request data; the purchases come back as a flagged PurchaseInfo list through
	 * NativeNotValidatedPurchasesListener.
	 */
	public static void requestNotValidatedPurchases(int handle, long pointer, long ctxPointer) {
		BillingProtocol implementation = implementations.get(handle);
		NativeNotValidatedPurchasesListener l_listener = new NativeNotValidatedPurchasesListener(pointer, ctxPointer);
		implementation.requestNotValidatedPurchases(l_listener);
	}
}
