/*
 * Shows a list of news articles and opens a detail screen for the one tapped. onCreate builds the
 * adapter over the articles list, then loadNewsArticles subscribes to the news request of the v2
 * client. A result appends its articles to that list and attaches the adapter. An error logs,
 * shows a network toast and closes the screen. Both paths first leave the loading view through the
 * view switcher. The subscription is kept so that onDestroy can unsubscribe it, next to the
 * adapter's own cleanup.
 */
package co.velvitro.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.velvitro.android.adapter.NewsArticleAdapter;
import co.velvitro.android.networking.v2.OkHttpVelvitroClient;
import co.velvitro.android.networking.v2.result.Article;
import co.velvitro.android.networking.v2.result.PaginatorResult;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class NewsActivity extends AppCompatActivity implements NewsArticleAdapter.ItemSelectListener {
    private RecyclerView recyclerView;
    private NewsArticleAdapter adapter;
    private Subscription newsSubscription;
    /**
     * The adapter gets this list in onCreate, and onNext fills it before the adapter is attached
     * to the RecyclerView.
     */
    private ArrayList<Article> articles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        setContentView(R.layout.activity_news);

        recyclerView = findViewById(R.id.newsArticlelist);

        adapter = new NewsArticleAdapter(articles, this, this);
        loadNewsArticles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.onDestroy();
        if (newsSubscription != null) {
            newsSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // finish() closes the screen itself, and false reports that no up navigation was done
        // here.
        return false;
    }

    private void endLoadingScreen() {
        final ViewSwitcher vs = findViewById(R.id.view_switchwer);
        // This flips the switcher to its next child, moving off the loading view that shows while
        // the request runs.
        vs.showNext();
    }

    private void loadNewsArticles() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // observeOn moves the callbacks to the main thread, because they touch views, show toasts
        // and call finish().
        newsSubscription = new OkHttpVelvitroClient().newsArticles()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PaginatorResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("NewsActivity", "error", e);

                        endLoadingScreen();
                        Toast.makeText(NewsActivity.this, R.string.ALERT_network_required_message, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onNext(PaginatorResult result) {
                        endLoadingScreen();
                        articles.addAll(result.results);
                        // The adapter is attached only once data has arrived, so the list shows
                        // nothing until the first result.
                        recyclerView.setAdapter(adapter);
                    }
                });
    }

    @Override
    public void onItemSelected(Article article) {
        final Intent intent = new Intent(this, NewsArticleActivity.class);
        // The article goes in as a parcelable extra under "article", the key NewsArticleActivity
        // reads with getParcelableExtra.
        intent.putExtra("article", article);
        startActivity(intent);
    }
}
