/*
 * Binds each Article to a news_article_preview row with its title, a short plain-text preview of
 * its HTML content, and a cover caption in the article's colour. When the article has a cover
 * image, Picasso loads it and it is redrawn as a rounded bitmap once loaded. A row click passes
 * that row's article to the ItemSelectListener. Every image load carries one shared tag, so the
 * owner should call onDestroy when the screen goes away to cancel any that are still pending.
 */
package co.velvitro.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import co.velvitro.android.R;
import co.velvitro.android.networking.v2.result.Article;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * Adapter showing articles as a list in a RecyclerView.
 */
public class NewsArticleAdapter extends RecyclerView.Adapter<NewsArticleAdapter.ViewHolder> {

    /**
     * One tag shared by every load this adapter starts, so that a single cancelTag call in
     * onDestroy reaches all of them.
     */
    private static final String PICASSO_LOAD_TAG = "co.velvitro.android.adapter.NewsArticleAdapter";

    private List<Article> items;
    private ItemSelectListener listener;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        TextView contentPreview, coverImageTextView;
        ImageView coverImage;

        ViewHolder(View root) {
            super(root);
            title = root.findViewById(R.id.title);
            contentPreview = root.findViewById(R.id.content_preview);
            coverImageTextView = root.findViewById(R.id.cover_image_text);
            coverImage = root.findViewById(R.id.cover_image);
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(Article item);
    }

    public NewsArticleAdapter(List<Article> dataSet, ItemSelectListener listener, Context context) {
        items = dataSet;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_article_preview, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Article article = items.get(position);
        holder.title.setText(article.title);

        // The HTML is rendered to text first so markup never reaches the preview, then cut to at
        // most 128 characters; for example, a 300-character text keeps its first 128.
        CharSequence span = new SpannableString(Html.fromHtml(article.content));
        if (span.length() > 128) {
            span = span.subSequence(0, 128);
        }

        // Control characters such as the line breaks that rendered paragraphs produce are stripped
        // after the cut, so the preview can end up shorter than 128 characters.
        String content = span.toString().replaceAll("\\p{Cntrl}", "");
        holder.contentPreview.setText(content);
        holder.coverImageTextView.setText(article.coverImageText);

        int textColor;
        try {
            // The colour is stored without its leading '#'; for example, "FF0000" becomes
            // "#FF0000" (red). A null, malformed or empty value makes parseColor throw, and the
            // caption falls back to white.
            textColor = Color.parseColor("#" + article.coverImageTextColor);
        } catch(IllegalArgumentException iae) {
            textColor = Color.WHITE;
        }
        holder.coverImageTextView.setTextColor(textColor);

        // With no cover image, no load is started, and a recycled row's image and pending load
        // are dropped.
        if (article.coverImage == null) {
            Picasso.with(context).cancelRequest(holder.coverImage);
            holder.coverImage.setImageDrawable(null);
        } else {
            RequestCreator creator = Picasso.with(context)
                    .load(article.coverImage.url);
            creator.fit();
            creator.centerCrop();
            // Tagged so that onDestroy() can cancel pending loads
            creator.tag(PICASSO_LOAD_TAG);
            // onSuccess runs only after Picasso has put the loaded image into the view, so the
            // drawable read back below is the new image.
            creator.into(holder.coverImage, new Callback.EmptyCallback() {
                @Override
                public void onSuccess() {
                    Resources res = context.getResources();
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) holder.coverImage.getDrawable();
                    RoundedBitmapDrawable roundBitmapDrawable;
                    roundBitmapDrawable = RoundedBitmapDrawableFactory.create(res, bitmapDrawable.getBitmap());
                    // Converts 10 dp to pixels for the current display; for example, at a density
                    // of 2.0 this gives 20 px.
                    int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
                    roundBitmapDrawable.setCircular(true);
                    roundBitmapDrawable.setCornerRadius(dp10);
                    holder.coverImage.setImageDrawable(roundBitmapDrawable);
                }
            });
        }

        // The listener is replaced on every bind, so a recycled row reports the article it now
        // shows rather than an earlier one.
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(article));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * RecyclerView does not call this method; the owning screen has to call it itself.
     */
    public void onDestroy() {
        Picasso.with(context).cancelTag(PICASSO_LOAD_TAG);
    }
}
