/*
 * Shows chat messages in a RecyclerView, putting the current user's messages in one layout and
 * everyone else's in another. The current user's id is read from default shared preferences at
 * construction and matched against each message's sender to pick the layout. While binding, a
 * message whose text ends in an image or video file extension is treated as media: its text is
 * hidden and a thumbnail is shown instead. Tapping a video thumbnail opens PlayVideo with the
 * message text as its address.
 */
package com.dramevik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dramevik.app.R;
import com.dramevik.app.activities.PlayVideo;
import com.dramevik.app.utils.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    Context mContext;
    ArrayList<Message> messageArrayList;
    private static final String TAG = ChatAdapter.class.getSimpleName();
    /**
     * View type kept for the current user's own messages; -1 cannot clash with the positions used
     * as types for other messages.
     */
    private static final int SELF = -1;
    /**
     * Static, so every ChatAdapter shares it, and each new adapter overwrites it with the stored
     * "id", or an empty string if none is stored.
     */
    static String user_id="";
    SharedPreferences prefs1;

    public ChatAdapter(Context mContext, ArrayList<Message> messageArrayList)
    {
        this.mContext = mContext;
        this.messageArrayList = messageArrayList;
        prefs1 = PreferenceManager.getDefaultSharedPreferences(mContext);
        user_id=prefs1.getString("id","");
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // view type is to identify where to render the chat message
        // left or right

        View itemView;

        if (viewType == SELF) {
            // self message
            itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.chat_item_self, parent, false);
        } else {
            // others message
            itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.chat_item_other, parent, false);
        }
        ChatViewHolder viewHolder = new ChatViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        final String msg = messageArrayList.get(position).getText();
        // An uploaded picture or video is sent as its address, named with the extension of its type.
        String type = String.valueOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(msg)));
        boolean media = type.startsWith("image/") || type.startsWith("video/");
        holder.message.setText(msg);
        holder.message.setVisibility(media ? View.GONE : View.VISIBLE);
        holder.videoThumb.setVisibility(media ? View.VISIBLE : View.GONE);
        // Only images are loaded. For videos and text the path is null, so Picasso starts no
        // request and only sets the blur placeholder, which also clears any picture left in a
        // recycled holder.
        Picasso.with(mContext).load(type.startsWith("image/") ? msg : null).placeholder(R.drawable.blur_img).into(holder.videoThumb);
        holder.timestamp.setText(messageArrayList.get(position).getTime());
        // The listener is replaced on every bind, so a recycled thumbnail never keeps the video
        // link from an earlier row.
        holder.videoThumb.setOnClickListener(!type.startsWith("video/") ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.v("Message", "clicked");
                Intent i = new Intent(mContext, PlayVideo.class);
                i.putExtra("videoUrl", msg);
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        // Own messages get SELF. Any other message uses its position as its type, and
        // onCreateViewHolder sends every type but SELF to the other-user layout.
        return user_id.equalsIgnoreCase(messageArrayList.get(position).getSender()) ? SELF : position;
    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }


    public class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView message;
        TextView timestamp;
        ImageView videoThumb;
        TextureView textureView;
        VideoView videoView;

        public ChatViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.message);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
            videoThumb=(ImageView)view.findViewById(R.id.video_thumb);
            videoView =(VideoView)view.findViewById(R.id.video_view);
            textureView=(TextureView) view.findViewById(R.id.texture);

        }
    }
}
