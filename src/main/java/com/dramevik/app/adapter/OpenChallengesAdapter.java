/*
 * Lists open challenges, one row per OpenChallengesListPojo, showing title, reward, closing date
 * and entry count. Each holder sets fonts and attaches both click listeners once, when it is
 * created. At click time each listener reads the item at getAdapterPosition(), so it uses the row
 * currently bound rather than the row present at creation. A row tap logs an analytics event and
 * opens OpenChallengesDetailActivity with the challenge's fields as extras. The participate button
 * logs another event, stores the challenge in Utils static state and opens MainActivity.
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.OpenChallengesDetailActivity;
import com.dramevik.app.utils.OpenChallengesListPojo;
import com.dramevik.app.utils.Utils;

import java.util.ArrayList;

public class OpenChallengesAdapter extends RecyclerView.Adapter<OpenChallengesAdapter.CustomViewHolder> {

    private static final String TAG = OpenChallengesAdapter.class.getSimpleName();
    /**
     * The list is held by reference, and getItemCount calls size() on it, so it must not be null.
     */
    ArrayList<OpenChallengesListPojo> challengesList;
    /**
     * Each instance keeps the activity passed to its own constructor. That includes the holder
     * constructors and the click intents.
     */
    Activity  context;

    public OpenChallengesAdapter(Activity context, ArrayList<OpenChallengesListPojo> challengesList){
        this.context = context;
        this.challengesList = challengesList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself while the parent's layout params
        // still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.open_challenge_single_row,parent, false);
        CustomViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // Binding only sets text. The title gets a "#" prefix, the same form the participate
        // button stores as the challenge title.
        holder.mTitle.setText("#"+challengesList.get(position).getTitle());
        holder.mReward.setText(challengesList.get(position).getReward());
        holder.mLastDate.setText(challengesList.get(position).getLast_date());
        holder.mNumEntries.setText(challengesList.get(position).getChallengeResponses());

    }

    @Override
    public int getItemCount() {
        return challengesList.size();
    }

    /**
     * This is an inner class, so its constructor and listeners can reach the enclosing adapter's
     * challengesList and context.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * The mTv* views are fixed labels that only receive the app font; the other four get row
         * text in onBindViewHolder.
         */
        TextView mTitle,mReward,mLastDate,mNumEntries,mTvEntries,mTvReward,mTvLastDate;
        Button mParticipate;

        public CustomViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.challenge_title);
            mNumEntries = itemView.findViewById(R.id.challenge_entries);
            mTvEntries = itemView.findViewById(R.id.entries);
            mTvReward = itemView.findViewById(R.id.tv_rewards);
            mReward = itemView.findViewById(R.id.challenge_rewards);
            mTvLastDate = itemView.findViewById(R.id.tv_lastDate);
            mLastDate = itemView.findViewById(R.id.challenge_expires);
            mParticipate = itemView.findViewById(R.id.challenge_participate);

            // Fonts are applied once per holder, not on every bind, because the same views are
            // reused for each row the holder shows.
            Utils.appfont(mTitle,context);
            Utils.appfont(mNumEntries,context);
            Utils.appfont(mTvEntries,context);
            Utils.appfont(mTvReward,context);
            Utils.appfont(mTvLastDate,context);
            Utils.appfont(mLastDate,context);
            Utils.appfont(mReward,context);
            Utils.appfont(mParticipate,context);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().trackEvent("Open Challenges","CHALLENGES","clicked on a challenge");
                    // Each field is read through getAdapterPosition() when the tap happens, so a
                    // recycled holder passes the challenge it shows now.
                    String ch_id = challengesList.get(getAdapterPosition()).getCh_id();
                    String ch_user_id = challengesList.get(getAdapterPosition()).getCh_user_id();
                    String title = challengesList.get(getAdapterPosition()).getTitle();
                    String rules = challengesList.get(getAdapterPosition()).getRules();
                    String lastDay = challengesList.get(getAdapterPosition()).getLast_date();
                    String reward = challengesList.get(getAdapterPosition()).getReward();
                    String username = challengesList.get(getAdapterPosition()).getUsername();
                    String image = challengesList.get(getAdapterPosition()).getChallengerImage();
                    String numResponses = challengesList.get(getAdapterPosition()).getChallengeResponses();
                    String challengeBroadcastStatus = challengesList.get(getAdapterPosition()).getChallengeBroadcastedStatus();

                    //Passing data to intent
                    Intent intent = new Intent(context, OpenChallengesDetailActivity.class);
                    // These extra keys are the contract with the detail activity; renaming one
                    // here needs the same change where it is read.
                    intent.putExtra("ch_id", ch_id);
                    intent.putExtra("ch_user_id", ch_user_id);
                    intent.putExtra("title", title);
                    intent.putExtra("rules",rules);
                    intent.putExtra("lastDay", lastDay);
                    intent.putExtra("reward", reward);
                    intent.putExtra("username", username);
                    intent.putExtra("image", image);
                    intent.putExtra("numResponses", numResponses);
                    intent.putExtra("broadcast", challengeBroadcastStatus);

                    context.startActivity(intent);
                }
            });

            mParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MyApplication.getInstance().trackEvent("Open Challenges","CHALLENGES","participated in  a challenge: " + challengesList.get(getAdapterPosition()).getTitle());
                    // The Utils values and the isChallenge flag are all set before startActivity,
                    // so they are in place when MainActivity is launched. The title is stored with
                    // the "#" prefix.
                    Utils.setParticipateStatus(true);
                    Utils.setChallengeTitle("#" + challengesList.get(getAdapterPosition()).getTitle());
                    Utils.setChallengeId(challengesList.get(getAdapterPosition()).getCh_id());
                    Utils.isChallenge = true;

                    Intent i = new Intent(context, MainActivity.class);
                    context.startActivity(i);
                }
            });
        }
    }
}
