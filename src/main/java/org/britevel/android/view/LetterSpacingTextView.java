/*
 * Shows text with adjustable gaps between characters by inserting a no-break space after every
 * character but the last, then scaling each inserted space horizontally. setText keeps the
 * caller's text and getText returns that text, so callers never see the inserted spaces. setText
 * and setSpacing both rebuild the displayed text through applySpacing.
 */
package org.britevel.android.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 间距的文本视图<br/>
 * 要使作为参数的范围有效，请设置“setSpacing(float)”。
 *
 */
public class LetterSpacingTextView extends TextView {
    /**
     * Gap size used in the horizontal scale factor (spacing + 1) / 10; NORMAL (0) gives a scale of
     * 0.1, and 9 gives a full-width space.
     */
    private float spacing = Spacing.NORMAL;

    // 这里存储作为原点设置的文本
    private CharSequence originalText;

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    /**
     * 返回字母之间的间隔大小
     *
     * @return 间隔大小的值
     */
    public float getSpacing() {
        return this.spacing;
    }

    /**
     * 设置字母之间的间隔大小
     *
     * @param spacing
     *            要设置的间隔大小的值
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text is stored, but applySpacing returns early without calling the superclass, so
        // the text already shown stays on screen.
        originalText = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return originalText;
    }


    /**
     * Example: "abc" becomes a, space, b, space, c (length 5). The original characters land on
     * even indices and the spaces on odd indices 1 and 3, which the span loop visits by stepping 2
     * from index 1.
     */
    private void applySpacing() {
        if (this.originalText == null)
            return;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++) {
            builder.append(originalText.charAt(i));
            if (i + 1 < originalText.length()) {
                // 在字符之间添加“non-breaking space”。
                builder.append("\u00A0");
            }
        }


        SpannableString finalText = new SpannableString(builder.toString());
        // A single character or empty text has no inserted spaces, so no span is added.
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                // 按间隔大小横向缩放插入的空格
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    public class Spacing {
        // 通常的时候
        public static final float NORMAL = 0.0f;
    }
}
