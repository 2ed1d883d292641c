/*
 * Robolectric tests that drive the browsing screens against a VelvitroApiServer started before
 * each test and stopped after it. The flows covered are the tee stream and its keyword switch, the
 * tee detail screen, the locker, user search and lists, and the news articles. Each test launches
 * or builds an activity and waits through AppRunner.waitFor until replies reach the views. It then
 * acts on the views and checks both what the screen shows and the requests the server recorded,
 * read through received() and last(). The second group checks the edge cases the main flows rely
 * on: late pages, paging, failed requests and recreation.
 */
package co.velvitro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import co.velvitro.android.adapter.NewsArticleAdapter;
import co.velvitro.android.adapter.TeeViewPagerAdapter;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.networking.v2.result.Article;
import co.velvitro.server.VelvitroApiServer;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * setUp starts this server and tearDown stops it, so each test reads only the requests
     * recorded during its own run.
     */
    private VelvitroApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // Each test runs signed in as u1; teeDetailIntent and the user list below pass the same id
        // as the current user.
        AppRunner.storeUser("u1", "alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void teeStreamSwitchesToKeywordStreamAndOpensDetailAndOrder() throws Exception {
        Activity main = AppRunner.launch(new Intent(Intent.ACTION_MAIN));
        ViewPager pager = main.findViewById(R.id.teeStreamViewPager);
        // count returns -1 while the pager has no adapter, so this waits for the first stream
        // reply as well as for its four designs.
        AppRunner.waitFor(() -> count(pager) == 4);

        // Opens the stream chooser, then taps the keyword button labelled Funny.
        main.findViewById(R.id.feed_choose_button).performClick();
        keywordButton(main, "Funny").performClick();

        // The keyword stream holds two designs. The request must carry the chosen keyword, and the
        // chooser button then shows that keyword as its label.
        AppRunner.waitFor(() -> count(pager) == 2);
        assertEquals("Funny", last("/designs/keyword_stream").fields.get("keyword"));
        assertEquals("Funny", ((Button) main.findViewById(R.id.feed_choose_button)).getText().toString());

        // Advances the paused main looper by 600 ms so that work posted with a delay after the
        // switch runs before the order button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.findViewById(R.id.order_button).performClick();
        // getNextStartedActivity pops the intent, so the detail intent read below is the next one
        // started after this.
        assertEquals(OrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Takes the fragment of the first page, design t1, from the adapter and taps its root
        // view, which opens the detail screen.
        Fragment page = (Fragment) ((TeeViewPagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        page.getView().performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TeeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen's data travels as a Bundle under tee_data, not as separate extras.
        assertEquals("t1", detail.getBundleExtra("tee_data").getString("teeId"));
    }

    @Test
    public void teeDetailFromStreamOrPushOpensOnTheDesignsOwnClothing() throws Exception {
        Activity main = AppRunner.launch(new Intent(Intent.ACTION_MAIN));
        ViewPager pager = main.findViewById(R.id.teeStreamViewPager);
        AppRunner.waitFor(() -> count(pager) == 4);
        // Moves to the third page and drains the looper so that its fragment and view exist before
        // instantiateItem fetches them.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = (Fragment) ((TeeViewPagerAdapter) pager.getAdapter()).instantiateItem(pager, 2);
        page.getView().performClick();
        // t3 is a tank top (clothing 2); its colour's first cloth is a T-shirt.
        assertEquals(2, remixedClothing(shadowOf(main).getNextStartedActivity()));

        // A push redirect hands over the design's id alone.
        Bundle pushed = new Bundle();
        // This bundle carries only the design and user ids, so remixedClothing must find clothing
        // 2 without the stream's extras.
        pushed.putString("teeId", "t3");
        pushed.putString("userId", "u1");
        assertEquals(2, remixedClothing(new Intent().putExtra("tee_data", pushed)));
    }

    @Test
    public void teeDetailLikeIsSentAndCountedAndCountOpensLikes() throws Exception {
        // Builds the detail for t2 in colour 2 by designer u2, with the extras the stream would
        // pass.
        Activity detail = Robolectric.buildActivity(TeeDetailActivity.class, teeDetailIntent("t2", 2, "u2")).setup().get();
        TextView likes = detail.findViewById(R.id.teeDetailUserBlockLikeCountTextView);
        // The count reads +0 once the detail reply has arrived; contentEquals compares the
        // CharSequence without converting it.
        AppRunner.waitFor(() -> "+0".contentEquals(likes.getText()));

        shadowOf(detail).clickMenuItem(R.id.menu_favourite);
        // The count rises to +1 right after the tap, before the like request has reached the
        // server.
        assertEquals("+1", likes.getText().toString());
        AppRunner.waitFor(() -> AppRunner.received(server, "/activity/like"));
        assertEquals("t2", last("/activity/like").fields.get("tee_id"));

        // Tapping the count opens the user list; 4 is the list type this test expects for the
        // people who liked the design.
        likes.performClick();
        Intent list = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(4, list.getIntExtra("co.velvitro.android.UserListActivity.listType", -1));
    }

    @Test
    public void lockerShowsDesignerAndDesignsAndFollows() throws Exception {
        Activity locker = Robolectric.buildActivity(LockerActivity.class, lockerIntent("u2")).setup().get();
        RecyclerView list = locker.findViewById(R.id.lockerTeeList);
        TextView name = locker.findViewById(R.id.user_name);
        // Waits until the list holds u2's two designs and the header shows the designer's name.
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 2 && "Bob".contentEquals(name.getText()));
        assertEquals("Draws cats", ((TextView) locker.findViewById(R.id.user_description)).getText().toString());
        Button follow = locker.findViewById(R.id.follow_status_button);
        // The follow button is tapped only once it is enabled.
        AppRunner.waitFor(() -> follow.isEnabled());

        follow.performClick();

        // The label changes to Following, and the follow request names u2 as its target.
        AppRunner.waitFor(() -> "Following".contentEquals(follow.getText()));
        assertEquals("u2", last("/activity/follow").fields.get("target_object_id"));
    }

    @Test
    public void userSearchFollowsFromRowKeepsStateAndRowOpensLocker() throws Exception {
        // List type 2 with u1 as the current user opens the screen with the search bar.
        Activity search = Robolectric.buildActivity(UserListActivity.class, new Intent()
                .putExtra("co.velvitro.android.UserListActivity.userId", "u1")
                .putExtra("co.velvitro.android.UserListActivity.listType", 2)).setup().get();
        ListView list = search.findViewById(R.id.userListView);
        ((EditText) search.findViewById(R.id.searchBarTextView)).setText("bo");
        // Searching for bo returns two users, and Bob is at position 1.
        search.findViewById(R.id.searchBarSearchButton).performClick();
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // getView with a null convertView builds a fresh row for position 1, outside the
        // ListView's own layout.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.userListItemUsername)).getText().toString());
        row.findViewById(R.id.userListItemFollowButton).performClick();
        AppRunner.waitFor(() -> AppRunner.received(server, "/activity/follow"));
        // After the follow request, the button becomes enabled again once the reply has been
        // handled.
        AppRunner.waitFor(() -> row.findViewById(R.id.userListItemFollowButton).isEnabled());

        // A row drawn again (recycled) shows the new state, and its next tap unfollows.
        View redrawn = list.getAdapter().getView(1, null, list);
        Button button = redrawn.findViewById(R.id.userListItemFollowButton);
        assertEquals("Following", button.getText().toString());
        button.performClick();
        AppRunner.waitFor(() -> AppRunner.received(server, "/activity/unfollow"));

        // Tapping the row itself, not its button, opens Bob's locker with his id.
        redrawn.performClick();
        Intent locker = shadowOf(search).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), locker.getComponent().getClassName());
        assertEquals("u2", locker.getStringExtra("co.velvitro.android.LockerActivity.targetUserId"));
    }

    @Test
    public void newsListOpensArticleWithItsContent() throws Exception {
        Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.newsArticlelist);
        // Waits for the adapter and its single article.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no view holders until it is measured and laid out, so it is laid
        // out at 1080x1920 before position 0 is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent open = shadowOf(news).getNextStartedActivity();
        // The intent that the list started is replayed into a real NewsArticleActivity.
        Activity article = Robolectric.buildActivity(NewsArticleActivity.class, open).setup().get();
        assertEquals("New colours", ((TextView) article.findViewById(R.id.title)).getText().toString());
        // A single padding value keeps only its horizontal part; a rule with two values stays.
        String html = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // html serves as the failure message, so a mismatch shows the whole page.
        assertTrue(html, html.contains("\"padding: 0 8px\"") && html.contains("\"padding: 10px 20px\""));
        assertTrue(server.received().stream().anyMatch(r -> r.path.equals("/articles/")));
    }

    // ---- faults the jobs rest on --------------------------------------------------------------

    @Test
    public void streamSwitchKeepsNoLatePageOfTheOldStream() throws Exception {
        Activity main = AppRunner.launch(new Intent(Intent.ACTION_MAIN));
        ViewPager pager = main.findViewById(R.id.teeStreamViewPager);
        AppRunner.waitFor(() -> count(pager) == 4);

        // Both switches before any reply is handed to the screen: only the last stream may land.
        keywordButton(main, "Funny").performClick();
        main.findViewById(R.id.editor_choice_button).performClick();
        // Only two tstream requests are expected: the first load and the editor's choice one,
        // since the keyword switch asks /designs/keyword_stream.
        AppRunner.waitFor(() -> server.received().stream().filter(r -> r.path.equals("/designs/tstream")).count() == 2);
        // The sleep lets both replies come back; the waitFor on true then makes a single pass that
        // hands them to the screen.
        Thread.sleep(300);
        AppRunner.waitFor(() -> true);

        // Editor's choice holds four designs; if the Funny reply had landed last, the pager would
        // show two.
        assertEquals(4, count(pager));
    }

    @Test
    public void streamPagesOnUntilNextPageIsNegative() throws Exception {
        // Adds t5 to t9 as copies of t1 by u2, so the stream holds nine designs in all.
        for (int i = 5; i <= 9; i++) {
            addDesign("t" + i, "u2");
        }
        Activity main = AppRunner.launch(new Intent(Intent.ACTION_MAIN));
        ViewPager pager = main.findViewById(R.id.teeStreamViewPager);
        // The first page of the stream brings six of the nine designs.
        AppRunner.waitFor(() -> count(pager) == 6);

        // Moving to index 3 asks for the next page, which raises the count to nine.
        pager.setCurrentItem(3);
        AppRunner.waitFor(() -> count(pager) == 9);
        // The last design is reached after the server has said there is no further page, so no
        // third request may follow.
        pager.setCurrentItem(8);
        AppRunner.waitFor(() -> true);

        // Pages 1 and 2 only: the first load and the request made at item 3.
        assertEquals(List.of("1", "2"), server.received().stream().filter(r -> r.path.equals("/designs/tstream"))
                .map(r -> r.fields.get("page")).collect(Collectors.toList()));
    }

    @Test
    public void failedDesignListShowsTheServersMessage() throws Exception {
        // A locker for an unknown user makes the design list request fail.
        Robolectric.buildActivity(LockerActivity.class, lockerIntent("nobody")).setup();

        // The failure shows as a dialog whose message text is the server's own text.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("This user does not exist",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void articleWithoutCoverStillOpens() {
        // The article JSON has no cover field at all.
        Article article = Velvitro.gson.fromJson("{\"title\":\"Plain\",\"content\":\"<p>Text</p>\"}", Article.class);
        Activity screen = Robolectric.buildActivity(NewsArticleActivity.class,
                new Intent().putExtra("article", article)).setup().get();

        assertEquals("Plain", ((TextView) screen.findViewById(R.id.title)).getText().toString());

        // A recycled news row bound to it drops the cover of the row's earlier article.
        NewsArticleAdapter adapter = new NewsArticleAdapter(List.of(article), item -> { }, screen);
        // The row's parent is a bare FrameLayout. The red drawable marks a cover left over from an
        // earlier binding, and onBindViewHolder must clear it.
        NewsArticleAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        ImageView cover = row.itemView.findViewById(R.id.cover_image);
        cover.setImageDrawable(new ColorDrawable(Color.RED));
        adapter.onBindViewHolder(row, 0);
        assertNull(cover.getDrawable());
    }

    @Test
    public void teeDetailOpenedToBuyOrdersTheDesignsClothing() {
        // Adds clothing 2 and the purchase flag to the usual detail extras.
        Intent intent = teeDetailIntent("t3", 3, "u2");
        intent.getBundleExtra("tee_data").putInt("clothingId", 2);
        intent.getBundleExtra("tee_data").putBoolean("purchase", true);

        Activity detail = Robolectric.buildActivity(TeeDetailActivity.class, intent).setup().get();

        // The order screen starts during setup, without any tap, and receives the clothing as
        // model 2.
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2, order.getIntExtra("model", -1));
    }

    @Test
    public void teeDetailWithNoClothInItsColourLikesAndDoesNotRemix() throws Exception {
        // Colour 99 has no cloth, so remix has nothing to open while liking still works.
        Activity detail = Robolectric.buildActivity(TeeDetailActivity.class, teeDetailIntent("t2", 99, "u2")).setup().get();
        TextView likes = detail.findViewById(R.id.teeDetailUserBlockLikeCountTextView);
        AppRunner.waitFor(() -> "+0".contentEquals(likes.getText()));

        shadowOf(detail).clickMenuItem(R.id.menu_favourite);
        detail.findViewById(R.id.remix_button).performClick();

        AppRunner.waitFor(() -> AppRunner.received(server, "/activity/like"));
        // The like reached the server, yet the remix tap started nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void suggestedUsersKeepTheirTitleWhenRecreated() {
        // No list type is passed, which opens the suggested users list.
        ActivityController<UserListActivity> list = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("co.velvitro.android.UserListActivity.userId", "u1")).setup();

        // recreate tears the activity down and builds it again, as a configuration change would.
        list.recreate();

        assertEquals(list.get().getString(R.string.TITLE_suggestedUser), list.get().getSupportActionBar().getTitle());
    }

    @Test
    public void failedFollowAndRefreshCanBeTriedAgain() throws Exception {
        Activity locker = Robolectric.buildActivity(LockerActivity.class, lockerIntent("u2")).setup().get();
        Button follow = locker.findViewById(R.id.follow_status_button);
        // Waits for the follow state to load, then stops the server so that the next request
        // fails.
        AppRunner.waitFor(follow::isEnabled);
        server.stop();

        follow.performClick();
        // After the failure the button must be enabled again so that the user can retry.
        AppRunner.waitFor(follow::isEnabled);

        // A pull to refresh, as the layout hands it to its listener (no answer was kept offline).
        Activity suggested = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("co.velvitro.android.UserListActivity.userId", "u2")).setup().get();
        SwipeRefreshLayout swipe = suggested.findViewById(R.id.swipe_container);
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection fetches it and calls onRefresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner has to stop even though the refresh failed.
        AppRunner.waitFor(() -> !swipe.isRefreshing());
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static int count(ViewPager pager) {
        // -1 marks a pager with no adapter yet, which keeps it apart from an empty stream at 0.
        return pager.getAdapter() == null ? -1 : pager.getAdapter().getCount();
    }

    /** The clothing of the cloth that the detail screen's remix button hands to the editor. */
    private static int remixedClothing(Intent detailIntent) throws InterruptedException {
        Activity detail = Robolectric.buildActivity(TeeDetailActivity.class, detailIntent).setup().get();
        View remix = detail.findViewById(R.id.remix_button);
        // Waits until the remix view is clickable before tapping it.
        AppRunner.waitFor(remix::isClickable);
        remix.performClick();
        // The editor intent carries the chosen Cloth as a Parcelable under selected_cloth.
        return ((Cloth) shadowOf(detail).getNextStartedActivity().getParcelableExtra("selected_cloth")).clothingId;
    }

    private static Button keywordButton(Activity main, String name) {
        // Searches the keyword buttons by label. Every child of the wrapper is cast to Button, and
        // a label that is missing fails the test.
        ViewGroup keywords = main.findViewById(R.id.feed_choose_list_extra_wrapper);
        for (int i = 0; i < keywords.getChildCount(); i++) {
            Button b = (Button) keywords.getChildAt(i);
            if (name.contentEquals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no keyword button " + name);
    }

    private VelvitroApiServer.Received last(String path) {
        return AppRunner.last(server, path);
    }

    /** The extras the stream hands to the detail screen for one of the seed designs. */
    private static Intent teeDetailIntent(String teeId, int colorId, String designerId) {
        Bundle b = new Bundle();
        b.putString("userId", "u1");
        b.putString("username", "alice");
        b.putString("teeCanvasImage", "clothes/canvas_overlay.png");
        b.putString("designerUsername", "Bob");
        b.putInt("designerTeeCount", 2);
        // targetUserId names the designer, while userId names the signed-in viewer, u1.
        b.putString("targetUserId", designerId);
        b.putString("teeId", teeId);
        b.putInt("colorId", colorId);
        b.putString("teeShareUrl", "https://tees.example/t/" + teeId);
        b.putBoolean("allowRemix", true);
        b.putBoolean("showOrderButton", true);
        return new Intent().putExtra("tee_data", b);
    }

    private static Intent lockerIntent(String targetUserId) {
        // isLocker is false here, with the locker owner passed as targetUserId.
        return new Intent()
                .putExtra("co.velvitro.android.LockerActivity.isLocker", false)
                .putExtra("co.velvitro.android.LockerActivity.targetUserId", targetUserId);
    }

    /** Adds a copy of seed design t1 under another id and designer (the server keeps its state in memory). */
    @SuppressWarnings("unchecked")
    private void addDesign(String id, String designerId) throws Exception {
        // The server's private designs list is reached by reflection and changed in place.
        Field field = VelvitroApiServer.class.getDeclaredField("designs");
        field.setAccessible(true);
        List<JsonObject> designs = (List<JsonObject>) field.get(server);
        // deepCopy keeps t1 itself unchanged when the id and designer are rewritten; the copies go
        // after the seed designs.
        JsonObject d = designs.get(0).deepCopy();
        d.addProperty("id", id);
        d.addProperty("designer_id", designerId);
        designs.add(d);
    }
}
