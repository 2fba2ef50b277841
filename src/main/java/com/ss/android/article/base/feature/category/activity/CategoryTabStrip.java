/*
 * A horizontally scrolling strip of category tabs driven by a ViewPager. setViewPager installs the
 * internal page listener and populateTabs inflates one tab per adapter page, so the adapter must
 * also be a CategoryProvider. As pages move, the listener records selectedIndex and positionOffset
 * and calls scrollToCurrentTab, which computes the interpolated title box into clipRect and
 * scrolls it into view. draw then repaints the titles of the selected tab and its neighbours in
 * the highlight colour, clipped to that box, so the highlight slides with the swipe. Tab colours
 * and the new-category dot follow style and nightMode and are reapplied by refreshAllTabs.
 */
package com.ss.android.article.base.feature.category.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.CategoryItem;
import com.ss.android.article.base.feature.category.download.CategoryManager;
import com.ss.android.common.ui.view.TextDrawable;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.ui.ViewStyleHelper;

public class CategoryTabStrip extends HorizontalScrollView {

	public static interface OnTabClickListener {

		public void onTabClick(int position);

		public void onTabReselected(int position);
	}

	/**
	 * populateTabs casts the pager adapter to this interface, so any adapter used with the strip
	 * must implement it.
	 */
	public static interface CategoryProvider {
		public CategoryItem getCategoryAt(int position);
	}

	public static enum Style {
		Light,
        Dark
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
	    @Override
		public void onPageScrollStateChanged(int state) {
			// Once the pager settles, the scrolling flag is cleared. The strip then snaps to its
			// start for the first page or to getScrollRange for the last, and otherwise brings the
			// current tab into view.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrolling = false;
				if (viewPager.getCurrentItem() == 0) {
					scrollTo(0, 0);
				} else if (viewPager.getCurrentItem() == tabCount - 1) {
					scrollTo(getScrollRange(), 0);
				} else {
					scrollToCurrentTab(viewPager.getCurrentItem(), 0);
				}
			}
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
		}

	    @Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// During a swipe, position is the left page and positionOffset is the fraction moved
			// toward the next one; calculateIndicatorRect and draw both read them.
			selectedIndex = position;
			CategoryTabStrip.this.positionOffset = positionOffset;

            // Skips the scroll and forwarding when the callback arrives for a position that has no
            // tab view yet.
            if (tabContainer != null && tabContainer.getChildCount() > position) {
                scrollToCurrentTab(position, (int) (tabContainer.getChildAt(position).getWidth() * positionOffset));

                invalidate();

                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
		}

	    @Override
		public void onPageSelected(int position) {

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
		}
	}

	/**
	 * Persists only the selected index across state saves.
	 */
	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		int currentPosition;

		/**
		 * Constructor called from {@link CategoryTabStrip#onSaveInstanceState()}
		 */
		public SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			// The read order must mirror writeToParcel: the superclass state first, then the
			// index.
			currentPosition = in.readInt();
		}

	    @Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPosition);
		}
	}

	/**
	 * Stored as each tab view's tag; getTextView, updateTabStyle and draw read the tab's parts
	 * through it.
	 */
	static class TabHolder {
        TextView title;
		ImageView dot;
		CategoryItem category;
	}

	private final PageListener pageListener = new PageListener();
	public ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * One drawable per slot: previous, selected and next tab. draw picks the slot as i -
	 * selectedIndex + 1, which gives 0, 1 or 2.
	 */
	private TextDrawable[] tipDrawables = new TextDrawable[3];

	OnTabClickListener tabClickListener;
	private LinearLayout tabContainer;
	private int tabCount;

	int selectedIndex;
	private float positionOffset;
	private Paint paint;

	/**
	 * The highlight box in strip coordinates. scrollToCurrentTab computes it and draw reuses it as
	 * its clip.
	 */
	private Rect clipRect = new Rect();

	private Rect boundsRect = new Rect();

	/**
	 * The first tab gets no left margin; every later tab gets tabMargin.
	 */
	private LinearLayout.LayoutParams firstTabParams;
	private LinearLayout.LayoutParams tabParams;

	/**
	 * Given in dp and converted to pixels in the constructor. It is the gap kept between the
	 * highlighted title and either visible edge when scrolling.
	 */
	private int tabPadding = 10;
	private int tabMargin = 0;

	/**
	 * The last x offset applied by scrollToCurrentTab, compared against so that an unchanged
	 * target skips scrollTo.
	 */
	private int scrollPosition;

	ViewPager viewPager;

	private LayoutInflater inflater;

    private boolean nightMode;

	private Style style;

	private CategoryManager categoryManager;

	/**
	 * While true, scrollToCurrentTab ignores every position except the pager's current item; it is
	 * cleared when the pager goes idle.
	 */
	boolean scrolling;

	public CategoryTabStrip(Context context) {
		this(context, null);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        style = Style.Light;
		selectedIndex = 0;
		positionOffset = 0.0f;
		scrollPosition = 0;
		categoryManager = CategoryManager.getInstance(context);
		inflater = LayoutInflater.from(context);
		setWillNotDraw(false);

		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		// The container's right padding equals top_category_height, which leaves room after the
		// last tab. The scroll math subtracts it from the visible width.
		tabContainer.setPadding(tabContainer.getPaddingLeft(), tabContainer.getPaddingTop(),
				context.getResources().getDimensionPixelOffset(R.dimen.top_category_height),
				tabContainer.getPaddingBottom());
		addView(tabContainer);

		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts the dp defaults to pixels; at a density of 2.0, 10dp becomes 20px.
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
		tabMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabMargin, dm);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		firstTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		tabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		tabParams.leftMargin = tabMargin;

		// The three drawables are created once and restyled on every draw.
		for (int i = 0; i < tipDrawables.length; i++) {
			tipDrawables[i] = new TextDrawable(getContext());
		}
	}

	/**
	 * Returns 15dp in pixels when tab padding is enabled and the font size preference is 1, and
	 * 19dp otherwise.
	 */
	public static int getTextSizePx(Context context){
		if (ArticleAppData.getInstance().isCategoryTabPaddingEnabled() && ArticleAppData.getInstance().getFontSizePref(false) == 1) {
			return (int)ViewUtils.dip2Px(context, 15);
		}else {
			return (int) ViewUtils.dip2Px(context, 19);
		}
	}

	/**
	 * Returns null for a null view or a tag that is not a TabHolder, and callers skip such tabs.
	 */
	private TextView getTextView(View view) {
		if (view == null) {
			return null;
		}

		TabHolder tabHolder;
		if (view.getTag() instanceof TabHolder)
		{
			tabHolder =  (TabHolder)view.getTag();
		}else{
			tabHolder = null;
		}

		if (tabHolder == null) {
			return null;
		}

		return tabHolder.title;
	}

	/**
	 * Scrolls just enough to fit the highlight box, with tabPadding of slack, inside the visible
	 * width minus the container's right padding. For example, with width 400, right padding 40,
	 * tabPadding 20 and scrollX 0, a box ending at 380 exceeds 0 + 360 - 20, so the target becomes
	 * 380 - 360 + 20 = 40. viewPager must already be set.
	 */
	void scrollToCurrentTab(int position, int offsetPixels) {
		if (tabCount == 0) {
			return;
		}
		// While a programmatic scroll is under way, intermediate pages reported by the pager are
		// ignored.
		if (scrolling && position != viewPager.getCurrentItem()) {
			return;
		}

		calculateIndicatorRect(clipRect);
		int newScrollPosition = scrollPosition;
		if (clipRect.left < getScrollX() + tabPadding) {
			newScrollPosition = clipRect.left - tabPadding;
		} else if (clipRect.right > getScrollX() + (getWidth() - tabContainer.getPaddingRight())
				- tabPadding) {
			newScrollPosition = clipRect.right - (getWidth() - tabContainer.getPaddingRight())
					+ tabPadding;
		}
		if (newScrollPosition != scrollPosition) {
			scrollTo(newScrollPosition, 0);
			scrollPosition = newScrollPosition;
		}
	}

	/**
	 * Inflates the tab, tags it with its holder, applies the optional compact padding and text
	 * size, and sets the dot. The tab is then inserted at its page index.
	 */
	private void addTab(final int position, CharSequence title, CategoryItem category) {
		View tabView = inflater.inflate(R.layout.category_tab, this, false);
		TabHolder tabHolder = new TabHolder();
		tabHolder.title = (TextView) tabView.findViewById(R.id.category_text);
		tabHolder.dot = (ImageView) tabView.findViewById(R.id.category_dot);
		tabHolder.category = category;
		tabView.setTag(tabHolder);
		
		
        //处理字号大小的更改
        ArticleAppData appData = ArticleAppData.getInstance();
        // Compact mode uses 3dp of side padding on the tab and 6dp by 4dp of padding inside the
        // title.
        if (appData.isCategoryTabPaddingEnabled() && ArticleAppData.getInstance().getFontSizePref(false) == 1) {
            //设置左右的padding值
            int paddingLeft = (int)ViewUtils.dip2Px(tabView.getContext(), 3);
            tabView.setPadding(paddingLeft, 0, paddingLeft, 0);

            //设置文字内部的padding值
            int textPaddingTopBottom = (int)ViewUtils.dip2Px(tabView.getContext(), 4);
            int paddingTv = (int)ViewUtils.dip2Px(tabView.getContext(), 6);
            tabHolder.title.setPadding(paddingTv, textPaddingTopBottom, paddingTv, textPaddingTopBottom);
        }
        if(appData.isCategoryTabTextSizeEnabled() && ArticleAppData.getInstance().getFontSizePref(false) == 1){
        	// This TextView setter takes scaled pixels, so the size is 15sp.
        	tabHolder.title.setTextSize(15);
        }

		tabHolder.title.setText(title);
		tabHolder.title.setGravity(Gravity.CENTER);
		tabHolder.title.setSingleLine();
		// The dot shows when the category has tip_new set or its key is in the readCategories or
		// subNew maps of CategoryManager.
		tabHolder.dot.setVisibility(tabHolder.category.tip_new || categoryManager.readCategories.containsKey(tabHolder.category.category) || categoryManager.subNew.containsKey(tabHolder.category.category) ? VISIBLE
				: INVISIBLE);

		tabView.setFocusable(true);
		// Each tab's click listener is created with the tab's own index.
		tabView.setOnClickListener(new TabClickListener(this, position));

		if (position == 0) {
			tabContainer.addView(tabView, position, firstTabParams);
		} else {
			tabContainer.addView(tabView, position, tabParams);
		}
	}

	/**
	 * Computes the selected title's box, shifted by the strip padding. During a swipe, both edges
	 * are blended toward the next title: a left edge of 100 moving toward 220 at offset 0.25 gives
	 * 100 × 0.75 + 220 × 0.25 = 130. The rect is left unchanged when a title view is missing.
	 */
	private void calculateIndicatorRect(Rect rect) {
		View currentTabView = tabContainer.getChildAt(selectedIndex);
		TextView title = getTextView(currentTabView);
		if (title == null) {
			return;
		}
		float left = currentTabView.getLeft() + title.getLeft();
		float right = left + title.getWidth();

		// Blending happens only while moving and when a next tab exists.
		if (positionOffset > 0 && selectedIndex < tabCount - 1) {
			View nextTabView = tabContainer.getChildAt(selectedIndex + 1);
			TextView nextTitle = getTextView(nextTabView);
			if (nextTitle == null) {
				return;
			}
			final float nextLeft = nextTabView.getLeft() + nextTitle.getLeft();
			final float nextRight = nextLeft + nextTitle.getWidth();

			left = left * (1 - positionOffset) + nextLeft * positionOffset;
			right = right * (1 - positionOffset) + nextRight * positionOffset;
		}

		rect.set((int) left + getPaddingLeft(), currentTabView.getTop() + getPaddingTop()
				+ title.getTop(),
				(int) right + getPaddingLeft(), currentTabView.getTop() + getPaddingTop()
						+ title.getTop() + title.getHeight());
	}

	/**
	 * The drawable mirrors the title's size, typeface and text, in a colour that depends on style
	 * and is resolved for night mode.
	 */
	private void styleTipDrawable(TextDrawable drawable, TextView title) {
		drawable.setTextSize(0, title.getTextSize());
		drawable.setTypeface(title.getTypeface());
		drawable.setText(title.getText());
		if (style == Style.Light) {
		    drawable
					.setTextColor(getResources()
							.getColor(
									ThemeResolver.resolve(R.color.ssxinzi4, nightMode)));
		} else if (style == Style.Dark) {
		    drawable
					.setTextColor(getResources()
							.getColor(
									ThemeResolver.resolve(R.color.ssxinzi8, nightMode)));
		}
	}

	/**
	 * Recomputes the dot and colours a single tab. Tabs with no holder or no category are left
	 * alone.
	 */
	private void updateTabStyle(View tabView) {
		TabHolder tab = (TabHolder) tabView.getTag();
		if (tab == null || tab.category == null) {
			return;
		}
		tab.dot.setVisibility(tab.category.tip_new || categoryManager.readCategories.containsKey(tab.category.category) || categoryManager.subNew.containsKey(tab.category.category) ? VISIBLE
				: INVISIBLE);
		if (style == Style.Light) {
			tab.title.setTextColor(getResources().getColor(ThemeResolver.resolve(R.color.ssxinzi2, nightMode)));
			// A dot image is set only while the dot is visible.
			if (tab.dot.getVisibility() == View.VISIBLE) {
				tab.dot.setImageResource(ThemeResolver.resolve(R.drawable.ic_new_category_tip, nightMode));
			}
		} else if (style == Style.Dark) {
		    // In the Dark style, the title colour is drawn at alpha 178 out of 255.
		    tab.title.setTextColor(ViewUtils.applyAlpha(getResources().getColor(ThemeResolver.resolve(R.color.ssxinzi8, nightMode)), 178));
            if (tab.dot.getVisibility() == View.VISIBLE) {
                tab.dot.setImageResource(ThemeResolver.resolve(R.drawable.ic_new_category_tip_dark, nightMode));
            }
		}
		ViewStyleHelper.apply(tabView);
	}

	private void refreshTabs() {
		refreshAllTabs();
		invalidate();
	}

	/**
	 * The container's width minus the inner visible width and the container's right padding,
	 * clamped to at least 0. For example, 1000 - (400 - 0 - 0 - 40) = 640.
	 */
	private int getScrollRange() {
		int scrollRange = 0;
		if (getChildCount() > 0) {
			scrollRange = Math.max(0, getChildAt(0).getWidth()
					- (getWidth() - getPaddingLeft() - getPaddingRight()
					- tabContainer.getPaddingRight()));
		}
		return scrollRange;
	}

	/**
	 * Rebuilds every tab from the current adapter, so it must run after setViewPager and again
	 * whenever the adapter's pages change.
	 */
	public void populateTabs() {
		tabContainer.removeAllViews();
		// tabCount is taken from the adapter here and bounds the loops in refreshAllTabs and
		// elsewhere.
		tabCount = viewPager.getAdapter().getCount();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, adapter.getPageTitle(i), ((CategoryProvider) adapter).getCategoryAt(i));
		}
        refreshAllTabs();
		getViewTreeObserver().addOnGlobalLayoutListener(new TabStripLayoutListener(this));
	}

	public void refreshTabAt(int index) {
		if (index >= 0 && index < tabContainer.getChildCount()) {
			updateTabStyle(tabContainer.getChildAt(index));
		}
	}

	public void refreshAllTabs() {
		// Depends on populateTabs keeping tabCount equal to the number of tab views.
		for (int i = 0; i < tabCount; i++) {
		    updateTabStyle(tabContainer.getChildAt(i));
        }
	}

	@Override
	public void draw(Canvas canvas) {
		// The normal drawing happens first; the highlight overpaints it.
		super.draw(canvas);
		View currentTabView;
		TextView title;
		TextDrawable drawable;
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			// Only the selected tab and its immediate neighbours are overpainted. With
			// selectedIndex 3, tabs 2, 3 and 4 use drawable slots 0, 1 and 2.
			if (i >= selectedIndex - 1 && i <= selectedIndex + 1) {
				currentTabView = tabContainer.getChildAt(i);
				title = getTextView(currentTabView);
				if (title == null) {
					continue;
				}
				drawable = tipDrawables[i - selectedIndex + 1];

				int saveCount = canvas.save();
				// Clipping to the highlight box recolours only the part of each title inside it,
				// so a title that is half covered mid-swipe is half recoloured.
				canvas.clipRect(clipRect);
				styleTipDrawable(drawable, title);
				// The drawable is centred inside the title and offset by the strip padding,
				// matching the box that calculateIndicatorRect produces.
				int textLeft = currentTabView.getLeft()
						+ title.getLeft() + (title.getWidth() - drawable.getIntrinsicWidth()) / 2
						+ getPaddingLeft();
				int textTop = currentTabView.getTop() + title.getTop()
						+ (title.getHeight() - drawable.getIntrinsicHeight()) / 2
						+ getPaddingTop();

				boundsRect.set(textLeft, textTop, textLeft + drawable.getIntrinsicWidth(),
						textTop + drawable.getIntrinsicHeight());
				drawable.setBounds(boundsRect);
				drawable.draw(canvas);
				canvas.restoreToCount(saveCount);
			}
		}

		int saveCount = canvas.save();
		canvas.translate(getScrollX(), 0);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Finds the first tab whose right edge passes the width minus the left padding and returns the
	 * index before it, with a minimum of 1. With right edges of 100, 200 and 300 and a width of
	 * 250, the answer is 1. If every tab fits, it returns the last index, and the scroll offset is
	 * not taken into account.
	 */
	public int getLastFullVisibleChildPosition() {
		int lastFullVisibleChildPosition = tabContainer.getChildCount() - 1;
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			View child = tabContainer.getChildAt(i);
			if (child.getRight() > getWidth() - getPaddingLeft()) {
			    lastFullVisibleChildPosition = i - 1;
				break;
			}
		}
		return Math.max(1, lastFullVisibleChildPosition);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Logs how long layout took, in debug builds only.
		long ts = System.currentTimeMillis();
		super.onLayout(changed, l, t, r, b);
		if (Logger.debug()) {
			Logger.d("CategoryTabStrip", "onLayout: " + (System.currentTimeMillis() - ts));
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		long ts = System.currentTimeMillis();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (Logger.debug()) {
			Logger.d("CategoryTabStrip", "onMeasure: " + (System.currentTimeMillis() - ts));
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// Only the selected index is restored; the layout request redraws the strip with it.
		selectedIndex = savedState.currentPosition;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.currentPosition = selectedIndex;
		return savedState;
	}

	/**
	 * 设置夜间模式
	 * 
	 * @param nightMode
	 */
	public void setNightMode(boolean nightMode) {
	    // Reapplies the tab styles for the new mode and redraws.
	    this.nightMode = nightMode;
		refreshTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.tabClickListener = listener;
	}

	public void setStyle(Style style) {
		this.style = style;
		refreshTabs();
	}

	/**
	 * Throws IllegalStateException when the pager has no adapter. It replaces the pager's page
	 * listener with the strip's own, and an external listener must instead go through
	 * setOnPageChangeListener, which receives forwarded events.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager.setOnPageChangeListener(pageListener);
		populateTabs();
	}
}
