// Stand-in for FJEditTextCount: a bordered text box with a live "n/max" counter under it. It
// takes android:hint and android:maxLength (default 100) from its XML. Views built in code.
package fj.edittextcount.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FJEditTextCount extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.maxLength};

    private final EditText editText;
    private final TextView counter;
    private final int maxCount;

    public FJEditTextCount(Context context) {
        this(context, null);
    }

    public FJEditTextCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        CharSequence hint = null;
        int max = 100;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            hint = a.getText(0);
            max = a.getInt(1, 100);
            a.recycle();
        }
        maxCount = max;

        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(dp(1), Color.LTGRAY);
        border.setCornerRadius(dp(4));
        setBackground(border);
        setPadding(dp(8), dp(8), dp(8), dp(8));

        editText = new EditText(context);
        editText.setBackground(new ColorDrawable(Color.TRANSPARENT));
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(4);
        editText.setHint(hint);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        counter = new TextView(context);
        counter.setGravity(Gravity.END);
        counter.setTextColor(Color.GRAY);
        addView(counter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        updateCounter();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter();
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    private void updateCounter() {
        counter.setText(editText.length() + "/" + maxCount);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
