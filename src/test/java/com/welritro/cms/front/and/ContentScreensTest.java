/*
 * Checks the screens that ApiManager.openContent starts for an item. Each test builds an Item with
 * item, sets the field that screen reads, and lets openContent start the screen from caller. next
 * then builds the started activity. The video tests prime ShadowMediaPlayer for the item's URL, so
 * the player sees a 60 s clip or an IOException without real media. The group screen is built
 * directly from an intent carrying its parent.
 */
package com.welritro.cms.front.and;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.video.JCVideoPlayerSimple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ApiManager.openContent opens the article, slideshow, FAQ and video screens, which show what it hands them; the group screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest extends OtherScreensSupport {

    /**
     * JUnit creates a new instance for each test, so each test gets its own calling activity, from
     * which openContent starts the screen.
     */
    Activity caller = caller();

    /**
     * The id goes to label, the content type to imageUrl and the title to link. caption is daily
     * for every item. The tests show openContent choosing the screen by the type set here.
     */
    static Item item(String id, String ctype, String name) {
        Item item = new Item();
        item.label = id;
        item.imageUrl = ctype;
        item.link = name;
        item.caption = "daily";
        return item;
    }

    @Test
    public void articleShowsItsBodyFromTheServer() throws Exception {
        Item item = item("n1", "article", "Festival line-up announced");
        item.description = "news";
        // With a footer naming the group and content id, the article body is loaded from the
        // server and so is polled for. The toolbar title is set at once.
        item.footer = "section=contentlist&grp=news&cid=n1";
        ApiManager.openContent(item, caller);
        final ActArticleScreen article = next(caller, ActArticleScreen.class);
        assertEquals("Festival line-up announced", ((TextView) article.findViewById(R.id.toolbar_txt)).getText().toString());
        final TextView body = article.findViewById(R.id.articleLargeText);
        waitFor(() -> body.getText().length() > 0);
        assertTrue(body.getText().toString().contains("twelve acts"));
        assertEquals("Festival line-up announced", ((TextView) article.findViewById(R.id.n_item_title)).getText().toString());
    }

    @Test
    public void slideshowPagesThroughItsPictures() {
        Item item = item("s1", "slideshow", "Festival photos");
        // The slide URLs sit in color as one comma-separated string, and three entries give three
        // pages.
        item.color = cms.root() + "/img/s1_1.png," + cms.root() + "/img/s1_2.png," + cms.root() + "/img/s1_3.png";
        ApiManager.openContent(item, caller);
        ActSlideshowScreen slideshow = next(caller, ActSlideshowScreen.class);
        ViewPager pager = slideshow.findViewById(R.id.slideshow_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Moving to index 2 without smooth scrolling updates the caption at once to the position
        // plus one over the count, here 3 / 3.
        pager.setCurrentItem(2, false);
        assertEquals("3 / 3", ((TextView) slideshow.findViewById(R.id.slide_caption)).getText().toString());
    }

    @Test
    public void faqShowsQuestionAndAnswer() {
        Item item = item("q2", "faq", "Can I listen offline?");
        // The answer is HTML, and the expected text is the same sentence with the bold tags gone.
        item.summary = "Yes. <b>Downloaded</b> songs play without a connection.";
        ApiManager.openContent(item, caller);
        ActFaqScreen faq = next(caller, ActFaqScreen.class);
        assertEquals("Can I listen offline?", ((TextView) faq.findViewById(R.id.question_txt)).getText().toString());
        assertEquals("Yes. Downloaded songs play without a connection.", ((TextView) faq.findViewById(R.id.answer_txt)).getText().toString());
    }

    @Test
    public void videoPlaysAndPausesFromItsStartButton() {
        Item item = item("v1", "video", "Rain Dance (Live)");
        item.sort = cms.root() + "/media/v1.wav";
        // MediaInfo(60000, 0) declares a 60 000 ms clip with no preparation delay, so prepare
        // completes as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.sort), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ApiManager.openContent(item, caller);
        ActVideoScreenActivity video = next(caller, ActVideoScreenActivity.class);
        JCVideoPlayerSimple player = video.findViewById(R.id.video_player);
        // The first click starts playback, which becomes PLAYING once the looper runs the prepare.
        // The second click pauses with no idling needed.
        player.startButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(JCVideoPlayerSimple.CURRENT_STATE_PLAYING, player.currentState);
        assertTrue(player.mediaPlayer.isPlaying());
        player.startButton.performClick();
        assertEquals(JCVideoPlayerSimple.CURRENT_STATE_PAUSE, player.currentState);
    }

    @Test
    public void videoThatCannotBeOpenedShowsTheErrorState() {
        Item item = item("v2", "video", "Studio Diaries");
        item.sort = cms.root() + "/media/missing.wav";
        // addException makes setting this URL as the data source throw, so the first click ends in
        // the error state without idling.
        ShadowMediaPlayer.addException(DataSource.toDataSource(item.sort), new IOException("no such video"));
        ApiManager.openContent(item, caller);
        JCVideoPlayerSimple player = next(caller, ActVideoScreenActivity.class).findViewById(R.id.video_player);
        player.startButton.performClick();
        assertEquals(JCVideoPlayerSimple.CURRENT_STATE_ERROR, player.currentState);
    }

    @Test
    public void groupScreenListsTheItemsOfItsParent() throws Exception {
        Item parent = item("news", "group", "News");
        parent.footer = "section=contentlist&grp=news";
        // The parent item travels under CONTENT_PARENT_WIDGET, and its footer names the group
        // whose items the screen fetches from the server.
        ActAptifunGroup group = Robolectric.buildActivity(ActAptifunGroup.class,
                new Intent().putExtra("CONTENT_PARENT_WIDGET", parent)).setup().get();
        assertEquals("News", ((TextView) group.findViewById(R.id.toolbar_txt)).getText().toString());
        waitFor(() -> texts(group).contains("Festival line-up announced")); // the server's first item of the group
    }
}
