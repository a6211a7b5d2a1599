package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

/**
 * Stand-in for androidx.recyclerview's RecyclerView (not served here): shows a view for each of
 * its adapter's items, in a grid of its layout manager's span count, and shows them again when
 * the adapter reports a change. Views are not recycled.
 */
public class RecyclerView extends GridLayout {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        setColumnCount(layoutManager.spanCount);
    }

    public void setItemAnimator(DefaultItemAnimator animator) {
    }

    public void setAdapter(Adapter<?> adapter) {
        adapter.recyclerView = this;
        showItems(adapter);
    }

    private <VH extends ViewHolder> void showItems(Adapter<VH> adapter) {
        removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Every holder is made for view type 0 and is never reused, unlike androidx.
            VH holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    /** Makes the item views and fills them with the data of a position. */
    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.showItems(this);
            }
        }
    }

    /** Holds an item's view. */
    public static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
