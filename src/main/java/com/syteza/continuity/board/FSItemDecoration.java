/*
 * Gives each list item equal left and right insets of space pixels, so neighbouring items sit 2 ×
 * space apart, and leaves the top and bottom untouched.
 */
package com.syteza.continuity.board;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FSItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public FSItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
    }
}
