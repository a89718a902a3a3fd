/*
 * Edits the x, y, width and height of the shared copied view. onCreate loads the four values from
 * AbTestHelper.modifiedViewBean into float fields and shows them in tappable text fields. A tap
 * sets clickTarget and opens a numeric input dialog, and the dialog's result updates the matching
 * value and resizes the live view. Submit writes the values back to modifiedViewBean, reset
 * reloads them from originalViewBean, and cancel asks for confirmation when the view's size no
 * longer matches modifiedViewBean. Width and height are converted with DeviceInfo.dpToPx when
 * applied to the layout params, while x and y are only stored.
 */
package com.bratador.analysis.abtest;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratador.analysis.DeviceInfo;
import com.bratador.analysis.R;
import com.bratador.analysis.Logger;

/**
 * 位置调整
 */
public class ABTestLocationActivity extends Activity implements View.OnClickListener {

	private TextView titleView;
	private TextView cancelView;
	private TextView submitView;
	private TextView resetView;
	private TextView xInput;
	private TextView yInput;
	private TextView widthInput;
	private TextView heightInput;

	private RelativeLayout containerLayout;
	/**
	 * These four floats are the working copy. The text fields only display them and are never
	 * parsed back.
	 */
	private float posX; // 当前子页面x轴的值
	private float posY; // 当前子页面y轴的值
	private float viewWidth; // 当前子页面width的值
	private float viewHeight; // 当前子页面height的值
	private String extraData; // 标题字符值
	private String elementId;
	/**
	 * Assigned from AbTestHelper.copiedView in onResume, so the dialogs and click handlers that
	 * use it depend on onResume having run.
	 */
	private View targetView;

	/**
	 * Records which field opened the input dialog, so the shared callback knows which value to
	 * update. It starts at x.
	 */
	private ClickTarget clickTarget = ClickTarget.Click_x;

	private void showEditDialog(String name, String value) {

		// The dialog opens prefilled with the tapped field's current text.
		CommonInputDialog dialog = new CommonInputDialog(this, R.style.dialog, value,
				new CommonInputDialog.OnInputDialogListener() {

					@Override
					public void onResult(Dialog dialog, boolean ok, String text) {
						if (ok) {
							float v = 0;
							try {
								// Text that fails to parse is logged and leaves v at 0, which the
								// chosen value then stores. For example, " 120 " entered for width
								// gives v = 120.0, and the field shows " 120 " unchanged.
								v = Float.valueOf(text.trim());
							} catch (Exception e) {
								Logger.logException(ABTestLocationActivity.class, e);
							}

							switch (clickTarget) {
								case Click_x:
									xInput.setText(text);
									posX = v;
									break;
								case Click_y:
									yInput.setText(text);
									posY = v;
									break;
								case Click_w:
									widthInput.setText(text);
									viewWidth = v;
									break;
								case Click_h:
									heightInput.setText(text);
									viewHeight = v;
									break;
								default:
									break;
							}

							Logger.logDebug(ABTestLocationActivity.class, "mX " + " = " + posX + "    mY = " + posY
									+ "    mWidth = " + viewWidth + "    mHeight = " + viewHeight);

							// Width and height are reapplied after every accepted input, whichever
							// field changed, and setLayoutParams is called again so the view lays
							// itself out anew. x and y never touch the view here.
							targetView.getLayoutParams().width = DeviceInfo.dpToPx(viewWidth);
							targetView.getLayoutParams().height = DeviceInfo.dpToPx(viewHeight);
							targetView.setLayoutParams(targetView.getLayoutParams());
						}
					}

				});
		// Requests a number-class input type for the dialog's text field.
		dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setDialogTitle("输入更改 " + name).setDialogSubTitle("").show();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topbar_submit) {
			// Copies the working values into modifiedViewBean. Width and height are truncated to
			// int, so 120.7 becomes 120.
			AbTestHelper.modifiedViewBean.setX(posX);
			AbTestHelper.modifiedViewBean.setY(posY);
			AbTestHelper.modifiedViewBean.setWidth((int) viewWidth);
			AbTestHelper.modifiedViewBean.setHeight((int) viewHeight);
			finish();

		} else if (v.getId() == R.id.topbar_reset) {
			// Reset puts back the size stored in originalViewBean and reloads all four working
			// values from it.
			ViewGroup.LayoutParams lpOfView = targetView.getLayoutParams();
			lpOfView.width = DeviceInfo.dpToPx(AbTestHelper.originalViewBean.getWidth());
			lpOfView.height = DeviceInfo.dpToPx(AbTestHelper.originalViewBean.getHeight());
			targetView.setLayoutParams(lpOfView);

			posX = AbTestHelper.originalViewBean.getX();
			posY = AbTestHelper.originalViewBean.getY();
			viewWidth = AbTestHelper.originalViewBean.getWidth();
			viewHeight = AbTestHelper.originalViewBean.getHeight();

			// Hiding reset comes after these setText calls because each call fires the
			// TextWatcher, which would make reset visible again.
			xInput.setText(String.valueOf(posX));
			yInput.setText(String.valueOf(posY));
			widthInput.setText(String.valueOf(viewWidth));
			heightInput.setText(String.valueOf(viewHeight));

			resetView.setVisibility(View.INVISIBLE);

		} else if (v.getId() == R.id.topbar_cancel) {
			// Compares the stored size with the view's current pixel size converted back through
			// DeviceInfo.pxToDp. If both dimensions match, there is nothing to undo and the screen
			// just closes.
			if (AbTestHelper.modifiedViewBean.getWidth() == DeviceInfo.pxToDp(targetView.getWidth()) &&
					AbTestHelper.modifiedViewBean.getHeight() == DeviceInfo.pxToDp(targetView.getHeight())) {
				finish();
			} else {
				CommonInputDialog dialog = new CommonInputDialog(this, R.style.dialog, "",
						new CommonInputDialog.OnInputDialogListener() {

							@Override
							public void onResult(Dialog dialog, boolean ok, String text) {
								// Confirming restores the size held in modifiedViewBean before
								// closing, and declining keeps the screen open.
								if (ok) {
									ViewGroup.LayoutParams lpOfView = targetView.getLayoutParams();
									lpOfView.width = DeviceInfo.dpToPx(AbTestHelper.modifiedViewBean.getWidth());
									lpOfView.height = DeviceInfo.dpToPx(AbTestHelper.modifiedViewBean.getHeight());
									targetView.setLayoutParams(lpOfView);
									finish();
								}
							}

						});
				// The dialog serves as a plain yes/no prompt with its input field hidden.
				dialog.setShowInput(false);
				dialog.setDialogTitle("提示").setDialogSubTitle("是否取消本次修改").show();
			}

		} else if (v.getId() == R.id.abtest_content_et_x) {
			elementId = "0-161";

			// Each field tap records its target before opening the dialog, because the callback
			// reads clickTarget only when the result arrives.
			clickTarget = ClickTarget.Click_x;

			showEditDialog(getResources().getString(R.string.abTest_edit_location_x), xInput.getText().toString());
		} else if (v.getId() == R.id.abtest_content_et_y) {
			elementId = "0-162";

			clickTarget = ClickTarget.Click_y;

			showEditDialog(getResources().getString(R.string.abTest_edit_location_y), yInput.getText().toString());
		} else if (v.getId() == R.id.abtest_content_et_w) {
			elementId = "0-163";

			clickTarget = ClickTarget.Click_w;

			showEditDialog(getResources().getString(R.string.abTest_edit_location_w), widthInput.getText().toString());
		} else if (v.getId() == R.id.abtest_content_et_h) {
			elementId = "0-164";

			clickTarget = ClickTarget.Click_h;

			showEditDialog(getResources().getString(R.string.abTest_edit_location_h), heightInput.getText().toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abtest_location_layout);

		// The title text comes from the 'intent_extra_data' extra set by the launching screen.
		extraData = getIntent().getStringExtra("intent_extra_data");

		containerLayout = (RelativeLayout) findViewById(R.id.add_copy_view_rl);

		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setText(extraData);
		submitView = (TextView) findViewById(R.id.topbar_submit);
		resetView = (TextView) findViewById(R.id.topbar_reset);
		cancelView = (TextView) findViewById(R.id.topbar_cancel);

		submitView.setOnClickListener(this);
		resetView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		xInput = (TextView) findViewById(R.id.abtest_content_et_x);
		yInput = (TextView) findViewById(R.id.abtest_content_et_y);
		widthInput = (TextView) findViewById(R.id.abtest_content_et_w);
		heightInput = (TextView) findViewById(R.id.abtest_content_et_h);

		xInput.setOnClickListener(this);
		yInput.setOnClickListener(this);
		widthInput.setOnClickListener(this);
		heightInput.setOnClickListener(this);

		// One watcher serves all four fields and does nothing but reveal the reset control on any
		// text change.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				resetView.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		// These watchers are attached before the initial setText calls below, so filling the
		// fields on open also makes reset visible.
		xInput.addTextChangedListener(textWatcher);
		yInput.addTextChangedListener(textWatcher);
		widthInput.addTextChangedListener(textWatcher);
		heightInput.addTextChangedListener(textWatcher);

		// The working values start from modifiedViewBean, so earlier submitted edits are shown
		// rather than the originals.
		posX = AbTestHelper.modifiedViewBean.getX();
		posY = AbTestHelper.modifiedViewBean.getY();
		viewWidth = AbTestHelper.modifiedViewBean.getWidth();
		viewHeight = AbTestHelper.modifiedViewBean.getHeight();

		xInput.setText(String.valueOf(posX));
		yInput.setText(String.valueOf(posY));
		widthInput.setText(String.valueOf(viewWidth));
		heightInput.setText(String.valueOf(viewHeight));

		// Only the layout params object changes here, and the new size is picked up when onResume
		// adds the view to the container. This line requires copiedView to be non-null and to
		// already have layout params.
		AbTestHelper.copiedView.getLayoutParams().width = DeviceInfo.dpToPx(viewWidth);
		// 设置高度
		AbTestHelper.copiedView.getLayoutParams().height = DeviceInfo.dpToPx(viewHeight);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only default state saving happens here, and the working values are rebuilt from
		// modifiedViewBean in onCreate.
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

		// targetView is refreshed on every resume, before the view is attached.
		targetView = AbTestHelper.copiedView;

		if (AbTestHelper.copiedView != null) {
			if (AbTestHelper.copiedView.getParent() == null) {
				containerLayout.addView(AbTestHelper.copiedView);
			}
		}

	}

	/**
	 * Names the field that the open input dialog is editing.
	 */
	public enum ClickTarget {

		Click_x, Click_y, Click_w, Click_h;

	}
}
