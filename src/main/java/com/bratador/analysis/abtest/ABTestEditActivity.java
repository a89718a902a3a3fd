/*
 * Shows the shared AbTestHelper.copiedView in a container and offers one button per kind of
 * change: text, text colour, background colour, text style, text size and layout. Each button
 * opens an editor screen and passes it a title string and an EditType through intent extras. This
 * screen and the location and picker editors work on the same static AbTestHelper state, so each
 * one moves copiedView into its own container in onResume and takes it out in onPause. The right
 * title control commits through AbTestHelper.saveViewModifyAttribute before closing, and the left
 * one closes without saving.
 */
package com.bratador.analysis.abtest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bratador.analysis.R;
import com.bratador.analysis.Logger;

import java.io.Serializable;

/**
 * 模板修改页
 */
public class ABTestEditActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as fields so onResume can disable and grey out the text-related buttons.
	 */
	private Button textColorButton;
	private Button textButton;
	private Button bgColorButton;
	private Button textStyleButton;
	private Button textSizeButton;
	private Button locationButton;

	/**
	 * Holds AbTestHelper.copiedView while this screen is in the foreground.
	 */
	private RelativeLayout copyViewLayout;

	@Override
	public void onClick(View v) {

		// Discard path: it finishes without calling saveViewModifyAttribute.
		if (v.getId() == R.id.abtest_edit_left_rl) {
			finish();
		} else if (v.getId() == R.id.abtest_edit_right_rl) {
			// The commit runs before finish, so it picks up whatever the editors wrote into
			// AbTestHelper.modifiedViewBean.
			AbTestHelper.saveViewModifyAttribute();
			finish();
		} else if (v.getId() == R.id.abtest_edit_button_text_color) {
			// Every editor launch is skipped when no view has been copied, because the target
			// screens read AbTestHelper.copiedView directly. 'intent_extra_data' carries the title
			// text and 'intent_extra_data_type' carries the EditType.
			if (AbTestHelper.copiedView != null) {
				Intent intent = new Intent(this, ABTestColorActivity.class);
				intent.putExtra("intent_extra_data", getResources().getString(R.string.abTest_edit_text_color));
				intent.putExtra("intent_extra_data_type", EditType.TextColor_Type);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.abtest_edit_button_background_color) {
			if (AbTestHelper.copiedView != null) {
				Intent intent = new Intent(this, ABTestColorActivity.class);
				intent.putExtra("intent_extra_data", getResources().getString(R.string.abTest_edit_bg_color));
				intent.putExtra("intent_extra_data_type", EditType.BgColor_Type);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.abtest_edit_button_text_style) {
			if (AbTestHelper.copiedView != null) {
				// Text style and text size share the wheel picker screen, and the EditType extra
				// decides which list it shows and which attribute it writes.
				Intent intent = new Intent(this, ABTestPickViewActivity.class);
				intent.putExtra("intent_extra_data_type", EditType.TextStyle_Type);
				intent.putExtra("intent_extra_data", getResources().getString(R.string.abTest_edit_text_style));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.abtest_edit_button_text) {
			if (AbTestHelper.copiedView != null) {
				Intent intent = new Intent(this, ABTestContentActivity.class);
				intent.putExtra("intent_extra_data_type", EditType.Text_Type);
				intent.putExtra("intent_extra_data", getResources().getString(R.string.abTest_edit_text_content));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.abtest_edit_button_text_size) {
			if (AbTestHelper.copiedView != null) {
				Intent intent = new Intent(this, ABTestPickViewActivity.class);
				intent.putExtra("intent_extra_data_type", EditType.TextSize_Type);
				intent.putExtra("intent_extra_data", getResources().getString(R.string.abTest_edit_text_size));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.abtest_edit_button_text_wh) {
			if (AbTestHelper.copiedView != null) {
				// Position and size go to the location screen, which edits x, y, width and height.
				Intent intent = new Intent(this, ABTestLocationActivity.class);
				intent.putExtra("intent_extra_data_type", EditType.ViewLayout_Type);
				intent.putExtra("intent_extra_data", getResources().getString(R.string.abTest_edit_text_location));
				startActivity(intent);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abtest_edite_layout);

		copyViewLayout = (RelativeLayout) findViewById(R.id.add_copy_view_rl);

		// title 左右点击监听
		findViewById(R.id.abtest_edit_left_rl).setOnClickListener(this);
		findViewById(R.id.abtest_edit_right_rl).setOnClickListener(this);

		// 修改内容样式
		textColorButton = (Button) findViewById(R.id.abtest_edit_button_text_color);
		textButton = (Button) findViewById(R.id.abtest_edit_button_text);
		bgColorButton = (Button) findViewById(R.id.abtest_edit_button_background_color);
		textStyleButton = (Button) findViewById(R.id.abtest_edit_button_text_style);
		textSizeButton = (Button) findViewById(R.id.abtest_edit_button_text_size);
		locationButton = (Button) findViewById(R.id.abtest_edit_button_text_wh);

		textColorButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		textStyleButton.setOnClickListener(this);
		textSizeButton.setOnClickListener(this);
		bgColorButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// A View can have only one parent, so the shared copy is detached here. The next screen's
		// onResume, which Android runs after this onPause, can then attach it to its own
		// container. The parent check keeps this from removing a view that another container
		// already holds.
		if (AbTestHelper.copiedView != null && AbTestHelper.copiedView.getParent() == copyViewLayout) {
			copyViewLayout.removeView(AbTestHelper.copiedView);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// The view is attached only when it has no parent, because addView throws on a view
			// that already has one.
			if (AbTestHelper.copiedView != null && AbTestHelper.copiedView.getParent() == null) {
				copyViewLayout.addView(AbTestHelper.copiedView);
			}

			// Only TextView, EditText, Button and CheckedTextView types keep the text-related
			// buttons. For any other type the text, text colour, style and size buttons are
			// disabled and greyed, which leaves background colour and layout usable. Nothing in
			// this class re-enables them.
			switch (AbTestHelper.viewType) {
				case TextView_TYPE:
				case EditText_TYPE:
				case Button_TYPE:
				case CheckedTextView_TYPE:
					break;
				default:
					textButton.setEnabled(false);
					textColorButton.setEnabled(false);
					textStyleButton.setEnabled(false);
					textSizeButton.setEnabled(false);
					textButton.setTextColor(Color.parseColor("#d9d9d9"));
					textColorButton.setTextColor(Color.parseColor("#d9d9d9"));
					textSizeButton.setTextColor(Color.parseColor("#d9d9d9"));
					textStyleButton.setTextColor(Color.parseColor("#d9d9d9"));
					break;
			}
		} catch (Exception e) {
			// A failure while attaching or in the type switch is logged rather than thrown, so the
			// screen stays open.
			Logger.logDebug(ABTestEditActivity.class, "ABTestEditActivity onResume -- " + e.toString());
		}

	}

	/**
	 * Serializable so the value can travel as an intent extra and be read back with
	 * getSerializableExtra.
	 */
	public enum EditType implements Serializable {

		Text_Type, TextColor_Type, TextSize_Type, TextStyle_Type, BgColor_Type, ViewLayout_Type;

	}
}
