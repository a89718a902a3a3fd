/*
 * Edits the text colour or background colour of a shared view, chosen by the edit type in the
 * launching intent. The view is AbTestHelper.copiedView: onResume attaches it to this screen's
 * container and onPause detaches it, so the same instance can appear on other screens. Picker
 * changes reach onColorChanged, which paints the view, the preview panel and the hex field live,
 * and typed hex goes through parseHexColor into the picker. Submit writes the picker colour into
 * AbTestHelper.modifiedViewBean, reset restores the colour from originalViewBean, and cancel,
 * after an optional confirmation, puts the modifiedViewBean colour back on the view.
 */
package com.bratador.analysis.abtest;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratador.analysis.R;
import com.bratador.analysis.Logger;
import com.bratador.analysis.ToastUtils;

import java.util.Locale;

public class ABTestColorActivity extends Activity
  implements View.OnClickListener, ColorSelectorView.OnColorChangedListener
{
  /**
   * Label from the intent; it becomes the top bar title and appears in the hex dialog title.
   */
  private String intentData;
  private RelativeLayout container;
  /**
   * Set from AbTestHelper.copiedView in onResume and null before that. The casts below need it to
   * be a TextView when text colour is edited.
   */
  private View view;
  private TextView topbarTitle;
  private TextView topbarSubmit;
  private TextView topbarReset;
  private TextView topbarCancel;
  private ColorSelectorView colorSelectorView;
  private View newColorPanel;
  private TextView etHex;
  /**
   * Decides which property every switch in this class reads or writes. Only TextColor_Type and
   * BgColor_Type act; any other value leaves each switch without effect.
   */
  private ABTestEditActivity.EditType intentDataType;

  /**
   * Accepts one to six hex digits with no leading '#'. Lengths 1, 2, 4 and 5 are zero-padded on
   * the left, so "ab" becomes "#0000ab". Length 3 doubles each digit, so "f0a" becomes "#ff00aa".
   * Color.parseColor on the six-digit form gives an opaque colour. An empty string or seven or
   * more digits ends at the throw, and a null argument fails in matches first.
   */
  static int parseHexColor(String hex)
    throws IllegalArgumentException
  {
    if (hex.matches("[0-9a-fA-F]{1,6}")) {
      int len = hex.length();
      switch (len) { case 1:
        return Color.parseColor("#00000" + hex);
      case 2:
        return Color.parseColor("#0000" + hex);
      case 3:
        char hex1 = hex.charAt(0);
        char hex2 = hex.charAt(1);
        char hex3 = hex.charAt(2);
        return Color.parseColor("#" + hex1 + hex1 + hex2 + hex2 + hex3 + hex3);
      case 4:
        return Color.parseColor("#00" + hex);
      case 5:
        return Color.parseColor("#0" + hex);
      case 6:
        return Color.parseColor("#" + hex);
      }
    }
    throw new IllegalArgumentException(hex + " is not a valid color.");
  }

  /**
   * Reset path: writes the colour stored in AbTestHelper.originalViewBean to both the view and the
   * picker.
   */
  private void applyCurrentColor() {
    switch (this.intentDataType) {
    case TextColor_Type:
      ((TextView)this.view).setTextColor(AbTestHelper.originalViewBean.getTextColor());
      this.colorSelectorView.setColor(AbTestHelper.originalViewBean.getTextColor(), true);
      break;
    case BgColor_Type:
      this.view.setBackgroundColor(AbTestHelper.originalViewBean.getBackgroundColor());
      this.colorSelectorView.setColor(AbTestHelper.originalViewBean
        .getBackgroundColor(), true);
    }
  }

  /**
   * Builds a six-digit lowercase RRGGBB string from the red, green and blue channels and drops
   * alpha. A channel of one digit gets a leading zero, so 0xFF0A0B0C gives "0a0b0c".
   */
  static String toHex(int color)
  {
    String r = Integer.toHexString(Color.red(color));
    String g = Integer.toHexString(Color.green(color));
    String b = Integer.toHexString(Color.blue(color));

    r = r.length() == 1 ? "0" + r : r;
    g = g.length() == 1 ? "0" + g : g;
    b = b.length() == 1 ? "0" + b : b;

    return r + g + b;
  }

  /**
   * Opens an input dialog filled with the current hex text; a confirmed entry is parsed and pushed
   * into the picker.
   */
  private void showHexDialog() {
    new CommonInputDialog(this, R.style.dialog, this.etHex.getText().toString(), new CommonInputDialog.OnInputDialogListener()
    {
      @Override
      public void onResult(Dialog dialog, boolean result, String content)
      {
        if (result)
        {
          if ((content.length() < 0) && (content.length() >= 7)) {
            ToastUtils.getInstance().showShortToast("色值格式不匹配");
          } else
            try
            {
              // A parse failure throws IllegalArgumentException, which only shows the mismatch
              // toast and leaves the picker and the field as they were.
              int color = ABTestColorActivity.parseHexColor(content);
              ABTestColorActivity.this.colorSelectorView.setColor(color, true);
              // Runs after setColor, so the field ends with the text as entered, such as a
              // three-digit shorthand, even if the picker callback already rewrote it.
              ABTestColorActivity.this.etHex.setText(content);
            } catch (IllegalArgumentException e) {
              ToastUtils.getInstance().showShortToast("色值格式不匹配");
            } 
        }
      }
    }).setInputType(InputType.TYPE_CLASS_TEXT)
      .setDialogTitle("输入" + this.intentData)
      .show();
  }

  /**
   * Paints a colour onto the view without touching either bean. The TextView cast fails if the
   * edited view is not a TextView.
   */
  private void applyColor(int color)
  {
    switch (this.intentDataType) {
    case TextColor_Type:
      ((TextView)this.view).setTextColor(color);
      break;
    case BgColor_Type:
      this.view.setBackgroundColor(color);
    }
  }

  /**
   * Runs on each picker change: it shows reset, paints the view, the preview panel and the
   * uppercase hex field. Exceptions are logged and not passed back to the picker.
   */
  @Override
  public void onColorChanged(int color)
  {
    try {
      // Any colour change offers reset.
      this.topbarReset.setVisibility(View.VISIBLE);
      // view is assigned only in onResume, but onCreate already sets the picker colour, so a
      // change that arrives before the first resume finds it null.
      if (this.view != null) {
        applyColor(color);
      }
      this.newColorPanel.setBackgroundColor(color);
      String hexString = toHex(color).toUpperCase(Locale.getDefault());
      this.etHex.setText(hexString);
    } catch (Exception e) {
      Logger.logErrorWithException(ABTestColorActivity.class, "onColorChanged", e);
    }
  }

  @Override
  public void onClick(View v) {
    // Submit stores the picker's colour, not the view's, in modifiedViewBean and closes without
    // any further check.
    if (v.getId() == R.id.topbar_submit) {
      switch (this.intentDataType) {
      case TextColor_Type:
        AbTestHelper.modifiedViewBean.setTextColor(this.colorSelectorView.getColor());
        break;
      case BgColor_Type:
        AbTestHelper.modifiedViewBean.setBackgroundColor(this.colorSelectorView.getColor());
      }

      finish();
    } else if (v.getId() == R.id.topbar_reset) {
      // Reset returns to the original colour, not to the last submitted one.
      applyCurrentColor();
      // Hidden after applyCurrentColor, so any onColorChanged call raised during the restore,
      // which shows the button, does not leave it visible.
      this.topbarReset.setVisibility(View.INVISIBLE);
    } else if (v.getId() == R.id.topbar_cancel) {
      switch (this.intentDataType) {
      case TextColor_Type:
        // Asks for confirmation only when the view's current text colour differs from the last
        // submitted colour; otherwise the screen just closes.
        if (AbTestHelper.modifiedViewBean.getTextColor() != ((TextView)this.view).getCurrentTextColor())
          new CommonInputDialog(this, R.style.dialog, this.etHex.getText().toString(), new CommonInputDialog.OnInputDialogListener()
          {
            @Override
            public void onResult(Dialog dialog, boolean result, String content)
            {
              // Confirming puts the submitted colour back on the view and then finishes. Declining
              // keeps the screen open with the edit in place.
              if (result) {
                switch (ABTestColorActivity.this.intentDataType) {
                case TextColor_Type:
                  ((TextView)ABTestColorActivity.this.view).setTextColor(AbTestHelper.modifiedViewBean.getTextColor());
                  break;
                case BgColor_Type:
                  ABTestColorActivity.this.view.setBackgroundColor(AbTestHelper.modifiedViewBean.getBackgroundColor());
                }

                ABTestColorActivity.this.finish();
              }
            }
          }).setShowInput(false).setDialogTitle("提示").setDialogSubTitle("是否取消本次修改").show();
        else {
          finish();
        }
        break;
      case BgColor_Type:
        // The same check for backgrounds, reading the view's colour through
        // AbTestHelper.getBackgroundColor.
        if (AbTestHelper.modifiedViewBean.getBackgroundColor() != AbTestHelper.getBackgroundColor(this.view))
          new CommonInputDialog(this, R.style.dialog, this.etHex.getText().toString(), new CommonInputDialog.OnInputDialogListener()
          {
            @Override
            public void onResult(Dialog dialog, boolean result, String content)
            {
              if (result) {
                // Confirming restores the submitted background colour before the screen closes.
                ABTestColorActivity.this.view.setBackgroundColor(AbTestHelper.modifiedViewBean.getBackgroundColor());

                ABTestColorActivity.this.finish();
              }
            }
          }).setShowInput(false).setDialogTitle("提示").setDialogSubTitle("是否取消本次修改").show();
        else
          finish(); 
      }
    }
    else if (v.getId() == R.id.et_hex)
      showHexDialog();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.abtest_color_layout);

    this.intentData = getIntent().getStringExtra("intent_extra_data");
    // This extra must be present. A null value makes the switch at the end of onCreate throw
    // NullPointerException, as switching on a null enum does in Java.
    this.intentDataType = ((ABTestEditActivity.EditType)getIntent().getSerializableExtra("intent_extra_data_type"));

    this.container = ((RelativeLayout)findViewById(R.id.add_copy_view_rl));
    this.etHex = ((TextView)findViewById(R.id.et_hex));
    this.etHex.setOnClickListener(this);

    this.colorSelectorView = ((ColorSelectorView)findViewById(R.id.color_selector_view));
    this.newColorPanel = findViewById(R.id.new_color_panel);
    this.topbarTitle = ((TextView)findViewById(R.id.topbar_title));
    this.topbarTitle.setText(this.intentData);
    this.topbarSubmit = ((TextView)findViewById(R.id.topbar_submit));
    this.topbarReset = ((TextView)findViewById(R.id.topbar_reset));
    this.topbarCancel = ((TextView)findViewById(R.id.topbar_cancel));
    this.topbarSubmit.setOnClickListener(this);
    this.topbarReset.setOnClickListener(this);
    this.topbarCancel.setOnClickListener(this);
    // Registered before the initial setColor below, so onColorChanged can already fire during
    // onCreate.
    this.colorSelectorView.setOnColorChangedListener(this);

    switch (this.intentDataType) {
    case TextColor_Type:
      // The picker starts from the last submitted colour in modifiedViewBean, not from the
      // original.
      this.colorSelectorView.setColor(AbTestHelper.modifiedViewBean.getTextColor(), true);
      break;
    case BgColor_Type:
      this.colorSelectorView.setColor(AbTestHelper.modifiedViewBean.getBackgroundColor(), true);
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Removes the shared view only while this container is still its parent, which frees it to be
    // added elsewhere.
    if ((AbTestHelper.copiedView != null) && (AbTestHelper.copiedView.getParent() == this.container))
      this.container.removeView(AbTestHelper.copiedView);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    this.view = AbTestHelper.copiedView;
    // Added only when it has no parent, because Android's addView rejects a child that already has
    // one.
    if ((AbTestHelper.copiedView != null) && (AbTestHelper.copiedView.getParent() == null))
      this.container.addView(AbTestHelper.copiedView);
  }
}
