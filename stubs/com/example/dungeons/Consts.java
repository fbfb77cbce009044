/*
 * Stand-in for the in-app billing service's constants (billing is not rebuilt here).
 */
package com.example.dungeons;

public class Consts {

	/** What the store says of one purchased item. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/** The store's answer to a request. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
