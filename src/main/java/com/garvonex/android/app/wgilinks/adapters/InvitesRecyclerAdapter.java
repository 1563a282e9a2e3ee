/*
 * Shows a list of invites, one row per InviteData, and opens InviteView for the row that is
 * tapped. The adapter keeps the list reference it is given, so the item count and bindings follow
 * whatever the caller puts in that list. Each bind fills in the title, description and vote counts
 * and starts an icon load whose URL comes from the invite link.
 */
package com.garvonex.android.app.wgilinks.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garvonex.android.app.wgilinks.InviteView;
import com.garvonex.android.app.wgilinks.InvitesListActivity;
import com.garvonex.android.app.wgilinks.R;

import java.util.ArrayList;

public class InvitesRecyclerAdapter extends RecyclerView.Adapter<InvitesRecyclerAdapter.InviteViewHolder> {

    InvitesListActivity invitesListActivity;
    ArrayList<InviteData> inviteDataArrayList;

    class InviteViewHolder extends RecyclerView.ViewHolder {
        ImageView inviteIcon;
        TextView inviteTitle, inviteDescription, upVotes, downVotes;

        /**
         * The click listener is attached once per view holder, not once per bind, so it finds its
         * item from the adapter position at tap time.
         */
        public InviteViewHolder(final View itemView) {
            super(itemView);
            inviteIcon = itemView.findViewById(R.id.invite_icon);
            inviteTitle = itemView.findViewById(R.id.invite_title);
            inviteDescription = itemView.findViewById(R.id.invite_description);
            upVotes = itemView.findViewById(R.id.invite_up_votes);
            downVotes = itemView.findViewById(R.id.invite_down_votes);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is looked up at click time; it is -1 if the row is no longer bound
                    // to an item, and then the tap does nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    InviteData inviteData = inviteDataArrayList.get(getAdapterPosition());
                    Intent intent = new Intent(invitesListActivity, InviteView.class);
                    // InviteData is Serializable, so the whole object travels in the intent under
                    // "invite_data".
                    intent.putExtra("invite_data", inviteData);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    invitesListActivity.startActivity(intent);
                }
            });
        }
    }

    public InvitesRecyclerAdapter(InvitesListActivity invitesListActivity, ArrayList<InviteData> inviteDataArrayList){
        this.invitesListActivity = invitesListActivity;
        this.inviteDataArrayList = inviteDataArrayList;
    }

    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.invite_list_item, parent, false);
        return new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InviteViewHolder holder, int position) {
        InviteData inviteData = inviteDataArrayList.get(position);
        holder.inviteTitle.setText(inviteData.getInviteTitle());
        holder.inviteDescription.setText(inviteData.getInviteDescription());
        // Vote counts are ints, so they are turned into strings first; an int passed to setText
        // would be taken as a string resource id.
        holder.upVotes.setText(String.valueOf(inviteData.getUpVotes()));
        holder.downVotes.setText(String.valueOf(inviteData.getDownVotes()));

        // The icon URL is the fixed prefix plus the invite link as stored, so a link value abc123
        // ends the URL with /invite/icon/abc123.
        String link = "https://chat.whatsapp.com/invite/icon/" + inviteData.getInviteLink();
        // Loading into the ImageView through Glide cancels any earlier load on a recycled row. The
        // placeholder shows until the circle-cropped image arrives, and both the source and the
        // result are cached on disk.
        Glide.with(invitesListActivity).load(Uri.parse(link))
                .apply(new RequestOptions().circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_action_link))
                .into(holder.inviteIcon);
    }

    @Override
    public int getItemCount() {
        return inviteDataArrayList.size();
    }
}
