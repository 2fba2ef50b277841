/*
 * Builds the pager from CategoryManager's subscribed categories and listens for changes.
 * reloadCategories rebuilds the list when names or order change and keeps the shown category
 * selected. Fragments join the fragments list through registerFragment and leave it when the
 * adapter destroys them. The shown page is found by comparing a fragment's "category" argument
 * with the pager's current category. The resumed and mainTabSelected flags decide whether the feed
 * counts as visible. The video controller is made on first use and released in onDestroy. A
 * category a link asks for waits in openCategory until a category reload brings its tab.
 */
package com.ss.android.article.base.feature.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.CategoryItem;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.category.activity.CategoryActivity;
import com.ss.android.article.base.feature.category.activity.CategoryTabStrip;
import com.ss.android.article.base.feature.category.download.CategoryManager;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;
import com.ss.android.article.base.feature.feed.presenter.WebArticlePreloadHelper;
import com.ss.android.article.base.feature.mine.LeftDrawerFragment;
import com.ss.android.article.base.feature.mine.MyPageFragment;
import com.ss.android.article.base.feature.update.activity.ProfileUpdateActivity;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoHost;
import com.ss.android.common.app.PlayerHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: a row of category tabs over a pager with one ArticleRecentFragment per
 * subscribed category, the left drawer, and a bottom bar that switches between this feed and the
 * mine page. Categories come from CategoryManager, in the user's order. A link's extras (see
 * AdsAppActivity) open a category's page, the feed or the updates.
 */
public class ArticleMainActivity extends FragmentActivity implements VideoFeedHost, ArticleMainHost, VideoHost,
        CategoryManager.CategoryListener, PlayerHost {

    /**
     * The pager's categories in display order. The adapter, the tab strip and the primary-page
     * lookup all index into this list, so it changes only together with notifyDataSetChanged.
     */
    private final List<CategoryItem> categories = new ArrayList<CategoryItem>();
    /**
     * Pages that have registered, minus those the adapter has destroyed.
     */
    private final List<ArticleRecentFragment> fragments = new ArrayList<ArticleRecentFragment>();
    /**
     * Set only to a page that is primary at that moment, by onPageShown or setCurrentFragment.
     */
    private ArticleRecentFragment currentFragment;
    private CategoryManager categoryManager;
    private DrawerLayout drawerLayout;
    private CategoryTabStrip tabStrip;
    private ViewPager viewPager;
    private FeedPagerAdapter pagerAdapter;
    private WebArticlePreloadHelper preloadHelper;
    private VideoController videoController;
    /**
     * True between onResume and onPause; isActive, isPaused and isFeedVisible read it.
     */
    private boolean resumed;
    private boolean mainTabSelected = true;
    /** The category a link asked for, until its tab is there. */
    private String openCategory;
    /**
     * The title sent with openCategory, used only when the category opens in its own screen.
     */
    private String openCategoryTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_main_activity);
        // onDestroy clears this only if it is still this instance, so a newer main activity stays
        // registered.
        ArticleAppData.getInstance().setMainActivity(this);
        preloadHelper = new WebArticlePreloadHelper(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.feed_main_drawer);
        // Drawer open and close events are passed on to the left drawer fragment.
        drawerLayout.addDrawerListener(new DrawerShownListener());
        tabStrip = (CategoryTabStrip) findViewById(R.id.feed_main_tab_strip);
        viewPager = (ViewPager) findViewById(R.id.feed_main_pager);

        categoryManager = CategoryManager.getInstance(this);
        // A snapshot of subscribed; later changes arrive through the listener and
        // reloadCategories.
        categories.addAll(categoryManager.subscribed.values());
        pagerAdapter = new FeedPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(new PageChangeListener());
        tabStrip.setOnTabClickListener(new TabListener());
        tabStrip.setViewPager(viewPager);
        tabStrip.setNightMode(ArticleAppData.getInstance().isNightMode());
        // The listener is added before refreshIfNeeded, so a refresh that reports back at once is
        // still seen.
        categoryManager.addListener(this);
        categoryManager.refreshIfNeeded(true);

        // After a recreate the fragment manager restores the drawer fragment, so a new one is
        // added only when none is there.
        if (getSupportFragmentManager().findFragmentById(R.id.feed_main_left_drawer) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.feed_main_left_drawer, new LeftDrawerFragment())
                    .commit();
        }
        findViewById(R.id.feed_main_tab_feed).setOnClickListener(v -> selectMainTab(true));
        findViewById(R.id.feed_main_tab_mine).setOnClickListener(v -> selectMainTab(false));
        // Starts on the feed; handleIntent may then switch to a category.
        selectMainTab(true);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this link instead of the one that first started the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Does what a link's extras ask: a category's page, the feed with its categories, or the updates. */
    private void handleIntent(Intent intent) {
        // Each link overwrites any category still waiting from an earlier link, with null if it
        // names none.
        openCategory = intent.getStringExtra("open_category_name");
        openCategoryTitle = intent.getStringExtra("open_category_title");
        // view_category alone only switches to the feed tab, because showOpenCategory does nothing
        // without a name.
        if (openCategory != null || intent.getBooleanExtra("view_category", false)) {
            selectMainTab(true);
            showOpenCategory();
        }
        // Independent of the category extras; one link can do both.
        if (intent.getBooleanExtra("view_update", false)) {
            startActivity(new Intent(this, ProfileUpdateActivity.class));
        }
    }

    /**
     * Shows the page of the category a link asked for once its tab is there; a known category that is
     * not subscribed opens in its own screen.
     */
    private void showOpenCategory() {
        if (openCategory == null) {
            return;
        }
        // A subscribed category: its page is shown without animation and the request is cleared.
        for (int i = 0; i < categories.size(); i++) {
            if (openCategory.equals(categories.get(i).category)) {
                viewPager.setCurrentItem(i, false);
                openCategory = null;
                return;
            }
        }
        // A known but unsubscribed category opens in its own screen. An unknown one leaves
        // openCategory set, so a later reloadCategories, for example after the server's list is
        // merged, tries it again.
        if (categoryManager.getCategory(openCategory) != null && !categoryManager.subscribed.containsKey(openCategory)) {
            startActivity(new Intent(this, CategoryActivity.class).putExtra("category", openCategory)
                    .putExtra("name", openCategoryTitle));
            openCategory = null;
        }
    }

    /** Shows the feed (the main tab) or the mine page, which is made when first shown. */
    private void selectMainTab(boolean main) {
        mainTabSelected = main;
        tabStrip.setVisibility(main ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(main ? View.VISIBLE : View.GONE);
        findViewById(R.id.feed_main_mine).setVisibility(main ? View.GONE : View.VISIBLE);
        findViewById(R.id.feed_main_tab_feed).setSelected(main);
        findViewById(R.id.feed_main_tab_mine).setSelected(!main);
        // The mine page is added only the first time it is shown. Later switches only change
        // visibility, so it keeps its state.
        if (!main && getSupportFragmentManager().findFragmentById(R.id.feed_main_mine) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.feed_main_mine, new MyPageFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        // A playing inline video is paused when the screen leaves the front; onResume does not
        // restart it.
        if (videoController != null && videoController.isVideoPlaying()) {
            videoController.pauseVideo();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed so the CategoryManager singleton no longer calls into this
        // destroyed activity.
        categoryManager.removeListener(this);
        if (videoController != null) {
            videoController.releasePlayer();
        }
        if (ArticleAppData.getInstance().getMainActivity() == this) {
            ArticleAppData.getInstance().setMainActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then lets the video controller take it, and only then
        // falls to the default handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (videoController != null && videoController.onBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    /** tells the inline video which page of its list is shown */
    public void syncPage(int page) {
        if (videoController != null) {
            videoController.setPage(page);
        }
    }

    /** the inline video handles its player's messages only while this screen is in front */
    @Override
    public boolean isActive() {
        return resumed;
    }

    @Override
    public boolean isPaused() {
        return !resumed;
    }

    public boolean hasVideoController() {
        return videoController != null;
    }

    /** the player of the videos played inline in the feed, made on first use */
    @Override
    public VideoController getVideoController() {
        // The player is placed in feed_main_content the first time any page asks for it;
        // hasVideoController checks for it without making one.
        if (videoController == null) {
            ViewGroup content = (ViewGroup) findViewById(R.id.feed_main_content);
            videoController = new VideoController(this, content, true);
        }
        return videoController;
    }

    @Override
    public void dismissVideo() {
        if (videoController != null) {
            videoController.dismiss(true);
        }
    }

    /** copies the first selection items of the shown feed page into data (all when selection < 1) */
    public void insertFeedItems(int selection, List<FeedItem> data) {
        // With no primary page, data is left unchanged.
        ArticleRecentFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.addItemsTo(selection, data);
        }
    }

    private CategoryItem getCurrentCategory() {
        // The bounds check makes this return null when the category list is empty or the index is
        // out of range.
        int index = viewPager != null ? viewPager.getCurrentItem() : -1;
        return index >= 0 && index < categories.size() ? categories.get(index) : null;
    }

    private ArticleRecentFragment getPrimaryFragment() {
        for (ArticleRecentFragment fragment : fragments) {
            if (isPrimaryFragment(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static String categoryOf(Fragment fragment) {
        Bundle args = fragment.getArguments();
        String category = args != null ? args.getString("category") : null;
        // A fragment without a category argument is treated as "__all__", so it matches the
        // "__all__" category.
        return category == null || category.length() == 0 ? "__all__" : category;
    }

    final void onPageShown(int position) {
        // Every registered page hears onPageChange first, then the new primary page also gets
        // onPrimaryPage, in that order.
        for (ArticleRecentFragment fragment : fragments) {
            fragment.onPageChange();
        }
        ArticleRecentFragment primary = getPrimaryFragment();
        if (primary != null) {
            currentFragment = primary;
            primary.onPrimaryPage();
        }
    }

    // ---------------------------------------------------------------- VideoFeedHost

    @Override
    public void registerFragment(ArticleRecentFragment fragment) {
        // A fragment that registers again is not listed twice.
        if (fragment != null && !fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    @Override
    public void setCurrentFragment(ArticleRecentFragment fragment) {
        // A page that is not the shown one cannot make itself current.
        if (isPrimaryFragment(fragment)) {
            currentFragment = fragment;
        }
    }

    @Override
    public boolean isPrimaryFragment(ArticleRecentFragment fragment) {
        CategoryItem current = getCurrentCategory();
        // Matching is by category name, not by fragment instance.
        return fragment != null && current != null && categoryOf(fragment).equals(current.category);
    }

    @Override
    public boolean isGuideShown() {
        return false;
    }

    @Override
    public boolean isMainTabSelected() {
        return mainTabSelected;
    }

    @Override
    public boolean isFeedVisible() {
        // The feed counts as visible only in front, on the feed tab and with the drawer closed.
        return resumed && mainTabSelected && !drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void showCategoryTip(String tip) {
        // A tip that comes while the screen is not in front is dropped, not queued.
        if (tip != null && tip.length() > 0 && resumed) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showFloatEntry(int x, int y) {
        // no floating entry in this activity
    }

    @Override
    public void onListScrollStateChanged(int scrollState) {
        // the tab strip does not react to list scrolling
    }

    @Override
    public void onDrawerTipsChanged() {
        // Every tab is redrawn.
        tabStrip.refreshAllTabs();
    }

    @Override
    public void refreshFeed() {
        // The drawer is closed first so the feed is in view; the shown page then gets notify code
        // 2, where a reselected tab passes 1.
        drawerLayout.closeDrawer(GravityCompat.START);
        ArticleRecentFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.showNotifyText(2);
        }
    }

    @Override
    public void refreshTheme() {
        boolean night = ArticleAppData.getInstance().isNightMode();
        tabStrip.setNightMode(night);
        // Each registered page rechecks its night mode and rebinds its rows.
        for (ArticleRecentFragment fragment : fragments) {
            fragment.checkNightMode();
            fragment.onDataChanged();
        }
    }

    // ---------------------------------------------------------------- ArticleMainHost

    @Override
    public WebArticlePreloadHelper getPreloadHelper() {
        return preloadHelper;
    }

    @Override
    public void onLastReadShown() {
        // the last-read row needs no action from the activity
    }

    // ---------------------------------------------------------------- CategoryListener

    @Override
    public void onStateChanged() {
        reloadCategories();
    }

    @Override
    public void onLoadingChanged(boolean finished) {
        // false after the stored list is read, true after the server's list is merged
        reloadCategories();
    }

    @Override
    public void onItemChanged(CategoryItem changedItem) {
        tabStrip.refreshAllTabs();
    }

    private void reloadCategories() {
        List<CategoryItem> ordered = new ArrayList<CategoryItem>(categoryManager.subscribed.values());
        // If names and order still match, only the tabs are redrawn, since a category's name or
        // state may have changed, and a waiting link is tried again.
        if (sameCategories(ordered)) {
            tabStrip.refreshAllTabs();
            showOpenCategory();
            return;
        }
        // Taken before the list changes, so the same category can be selected at its new index;
        // e.g. a category moving from index 2 to index 4 is reselected at 4.
        CategoryItem current = getCurrentCategory();
        categories.clear();
        categories.addAll(ordered);
        // The pager then asks getItemPosition for each page it holds; pages whose category is gone
        // get POSITION_NONE and are destroyed.
        pagerAdapter.notifyDataSetChanged();
        tabStrip.populateTabs();
        if (current != null) {
            for (int i = 0; i < categories.size(); i++) {
                // If the shown category was removed, the pager stays on whatever index it lands
                // on.
                if (current.category.equals(categories.get(i).category)) {
                    viewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
        showOpenCategory();
    }

    private boolean sameCategories(List<CategoryItem> ordered) {
        if (ordered.size() != categories.size()) {
            return false;
        }
        for (int i = 0; i < ordered.size(); i++) {
            // The lists count as the same only with equal size and the same name at every index,
            // so a reorder counts as a change.
            if (!ordered.get(i).category.equals(categories.get(i).category)) {
                return false;
            }
        }
        return true;
    }

    /**
     * One ArticleRecentFragment per category, kept under its category's id so that pages follow a new
     * order; the strip reads each page's category from here.
     */
    private class FeedPagerAdapter extends FragmentPagerAdapter implements CategoryTabStrip.CategoryProvider {

        FeedPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only for a position with no existing fragment under its item id. The category
            // and its type go into the arguments, so a page rebuilt by the system keeps them.
            CategoryItem item = categories.get(position);
            Bundle args = new Bundle();
            args.putString("category", item.category);
            args.putInt("categorytype", item.type);
            ArticleRecentFragment fragment = new ArticleRecentFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter finds its fragments by this id, so a category keeps its
            // fragment when it moves to another position.
            return categories.get(position).category.hashCode();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }

        @Override
        public int getItemPosition(Object object) {
            // Gives the fragment's index in the new order, or POSITION_NONE when its category is
            // gone, which makes the pager remove it.
            if (object instanceof Fragment) {
                String category = categoryOf((Fragment) object);
                for (int i = 0; i < categories.size(); i++) {
                    if (category.equals(categories.get(i).category)) {
                        return i;
                    }
                }
            }
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Keeps fragments in step with the pages the pager still holds.
            fragments.remove(object);
            super.destroyItem(container, position, object);
        }

        @Override
        public CategoryItem getCategoryAt(int position) {
            // An out-of-range position gives null instead of throwing.
            return position >= 0 && position < categories.size() ? categories.get(position) : null;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only page selection is acted on; scroll events are ignored.
            onPageShown(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** Tells the drawer whether it is shown; it shows the offline download's progress only then. */
    private class DrawerShownListener extends DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerOpened(View drawerView) {
            setDrawerShown(true);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            setDrawerShown(false);
        }

        private void setDrawerShown(boolean shown) {
            // The drawer fragment is looked up by its container each time rather than kept in a
            // field.
            Fragment drawer = getSupportFragmentManager().findFragmentById(R.id.feed_main_left_drawer);
            if (drawer instanceof LeftDrawerFragment) {
                ((LeftDrawerFragment) drawer).setUserViewStatus(shown);
            }
        }
    }

    private class TabListener implements CategoryTabStrip.OnTabClickListener {

        @Override
        public void onTabClick(int position) {
            // Jumps without animation, so the pages in between are not scrolled through.
            viewPager.setCurrentItem(position, false);
        }

        @Override
        public void onTabReselected(int position) {
            // Tapping the shown tab again makes its page show notify code 1.
            ArticleRecentFragment fragment = getPrimaryFragment();
            if (fragment != null) {
                fragment.showNotifyText(1);
            }
        }
    }
}
