/*
 * Lists chat users in a RecyclerView. Each row is inflated from chat_user_single and filled in
 * onBindViewHolder from the list given to the constructor, with a circular profile picture loaded
 * by Picasso and the user's name in the app font.
 */
package com.dramevik.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.activities.ChatScreenActivity;
import com.dramevik.app.utils.ChatUsers;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatUsersAdapter extends RecyclerView.Adapter<ChatUsersAdapter.ChatUsersHolder>
{
    Context context;
    ArrayList<ChatUsers> list;
    int oldPosition=-1;
    int currentPosition = -1;
    private static String TAG = ChatUsersAdapter.class.getSimpleName();
    ChatScreenActivity chatScreenActivity;
    public ChatUsersAdapter(Context c, ArrayList<ChatUsers> userlist, ChatScreenActivity cActivity)
    {
        context=c;
        list=userlist;
        chatScreenActivity=cActivity;
    }
    @Override
    public ChatUsersHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_user_single, parent, false);
        return new ChatUsersHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatUsersHolder holder, int position)
    {
        ChatUsers user = list.get(position);
        if (user.getImagepath().contains("graph.facebook.com"))
        {
            String user_image = user.getImagepath().replaceFirst("^http://", "https://");
            Picasso.with(context).load(user_image).into(holder.mUserImage);

        }
        else
        {
            Picasso.with(context).load(user.getImagepath()).into(holder.mUserImage);
        }

        holder.username.setText(user.getUsername());
        // The font is applied again on every bind, not only when the holder is created.
        Utils.appfont(holder.username, context);
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public class ChatUsersHolder extends RecyclerView.ViewHolder
    {
        CircleImageView mUserImage;
        ImageView onlineImage;
        TextView username;
        public ChatUsersHolder(View itemView)
        {
            super(itemView);
            mUserImage=(CircleImageView)itemView.findViewById(R.id.user_image);
            onlineImage=(ImageView)itemView.findViewById(R.id.online_img) ;
            username=(TextView)itemView.findViewById(R.id.username);
        }
    }
}
