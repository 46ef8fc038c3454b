/*
 * Builds and shows Android dialogs for text input, multi-line input, username and password,
 * multiple choice, date picking, messages and confirmations, using texts from Messages and layouts
 * from R. Callers pass button listeners. What the user typed or picked is kept in static fields,
 * which a listener reads afterwards through getInputText, getMultiLineText, getUserName,
 * getPasswordText, getCheckedStates and getSelectedDate. Each show call overwrites the field for
 * its kind of dialog, so a getter reflects the most recently shown dialog of that kind, not
 * necessarily the one whose button was pressed. Most public methods are thin overloads that fill
 * in default titles and button labels before reaching showAlertDialog or one of the date picker
 * builders.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import midavia.android.R;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.LocaleUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class Dialogs {
	
	/**
	 * Field of the latest dialogtext layout shown by showTextEditor or showInputDialogFull;
	 * getInputText reads it.
	 */
	private static EditText inputText;
	/**
	 * Checkbox states of the latest multi-choice dialog, updated in place as boxes are toggled and
	 * returned by getCheckedStates.
	 */
	private static boolean [] checkedStates;
	/**
	 * Fields of the latest username and password dialog; getUserName and getPasswordText read
	 * them, so showing a second such dialog replaces the values the first one held.
	 */
	private static EditText userText, passwordText;
	private static EditText multiLineText;
	/**
	 * EditText that showDatePickerFor writes the chosen date into; the cached date listeners read
	 * it at click time, so they serve whichever target was set last.
	 */
	private static EditText targetText;

	/**
	 * Last picked date as produced by SdaUtil.formatDate, or null after a clear, a non-positive
	 * button or a runnableClickListener click.
	 */
	private static String selectedDate;
	/**
	 * These three listeners are created lazily by their getters and reused for every picker opened
	 * through showDatePickerFor.
	 */
	private static DatePickerDialog.OnDateSetListener dateSetListener;
	private static OnClickListener dateSetClickListener;
	private static OnClickListener clearListener;
	
	/**
	 * Shared start for alert dialogs: cancelable by back press or outside touch, with a title only
	 * when one is given.
	 */
	private static AlertDialog.Builder createBuilder(Context context,
			String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		if (title != null) {
			builder.setTitle(title);
		}
		return builder;
	}

	/**
	 * The listener resets selectedDate to null before running the runnable, so a runnable attached
	 * to, say, a cancel button sees no date.
	 */
	public static DialogInterface.OnClickListener runnableClickListener(final Runnable runnable) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedDate = null;
				if (runnable != null) {
					runnable.run();
				}
			}
		};
	}
	
	private static View inflateLayout(Context context, int layout) {
		LayoutInflater layoutInflater =  LayoutInflater.from(context);
		return layoutInflater.inflate(layout, null);
	}

	public static void showEditTextInput(Context context, final EditText editText) {
		// The EditText's tag, as text, becomes the editor's title; an empty tag falls back to the
		// "Type.Your.Input" message.
		String title = SdaUtil.toText(editText.getTag());
		showTextEditor(context, StringUtil.isEmpty(title) ? Messages.getMessage("Type.Your.Input") : title,
				editText);
	}

	public static void showDatePickerFor(Context context, EditText editText, boolean clearable) {
		// The field's current text is the starting date, so an empty field opens the picker at
		// today; the chosen date is later written back into this field.
		targetText = editText;
		String date = editText == null ? null : SdaUtil.toText(editText.getText());
		
		// From SDK 15 one click listener does both jobs. On the positive button it formats the
		// picker's date. On the clear button, which sits on the neutral slot, the which check
		// fails and the field is emptied. Below 15 the date arrives through an OnDateSetListener,
		// and clearing has its own listener.
		if (Build.VERSION.SDK_INT >= 15) {
			OnClickListener dateSetClickListener = getDateSetClickListener();
			showClearableDatePicker(context, null, date, clearable, dateSetClickListener, clearable ? dateSetClickListener : null);
		} else {
			showOptionalDatePicker(context, null, date, clearable, getDateSetListener(), clearable ? getClearListener() : null);
		}
	}

	private static void showToast(Context context, String message, int length) {
		Toast toast = Toast.makeText(context, message, length);
		toast.show();
	}

	public static void showYesNoDialog(Context context, String message,
			DialogInterface.OnClickListener listener) {
		showDefaultConfirm(context, null, message, listener);
	}
	
	public static void showTextEditor(Context context, String title, final EditText editText) {
		View layout = Dialogs.inflateLayout(context, R.layout.dialogtext);
		TextView tvHeader = (TextView) layout
				.findViewById(R.id.tvHeader);
		tvHeader.setText(title);
		inputText = (EditText) layout
				.findViewById(R.id.editText);
		// The dialog field copies the input type and text of editText; OK writes the edited text
		// back into editText, and Cancel leaves it untouched.
		inputText.setInputType(editText.getInputType());
		inputText.setText(editText.getText());

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// this is set the view from XML inside AlertDialog
		builder.setView(layout);
		String ok = Messages.getOk(), cancel = Messages.getCancel();
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This reads the static field rather than this dialog's view, so a text dialog
				// opened in the meantime would supply its text instead.
				String inputText = getInputText();
				editText.setText(inputText);
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog aDialog = builder.create();
		aDialog.show();
	}

	public static void showMessage(Context context, String errorId, String message) {
		showTitledMessage(context, errorId, message, true);
	}

	/**
	 * With no cancel listener, showInputDialogFull gives Cancel a listener that only closes the
	 * dialog.
	 */
	public static void showInputDialog(final Context context, final String title, final String value,
			final int inputType, final OnClickListener listener) {
		showInputDialog(context, title, value, inputType, listener, null);
	}
		
	public static void showInputDialog(final Context context, final String title, final String value,
			final int inputType, final OnClickListener listener1, final OnClickListener cancelListener) {
		String ok = Messages.getOk(), cancel = Messages.getCancel();
		showInputDialogFull(context, title, value, inputType, ok,
				listener1, cancel, cancelListener);
	}

	public static void showInputDialogFull(Context context, String title,
			String value, int inputType,
			String positiveButton,
			OnClickListener listener1,
			String negativeButton,
			final OnClickListener negativeListener) {
		View layout = Dialogs.inflateLayout(context, R.layout.dialogtext);
		// When title is null the header keeps whatever text the layout defines.
		if (title != null) {
			TextView tvHeader = (TextView) layout
					.findViewById(R.id.tvHeader);
			tvHeader.setText(title);
		}
		inputText = (EditText) layout
				.findViewById(R.id.editText);
		inputText.setInputType(inputType);
		inputText.setText(value);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// this is set the view from XML inside AlertDialog
		builder.setView(layout);

		builder.setPositiveButton(positiveButton, listener1);
		// A custom negative listener is used only when both a label and a listener are given;
		// otherwise the negative button just cancels the dialog.
		if (negativeButton != null && negativeListener != null) {
			builder.setNegativeButton(negativeButton, negativeListener);
		} else {
			builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}

		AlertDialog aDialog = builder.create();

		aDialog.show();
	}

	/**
	 * The date is reported through dateSetListener. The positiveButton label and listener1 go on
	 * the neutral button, and negativeButton with listener2 on the negative one, each only when
	 * its label is non-null.
	 */
	public static void showDatePicker(
			Context context,
			String title,
			String value,
			DatePickerDialog.OnDateSetListener dateSetListener,
			String positiveButton,
			DialogInterface.OnClickListener listener1,
			String negativeButton, 
			DialogInterface.OnClickListener listener2) {
		Calendar cal;
		// An empty value starts the picker at the current date; otherwise SdaUtil parses the
		// string.
		if (StringUtil.isEmpty(value)) {
			cal = Calendar.getInstance();
		} else {
			cal = SdaUtil.parseCalendar(value);
		}
		int year = SdaUtil.yearOf(cal);
		int month = SdaUtil.monthOfYear(cal);
		int day = SdaUtil.dayOfMonth(cal);
		// DatePickerDialog takes a zero-based month, so the month from SdaUtil.monthOfYear is
		// lowered by one here. The listeners raise it again, so picker month 0 is formatted as
		// month 1.
		DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, year, month - 1, day);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setCancelable(true);
		if (positiveButton != null) {
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, positiveButton, listener1);
		}
		if (negativeButton != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButton, listener2);
		}

		dialog.show();
	}

	public static void showConfirmDialog(final Context context,
			final String title, final String message,
			final DialogInterface.OnClickListener listener) {
		showConfirmDialog(context, title, message, listener, null);
	}

	/**
	 * OK runs positiveListener and Cancel runs negativeListener; when either is null, its button
	 * only closes the dialog.
	 */
	public static void showConfirmDialog(final Context context,
			final String title, final String message,
			final DialogInterface.OnClickListener positiveListener,
			final DialogInterface.OnClickListener negativeListener) {
		showChoiceDialog(context, title, message, Messages.getOk(), positiveListener, Messages.getCancel(), negativeListener);
	}

	public static void showMultilineDialog(Context context, String title
			, String value, String positiveButton, OnClickListener listener,
			String negativeButton) {
		View layout = Dialogs.inflateLayout(context, R.layout.dialogtextmulti);
		// A null title shows the "Type.Your.Message" text as the header; the typed text stays in
		// multiLineText for getMultiLineText.
		String headerLabel = (title == null) ? Messages.getMessage("Type.Your.Message") : title;
		TextView tvHeader = (TextView) layout
				.findViewById(R.id.tvHeaderMulti);
		tvHeader.setText(headerLabel);
		multiLineText = (EditText) layout
				.findViewById(R.id.editTextMulti);
		multiLineText.setText(value);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// this is set the view from XML inside AlertDialog
		builder.setView(layout);

		builder.setPositiveButton(positiveButton, listener);
		builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog aDialog = builder.create();
		aDialog.show();
	}

	public static void showChoiceDialog(
			Context context,
			String title,
			String message,
			String positiveButton,
			final DialogInterface.OnClickListener positiveListener, 
			String negativeButton, 
			final DialogInterface.OnClickListener negativeListener) {
		showAlertDialog(context, title, message, positiveButton, positiveListener,
				null, null, negativeButton, negativeListener);
	}

	/**
	 * The positive button is always added, and the neutral and negative ones only for non-null
	 * labels. So showChoiceDialog, which passes a null neutral label, yields at most two buttons.
	 */
	public static void showAlertDialog(Context context,
			String title, String message, String positiveButton,
			final DialogInterface.OnClickListener positiveListener,
			String neutralButton, DialogInterface.OnClickListener neutralListener,
			String negativeButton, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = createBuilder(context, title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButton, positiveListener);
		if (neutralButton != null) {
			builder.setNeutralButton(neutralButton, neutralListener);
		}
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton, negativeListener);
		}
		
		builder.create().show();
	}

	private static void showTitledMessage(Context context, String errorId,
			String message, boolean withTitle) {
		String error = Messages.getError();
		// For example, errorId "42" gives the localized error text followed by " (eid: 42)"; a
		// null errorId gives the error text alone.
		String title = errorId == null ? error : error + " (eid: " + errorId + ")";
		showDefaultInfo(context, title, message);
	}
	
	/**
	 * The clear button, labelled with the "Empty" message, appears only when clearable; Cancel has
	 * no listener and only closes the picker.
	 */
	public static void showOptionalDatePicker(Context context, String title, String value,
			boolean clearable, DatePickerDialog.OnDateSetListener dateSetListener, OnClickListener clearListener) {
		String clearButton = null;
		if (clearable) {
			clearButton = Messages.getMessage("Empty");
		}
		// clearButton fills the positiveButton slot, which showDatePicker places on the neutral
		// button.
		showDatePicker(context, title, value, dateSetListener, clearButton, clearListener, Messages.getCancel(), null);
	}
	
	/**
	 * The message is the initial date string and is parsed like the value in showDefaultDatePicker.
	 */
	public static void showClearableDatePicker(Context context, String title, String message,
			boolean clearable, OnClickListener positiveListener, OnClickListener clearListener) {
		String clearButton = null;
		if (clearable) {
			clearButton = Messages.getMessage("Empty");
		}
		showDefaultDatePicker(context, title, message, Messages.getOk(), 
				positiveListener, clearButton, clearListener, Messages.getCancel(), null);
	}

	public static void showMultiChoice(Context context, String title
			, final String[] items, boolean[] checkedStates, 
			DialogInterface.OnClickListener positiveListener) {
		showMultiChoice(context, title, items, checkedStates, Messages.getOk(),
				positiveListener, Messages.getCancel());
	}
		
	public static void showMultiChoice(Context context, String title, final String[] items,
			boolean[] checkedStatesIn, String positiveName,
			DialogInterface.OnClickListener positiveListener, String negativeName) {
		AlertDialog.Builder builder = createBuilder(context, title);

		// The array that the listener and getCheckedStates use is whatever SdaUtil.fromBlob
		// returns for the caller's array.
		checkedStates = (boolean[]) SdaUtil.fromBlob(checkedStatesIn);

		// the listener for the CheckBoxes
		DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int indexSelected,
					boolean isChecked) {
				// checkedStates is an object variable so it can always
				// be changed anywhere
				if (checkedStates != null) {
					checkedStates[indexSelected] = isChecked;
				}
			}
		};

		builder.setMultiChoiceItems(items, checkedStates, multiChoiceListener);

		builder.setPositiveButton(positiveName, positiveListener);

		builder.setNegativeButton(negativeName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog aDialog = builder.create();

		aDialog.show();
	}

	/**
	 * Stores the picker's date whatever button was pressed, then runs runnable. The dialog must be
	 * a DatePickerDialog, or the cast throws.
	 */
	public static DialogInterface.OnClickListener dateDialogClickListener(final Runnable runnable) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DatePicker dPicker = dialog == null ? null : ((DatePickerDialog) dialog).getDatePicker();
				if (dPicker == null) {
					selectedDate = null;
				} else {
					selectedDate = SdaUtil.formatDate(dPicker.getDayOfMonth(), 
							dPicker.getMonth() + 1, 
							dPicker.getYear());
				}
				if (runnable != null) {
					runnable.run();
				}
			}
		};
	}

	public static void showDefaultMessage(Context context, String message) {
		showTitledMessage(context, null, message, true);
	}

	/**
	 * An Info-titled message with a single OK button that runs listener.
	 */
	public static void showDefaultConfirm(Context context, String message,
			DialogInterface.OnClickListener listener) {
		showChoiceDialog(context, Messages.getInfo(), message, Messages.getOk(),
				listener, null, null);
	}

	public static void showDefaultInfo(Context context, String title, String message) {
		showChoiceDialog(context, title, message, Messages.getOk(), null, null, null);
	}
	
	/**
	 * Yes runs listener and No has no listener. showYesNoDialog lands here with a null title,
	 * giving an untitled Yes/No question.
	 */
	public static void showDefaultConfirm(Context context, String title,
			String message, DialogInterface.OnClickListener listener) {
		showDefaultConfirm(context, title, message, listener, null);
	}

	public static void showDefaultConfirm(Context context, String title,
			String message, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener positiveListener) {
		// Yes runs listener1 and No runs the fifth argument.
		showChoiceDialog(context, title, message, Messages.getYes(), listener1, Messages.getNo(), positiveListener);
	}

	/**
	 * Back press and outside touch do not close this dialog, so only its buttons do. The username
	 * field starts with username, or "admin" when that is empty, and the password field always
	 * starts empty.
	 */
	public static void showUserPassDialog(Context context, String title, String username,
			String positiveButton,
			OnClickListener listener1,
			String negativeButton,
			final OnClickListener negativeListener) {
		View layout = Dialogs.inflateLayout(context, R.layout.dialoguserpass);
		
		TextView tvHeader = (TextView) layout
				.findViewById(R.id.tvUserPassHeader);
		tvHeader.setText(title);
		
		String header = Messages.getMessage("Username");
		tvHeader = (TextView) layout.findViewById(R.id.tvUserHeader);
		tvHeader.setText(header);
		
		String sampleName = "admin";
		if (!StringUtil.isEmpty(username)) {
			sampleName = username;
		}
		userText = (EditText) layout.findViewById(R.id.editUserText);
		userText.setText(sampleName);
	
		header = Messages.getMessage("Password");
		tvHeader = (TextView) layout.findViewById(R.id.tvPassHeader);
		tvHeader.setText(header);
		
		passwordText = (EditText) layout.findViewById(R.id.editPasswordText);
		passwordText.setText(null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// this is set the view from XML inside AlertDialog
		builder.setView(layout);
		// disallow cancel of AlertDialog on click of back
		// button and outside
		// touch
		builder.setCancelable(false);

		builder.setPositiveButton(positiveButton, listener1);
		// Without a negative label there is no negative button; with a label but no listener, the
		// button just cancels.
		if (negativeButton != null) {
			if (negativeListener == null) {
				builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			} else {
				builder.setNegativeButton(negativeButton, negativeListener);
			}
		}

		builder.create().show();
	}

	/**
	 * No OnDateSetListener is passed to the dialog, so each button's listener must read the date
	 * itself, as dateDialogClickListener and the cached click listener do through getDatePicker.
	 */
	public static void showDefaultDatePicker(
			Context context,
			String title,
			String value,
			String positiveButton, 
			DialogInterface.OnClickListener listener1, 
			String neutralButton,
			DialogInterface.OnClickListener neutralListener,
			String negativeButton,
			DialogInterface.OnClickListener negativeListener) {
		Calendar cal;
		if (StringUtil.isEmpty(value)) {
			cal = Calendar.getInstance();
		} else {
			cal = SdaUtil.parseCalendar(value);
		}
		int year = SdaUtil.yearOf(cal);
		int month = SdaUtil.monthOfYear(cal);
		int day = SdaUtil.dayOfMonth(cal);
		DatePickerDialog dialog = new DatePickerDialog(context, null, year, month - 1, day);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setCancelable(true);
		if (positiveButton != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButton, listener1);
		}
		if (neutralButton != null) {
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButton, neutralListener);
		}
		if (negativeButton != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButton, negativeListener);
		}

		dialog.show();
	}

	/**
	 * The stored date uses a one-based month, e.g. monthOfYear 11 is formatted as month 12;
	 * runnable runs afterwards if given.
	 */
	public static DatePickerDialog.OnDateSetListener dateSetRunnableListener(final Runnable runnable) {
		return new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				selectedDate = SdaUtil.formatDate(dayOfMonth, monthOfYear + 1, year);
				if (runnable != null) {
					runnable.run();
				}
			}
		};
	}
	
	public static void showPlainMessage(Context context, String message) {
		showTitledMessage(context, null, message, false);
	}

	public static void showPlainConfirm(Context context, String message,
			OnClickListener listener1) {
		showPlainConfirm(context, message, null, listener1);
	}
	
	public static void showPlainConfirm(Context context, String title,
			String message, OnClickListener listener1) {
		// The message appears as editable text in an input dialog with a word-capitalizing input
		// type; listener1 handles OK and Cancel just closes.
		showInputDialog(context, title, message, DbAdminHelper.inputTypeCapWords(), listener1);
	}
	
	public static void showPlainConfirm(Context context, String title,
			String message, OnClickListener listener1, OnClickListener listener2) {
		showInputDialog(context, title, message, DbAdminHelper.inputTypeCapWords(), listener1, listener2);
	}

	/**
	 * Clear-button listener for the pre-15 path: it empties selectedDate and then the target
	 * field.
	 */
	private static OnClickListener getClearListener() {
		if (clearListener == null) {
			clearListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					selectedDate = null; 
					if (targetText != null) {
						targetText.setText(selectedDate);
					}
				}
			};
		}
		return clearListener;
	}

	public static void showDefaultInput(Context context, String info) {
		showDefaultInfo(context, Messages.getInfo(), info);
	}

	public static void showDefaultInputConfirm(Context context, String message,
			OnClickListener listener1) {
		showInputConfirm(context, message, null, listener1);
	}
	
	/**
	 * A multi-line text dialog titled by info and prefilled with message.
	 */
	public static void showInputConfirm(Context context, String info, String message,
			OnClickListener listener1) {
		showMultilineDialog(context, info, message, Messages.getOk(),
				listener1, Messages.getCancel());
	}
		
	/**
	 * A username and password dialog titled info, with message prefilled as the username; a null
	 * negativeListener makes Cancel just close.
	 */
	public static void showInputConfirm(Context context, String info, String message,
			OnClickListener positiveListener, OnClickListener negativeListener) {
		showUserPassDialog(context, info, message, Messages.getOk(), positiveListener, 
				Messages.getCancel(), negativeListener);
	}

	private static OnClickListener getDateSetClickListener() {
		if (dateSetClickListener == null) {
			dateSetClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DatePicker dPicker = dialog == null ? null : ((DatePickerDialog) dialog).getDatePicker();
					// Only BUTTON_POSITIVE yields a date; any other button, such as the clear
					// button, sets null. Either result is then written into targetText.
					if (dPicker == null || which != DatePickerDialog.BUTTON_POSITIVE) {
						selectedDate = null;
					} else {
						selectedDate = SdaUtil.formatDate(dPicker.getDayOfMonth(), 
								dPicker.getMonth() + 1, 
								dPicker.getYear());
					}
					if (targetText != null) {
						targetText.setText(selectedDate);
					}
				}
			};
		}
		return dateSetClickListener;
	}
	
	public static void showErrorToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	public static void showErrorConfirm(Context context, String message,
			DialogInterface.OnClickListener listener) {
		showChoiceDialog(context, Messages.getWarning(), message, Messages.getOk(),
				listener, null, null);
	}

	public static void showUserPassDialog(Context context, String info,
			String message, DialogInterface.OnClickListener listener1) {
		showInputConfirm(context, info, message, listener1, null);
	}

	private static DatePickerDialog.OnDateSetListener getDateSetListener() {
		if (dateSetListener == null) {
			// Pre-15 path: fires when the picker reports a date and writes it, formatted, into
			// targetText.
			dateSetListener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					selectedDate = SdaUtil.formatDate(dayOfMonth, monthOfYear + 1, year);
					if (targetText != null) {
						targetText.setText(selectedDate);
					}
				}
			};
		}
		return dateSetListener;
	}
	
	public static void showShortToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static String getPasswordText() {
		// Null until a username and password dialog has been shown.
		return passwordText == null ? null : SdaUtil.toText(passwordText.getText());
	}

	public static void showDefaultError(Context context, String error) {
		showDefaultInfo(context, Messages.getWarning(), error);
	}
	
	public static String getInputText() {
		return inputText == null ? null : SdaUtil.toText(inputText.getText());
	}

	public static String getMultiLineText() {
		return multiLineText == null ? null : SdaUtil.toText(multiLineText.getText());
	}

	public static String getUserName() {
		// Text of the latest username field, passed through LocaleUtils.toLowerCaseLocale.
		return LocaleUtils.toLowerCaseLocale(userText == null ? null : SdaUtil.toText(userText.getText()));
	}

	/**
	 * Returns the live array, so toggles in a dialog that is still open keep changing it.
	 */
	public static boolean[] getCheckedStates() {
		return checkedStates;
	}

	public static String getSelectedDate() {
		return selectedDate;
	}

}
