/*
 * Shows one news article passed in the launching intent: its title in a text view, its HTML body
 * in a WebView and, if it has one, a cover image loaded with Picasso. onCreate binds the views
 * before showArticle, because showArticle writes to them. preprocessHTML appends a block of width
 * classes and rewrites single padding values before the HTML is loaded. Image loads carry a fixed
 * tag, so onDestroy can cancel any that are still pending.
 */
package co.velvitro.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.velvitro.android.networking.v2.result.Article;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsArticleActivity extends AppCompatActivity {

    /**
     * The tag is built from NewsActivity's class name, not this class's. It only has to match
     * between the load below and the cancel in onDestroy.
     */
    private static final String PICASSO_LOAD_TAG = NewsActivity.class.getName();

    private TextView title;
    private WebView webView;
    private ImageView coverImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_article);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        bindViews();

        // Requires a non-null "article" extra, because showArticle dereferences it.
        final Article article = getIntent().getParcelableExtra("article");
        showArticle(article);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    private void bindViews() {
        title = findViewById(R.id.title);
        webView = findViewById(R.id.webview);
        coverImage = findViewById(R.id.cover_image);
    }

    private CharSequence preprocessHTML(CharSequence html) {
        // The style block is appended at the end of the HTML. Any element with one of these class
        // names gets a width from 90% down to 40%.
        StringBuffer sb = new StringBuffer(html).append("<style>" +
                ".image90Width{width:90%}" +
                ".image80Width{width:80%}" +
                ".image70Width{width:70%}" +
                ".image60Width{width:60%}" +
                ".image50Width{width:50%}" +
                ".image45Width{width:45%}" +
                ".image40Width{width:40%}" +
                "</style>");
        // single padding values become "0 <value>" so only horizontal padding is applied
        Pattern p = Pattern.compile("padding: ?([0-9]{1,2}+[a-z]{0,3}+)(?! [0-9])");
        // Example: "padding: 8px;" becomes "padding: 0 8px;" and "padding:5em" becomes "padding: 0
        // 5em". "padding: 10px 5px" is left as it is, because the possessive quantifiers cannot
        // back off and the lookahead sees " 5".
        Matcher m = p.matcher(sb);
        return m.replaceAll("padding: 0 $1");
    }

    private void showArticle(Article article) {
        title.setText(article.title);
        CharSequence formattedHtml = preprocessHTML(article.content);
        // With a base URL the data is not read as a URL, so "#" and "%" in the HTML stay text.
        webView.loadDataWithBaseURL(null, formattedHtml.toString(), "text/html", "UTF-8", null);
        // With no cover image, no load is started, as in NewsArticleAdapter.
        if (article.coverImage == null) return;
        // fit() waits until the ImageView has been measured and scales to its size; centerCrop
        // fills that area and crops the overflow.
        RequestCreator requestCreator = Picasso.with(this).load(article.coverImage.url);
        requestCreator.tag(PICASSO_LOAD_TAG);
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.into(coverImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending cover loads are cancelled so none of them writes into the ImageView after the
        // screen is gone.
        Picasso.with(this).cancelTag(PICASSO_LOAD_TAG);
    }
}
