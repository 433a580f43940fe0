// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.lcdui.Alert (MIDP 2.0). Display.setCurrent shows it as an Android
// AlertDialog over the current screen; its button is the Alert's dismiss command, which goes to
// the CommandListener (without one, the previous screen comes back, as in MIDP).
package javax.microedition.lcdui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.meteoroid.core.JavaApplicationManager;

public class Alert extends Displayable {
	public static final int FOREVER = -2;

	static final Command DISMISS_COMMAND = new Command("Done", Command.OK, 0);

	private final String title;
	private String string;
	private AlertDialog dialog;

	public Alert(String title) {
		this.title = title;
	}

	public void setString(String str) {
		string = str;
	}

	// The dialog shows no type.
	public void setType(AlertType type) {
	}

	// The dialog stays until its button is pressed, as FOREVER (the game's only timeout) asks.
	public void setTimeout(int time) {
	}

	void show(final Display display, final Displayable previous) {
		final Activity activity = JavaApplicationManager.getInstance().getMeteoroidActivity().getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(string);
				builder.setCancelable(false);
				builder.setPositiveButton(DISMISS_COMMAND.getLabel(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						CommandListener l = commandListener;
						if (l != null) {
							l.commandAction(DISMISS_COMMAND, Alert.this);
						} else {
							display.setCurrent(previous);
						}
					}
				});
				dialog = builder.show();
			}
		});
	}

	void hide() {
		final Activity activity = JavaApplicationManager.getInstance().getMeteoroidActivity().getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}
}
