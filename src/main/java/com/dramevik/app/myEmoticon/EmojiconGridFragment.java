/*
 * Shows one category of emoji as a seven-column grid of text cells and reports a tapped emoji to
 * the hosting activity. newInstance turns the Emojicon objects into plain strings in the
 * arguments. onCreateView draws those strings, and onItemClick rebuilds an Emojicon from the
 * tapped string.
 */
package com.dramevik.app.myEmoticon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dramevik.app.myEmoticon.emoji.Emojicon;

/**
 * One page of the emoji keyboard: a grid of emoji. A tap hands the emoji to the hosting activity's
 * {@link OnEmojiconClickedListener}.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private static final String ARG_EMOJI = "emoji";

    /**
     * Only each emoji's string is kept, as a string array in the arguments, so the page can be
     * rebuilt from its arguments alone.
     */
    static EmojiconGridFragment newInstance(Emojicon[] emojicons) {
        String[] emoji = new String[emojicons.length];
        for (int i = 0; i < emojicons.length; i++) {
            emoji[i] = emojicons[i].getEmoji();
        }
        Bundle args = new Bundle();
        args.putStringArray(ARG_EMOJI, emoji);
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Six density-independent pixels converted to pixels: at density 2.0 this gives 12 pixels
        // above and below each cell.
        final int padding = (int) (6 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        // Resource id 0 is never inflated, because getView builds its own TextView cells. A
        // recycled cell only gets new text.
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), 0, getArguments().getStringArray(ARG_EMOJI)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) convertView;
                if (cell == null) {
                    cell = new TextView(getContext());
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    cell.setPadding(0, padding, 0, padding);
                }
                cell.setText(getItem(position));
                return cell;
            }
        });
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the hosting activity is asked, not a parent fragment. If the activity does not
        // implement the listener, the tap does nothing.
        if (getActivity() instanceof OnEmojiconClickedListener) {
            String emoji = (String) parent.getItemAtPosition(position);
            ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(new Emojicon(emoji));
        }
    }
}
