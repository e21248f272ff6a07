/*
 * Lists training videos as rows showing the title, channel name, description and a thumbnail that
 * Picasso loads from the model's URL. Tapping a row builds a YouTube standalone player intent for
 * the model's video and starts it. The context used for both comes from the parent in
 * onCreateViewHolder, and the click casts it to Activity, so the list has to be hosted directly in
 * an Activity's views.
 */
package com.selvania.deliveryboy.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.TrainingVideoModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    private ArrayList<TrainingVideoModel> videoList;
    private Context context;

    public VideoAdapter(ArrayList<TrainingVideoModel> videoList) {
        this.videoList = videoList;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Stored here so onBindViewHolder and the click listener can use it; a holder is always
        // created before it is bound.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_row_video, viewGroup, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // Final so that the click listener keeps the model from this bind.
        final TrainingVideoModel videoModel = videoList.get(position);
        holder.title.setText(videoModel.getTitle());
        holder.channelName.setText(videoModel.getChannelName());
        holder.description.setText(videoModel.getDescription());
        // The image is loaded asynchronously into the row's thumbnail view.
        Picasso.with(context).load(videoModel.getThumbnailUrl()).into(holder.imageThumbnail);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model's getVideoUrl value goes in the video-id argument of
                // createVideoIntent, and the Activity cast needs the stored context to be an
                // Activity.
                Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) context, "YOUR_YOUTUBE_API_KEY", videoModel.getVideoUrl());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Caches the thumbnail, the three text views and the clickable parent layout of one row.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView imageThumbnail;
        TextView title;
        TextView channelName;
        TextView description;
        private LinearLayout parent;

        VideoHolder(View itemView) {
            super(itemView);
            imageThumbnail = itemView.findViewById(R.id.image_thumbnail);
            title = itemView.findViewById(R.id.title);
            channelName = itemView.findViewById(R.id.channel_name);
            description = itemView.findViewById(R.id.description);
            parent = itemView.findViewById(R.id.parent);

        }
    }
}
