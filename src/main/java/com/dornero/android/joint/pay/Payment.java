package com.dornero.android.joint.pay;

/**
 * The order that payments/create made.
 */
public class Payment {
	public String id;
	public Product product;
	/**
	 * Named after the reply's key, snake case included.
	 */
	public String submit_time;

	public static class Product {
		public String description;
	}
}
