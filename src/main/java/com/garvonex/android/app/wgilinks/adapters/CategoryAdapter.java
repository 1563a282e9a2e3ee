package com.garvonex.android.app.wgilinks.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garvonex.android.app.wgilinks.CategoriesActivity;
import com.garvonex.android.app.wgilinks.InvitesListActivity;
import com.garvonex.android.app.wgilinks.R;

import java.util.ArrayList;

/**
 * Binds category tiles; a click records the chosen category on the activity's dsm and opens the
 * invites list for it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    CategoriesActivity categoriesActivity;
    ArrayList<CategoryData> categoryDataArrayList;

    class CategoryViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout categoryItemContainer;
        TextView categoryTitle;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryItemContainer = itemView.findViewById(R.id.category_item_container);
            categoryTitle = itemView.findViewById(R.id.category_item_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is read at click time so the item matches the row's
                    // current place, not the one it was bound at; it is NO_POSITION (-1) while the
                    // row is detached or mid-change, and then the tap does nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CategoryData categoryData = categoryDataArrayList.get(getAdapterPosition());
                    // The category is stored before the activity starts, so InvitesListActivity
                    // can read which category was picked.
                    categoriesActivity.dsm.setPresentCategory(categoryData.getCategoryId(), categoryData.getCategoryName());

                    Intent intent = new Intent(categoriesActivity, InvitesListActivity.class);
                    // NEW_TASK lets this start work from any Context; from an Activity it is not
                    // required.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    categoriesActivity.startActivity(intent);
                }
            });
        }
    }

    public CategoryAdapter(CategoriesActivity categoriesActivity, ArrayList<CategoryData> categoryDataArrayList){
        this.categoriesActivity = categoriesActivity;
        this.categoryDataArrayList = categoryDataArrayList;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, int position) {
        CategoryData categoryData = categoryDataArrayList.get(position);
        holder.categoryTitle.setText(categoryData.getCategoryName());

        // The stored image value is a path relative to the server base, so it is appended after
        // the trailing slash.
        String categoryImage = "http://appserver.example/api/rest/v1/" + categoryData.getCategoryImage();
        // A recycled row starts again from the layout's plain background and dark title.
        holder.categoryItemContainer.setBackgroundColor(ContextCompat.getColor(categoriesActivity, R.color.category_plain_background));
        holder.categoryTitle.setTextColor(ContextCompat.getColor(categoriesActivity, R.color.category_plain_title));
        // The bitmap is loaded into a custom target rather than the view, since it becomes the
        // container's background instead of an ImageView's content. The target is tied to the
        // container, so a new load into a recycled row cancels the row's earlier one.
        Glide.with(categoriesActivity).asBitmap().load(categoryImage)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new ViewTarget<RelativeLayout, Bitmap>(holder.categoryItemContainer) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // View.setBackground needs API 16
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            holder.categoryItemContainer.setBackground(new BitmapDrawable(categoriesActivity.getResources(), bitmap));
                            // White text is set only when a background image arrives; rows whose
                            // image never loads keep the plain background and dark title.
                            holder.categoryTitle.setTextColor(Color.WHITE);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return categoryDataArrayList.size();
    }
}
