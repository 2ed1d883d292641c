package co.velvitro.android.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore while the user scrolls down within VISIBLE_THRESHOLD items of the end of the
 * list. page is the number of the page after the ones loaded so far (a page being a growth of the
 * list); the caller is expected to ignore calls while a load is in flight.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 4;

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    private int currentPage = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0) return;

        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount > previousTotal) {
            previousTotal = totalItemCount;
            currentPage++;
        }

        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            onLoadMore(currentPage + 1);
        }
    }
}
