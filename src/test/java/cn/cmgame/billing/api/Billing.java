package cn.cmgame.billing.api;

/** Test code's switch of the billing stand-in: from unpaid to paid. */
public class Billing {

	/** Every later purchase succeeds. */
	public static void pay() {
		GameInterface.paid = true;
	}

	/** The game counts as activated ("001" bought before), as after an earlier activation. */
	public static void activated() {
		GameInterface.bought.add("001");
	}
}
