/*
 * Runs one search page, for either people or videos, and shows its results in ExploreSearch's
 * shared static list. newInstance stores the page index in the arguments. onCreateView builds this
 * page's adapter over that list. showPage runs on creation and on each visibility change, and lets
 * only the page in view attach its adapter and register it with ExploreSearch. Pressing the
 * keyboard's search action starts a Search task. Its response goes to ExploreSearch's parsing only
 * if the page is still in view when it arrives.
 */
package com.dramevik.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.app.R;
import com.dramevik.app.adapter.SearchUserAdapter;
import com.dramevik.app.adapter.searchVideoAdapter;
import com.dramevik.app.common.URLSupporter;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;


/**
 * One page of SearchPagerAdapter: position 0 searches people, 1 searches videos. The results fill
 * ExploreSearch's result list and its adapter for that kind, because the rows' follow and like
 * callbacks update them there; so only the page in view holds the list.
 */
public class VideoSearchFragment extends Fragment implements TextView.OnEditorActionListener {

    /**
     * 0 means people and any other value means videos. It is read from the arguments in
     * onCreateView, before a search task can run.
     */
    int position;
    EditText ed_search;
    RecyclerView rv_results;
    /**
     * Built once per view over ExploreSearch.userFeed, the list that showPage clears and the
     * search fills.
     */
    RecyclerView.Adapter adapter;

    public static VideoSearchFragment newInstance(int position) {
        VideoSearchFragment fragment = new VideoSearchFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public static String getTitle(Context ctxt, int position) {
        // Position 0 gets the people title and every other position gets the videos title. The
        // same string is the search box's hint.
        return ctxt.getString(position == 0 ? R.string.screens_search_people : R.string.screens_search_videos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_page, container, false);
        position = getArguments().getInt("position");
        ed_search = (EditText) view.findViewById(R.id.ed_search_page);
        ed_search.setHint(getTitle(getActivity(), position));
        Utils.appfont(ed_search, getActivity());
        ed_search.setOnEditorActionListener(this);
        rv_results = (RecyclerView) view.findViewById(R.id.rv_search_page);
        rv_results.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (position == 0) {
            adapter = new SearchUserAdapter(getActivity(), ExploreSearch.userFeed);
        } else {
            adapter = new searchVideoAdapter(getActivity(), ExploreSearch.userFeed);
        }
        // The pager may set the visibility hint before the view exists, so the current hint is
        // also applied here.
        showPage(getUserVisibleHint());
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView has run. The null check skips showPage until
        // the views exist, and onCreateView then applies the hint itself.
        if (rv_results != null) {
            showPage(isVisibleToUser);
        }
    }

    /** The page in view takes over ExploreSearch's result list and adapter; the other shows nothing. */
    private void showPage(boolean visible) {
        // The list is cleared on both show and hide, so the other page's results never appear
        // under this page's adapter.
        ExploreSearch.userFeed.clear();
        if (visible) {
            if (position == 0) {
                ExploreSearch.searchUserAdap = (SearchUserAdapter) adapter;
            } else {
                ExploreSearch.searchVideoAdap = (searchVideoAdapter) adapter;
            }
        }
        // A hidden page detaches its adapter, so it never draws the shared list that the visible
        // page now fills.
        rv_results.setAdapter(visible ? adapter : null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = ed_search.getText().toString().trim();
            // Only one leading hash is dropped after trimming: "  #dance " becomes "dance", while
            // "##dance" becomes "#dance".
            if (text.startsWith("#")) {
                text = text.substring(1);
            }
            // The thread pool lets searches run side by side, and each press starts a new task.
            // Because onPostExecute clears the list before parsing, the last response to arrive
            // decides what is shown.
            new Search().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling for it
        // still runs.
        return false;
    }

    private class Search extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            // The stored id is sent with each search, of either kind.
            String id = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("id", "");
            try {
                // The text is URL-encoded as UTF-8, so "hip hop" is sent as "hip+hop". People
                // searches use the find parameter and video searches use the story parameter.
                String url = position == 0
                        ? URLSupporter.searchUserByText + id + "&find=" + URLEncoder.encode(params[0], "UTF-8")
                        : URLSupporter.videoSearch + id + "&story=" + URLEncoder.encode(params[0], "UTF-8");
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.connect();
                // On an IOException from connecting or reading, contentAsString stays empty, and
                // that is what onPostExecute receives.
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The user may have swiped to the other page while the request ran. The result is
            // dropped then, so it cannot overwrite the list that page now owns.
            if (!getUserVisibleHint()) {
                return;
            }
            ExploreSearch.userFeed.clear();
            // ExploreSearch's own parsing fills its list and notifies the adapter this page handed it
            if (position == 0) {
                // The new ExploreSearch instance serves only to call its parse method, which fills
                // the static state, so the instance itself is thrown away.
                new ExploreSearch().parseJSONdata(s);
            } else {
                new ExploreSearch().parseVideoJSONdata(s);
            }
        }
    }
}
