/*
 * Stand-in for the carrier billing SDK (cn.cmgame.billing.api), a service that is not rebuilt
 * here. Only the member the game uses: the result code of a paid purchase. See GameInterface.
 */
package cn.cmgame.billing.api;

public class BillingResult {
	public static final int SUCCESS = 1;
}
