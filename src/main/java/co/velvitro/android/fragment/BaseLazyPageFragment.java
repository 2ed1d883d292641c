package co.velvitro.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A pager page that loads its data lazily: fetchData runs once per view, as soon as the view exists
 * and the page is visible to the user (the pager's user-visible hint).
 */
public abstract class BaseLazyPageFragment extends Fragment {

    private boolean viewCreated = false;
    private boolean dataFetched = false;

    /**
     * Loads the page's content. Called at most once per created view.
     */
    public abstract void fetchData();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        fetchDataIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fetchDataIfReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view gets its own fetch.
        viewCreated = false;
        dataFetched = false;
    }

    private void fetchDataIfReady() {
        if (viewCreated && !dataFetched && getUserVisibleHint()) {
            dataFetched = true;
            fetchData();
        }
    }
}
