/*
 * Edits the text of the shared TextView held in AbTestHelper.copiedView, which is attached to this
 * screen's container on resume and detached on pause. Tapping the text field opens an input
 * dialog, and a confirmed value goes through updateContent to both the field and the view. Submit
 * stores the field's text in AbTestHelper.modifiedViewBean, and reset restores the text from
 * originalViewBean. Cancel asks for confirmation when the field differs from the submitted text,
 * then writes the submitted text back to the view.
 */
package com.bratador.analysis.abtest;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratador.analysis.R;
import com.bratador.analysis.Logger;

public class ABTestContentActivity extends Activity
  implements View.OnClickListener
{
  private String intentData;
  private RelativeLayout container;
  private TextView topbarTitle;
  private TextView topbarSubmit;
  private TextView topbarCancel;
  /**
   * Holds the working text. updateContent mirrors changes onto the shared view, but they reach
   * modifiedViewBean only on submit.
   */
  private TextView abtest_content_et;
  private TextView topbarReset;

  /**
   * Input dialog filled with the field's current text; dismissing it without a positive result
   * changes nothing.
   */
  private void showInputDialog()
  {
    CommonInputDialog dialog = new CommonInputDialog(this, R.style.dialog, this.abtest_content_et.getText().toString(), new CommonInputDialog.OnInputDialogListener()
    {
      @Override
      public void onResult(Dialog dialog, boolean result, String content)
      {
        if (result)
          ABTestContentActivity.this.updateContent(content);
      }
    });
    dialog.setInputType(InputType.TYPE_CLASS_TEXT).setDialogTitle("输入" + this.intentData).show();
  }

  /**
   * Writes the text to the field and, when present, to the shared view. A view that is not a
   * TextView causes a ClassCastException, which is only logged at debug level.
   */
  private void updateContent(String charSequence)
  {
    try {
      this.abtest_content_et.setText(charSequence);
      if (AbTestHelper.copiedView != null)
        ((TextView)AbTestHelper.copiedView).setText(charSequence);
    }
    catch (Exception e) {
      Logger.logDebug(ABTestContentActivity.class, "ABTestContentActivity updateUI -- " + e);
    }
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.topbar_submit)
    {
      // The field's text becomes the submitted value; the shared view already shows it through
      // updateContent.
      AbTestHelper.modifiedViewBean.setText(this.abtest_content_et.getText().toString());
      finish();
    } else if (v.getId() == R.id.topbar_reset) {
      updateContent(AbTestHelper.originalViewBean.getText());
      // updateContent has already set this text, so this second setText only fires the watcher
      // again.
      this.abtest_content_et.setText(AbTestHelper.originalViewBean.getText());
      // Hidden last because each setText above triggers the watcher, which makes reset visible.
      this.topbarReset.setVisibility(View.INVISIBLE);
    }
    else if (v.getId() == R.id.topbar_cancel) {
      // Confirmation is asked only when the field differs from the last submitted text. The
      // comparison calls equals on modifiedViewBean's text, so that text must not be null.
      if (!AbTestHelper.modifiedViewBean.getText().equals(this.abtest_content_et.getText().toString()))
        new CommonInputDialog(this, R.style.dialog, this.abtest_content_et.getText().toString(), new CommonInputDialog.OnInputDialogListener()
        {
          @Override
          public void onResult(Dialog dialog, boolean result, String content)
          {
            if (result) {
              ((TextView)AbTestHelper.copiedView).setText(AbTestHelper.modifiedViewBean.getText());

              ABTestContentActivity.this.finish();
            }
          }
        }).setShowInput(false).setDialogTitle("提示").setDialogSubTitle("是否取消本次修改").show();
      else
        finish();
    }
    else if (v.getId() == R.id.abtest_content_et)
      showInputDialog();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.abtest_content_layout);

    this.intentData = getIntent().getStringExtra("intent_extra_data");

    this.container = ((RelativeLayout)findViewById(R.id.add_copy_view_rl));
    this.topbarTitle = ((TextView)findViewById(R.id.topbar_title));
    this.topbarTitle.setText(this.intentData);
    this.topbarSubmit = ((TextView)findViewById(R.id.topbar_submit));
    this.topbarReset = ((TextView)findViewById(R.id.topbar_reset));
    this.topbarCancel = ((TextView)findViewById(R.id.topbar_cancel));
    this.topbarSubmit.setOnClickListener(this);
    this.topbarReset.setOnClickListener(this);
    this.topbarCancel.setOnClickListener(this);
    this.abtest_content_et = ((TextView)findViewById(R.id.abtest_content_et));
    this.abtest_content_et.setOnClickListener(this);

    // Registered before the initial setText at the end of onCreate, so any text change, including
    // that first one, shows the reset button.
    this.abtest_content_et.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        ABTestContentActivity.this.topbarReset.setVisibility(View.VISIBLE);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
      }
    });
    // The field starts from the last submitted text rather than the original.
    this.abtest_content_et.setText(AbTestHelper.modifiedViewBean.getText());
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Detaches only while this container is still the shared view's parent.
    if ((AbTestHelper.copiedView != null) && (AbTestHelper.copiedView.getParent() == this.container))
      this.container.removeView(AbTestHelper.copiedView);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Attached only when it has no parent, since addView rejects a child that already has one.
    if ((AbTestHelper.copiedView != null) && (AbTestHelper.copiedView.getParent() == null))
      this.container.addView(AbTestHelper.copiedView);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }
}
