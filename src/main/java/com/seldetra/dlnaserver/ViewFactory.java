/*
 * Builds the widgets that the app's screens assemble in code instead of from layout resources,
 * each with fixed padding, text size or layout weight. Several methods only forward to another,
 * and the text views build on one another, each later one changing what the earlier one set. Bar
 * buttons get their icon from createStateDrawable, so it switches while the button is pressed. The
 * factory keeps no state, so one instance can serve a whole screen.
 */
package com.seldetra.dlnaserver;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the views that every screen puts together in code. Buttons and spacers share the width
 * of the row they are added to.
 */
public final class ViewFactory {

	public final LinearLayout createLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// FILL_PARENT in both directions makes the column take all of its parent; viewStart builds
		// its root and both tab pages with it.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		return layout;
	}

	public final ScrollView createScrollView(Context context) {
		return new ScrollView(context);
	}

	public final LinearLayout createRowLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}

	public final LinearLayout createButtonLayout(Context context) {
		return createRowLayout(context);
	}

	public final LinearLayout createButtonRow(Context context) {
		return createRowLayout(context);
	}

	public final TextView createText(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setPadding(4, 4, 4, 4);
		return view;
	}

	public final TextView createTextView(Context context, String text) {
		return createText(context, text);
	}

	public final TextView createLabel(Context context, String text) {
		TextView view = createText(context, text);
		// Replaces the 4-pixel padding set by createText with more space above (12) and less below
		// (2), so a label sits close to the field under it.
		view.setPadding(4, 12, 4, 2);
		return view;
	}

	public final TextView createTitle(Context context, String text) {
		TextView view = createLabel(context, text);
		// setTextSize with one argument takes scaled pixels, so the title follows the user's font
		// size setting.
		view.setTextSize(18);
		view.setTypeface(Typeface.DEFAULT_BOLD);
		return view;
	}

	public final EditText createEditText(Context context, String text) {
		EditText view = new EditText(context);
		view.setSingleLine(true);
		view.setText(text);
		return view;
	}

	/**
	 * A field for whole numbers; the smallest value it takes is given as its hint.
	 */
	public final EditText createNumberEditText(Context context, int value, int minimum) {
		EditText view = createEditText(context, String.valueOf(value));
		// TYPE_CLASS_NUMBER gives a digits-only keyboard; the minimum is shown only as a hint, and
		// nothing here checks the value against it.
		view.setInputType(InputType.TYPE_CLASS_NUMBER);
		view.setHint("min. " + minimum);
		return view;
	}

	public final CheckBox createCheckBox(Context context, String text, boolean checked) {
		CheckBox view = new CheckBox(context);
		view.setText(text);
		view.setChecked(checked);
		return view;
	}

	public final Button createButton(Context context) {
		Button view = new Button(context);
		// Width 0 with weight 1 makes the row share its width evenly among weighted children:
		// three buttons in a row get a third each, whatever their text.
		view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return view;
	}

	public final View createSpacer(Context context) {
		View view = new View(context);
		// A blank view 1 pixel high with weight 1 takes a share of the row like a button, so a row
		// with fewer buttons can keep their widths.
		view.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
		return view;
	}

	public final View createPlaceholder(Context context) {
		return createSpacer(context);
	}

	/**
	 * A thin upright line between the buttons of a button bar.
	 */
	public final View createSeparator(Context context) {
		View view = new View(context);
		view.setBackgroundColor(0xFF707070);
		// Width 1 with FILL_PARENT height draws a one-pixel line as tall as the bar.
		view.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT));
		return view;
	}

	/**
	 * A button bar entry: the icon over its label, showing the selected icon while pressed.
	 */
	public final Button createBarButton(Context context, String label, int unselected, int selected, View.OnClickListener listener) {
		Button view = new Button(context);
		view.setText(label);
		// Colour 0 is fully transparent, so only the icon and label show, without the platform's
		// button frame.
		view.setBackgroundColor(0);
		view.setCompoundDrawablesWithIntrinsicBounds(null, createStateDrawable(context.getResources().getDrawable(unselected), context.getResources().getDrawable(selected)), null, null);
		view.setOnClickListener(listener);
		return view;
	}

	public final StateListDrawable createStateDrawable(Drawable unselected, Drawable selected) {
		StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, so pressed and selected must
		// come before the empty set, which matches every state and serves as the fallback.
		drawable.addState(new int[] { android.R.attr.state_pressed }, selected);
		drawable.addState(new int[] { android.R.attr.state_selected }, selected);
		drawable.addState(new int[0], unselected);
		return drawable;
	}
}
