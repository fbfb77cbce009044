/*
 * Stand-in for the in-app billing service's response handler: it hands each answer of the
 * stand-in BillingService to the registered observer.
 */
package com.example.dungeons;

import android.content.Context;

public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported,
			final String type) {
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported, type);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(
			final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	/**
	 * The store's answer that an item changed state. The stand-in store never sends it by itself;
	 * only a test calls it, to play a real store's PURCHASED answer. A purchase is kept in the
	 * PurchaseDatabase before the observer hears of it.
	 */
	public static synchronized void purchaseResponse(Context context,
			final Consts.PurchaseState purchaseState, final String productId,
			final long purchaseTime, final String developerPayload) {
		if (purchaseState == Consts.PurchaseState.PURCHASED) {
			PurchaseDatabase db = new PurchaseDatabase(context);
			db.insertPurchase(productId);
			db.close();
		}
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime,
							developerPayload);
				}
			});
		}
	}
}
