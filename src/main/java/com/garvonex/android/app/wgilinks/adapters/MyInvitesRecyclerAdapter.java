/*
 * Shows invites in rows that open InviteView on tap and also carry a trash icon, which hands that
 * invite to the hosting MyInvitesListActivity for deletion. A row tap passes the whole InviteData,
 * plus the activity's local class name as "intent_from". The row listener is set once per holder
 * and reads the position at tap time, while the trash listener is reattached on every bind. The
 * adapter keeps the caller's list reference, so the count and bindings follow changes the caller
 * makes to that list.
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
import com.garvonex.android.app.wgilinks.AppController;
import com.garvonex.android.app.wgilinks.InviteView;
import com.garvonex.android.app.wgilinks.MyInvitesListActivity;
import com.garvonex.android.app.wgilinks.R;

import java.util.ArrayList;

public class MyInvitesRecyclerAdapter extends RecyclerView.Adapter<MyInvitesRecyclerAdapter.InviteViewHolder> {

    MyInvitesListActivity myInvitesListActivity;
    ArrayList<InviteData> inviteDataArrayList;

    class InviteViewHolder extends RecyclerView.ViewHolder {
        ImageView inviteIcon, trashInvite;
        TextView inviteTitle, inviteDescription, upVotes, downVotes;

        public InviteViewHolder(final View itemView) {
            super(itemView);
            inviteIcon = itemView.findViewById(R.id.my_invite_icon);
            inviteTitle = itemView.findViewById(R.id.my_invite_title);
            inviteDescription = itemView.findViewById(R.id.my_invite_description);
            upVotes = itemView.findViewById(R.id.my_invite_up_votes);
            downVotes = itemView.findViewById(R.id.my_invite_down_votes);
            trashInvite = itemView.findViewById(R.id.my_invite_trash);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row being removed or rebound has no position, and a tap on it does nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    InviteData inviteData = inviteDataArrayList.get(getAdapterPosition());
                    Intent intent = new Intent(myInvitesListActivity, InviteView.class);
                    intent.putExtra("invite_data", inviteData);
                    // getLocalClassName gives the activity's class name relative to the app
                    // package; it is sent along with the invite.
                    intent.putExtra("intent_from", myInvitesListActivity.getLocalClassName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myInvitesListActivity.startActivity(intent);
                }
            });

        }
    }

    public MyInvitesRecyclerAdapter(MyInvitesListActivity myInvitesListActivity, ArrayList<InviteData> inviteDataArrayList){
        this.myInvitesListActivity = myInvitesListActivity;
        this.inviteDataArrayList = inviteDataArrayList;
    }

    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.my_invite_list_item, parent, false);
        return new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InviteViewHolder holder, int position) {
        // Declared final so the trash listener below can capture the item bound at this position.
        final InviteData inviteData = inviteDataArrayList.get(position);
        holder.inviteTitle.setText(inviteData.getInviteTitle());
        holder.inviteDescription.setText(inviteData.getInviteDescription());
        holder.upVotes.setText(String.valueOf(inviteData.getUpVotes()));
        holder.downVotes.setText(String.valueOf(inviteData.getDownVotes()));

        // Set on every bind so that a recycled row's trash icon always refers to the item now
        // bound, replacing the listener left from its previous item.
        holder.trashInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first; when offline, an alert is shown and askAndDelete
                // is never called.
                if(AppController.getInstance().isNetworkAvailable()) {
                    // The invite is identified to askAndDelete by its link, not by its id.
                    myInvitesListActivity.askAndDelete(inviteData.getInviteLink());
                }
                else{
                    myInvitesListActivity.alert("Oops!", "No Internet Connection Available!");
                }

            }
        });

        // The URL is the fixed prefix plus the stored invite link. Glide cancels any earlier load
        // on this recycled ImageView and shows the link drawable until the circle-cropped icon
        // arrives.
        String link = "https://chat.whatsapp.com/invite/icon/" + inviteData.getInviteLink();
        Glide.with(myInvitesListActivity).load(Uri.parse(link))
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
