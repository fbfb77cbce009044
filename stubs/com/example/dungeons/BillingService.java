/*
 * Stand-in for the in-app billing service. No store is reached: billing is said to be supported,
 * a restore finds nothing, and a purchase request is refused, so nothing is ever bought here.
 */
package com.example.dungeons;

import android.content.Context;

public class BillingService {

	/** A request to buy one product. */
	public class RequestPurchase {
	}

	/** A request for the items bought before. */
	public class RestoreTransactions {
	}

	public void setContext(Context context) {
	}

	public boolean checkBillingSupported(String type) {
		ResponseHandler.checkBillingSupportedResponse(true, type);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(),
				Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public boolean requestPurchase(String productId, String type, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(),
				Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		return false;
	}

	public void unbind() {
	}
}
