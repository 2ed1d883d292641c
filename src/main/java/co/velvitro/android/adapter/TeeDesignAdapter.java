/*
 * Shows TeeDesign thumbnails followed by at most one trailing cell. Until
 * setLoadingCompleted(true) that cell is a loading square; after that it is the create-tee button
 * if hasCreatedButton is set, and there is no trailing cell otherwise. A tap on a thumbnail is
 * published to onClickSubject and a long press to onLongClickSubject, and the create button calls
 * the optional listener. The list is held by reference, and setLoadingCompleted and
 * hasCreatedButton only change flags, so the owner has to notify the adapter after changing any of
 * them.
 */
package co.velvitro.android.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.velvitro.android.R;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.view.TeeThumbnailView;

import java.util.ArrayList;

import rx.subjects.PublishSubject;

public class TeeDesignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TeeDesign> teeArrayList;
    private View.OnClickListener viewTeeOnClickListener;
    /**
     * Read by getItemCount each time it runs; it only matters once loading has completed.
     */
    public boolean hasCreatedButton = false;
    private boolean loadingCompleted = false;

    /**
     * Emits the design of each tapped thumbnail.
     */
    public final PublishSubject<TeeDesign> onClickSubject = PublishSubject.create();
    /**
     * Emits each long-pressed thumbnail's adapter position together with its design.
     */
    public final PublishSubject<Pair<Integer, TeeDesign>> onLongClickSubject = PublishSubject.create();

    private static final int TYPE_TEE_CELL = 1;
    private static final int TYPE_CREATED_CUSTOM_CELL = 2;
    private static final int TYPE_LOADING_CELL = 3;

    private TeeDesignAdapterListener listener;

    public TeeDesignAdapter(ArrayList<TeeDesign> teeArrayList) {
        this.teeArrayList = teeArrayList;
        viewTeeOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is set in onBindViewHolder, so a recycled view reports the design it
                // currently shows.
                TeeDesign teeDesign = (TeeDesign) view.getTag();
                onClickSubject.onNext(teeDesign);
            }
        };
    }

    public void setListener(TeeDesignAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {

            case TYPE_TEE_CELL:
                TeeThumbnailView teeThumbnailView = new TeeThumbnailView(parent.getContext());
                final RecyclerView.ViewHolder holder = new TeeThumbnailViewHolder(teeThumbnailView);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The position is read when the press happens; a press while the item has
                        // no position, as when it is being removed, emits nothing but is still
                        // consumed.
                        int pos = holder.getAdapterPosition();
                        if(pos != RecyclerView.NO_POSITION) {
                            TeeDesign td = (TeeDesign) view.getTag();
                            onLongClickSubject.onNext(new Pair<>(pos, td));
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                vh = holder;
                break;

            case TYPE_CREATED_CUSTOM_CELL:
                View cb = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.locker_create_tee_button, parent, false);
                // The button carries no data, so it is wired once here; listener is checked at
                // click time, so setListener may be called after the cell is created.
                cb.findViewById(R.id.create_tee_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null) {
                            listener.onCreateClicked();
                        }
                    }
                });
                vh = new PlainViewHolder(cb);
                break;

            case TYPE_LOADING_CELL:
                View lb = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_square, parent, false);
                vh = new PlainViewHolder(lb);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only thumbnail cells have data to bind; the trailing cell is left as it was inflated.
        if(holder instanceof TeeThumbnailViewHolder) {
            TeeThumbnailView teeThumbnailView = ((TeeThumbnailViewHolder) holder).teeThumbnailView;
            teeThumbnailView.clearCache();

            TeeDesign teeData = teeArrayList.get(position);
            teeThumbnailView.setCloth(teeData.getCloth());
            teeThumbnailView.setCanvasImage(teeData.getCanvasImage());
            teeThumbnailView.setTag(teeData);
            teeThumbnailView.setOnClickListener(viewTeeOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        int size = teeArrayList.size();
        // For example, 5 designs while loading give 6 items (positions 0–4 are thumbnails, 5 is
        // the loading cell); once loaded, 6 with the button or 5 without.
        return hasCreatedButton || !loadingCompleted? size + 1: size;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the list size is the trailing cell, and getItemCount counts
        // that position only when a trailing cell should show.
        if(position != teeArrayList.size()) {
            return TYPE_TEE_CELL;
        } else {
            return loadingCompleted? TYPE_CREATED_CUSTOM_CELL : TYPE_LOADING_CELL;
        }
    }

    /**
     * Only sets the flag; the trailing cell changes after the owner notifies the adapter.
     */
    public void setLoadingCompleted(boolean completed) {
        this.loadingCompleted = completed;
    }

    public interface TeeDesignAdapterListener {
        void onCreateClicked();
    }

    public static class TeeThumbnailViewHolder extends RecyclerView.ViewHolder {

        public TeeThumbnailView teeThumbnailView;

        public TeeThumbnailViewHolder(TeeThumbnailView view) {
            super(view);
            teeThumbnailView = view;
        }
    }

    public static class PlainViewHolder extends RecyclerView.ViewHolder {

        public PlainViewHolder(View v) {
            super(v);
        }
    }
}
