/*
 * Shows the comments of a post in a list, each row with the commenter's avatar and name, the
 * comment text, how long ago it was posted and a delete icon. Click listeners are attached once
 * per inflated row and find their comment through the position tag that getView rewrites on every
 * bind. Tapping the avatar or the name opens ProfileActivity for that commenter. Confirming the
 * delete dialog hands the comment to CommentActivity.deleteComment, so the adapter must be created
 * with a CommentActivity. Comment times arrive as Unix seconds and become a short relative label
 * such as "5m ago".
 */
package com.dramevik.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.CommentActivity;
import com.dramevik.app.activities.ProfileActivity;
import com.dramevik.app.utils.Comment;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter
{
    private List<Comment> newFeed;
    Activity context;
    private Activity activity;
    private LayoutInflater inflater;
    SharedPreferences prefs1;
    String name = "";
    String path = "";
    public CommentAdapter(Activity context, List<Comment> newFeed)
    {
        this.newFeed=newFeed;
        this.context=context;
        inflater = LayoutInflater.from(context);
        // The preferences are kept because getView reads the current user's "id" from them on each
        // bind.
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        String firstname = prefs1.getString("first_name", "");
        String lastname = prefs1.getString("last_name", "");
        path = prefs1.getString("pic", "");

        // getString returns the given default "" when a key is absent, so name becomes firstname +
        // " " + lastname, which is " " when neither is stored.
        if (firstname != null) {
            name += firstname;
        }

        if (lastname != null) {
            name += " " + lastname;
        }

    }

    @Override
    public int getCount() {

        return newFeed.size();
    }

    @Override
    public Object getItem(int position) {

        return newFeed.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder mViewHolder;
        if (view == null)
        {
            view = inflater.inflate(R.layout.adapter_comment, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.mTextViewComment = (TextView) view.findViewById(R.id.comment_textview_comment);
            mViewHolder.mTextViewUser = (TextView) view.findViewById(R.id.comment_textview_name);
            mViewHolder.mTextViewTime = (TextView) view.findViewById(R.id.comment_textview_time);
            mViewHolder.mCircleImageView = (CircleImageView) view.findViewById(R.id.comment_imageView);
            mViewHolder.del_commnt = (ImageView) view.findViewById(R.id.del_commnt);
            Utils.appfont(mViewHolder.mTextViewComment, context);
            Utils.appfontBold(mViewHolder.mTextViewUser,context);
            Utils.appfont(mViewHolder.mTextViewTime, context);
            mViewHolder.del_commnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position set by the latest getView, so this shared
                    // listener acts on whichever comment the row shows now.
                    final int mPos = (int) v.getTag();

                    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
                    mAlertDialog.setIcon(R.drawable.delete_icon);
                    mAlertDialog.setTitle("Delete Comment");
                    mAlertDialog.setMessage("Do you want to delete this comment ?");
                    mAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                               CommentActivity cActivity = (CommentActivity) context;
                            // Passes the comment's getUserid_comment value and its row position as
                            // a string.
                            cActivity.deleteComment(newFeed.get(mPos).getUserid_comment(),String.valueOf(mPos));

                        }
                    });
                    mAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });

                    mAlertDialog.show();
                }
            });

            mViewHolder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    System.out.println("Clicked Profile Name: " + newFeed.get(pos).getName());
                    System.out.println("Clicked Profile Id: " + newFeed.get(pos).getUser_id());

                    Intent mIntentProfile = new Intent(context, ProfileActivity.class);
                    mIntentProfile.putExtra("user_id", newFeed.get(pos).getUser_id());
                    context.startActivity(mIntentProfile);
                }
            });

            mViewHolder.mTextViewUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();


                    Intent mIntentProfile = new Intent(context, ProfileActivity.class);
                    mIntentProfile.putExtra("user_id", newFeed.get(pos).getUser_id());
                    context.startActivity(mIntentProfile);
                }
            });

            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }


        // These tags must be refreshed on every bind, recycled rows included, or the listeners
        // would open or delete the comment the row showed before.
        mViewHolder.mCircleImageView.setTag(position);
        mViewHolder.mTextViewUser.setTag(position);
        mViewHolder.del_commnt.setTag(position);

        Comment c = newFeed.get(position);
        mViewHolder.mTextViewUser.setText(c.getUsername());

        mViewHolder.mTextViewComment.setText(c.getComment());

        String uID = prefs1.getString("id", "");
        String cID = c.getUser_id();
        Log.i("deleteIcon", "UserID :" + uID + " frmID :" + cID);
        // The delete icon shows when the viewer wrote the comment or is the CommentActivity
        // superUser. Ids are compared ignoring case.
        if (uID.equalsIgnoreCase(cID)) {
            mViewHolder.del_commnt.setVisibility(View.VISIBLE);
        } else if (CommentActivity.superUser.equalsIgnoreCase(uID)) {
            mViewHolder.del_commnt.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.del_commnt.setVisibility(View.GONE);
        }

        // The epoch time becomes a local date string with a zone suffix. Parsing it with the
        // shorter pattern reads only the leading date and time and ignores the suffix, so both
        // dates are read in the same default zone.
        String dateTime = localtime(c.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currenttime = sdf.format(new Date());
        try {
            Date date1 = sdf.parse(dateTime);
            Date date2= sdf.parse(currenttime);
            String time = printDifference(date1,date2);
            mViewHolder.mTextViewTime.setText(time);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }


        // With a null or blank path the default avatar is shown.
        if (c.getImagepath() != null && c.getImagepath().toString().trim().length() > 0)
        {
            if (c.getImagepath().indexOf("graph.facebook.com") == -1)
            {
                Picasso.with(context).load(c.getImagepath()).placeholder(R.drawable.default_avatar)
                        .into(mViewHolder.mCircleImageView);
            } else
            {
                String fb_url_image = c.getImagepath().replaceFirst("^http://", "https://");
                Picasso.with(context).load(fb_url_image).placeholder(R.drawable.default_avatar)
                        .into(mViewHolder.mCircleImageView);

            }
        } else
        {
            // Cancelling first stops a load started for a row this view showed earlier from
            // replacing the default avatar when it finishes.
            Picasso.with(context).cancelRequest(mViewHolder.mCircleImageView);
            mViewHolder.mCircleImageView.setImageResource(R.drawable.default_avatar);
        }


        return view;
    }
    /**
     * Turns a Unix time in seconds, which may carry a fraction, into "yyyy-MM-dd HH:mm:ss z" in
     * the device's zone; for example, "1.5" is read as 1 second. Null or empty input gives an
     * empty string, and non-numeric text throws NumberFormatException.
     */
    public String localtime(String utcTime)
    {
        String formattedDate = "";
        if (utcTime != null && utcTime.length() >0) {
            long unixSeconds = Double.valueOf(utcTime).longValue();
            Date date = new Date(unixSeconds * 1000L); // convert seconds to milliseconds

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            formattedDate = sdf.format(date);
        }
        return formattedDate;
    }
    /**
     * Splits the gap between two dates into whole days, hours, minutes and seconds, taking each
     * unit off with % before computing the next, and reports only the largest nonzero unit. For
     * example, 90,061,000 ms is 1 d 1 h 1 m 1 s and gives "1d ago", while 150,000 ms gives "2m
     * ago".
     */
    public String printDifference(Date startDate, Date endDate)
    {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        String time = "";
        // A start after the end gives zero or negative units. Negative seconds are shown as 1, so
        // a date 30 seconds ahead gives -30000 ms, every larger unit 0, and "1s ago".
        if (elapsedSeconds < 0)
        {
            elapsedSeconds = 1;
        }

        if (elapsedDays >0)
        {
            time = elapsedDays + "d";
        } else if (elapsedHours > 0)
        {
            time = elapsedHours + "h";
        } else if (elapsedMinutes > 0)
        {
            time = elapsedMinutes + "m";
        } else
        {
            time = elapsedSeconds + "s";
        }
        return time +" ago";
    }
    class ViewHolder
    {
        TextView mTextViewUser;
        ImageView del_commnt;
        TextView mTextViewTime;
        TextView mTextViewComment;
        CircleImageView mCircleImageView;
    }
}
