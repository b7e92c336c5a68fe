package com.mivorio.dev113735.app407068;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Even spacing between the cells of a grid: half of it on every side of each cell. */
final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int halfSpacing;

	GridSpacingDecoration(Context context) {
		halfSpacing = Math.round(context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
	}
}
