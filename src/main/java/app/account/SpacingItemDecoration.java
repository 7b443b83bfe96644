/*
 * Spaces the items of a RecyclerView grid so that every column gets the same total horizontal
 * inset.
 */
package app.account;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean includeEdge;
    private final int spacing;
    private final int spanCount;

    public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        int columns = this.spanCount;
        int column = childAdapterPosition % columns;
        if (this.includeEdge) {
            int space = this.spacing;
            // With 3 columns and spacing 30, columns 0, 1 and 2 get left/right insets of 30/10,
            // 20/20 and 10/30, each totalling 40. Only the first row gets a top inset.
            rect.left = space - ((column * space) / columns);
            rect.right = ((column + 1) * space) / columns;
            if (childAdapterPosition < columns) {
                rect.top = space;
            }
            rect.bottom = space;
            if (childAdapterPosition == state.getItemCount() - 1 && !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                // Outside a GridLayoutManager, the last item's bottom inset drops to 2.
                rect.bottom = 2;
            }
        } else {
            int space = this.spacing;
            // Without edges the same example gives 0/20, 10/10 and 20/0, each totalling 20. Every
            // row except the first gets a top gap.
            rect.left = (column * space) / columns;
            rect.right = space - (((column + 1) * space) / columns);
            if (childAdapterPosition >= columns) {
                rect.top = space;
            }
        }
    }
}
