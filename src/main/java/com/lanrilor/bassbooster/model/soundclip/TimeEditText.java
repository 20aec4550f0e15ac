/*
 * A numeric field where the user types a time in seconds, which is turned into clamped
 * milliseconds and reported to a listener. Typing sets a pending flag, and the entry is committed
 * either by the Done or Enter action or by losing focus while an edit is pending. Committing
 * parses, clamps to the min and max range, rewrites the text in the TimeUtil format and then
 * notifies the listener. Input filters cap the length and limit decimal places.
 */
package com.lanrilor.bassbooster.model.soundclip;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtil;
import com.lanrilor.bassbooster.support.TimeUtil;

public class TimeEditText extends AppCompatEditText
    implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

  private OnInputTimeChangedListener inputListener;
  /**
   * True after any text change that has not been committed yet, so losing focus commits only real
   * edits.
   */
  private boolean pendingInput;
  /**
   * Bounds are in milliseconds, while the typed text is in seconds.
   */
  private int minTime = 0;
  private int maxTime = Integer.MAX_VALUE;
  private boolean textChanged;

  public TimeEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    setImeOptions(EditorInfo.IME_ACTION_DONE);
    setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    setOnFocusChangeListener(this);
    setOnEditorActionListener(this);

    // Any filters set from XML are kept, and the two filters here are appended after them.
    InputFilter[] filters = getFilters();
    if (filters == null || filters.length == 0) {
      filters = new InputFilter[2];
      filters[0] = new InputFilter.LengthFilter(8);
      filters[1] = new DecimalPlacesFilter();
    } else {
      InputFilter[] tempFilters = new InputFilter[filters.length + 2];
      System.arraycopy(filters, 0, tempFilters, 0, filters.length);
      tempFilters[tempFilters.length - 2] = new InputFilter.LengthFilter(8);
      tempFilters[tempFilters.length - 1] = new DecimalPlacesFilter();
      filters = tempFilters;
    }
    setFilters(filters);
  }

  /** Parses the entered seconds, clamps them to the allowed range and notifies the listener. */
  public void applyInput() {
    String time = EditTextUtil.getText(this, false);
    int timeMillis;
    try {
      if (!TextUtils.isEmpty(time)) {
        // For example, "1.5" becomes 1500, and "0.0015" truncates to 1 when cast.
        timeMillis = (int) (Float.parseFloat(time) * 1000);
      } else {
        timeMillis = 0;
      }
    } catch (NumberFormatException e) {
      // Unparsable text counts as zero and is then raised to minTime.
      timeMillis = 0;
      e.printStackTrace();
    }
    if (timeMillis < minTime) {
      timeMillis = minTime;
    } else if (timeMillis > maxTime) {
      timeMillis = maxTime;
    }
    // Cleared before clearFocus, so the focus-loss callback it fires does not commit again.
    pendingInput = false;
    if (isFocused()) {
      KeyboardUtil.hideKeyboard(this, getContext());
      clearFocus();
    }
    setText(TimeUtil.formatSeconds(timeMillis));
    // Reset again because setText above fires onTextChanged, which marks the formatted text as
    // pending.
    pendingInput = false;

    if (inputListener != null) {
      inputListener.onInputTimeChanged(this, time, timeMillis);
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE
        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      pendingInput = false;
      applyInput();
    }
    // Returning false lets the default editor-action handling still run.
    return false;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Losing focus without a pending edit leaves the text unchanged.
    if (!hasFocus && pendingInput) {
      applyInput();
    }
    pendingInput = false;
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    // Also fires for programmatic setText, which is why applyInput resets the flag afterwards.
    pendingInput = true;
    textChanged = true;
  }

  public void setMaxTime(int maxTime) {
    this.maxTime = maxTime;
  }

  public void setMinTime(int minTime) {
    this.minTime = minTime;
  }

  public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
    inputListener = listener;
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    textChanged = false;
    super.setText(text, type);
  }

  public interface OnInputTimeChangedListener {
    void onInputTimeChanged(TimeEditText edittext, String text, int time);
  }

  /** Limits input to a single decimal point with a bounded number of decimal places. */
  private class DecimalPlacesFilter implements InputFilter {
    int maxDecimals = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
        int dend) {

      String newVal = source.toString();
      String oldVal = dest.toString();
      // An empty source is a deletion, which is allowed.
      if (TextUtils.isEmpty(newVal)) {
        return "";
      }

      // Typing "." or "0" into an empty field inserts "0.", so the value always has a leading
      // digit.
      if (newVal.equals(".") && oldVal.length() == 0) {
        return "0.";
      } else if (newVal.equals("0") && oldVal.length() == 0) {
        return "0.";
      }

      int dotPos = oldVal.indexOf(".");
      if (dotPos >= 0) {
        // A second separator is rejected once a dot exists.
        if (source.equals(".") || source.equals(",")) {
          return "";
        }
        // Edits before the dot change only the whole seconds and are not limited here.
        if (dend <= dotPos) {
          return null;
        }
        // For example, "1.2" gives 3 - 1 = 2, so a digit is accepted, while "1.25" gives 3 > 2 and
        // is rejected.
        if (oldVal.length() - dotPos > maxDecimals) {
          return "";
        }
      }

      return null;
    }
  }
}
