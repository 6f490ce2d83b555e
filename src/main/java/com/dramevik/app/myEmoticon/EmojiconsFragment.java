/*
 * Builds the emoji keyboard in code: a tab row with one key per emoji category plus a backspace
 * key, above a ViewPager whose pages are EmojiconGridFragment grids built from PAGES. Tapping a
 * tab moves the pager, and each page change repaints the tabs, so the highlight follows swipes as
 * well as taps. The static helpers backspace and input let the host apply key presses to its own
 * EditText; the fragment itself never edits text.
 */
package com.dramevik.app.myEmoticon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.app.myEmoticon.emoji.Emojicon;

/**
 * The emoji keyboard: a row of page tabs and a backspace key over a pager of emoji grids
 * ({@link EmojiconGridFragment}). The backspace key calls the hosting activity's
 * {@link OnEmojiconBackspaceClickedListener}. The emoji are Unicode characters drawn by the
 * system's font.
 */
public class EmojiconsFragment extends Fragment implements ViewPager.OnPageChangeListener {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Sets the page order. Each page's first emoji also labels its tab, so no page may be empty.
     */
    private static final Emojicon[][] PAGES = {Emojicon.PEOPLE, Emojicon.NATURE, Emojicon.OBJECTS, Emojicon.SYMBOLS};
    private static final int TAB_COLOR = 0xFFEEEEEE;
    private static final int TAB_SELECTED_COLOR = 0xFFBDBDBD;

    /**
     * One tab per page, in PAGES order. The array is filled in onCreateView, so onPageSelected
     * needs the view built first.
     */
    private TextView[] tabs;

    /** useSystemDefault: the emoji are always drawn by the system's font here. */
    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        // The flag is not stored, so every instance behaves the same.
        return new EmojiconsFragment();
    }

    /** Deletes as the keyboard's delete key does: the selection, or the character before the cursor. */
    public static void backspace(EditText editText) {
        // A down event and an up event together make one full key press, as a hardware delete key
        // would send.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /** Puts the emoji in place of the selection, or at the end when there is no cursor. */
    public static void input(EditText editText, Emojicon emojicon) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means the field has no cursor, so the emoji goes at the end.
        if (start < 0) {
            text.append(emojicon.getEmoji());
        } else {
            // The selection can run backwards: with start 5 and end 2, the text from 2 to 5 is
            // replaced. When start equals end, this is a plain insert at the cursor.
            text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (6 * density);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout tabRow = new LinearLayout(getActivity());
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final ViewPager pager = new ViewPager(getActivity());
        // The child fragment manager adds the page fragments into the pager by its id, so a pager
        // built in code must be given one.
        pager.setId(View.generateViewId());

        tabs = new TextView[PAGES.length];
        for (int i = 0; i < PAGES.length; i++) {
            final int page = i;
            tabs[i] = makeKey(PAGES[i][0].getEmoji(), padding);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives the four tabs and the backspace key one fifth of the row
            // each.
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        TextView backspace = makeKey("\u232B", padding);
        backspace.setTextColor(Color.BLACK);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with emoji taps, only the hosting activity is told, and the key does nothing
                // if it does not implement the listener.
                if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        tabRow.addView(backspace, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The child fragment manager makes the grid pages children of this fragment, so they go
        // away when it does.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return EmojiconGridFragment.newInstance(PAGES[position]);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        pager.addOnPageChangeListener(this);
        // Height 0 with weight 1 lets the pager take all the height left below the tab row.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The listener is not called for the starting page, so the first tab is highlighted by
        // hand.
        onPageSelected(0);
        return root;
    }

    private TextView makeKey(String label, int padding) {
        TextView key = new TextView(getActivity());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        key.setPadding(0, padding, 0, padding);
        key.setBackgroundColor(TAB_COLOR);
        return key;
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(i == position ? TAB_SELECTED_COLOR : TAB_COLOR);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
