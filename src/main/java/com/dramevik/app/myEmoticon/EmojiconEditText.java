package com.dramevik.app.myEmoticon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box the emoji keyboard types into. The emoji are plain Unicode characters, drawn by the
 * system's font, so it is an ordinary EditText.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
