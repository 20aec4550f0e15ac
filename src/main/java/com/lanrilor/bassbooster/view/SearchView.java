/*
 * Builds a search box from an inflated layout holding a text field, a clear button and a magnifier
 * icon, and reports to one optional OnQueryTextListener. Each text change is forwarded and toggles
 * the clear button, which shows only while text is present. A submit comes from tapping the icon
 * or from the keyboard's search or done action, and sends the field's current text.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class SearchView extends LinearLayout implements View.OnClickListener,
        TextWatcher, TextView.OnEditorActionListener {

    private View closeButton;
    private EditText editText;
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaches the inflated children to this layout so the findViewById calls below can find
        // them; the layout must contain all three ids.
        LayoutInflater.from(context).inflate(
                R.layout.layout_search_view_detail, this, true);

        closeButton = findViewById(R.id.search_close_btn);
        editText = findViewById(R.id.search_src_text);
        findViewById(R.id.search_mag_icon).setOnClickListener(this);

        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
    }

    /**
     * Does nothing without a listener, and the listener's boolean result is ignored.
     */
    private void submitQuery() {
        if (listener != null) {
            this.listener.onQueryTextSubmit(editText.getText().toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Clearing the text fires onTextChanged, which reports an empty query and hides this
            // button.
            editText.setText("");
        } else if (v.getId() == R.id.search_mag_icon) {
            submitQuery();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                || (actionId == EditorInfo.IME_ACTION_DONE)) {
            submitQuery();
        }

        // Returning false marks the action as not consumed, so the default editor handling still
        // runs.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) {
            s = "";
        }

        if (listener != null) {
            listener.onQueryTextChange(s.toString());
        }
        // The clear button is shown only when there is text to clear.
        closeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds a single listener, replacing any earlier one; null turns the callbacks off.
     */
    public void setOnQueryTextListener(OnQueryTextListener l) {
        this.listener = l;
    }

    /**
     * Return values of both methods are not read by SearchView.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
    }
}
