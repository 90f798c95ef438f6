package com.pelrivo.android.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrivo.android.library.R;

/**
 * Helferimplementierung für verschiedene Arten von Dialogen.
 */
public class DialogHelper {

	/**
	 * Zeigt einen Dialog zur Abfrage mit <b>Ja</b> oder <b>Nein</b> an.
	 * 
	 * @param context
	 *            Application {@link Context}
	 * @param title
	 *            Dialog Titel
	 * @param message
	 *            Dialog Nachricht
	 * @param onClickListener
	 *            Click {@link DialogInterface.OnClickListener}
	 */
	public static void showDecisionDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
		// Uses the library's yes/no strings as button texts.
		showDecisionDialog(context, title, message, context.getString(R.string.dialog_option_yes), context.getString(R.string.dialog_option_no), onClickListener);
	}

	/**
	 * Zeigt einen Info-Dialog mit <b>OK</b>.
	 * 
	 * @param context
	 *            Application {@link Context}
	 * @param title
	 *            Dialog Titel
	 * @param message
	 *            Dialog Nachricht
	 */
	public static void showInfoDialog(Context context, String title, String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		// With a null listener, the OK button only dismisses the dialog.
		builder.setPositiveButton(context.getString(R.string.dialog_option_ok), null);

		builder.show();
	}
	
	/**
	 * Zeigt einen Dialog zur Abfrage mit Texten für die Positive und die Negative Auswahl an.
	 * 
	 * @param context
	 *            Application {@link Context}
	 * @param title
	 *            Dialog Titel
	 * @param message
	 *            Dialog Nachricht
	 * @param positiveButtonText
	 *            Positive button text
	 * @param negRes
	 *            Negative button text
	 * @param onClickListener
	 *            Click {@link DialogInterface.OnClickListener}
	 */
	public static void showDecisionDialog(Context context, String title, String message, String positiveButtonText, String negRes, DialogInterface.OnClickListener onClickListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		// The same listener serves both buttons; the which argument (BUTTON_POSITIVE or
		// BUTTON_NEGATIVE) tells them apart.
		builder.setPositiveButton(positiveButtonText, onClickListener);
		builder.setNegativeButton(negRes, onClickListener);
		builder.show();
	}

	/**
	 * Zeigt einen Info-Dialog mit <b>OK</b>.
	 * 
	 * @param context
	 *            Application {@link Context}
	 * @param title
	 *            Dialog Titel
	 * @param message
	 *            Dialog Nachricht
	 * @param listener
	 *            Click {@link DialogInterface.OnClickListener}
	 */
	public static void showInfoDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.dialog_option_ok), listener);
		builder.show();
	}

	/**
	 * Zeigt einen Dialog zur Abfrage mit <b>Ja</b> oder <b>Nein</b> an.
	 * 
	 * @param context
	 *            Application {@link Context}
	 * @param themeRef
	 *            Theme
	 * @param title
	 *            Dialog Titel
	 * @param message
	 *            Dialog Nachricht
	 * @param onClickListener
	 *            Click {@link DialogInterface.OnClickListener}
	 */
	public static void showDecisionDialog(Context context, int themeRef, String title, String message, DialogInterface.OnClickListener onClickListener) {
		// Like the untheemed version, but the builder is created with themeRef.
		showDecisionDialog(context, themeRef, title, message, context.getString(R.string.dialog_option_yes), context.getString(R.string.dialog_option_no), onClickListener);
	}

	/**
	 * Zeigt einen Info-Dialog mit <b>OK</b>.
	 * 
	 * @param context
	 *            Application {@link Context}
	 * @param themeRef
	 *            Theme
	 * @param title
	 *            Dialog Titel
	 * @param message
	 *            Dialog Nachricht
	 */
	public static void showInfoDialog(Context context, int themeRef, String title, String message) {
		// The theme is passed to the builder, so the whole dialog is styled with themeRef.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context, themeRef);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.dialog_option_ok), null);

		builder.show();
	}
	
	/**
	 * Zeigt einen Dialog zur Abfrage mit Strings für die Positive und die Negative Auswahl an.
	 * <p>
	 * Hinweis: Text für Positive und Negative Auswahl muss selbst angegeben werden.
	 * 
	 * @param context
	 *            Application {@link Context}
	 * @param themeRef
	 *            Theme
	 * @param title
	 *            Dialog Titel
	 * @param message
	 *            Dialog Nachricht
	 * @param positiveButtonText
	 * 			Positive button text
	 * @param negativeButtonText
	 * 			Negative button text
	 * @param onClickListener
	 *            Click {@link DialogInterface.OnClickListener}
	 */
	public static void showDecisionDialog(Context context, int themeRef, String title, String message, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener onClickListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context, themeRef);

		builder.setTitle(title);
		builder.setMessage(message);
		// The positive and negative buttons share onClickListener, so it must check which button
		// was pressed.
		builder.setPositiveButton(positiveButtonText, onClickListener);
		builder.setNegativeButton(negativeButtonText, onClickListener);
		builder.show();
	}

	/**
	 * Zeigt einen Info-Dialog mit <b>OK</b>.
	 * 
	 * @param context
	 *            Application {@link Context}
	 * @param themeRef
	 *            Theme
	 * @param title
	 *            Dialog Titel
	 * @param message
	 *            Dialog Nachricht
	 * @param onClickListener
	 *            Click {@link DialogInterface.OnClickListener}
	 */
	public static void showInfoDialog(Context context, int themeRef, String title, String message, DialogInterface.OnClickListener onClickListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context, themeRef);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.dialog_option_ok), onClickListener);
		builder.show();
	}
}
