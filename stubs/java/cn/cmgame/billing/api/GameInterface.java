/*
 * Stand-in for the carrier billing SDK (cn.cmgame.billing.api), a service that is not rebuilt
 * here. It answers unpaid: doBilling reports a result that is not BillingResult.SUCCESS, on the
 * calling thread, and getActivateFlag is false. Only tests may switch it to paid (the
 * package-private field paid); then doBilling reports SUCCESS and a one-time purchase is
 * remembered for getActivateFlag. exit asks in a two-button dialog.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GameInterface {
	static final int UNPAID = BillingResult.SUCCESS + 1;

	/** Set by tests only. */
	static volatile boolean paid;
	/** One-time purchases paid for while paid was set. */
	static final Set<String> bought = ConcurrentHashMap.newKeySet();

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object extra);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface ILoginCallback {
	}

	public static void initializeApp(Activity activity, String gameName, String cpName, String tel,
			String extra, ILoginCallback callback) {
	}

	public static void doBilling(Activity activity, boolean useSms, boolean isRepeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		if (paid && !isRepeated) {
			bought.add(billingIndex);
		}
		callback.onResult(paid ? BillingResult.SUCCESS : UNPAID, billingIndex, null);
	}

	public static boolean getActivateFlag(String billingIndex) {
		return bought.contains(billingIndex);
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	/** Asks on the UI thread. */
	public static void exit(final Activity activity, final GameExitCallback callback) {
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
				.setTitle("退出游戏")
				.setMessage("确定退出游戏吗？")
				.setPositiveButton("确定", (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton("取消", (dialog, which) -> callback.onCancelExit())
				.show());
	}

	public static void viewMoreGames(Activity activity) {
		Log.i("GameInterface", "viewMoreGames: nothing to show");
	}
}
