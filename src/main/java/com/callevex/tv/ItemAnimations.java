/*
 * Plays the R.anim.grid_2 view animation on a RecyclerView item's root view, loading it again on
 * every call.
 */
package com.callevex.tv;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

class ItemAnimations {
    static void animateItem(Context context, RecyclerView.ViewHolder holder) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.grid_2);
        holder.itemView.startAnimation(animation);
    }
}
