/*
 * Lets the user pick a text size or a typeface for the shared copied view from a wheel, chosen by
 * the EditType in 'intent_extra_data_type'. The copied view itself serves as the preview, so every
 * wheel selection restyles it at once through applyValue. Submit writes the preview's size or font
 * name into AbTestHelper.modifiedViewBean. Cancel compares the preview with modifiedViewBean and,
 * after confirmation, restores the stored value before closing. selectedIndex remembers the
 * starting item so reset can return to it.
 */
package com.bratador.analysis.abtest;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratador.analysis.R;
import com.bratador.analysis.Logger;

public class ABTestPickViewActivity extends Activity implements View.OnClickListener {

	private TextView titleView;
	private TextView cancelView;
	private TextView submitView;
	private TextView resetView;
	private TextView previewView;
	private WheelView wheelView;
	private RelativeLayout containerLayout;

	private String extraTitle;

	/**
	 * Decides which list the wheel gets in onCreate and which attribute applyValue, submit and
	 * cancel act on. Edit types other than text size and style leave the adapter null.
	 */
	private ABTestEditActivity.EditType valueType;

	/**
	 * The starting item, derived from modifiedViewBean in onCreate. Reset returns the wheel to it.
	 */
	private int selectedIndex = 0;// 选择项

	private ArrayWheelAdapter adapter;

	/**
	 * Applies item i to the preview. For text size the item's text is parsed as an integer pixel
	 * size, so item "24" sets 24 px. For text style, indices 0, 1 and 2 map to sans-serif, serif
	 * and monospace, and any other index keeps the adapter item itself and casts it to Typeface.
	 */
	private void applyValue(int i) {
		Object selectedItem = adapter.getItem(i);
		Logger.logDebug(ABTestPickViewActivity.class, "index = " + i + "    " + selectedItem);
		switch (valueType) {
			case TextSize_Type:
				int size = Integer.valueOf(selectedItem.toString().trim());
				previewView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				break;
			case TextStyle_Type:
				switch (i) {
					case 0:
						selectedItem = Typeface.SANS_SERIF;
						break;
					case 1:
						selectedItem = Typeface.SERIF;
						break;
					case 2:
						selectedItem = Typeface.MONOSPACE;
						break;
					default:
						break;
				}
				previewView.setTypeface((Typeface) selectedItem);
				break;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topbar_submit) {
			switch (valueType) {
				case TextSize_Type:
					// getTextSize returns pixels, the same unit applyValue sets, so the stored
					// value can later be applied back with COMPLEX_UNIT_PX.
					AbTestHelper.modifiedViewBean.setTextSize(previewView.getTextSize());
					break;
				case TextStyle_Type:
					// The font is stored by name, converted from the preview's Typeface with
					// AbTestHelper.toFontName.
					AbTestHelper.modifiedViewBean.setFontFamily(AbTestHelper.toFontName(previewView.getTypeface()));
					break;
				default:
					break;
			}

			finish();
		} else if (v.getId() == R.id.topbar_reset) {
			// When the starting index is inside the list, reset reapplies that item and moves the
			// wheel back to it.
			if (selectedIndex >= 0 && selectedIndex < adapter.getItemsCount()) {
				applyValue(selectedIndex);
				resetView.setVisibility(View.INVISIBLE);
				wheelView.setCurrentItem(selectedIndex);
			} else {
				// An index outside the list comes from the saved px size, so restore that size directly.
				previewView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbTestHelper.modifiedViewBean.getTextSize());
				resetView.setVisibility(View.INVISIBLE);
			}
		} else if (v.getId() == R.id.topbar_cancel) {
			switch (valueType) {
				case TextSize_Type:
					// Checks for an unsaved change by comparing the preview's pixel size with the
					// stored one. Equal values close the screen at once without a prompt.
					if (AbTestHelper.modifiedViewBean.getTextSize() != previewView.getTextSize()) {
						CommonInputDialog dialog = new CommonInputDialog(this, R.style.dialog, "",
								new CommonInputDialog.OnInputDialogListener() {

									@Override
									public void onResult(Dialog dialog, boolean ok, String text) {
										if (ok) {
											// 保存的字号以 px 为单位
											previewView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
													AbTestHelper.modifiedViewBean.getTextSize());
											finish();
										}
									}

								});
						dialog.setShowInput(false);
						dialog.setDialogTitle("提示").setDialogSubTitle("是否取消本次修改").show();
					} else {
						finish();
					}
					break;
				case TextStyle_Type:
					// Fonts are compared by name, so the preview's Typeface is converted with
					// toFontName first.
					if (!AbTestHelper.modifiedViewBean.getFontFamily().equals(AbTestHelper.toFontName(previewView.getTypeface()))) {
						CommonInputDialog dialog = new CommonInputDialog(this, R.style.dialog, "",
								new CommonInputDialog.OnInputDialogListener() {

									@Override
									public void onResult(Dialog dialog, boolean ok, String text) {
										if (ok) {
											// Confirming puts the stored font back on the live
											// view before closing.
											previewView.setTypeface(
													AbTestHelper.toTypeface(AbTestHelper.modifiedViewBean.getFontFamily()));
											finish();
										}
									}

								});
						dialog.setShowInput(false);
						dialog.setDialogTitle("提示").setDialogSubTitle("是否取消本次修改").show();
					} else {
						finish();
					}
					break;
				// For any other edit type, cancel does nothing.
				default:
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abtest_pick_view_layout);

		extraTitle = getIntent().getStringExtra("intent_extra_data");
		valueType = (ABTestEditActivity.EditType) getIntent().getSerializableExtra("intent_extra_data_type");

		containerLayout = (RelativeLayout) findViewById(R.id.add_copy_view_rl);

		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setText(extraTitle);
		submitView = (TextView) findViewById(R.id.topbar_submit);
		resetView = (TextView) findViewById(R.id.topbar_reset);
		cancelView = (TextView) findViewById(R.id.topbar_cancel);

		submitView.setOnClickListener(this);
		resetView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		// The wheel is non-cyclic and labelled "px" for every edit type, typefaces included.
		wheelView = (WheelView) findViewById(R.id.abtest_wheelview);
		wheelView.setVisibility(View.VISIBLE);
		wheelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		wheelView.setLabel("px");
		wheelView.setCyclic(false);
		wheelView.setCenterLabel(false);
		// Each wheel selection shows the reset control and restyles the preview at once.
		wheelView.setOnItemSelectedListener(new OnWheelSelectListener() {

			@Override
			public void onItemSelected(int index) {
				resetView.setVisibility(View.VISIBLE);
				applyValue(index);
			}
		});

		// The cast needs a TextView. The edit screen enables the size and style buttons only for
		// the TextView, EditText, Button and CheckedTextView view types.
		previewView = (TextView) AbTestHelper.copiedView;

		switch (valueType) {
			case TextSize_Type:
				// The stored size minus one, truncated to int, becomes the starting index: 14.0 px
				// gives 13, and 14.6 px also gives 13. Sizes outside the list produce an index
				// that the range checks below and in reset catch.
				selectedIndex = (int) (AbTestHelper.modifiedViewBean.getTextSize() - 1);
				adapter = new ArrayWheelAdapter(OptionSource.getSizeItems(100));
				break;
			case TextStyle_Type:
				// Any Typeface other than the three listed falls back to index 0, the sans-serif
				// entry.
				Typeface font = AbTestHelper.toTypeface(AbTestHelper.modifiedViewBean.getFontFamily());
				if (font == Typeface.SANS_SERIF) {
					selectedIndex = 0;
				} else if (font == Typeface.SERIF) {
					selectedIndex = 1;
				} else if (font == Typeface.MONOSPACE) {
					selectedIndex = 2;
				} else {
					selectedIndex = 0;
				}

				adapter = new ArrayWheelAdapter(OptionSource.getTypefaceItems());
				break;
			default:
				break;
		}

		// The starting item is not set when the index is out of range, so the wheel keeps its
		// default position.
		if (adapter != null) {
			wheelView.setAdapter(adapter);
			if (selectedIndex >= 0 && selectedIndex < adapter.getItemsCount()) {
				wheelView.setCurrentItem(selectedIndex);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The shared view is detached so the next screen can attach it, and the parent check
		// leaves it alone if another container holds it.
		if (AbTestHelper.copiedView != null && AbTestHelper.copiedView.getParent() == containerLayout) {
			containerLayout.removeView(AbTestHelper.copiedView);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The view is attached only when it has no parent, because addView throws on a view that
		// already has one.
		if (AbTestHelper.copiedView != null) {
			if (AbTestHelper.copiedView.getParent() == null) {
				containerLayout.addView(AbTestHelper.copiedView);
			}
		}

	}
}
