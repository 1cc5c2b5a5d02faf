/*
 * Shows a full-screen dialog where the user drags one sticker from a bottom scroller onto a board,
 * saves that choice in shared preferences, and displays all collected stickers on a three-page
 * grid. Show asks AdsMediator for a possible full-page ad, and Start builds the page when that ad
 * listener gets onClose. Start lays out the board (ShowCurrentGifts), the selection strip,
 * optional fireworks, the back button and a banner, in that order. A gift's touch listener records
 * m_draggedGift and m_draggedGiftIndex and starts a drag; the board's drop listener reads them,
 * stores the sticker through RegisterReceivedSticker and then disables the strip. Stickers are
 * stored as a count plus one index key per filled slot; GetReceivedStickersNumber,
 * RegisterReceivedSticker and GetStickerIndex all read or write these keys in one preferences
 * file.
 */
package com.obdavik.tech.gifts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.HorizontalPageScrollView;
import com.obdavik.tech.general.utils.IPageScrollListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.monetization.AdmobServices;
import com.obdavik.tech.monetization.AdsMediator;

import java.util.ArrayList;

public class StickersPage {
    /**
     * Tag put on the board layout. ACTION_DROP registers a sticker only when the listener's drop
     * location carries this tag, so drops caught by the main layout's listener, whose location is
     * null, store nothing.
     */
    protected static final int DROP_AREA_TAG = 100;
    private Activity  m_context ;
    
    private Dialog m_dialog;

	private ImageView m_dots;

    private RelativeLayout m_activityMainLayout;
    private RelativeLayout m_selectionScrollLayout;
    private RelativeLayout m_selectionButtonsLayout;
    
    private ArrayList<ImageView> m_selectionGifts;
    
    private HorizontalPageScrollView m_giftPagesScrollView;
    
    private ArrayList<ImageView> m_giftPlaceHolders; 

    private LinearLayout m_pagesLinearLayout;
    
    private StickersPageData m_data;
    
    private CExamAudioPlayer m_examAudioPlayer;
    private AdsMediator m_adsMediator;
    
    private LanguageService m_languageService;

    /**
     * These starting values are replaced in the constructor; m_giftPages keeps 3, so capacity is
     * 5*5*3 = 75 slots in portrait and 7*3*3 = 63 in landscape.
     */
    private int m_giftsPerRow = 7;
    private int m_giftRows = 3;
    private int m_giftPages = 3;
    private OnActivityFinishListener m_activityFinishListener;
    
    /**
     * Set by a gift's touch listener before the drag starts and read by the drop listener, so they
     * always name the gift of the latest drag.
     */
    protected ImageView m_draggedGift;
    private int m_draggedGiftIndex;
    /**
     * Set to false by startDrag and back to true on any ACTION_DROP or on ACTION_DRAG_ENDED.
     */
    private boolean m_dropCompleted;
    private int m_displayHeight;
    private int m_displayWidth;
    
    /**
     * Gifts shown per page of the selection strip: 5 in portrait, 6 in landscape.
     */
    private int m_giftsPerScrollPage;
    private AnalyticsLogger m_analyticsLogger;
    private MediaPlayer m_fireworksAudio;
    private int m_backWidth;

    private int GetBannerThumbId() {
           return R.drawable.banner_landscape;
    }

    /**
     * Portrait reserves 15% of display height, e.g. 1280 gives 192; landscape uses the smart
     * banner height. The value is kept free below the selection strip and subtracted when sizing
     * the board.
     */
    private int getBannerHeight() {
        if (m_data.m_isPortrait)
        {
            return (int)(m_displayHeight * 0.15);
        } 
        else 
        {
            return AdmobServices.getSmartBannerHeight(m_context);
        }
    }

    /**
     * One preferences file holds both the received count and the per-slot sticker indexes.
     */
    private static final String GAME_PREFERENCES = "obdavik_app_preferences";
 
	/**
	 * Only measures the display and picks grid sizes; no view exists until Start runs.
	 */
	public StickersPage(Activity context, StickersPageData stickerPageData, OnActivityFinishListener onActivityFinishListener, LanguageService languageService) {
        m_context = context;
        m_data = stickerPageData;
        DisplayService displayService = new DisplayService(m_context);
        m_displayWidth = displayService.getWidth();
        m_displayHeight = displayService.getHeight();
        m_examAudioPlayer = new CExamAudioPlayer(m_context ,languageService);
        m_adsMediator = AdsMediator.getInstance(context);
        m_languageService = languageService;
        m_activityFinishListener = onActivityFinishListener;
        m_analyticsLogger = new AnalyticsLogger(m_context);
        
        // Portrait uses a 5x5 grid per board page, landscape 7x3.
        m_giftsPerRow = m_data.m_isPortrait ? 5 : 7;
        m_giftRows = m_data.m_isPortrait ? 5 : 3;
        m_giftsPerScrollPage = m_data.m_isPortrait ? 5 : 6;
    }

    /**
     * Builds the page from onClose, so the page appears once the start ad flow closes.
     */
    private class StickerPageStartListener implements FullPageAdListener {
        @Override
        public void onOpen() {
        }

        @Override
        public void onClose() {
            Start();
        }
    }

    /**
     * Unbinds drawables before dismissing; dismissal then fires the dialog's dismiss listener,
     * which finishes the activity.
     */
    private class GiftsPageBackListener implements FullPageAdListener {

        @Override
        public void onOpen() {
        }

        @Override
        public void onClose() {
            MemoryManagement.unbindDrawables(m_activityMainLayout);
            ViewService.SafeDismiss(m_dialog);
        }
    }

    private class GiftsPageScrollListener implements IPageScrollListener {
	    public GiftsPageScrollListener() {
        }
	    
        @Override
        public void startScrollToPage(int fromPage) {
        }
    }

    /**
     * Pages 1 and 2 map to dot_1 and dot_2; any other page number shows dot_3, matching the
     * board's three pages.
     */
    private class CurrentGiftsScrollListener implements IPageScrollListener {
        @Override
        public void startScrollToPage(int fromPage) {
            int drawableID = fromPage == 1 ? R.drawable.dot_1 : fromPage == 2 ? R.drawable.dot_2 : R.drawable.dot_3; 
            m_dots.setBackgroundResource(drawableID);
        }
    }

    /**
     * Views added later draw above earlier ones, so fireworks cover the board and strip, and the
     * back button, added after them, stays on top.
     */
    private void Start() {
        m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
        ViewService.SetFullPage(m_dialog);
        
        m_dialog.setContentView(R.layout.stickers_page);
        
        m_activityMainLayout = new RelativeLayout(m_context);
        m_activityMainLayout.setBackgroundResource(m_data.m_bg);

        ViewGroup.LayoutParams rloMainParams = new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight);

        // Dims what is behind the dialog by 20%, ignores outside touches and makes the window
        // background transparent so only the page layout shows.
        WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
        lp.dimAmount = 0.20f;
        m_dialog.getWindow().setAttributes(lp);
        m_dialog.setCanceledOnTouchOutside(false);
        m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_dialog.addContentView(m_activityMainLayout, rloMainParams);
        // The dialog is shown before the child views are built; their sizes come from the stored
        // display size, not from measured views.
        ViewService.SafeShow(m_dialog);

        m_backWidth = getBackWidth();
        ShowCurrentGifts();
        CreateGiftsSelectionScroller();
       
        // Fireworks, their sound and the analytics event happen only when the page is opened to
        // receive a new sticker.
        if(!m_data.m_isViewOnly){
	        // Nine entries, three of each colour; shuffling randomises their order and
	        // AddFireworks plays them one after another.
	        Integer[] fireworkTypes = {R.drawable.fire_blue, R.drawable.fire_yellow,R.drawable.fire_purple,
	        		R.drawable.fire_blue, R.drawable.fire_yellow,R.drawable.fire_purple,
	        		R.drawable.fire_blue, R.drawable.fire_yellow,R.drawable.fire_purple};
	        RandomService.shuffle(fireworkTypes);
	        AddFireworks(fireworkTypes);
	        m_fireworksAudio = m_examAudioPlayer.playRawAudioFile(R.raw.fireworks);
	        m_analyticsLogger.logEvent("gifts", "received", "new");
        }
        
        AddBackButton();
        // Portrait gets an adaptive banner sized by getBannerHeight; landscape uses the standard
        // banner.
        if (m_data.m_isPortrait)
        {
            m_adsMediator.createAdaptiveBanner(m_activityMainLayout, true, getBannerHeight());
        } 
        else 
        {
            m_adsMediator.createBanner(m_activityMainLayout, true);
        }
        
        
        // Any dismissal, by back button or otherwise, finishes the activity when a listener was
        // given.
        m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (m_activityFinishListener!= null) {
                    m_activityFinishListener.finishActivity();
                }
            }
        });
    }

    
    /**
     * The strip is anchored to the bottom and lifted by the banner height. The buttons layout
     * reuses the same params, so it covers the strip exactly and its arrows sit above the scroller
     * and any later overlay.
     */
    private void CreateGiftsSelectionScroller() {
        m_selectionScrollLayout = new RelativeLayout(m_context);
        int slideHeight = GetSlideHeight();
        RelativeLayout.LayoutParams selectionLayoutParams = new RelativeLayout.LayoutParams(m_displayWidth, slideHeight);
        selectionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        selectionLayoutParams.setMargins(0, 0, 0, getBannerHeight());
        m_selectionScrollLayout.setBackgroundResource(GetBannerThumbId());
        m_activityMainLayout.addView(m_selectionScrollLayout, selectionLayoutParams);
        
        m_selectionButtonsLayout = new RelativeLayout(m_context);
        m_activityMainLayout.addView(m_selectionButtonsLayout, selectionLayoutParams);

        FillGiftsSelectionScroller();
    }
    
	private void FillGiftsSelectionScroller() {
		int slideHeight = GetSlideHeight();
		// Worked example, portrait at 1280 high: slideHeight 180, y_height 180*91/100 = 163,
		// buttonHeight 163*8/10 = 130, so the arrows start at y = (180-130)/2 = 25.
		int ratio = 91;
		
		int y_height = slideHeight * ratio / 100;
		int buttonHeight = y_height * 8 / 10;
		int buttonWidth = ImageService.getScalledWidth(m_context, R.drawable.right_btn, buttonHeight);
		int x, y;
		y = (slideHeight - buttonHeight) / 2;
		x = buttonWidth / 6;
		int giftsNetWidth = GetGiftsNetWidth(buttonWidth);
		// Integer division leaves a remainder smaller than the per-page count, and horizontalGaps
		// spreads it over the inner gaps. With 605 px net width and 6 gifts, giftWidth is 100 and
		// the gap is 5/5 = 1.
		int giftWidth = giftsNetWidth / m_giftsPerScrollPage;
		int horizontalGaps = (giftsNetWidth - (m_giftsPerScrollPage * giftWidth)) / (m_giftsPerScrollPage - 1);

		int pageWidth = m_displayWidth;
		// Page count is giftsNumber / perPage with integer division, e.g. 23 gifts at 5 per page
		// gives 4 pages. Each page is one display width, and the strip opens on a page drawn by
		// RandomService.rand between 1 and that count.
		final HorizontalPageScrollView scroller = new HorizontalPageScrollView(m_context, new GiftsPageScrollListener(), m_data.m_giftsNumber / m_giftsPerScrollPage, pageWidth);
        scroller.scrollToPage(RandomService.rand(1, scroller.getPagesNumber()));
        
        RelativeLayout.LayoutParams configureLayoutOnRight = new RelativeLayout.LayoutParams(pageWidth * m_giftsPerScrollPage, y_height);
        configureLayoutOnRight.addRule(RelativeLayout.CENTER_VERTICAL);
        m_selectionScrollLayout.addView(scroller, configureLayoutOnRight);
        // Paging is driven by the arrow buttons, which call scrollToPreviosPage and
        // scrollToNextPage on this scroller.
        scroller.disablePagingOnTouch();
        
        // The left arrow sits x in from the left edge; the right arrow aligns to the parent's
        // right with the same x as its right margin.
        ImageView btnScrollLeft = ImageService.addImageWithWidthToLayout(R.drawable.left_btn, buttonWidth, m_selectionButtonsLayout, x, y, 0, 0, -1, null);
        btnScrollLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scroller.scrollToPreviosPage();
            }
        });
       
        ImageView btnScrollRight = ImageService.addImageWithWidthToLayout(R.drawable.right_btn, buttonWidth, m_selectionButtonsLayout, 0, y, x, 0, RelativeLayout.ALIGN_PARENT_RIGHT, null);
        btnScrollRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scroller.scrollToNextPage();
            }
        });
        
        m_selectionGifts = new ArrayList<ImageView>();
        // Each gift is a square whose side is the smaller of the cell width and cell height.
        int playerSize = Math.min(giftWidth, y_height); 
        LinearLayout linear = new LinearLayout(m_context);
        scroller.addView(linear);
        // Centres the net width on each page: the first gift of a page (i % perPage == 1) gets
        // sideMargin on its left and the last (i % perPage == 0) gets it on its right, so each
        // page spans about one display width. With 6 per page, i = 7 starts page 2.
        int sideMargin = (m_displayWidth - giftsNetWidth) / 2;
        for (int i = 1; i <= m_data.m_giftsNumber ; ++i) {
        	RelativeLayout outerLayout = new RelativeLayout(m_context);
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(giftWidth, y_height);
        	int leftMargin = i % m_giftsPerScrollPage == 1 ? sideMargin : horizontalGaps; 
        	int rightMargin = i % m_giftsPerScrollPage == 0 ? sideMargin : 0; 
        	lp.leftMargin = leftMargin; 
        	lp.rightMargin = rightMargin;
        	linear.addView(outerLayout, lp);
        	// Gift indexes start at 1 and are also used to form the image names.
        	addGiftToSelectionScroller(i, playerSize, outerLayout);
        }

        // In view-only mode the strip is greyed out at once, since no drop can happen.
        if (m_data.m_isViewOnly)
        {
        	MakeScrollerNonSelectable();
        }
	}

	private int GetGiftsNetWidth(int buttonWidth) {
        // Portrait keeps 8/3 button widths for the arrows, landscape 3; e.g. width 1080 with 90 px
        // buttons leaves 1080-240 = 840 in portrait.
        int netWidth = m_data.m_isPortrait ? m_displayWidth - ( 8 * buttonWidth / 3) : m_displayWidth - (3 * buttonWidth);
		return netWidth;
	}
	
	private int GetFirworkWidth() {
        // Scales a 300 px size at 768 px height; at 1080 high it gives 324000/768 = 421.
        int width = 300 * m_displayHeight / 768;
        return width;
    }

    /**
     * Picks left, right or centre at random. Sides are offset by size/k with k from 2, 3 or 4, and
     * the right side is mirrored: width 1920, size 421, k 2 on the right gives 1920-421-210 =
     * 1289.
     */
    private int getFireworkLeftMargin() {
    	final int size = GetFirworkWidth();
    	Integer[] left = {2,3,4};
	    RandomService.shuffle(left);
	    Integer[] index = {-1,0,1};
	    RandomService.shuffle(index);
        return index[0] == -1 ? size / left[0] :
        		index[0] == 1 ?
        				m_displayWidth - size - (size / left[0]) : (m_displayWidth - size) / 2;
    }    

    /**
     * Top offset is size/k with k from 2 to 5, e.g. 421 gives 84 up to 210.
     */
    private int getFireworkTopMargin() {
    	final int size = GetFirworkWidth();
    	Integer[] top = {2,3,4,5};
	    RandomService.shuffle(top);
        return size / top[0];
    }    

    /**
     * The margin is a quarter of the button width from the top-left. A click plays the exit sound
     * and starts the back ad flow; the dialog closes in GiftsPageBackListener.onClose.
     */
    private void AddBackButton() {
    	int margin = m_backWidth / 4;
        ImageView btnBack = ImageService.addImageWithWidthToLayout(m_data.m_back, m_backWidth, m_activityMainLayout, margin, margin, 0, 0, -1, null);

    	btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_examAudioPlayer.playClickExit();
                m_adsMediator.randomlyLoadFullPageAd( new GiftsPageBackListener(), GetBackAdShowPercentage() );
            }
        });
    }

    /**
     * Adds one gift centred in its cell and tags it with its index. The touch listener does not
     * check the event action, so each touch event records the gift and calls startDrag; it returns
     * false.
     */
    private ImageView addGiftToSelectionScroller(final int giftImageIndex, int giftSize, RelativeLayout linear) {
        ImageView playerImageView = ImageService.addImageWithWidthToLayout(GetStickerThumbId(giftImageIndex), giftSize, linear, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT, null);
        final ImageView gift = playerImageView;

        gift.setTag(giftImageIndex);
        if (!m_data.m_isViewOnly)
        {
	        gift.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                m_draggedGift = gift;
	                m_draggedGiftIndex = giftImageIndex;
	                startDrag(gift);
	                return false;
	            }
	        });
        }
        
        m_selectionGifts.add(playerImageView);

        return playerImageView;
    }
    
    /**
     * The board listens with itself as drop location and the main layout with null, so only drops
     * on the board store a sticker, while drops elsewhere just mark the drag as finished.
     */
    private void ShowCurrentGifts() {
    	m_giftPlaceHolders = new ArrayList<ImageView>();
    	
        RelativeLayout layout = new RelativeLayout(m_context);

        layout.setOnDragListener(ImageDropListener(layout));
        m_activityMainLayout.setOnDragListener(ImageDropListener(null));
        int giftsViewHeight = getGiftsLayoutHeight();
        // Free height is display minus board, strip and banner; landscape puts all of it above the
        // board, portrait half.
        int giftsViewTopMargin = getGiftsLayoutTopMargin(m_displayHeight - giftsViewHeight - GetSlideHeight() - getBannerHeight()); 

        int boardWidth = ImageService.getScalledWidth(m_context, GetBoardThumbId(), giftsViewHeight);
        RelativeLayout.LayoutParams boardLayout = new RelativeLayout.LayoutParams(boardWidth, giftsViewHeight);
        boardLayout.setMargins((m_displayWidth - boardWidth) / 2, giftsViewTopMargin, 0, 0);
        layout.setBackgroundResource(GetBoardThumbId());
        layout.setTag(DROP_AREA_TAG);
        m_activityMainLayout.addView(layout, boardLayout);

        int titleWidth = GetTitleWidth(boardWidth);
        // Uses half the title image height so the title straddles the board's top edge; its top
        // margin is clamped at 0.
        int titleTopTextHeight = ImageService.getScalledHeight(m_context, R.drawable.stickers, titleWidth) / 2;
        int titleTopMargin = Math.max(0, giftsViewTopMargin - titleTopTextHeight);
        int titleLeftMargin = (m_displayWidth - titleWidth) / 2;
        ImageService.addImageWithWidthToLayout(R.drawable.stickers, titleWidth, m_activityMainLayout, titleLeftMargin, titleTopMargin, 0, 0, -1, null);

        int dotsBottomMargin = getDotsBottomMargin();
        int dotsWidth = GetDotsWidth();
        int dotsLeftMargin = (boardWidth - dotsWidth) / 2;

        m_dots = ImageService.addImageWithWidthToLayout(R.drawable.dot_1, dotsWidth, layout, dotsLeftMargin, 0, 0, dotsBottomMargin, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
        // Pages take 97% of the board width, e.g. 1000 gives 970 with a 15 px left inset.
        int pageWidth = boardWidth * 97 / 100;

        m_giftPagesScrollView = new HorizontalPageScrollView(m_context, new CurrentGiftsScrollListener(), 3, pageWidth);
        
        RelativeLayout.LayoutParams configureLayoutOnRight = new RelativeLayout.LayoutParams(pageWidth, giftsViewHeight);
        configureLayoutOnRight.leftMargin = (boardWidth - pageWidth) / 2;
        layout.addView(m_giftPagesScrollView, configureLayoutOnRight);
        
        m_pagesLinearLayout = new LinearLayout(m_context);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(pageWidth * 3, giftsViewHeight);
        m_giftPagesScrollView.addView(m_pagesLinearLayout, contentParams);
        int titleBottomTextHeight = titleTopTextHeight;
        // Page height removes half the title plus the dots image and 4/3 of its bottom margin;
        // each page also gets a top margin of that half title so cells start below it.
        int currentGiftsPageHeight = giftsViewHeight - titleTopTextHeight - (ImageService.getScalledHeight(m_context, R.drawable.dot_1, dotsWidth) + (dotsBottomMargin * 4/3));
        
        for (int index = 0; index < 3; index++)
        {
            RelativeLayout pagesLayout = new RelativeLayout(m_context);
            LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(pageWidth, currentGiftsPageHeight);
            pageParams.topMargin = titleBottomTextHeight;
            m_pagesLinearLayout.addView(pagesLayout, index, pageParams);
        }

        // numberOfRows holds perRow times rows, the cell count of one page. Example, landscape
        // page 970x400: playerSize is min(138*95/100, 133*95/100) = 126, xGap = (970-882)/8 = 11,
        // yGap = (400-378)/4 = 5.
        int receivedStickers = GetReceivedStickersNumber(m_context);
        int numberOfRows = m_giftsPerRow * m_giftRows;
    	int playerSize = Math.min(pageWidth / m_giftsPerRow * 95 / 100, currentGiftsPageHeight / m_giftRows * 95 / 100);
    	int xGap = (pageWidth - (playerSize * m_giftsPerRow)) / (m_giftsPerRow + 1);
    	int yGap = (currentGiftsPageHeight - (playerSize * m_giftRows)) / (m_giftRows + 1);        
		// Page, row and column are all 1-based. Landscape i = 25: index 24, page 24/21+1 = 2,
		// offset 4, row 1, column 4.
		for (int i = 1; i <= numberOfRows * m_giftPages ; ++i)
		{
			int index = i - 1;
			
			int page = (index / numberOfRows) + 1;
			int offset = index % numberOfRows + 1; 
			int row = ((offset - 1) / m_giftsPerRow) + 1;
			int column = ((offset - 1) % m_giftsPerRow) + 1;
			RelativeLayout pageView = (RelativeLayout) m_pagesLinearLayout.getChildAt(page - 1);
			
	        // X leaves a gap before column 1, while Y starts row 1 at the page top.
	        int playerX = xGap * column + (column - 1) * playerSize;
			int playerY = yGap * (row - 1) + (row - 1) * playerSize;
	        // Each slot loads the sticker stored for its number. Slots past the received count
	        // have their background cleared, and ACTION_DROP later sets the background of the slot
	        // it fills.
	        ImageView playerImageView = ImageService.addImageWithWidthToLayout(GetStickerThumbIdByNumber(i), playerSize, pageView, playerX, playerY, 0, 0, -1, null);
            if (i > receivedStickers) playerImageView.setBackgroundResource(0);
            m_giftPlaceHolders.add(playerImageView);
		}

        if (!m_data.m_isViewOnly)
        {
            // Opens on the page holding the next free slot: landscape with 20 received gives page
            // 1, with 21 gives page 2.
            int pageNumber = (receivedStickers / numberOfRows) + 1;
    		m_giftPagesScrollView.scrollToPage(pageNumber);
        }
	}

    private int GetTitleWidth(int boardWidth) {
        // Landscape title is 478/1251 of the board width.
        return m_data.m_isPortrait ? boardWidth / 2: boardWidth * 478 / 1251;
    }

    private int getGiftsLayoutHeight() {
    	// Keeps the strip plus two and a half banner heights free. The board height is the smaller
    	// of that limit and the board image height at 95% width, itself capped at 479/768 of
    	// display height.
    	int reservedFooterHeight = GetSlideHeight() + (5 * getBannerHeight() / 2);
    	int width = m_displayWidth * 95 / 100;
        int s1 = Math.min(ImageService.getScalledHeight(m_context, GetBoardThumbId(), width), m_displayHeight * 479 / 768); 
        int s2 = m_displayHeight - reservedFooterHeight;
        return Math.min(s2, s1);
    }

    private int getGiftsLayoutTopMargin(int freeSpace) {
        return m_data.m_isPortrait ? freeSpace / 2 : freeSpace;
    }

    private int GetSlideHeight() {
    	// Landscape at 768 high gives 133; at 1080 high 143640/768 = 187.
    	int height = m_data.m_isPortrait ? m_displayHeight * 180/ 1280 : m_displayHeight * 133/ 768;
        return height;
    }
    
    private int GetDotsWidth() {
    	int drawableID = R.drawable.dot_1; 
        // Dots are two thirds of the width getImageWidthOnBackground gives for dot_1.
        int dotsWidth = ImageService.getImageWidthOnBackground(m_context, drawableID, m_data.m_bg, m_displayWidth) * 2 / 3;
        return dotsWidth;
    }

    private int GetBoardThumbId() {
        return m_data.m_isPortrait ? R.drawable.empty_board : R.drawable.empty_board_landscape;
    }

    private int getDotsBottomMargin() {
        // A 15 px margin at 1280 (portrait) or 768 (landscape) height, scaled to the display.
        return m_data.m_isPortrait ? m_displayHeight * 15/ 1280 : m_displayHeight * 15/ 768;
    }

    private int getBackWidth() {
        return ImageService.getImageWidthOnBackground(m_context, m_data.m_back, m_data.m_bg, m_displayWidth);
    }

    private View.OnDragListener ImageDropListener(final View dropLocation) {
        return new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                // Returning true for every action, ACTION_DRAG_STARTED included, keeps this view
                // receiving the rest of the drag's events.
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DROP:
                        // Only the board's listener passes this check. It stores the sticker, logs
                        // it, shows the page holding the new slot, fills that slot's image, locks
                        // the strip so one sticker is taken per visit, and clicks.
                        if (dropLocation != null && dropLocation.getTag() != null && ((Integer)dropLocation.getTag()) == DROP_AREA_TAG)
                        {
                            int receivedNumber = RegisterReceivedSticker(m_draggedGiftIndex);
                            m_analyticsLogger.logEvent("gifts", "selected", Integer.toString(m_draggedGiftIndex));
                            // receivedNumber is the 1-based slot. When storage is already full,
                            // RegisterReceivedSticker returns the maximum, so the last slot is the
                            // one updated on screen.
                            int index = receivedNumber - 1;
                            int page = (index / (m_giftsPerRow * m_giftRows)) + 1;
                    		m_giftPagesScrollView.scrollToPage(page);
                            ImageView image = m_giftPlaceHolders.get(index);
                            Integer thumbId = GetStickerThumbId(m_draggedGiftIndex);
                            image.setBackgroundResource(thumbId);
                            
                            MakeScrollerNonSelectable();
                            
                            m_examAudioPlayer.playSimpleClickSound();
                        }
                        // Marked complete whether or not the drop landed on the board.
                        m_dropCompleted = true;
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                    	if(!m_dropCompleted)
                    	{
                    		m_dropCompleted = true;
                    		ImageView draggedGift = m_draggedGift;
                    	}
                        break;
                }
                return true;
            }
        };
    }

    /**
     * The 35%-alpha white overlay goes into the strip layout, below the buttons layout, so the
     * arrows still page while touch listeners are cleared and no new drag can start.
     */
    private void MakeScrollerNonSelectable() 
    {
        int slideHeight = GetSlideHeight();
        int xWidth = m_displayWidth;

        View transperentView = new View(m_context);
        RelativeLayout.LayoutParams transparentLayoutParams = new RelativeLayout.LayoutParams(xWidth, slideHeight);
        transperentView.setBackgroundColor(Color.WHITE);
        transperentView.setAlpha(0.35f);
        m_selectionScrollLayout.addView(transperentView, transparentLayoutParams);

        for (ImageView imageView : m_selectionGifts) {
            imageView.setOnTouchListener(null);
        }
    }

    /**
     * Saves the new count, then the gift index under a key numbered by that count: count 4 and
     * gift 12 give count 5 and received_sticker_index_5 = 12. At capacity it returns the maximum
     * and writes nothing; commit writes synchronously.
     */
    private int RegisterReceivedSticker(int index) 
    {
        int stickersCount = GetReceivedStickersNumber(m_context);
    	int maximumNumberOfStickers = m_giftRows * m_giftsPerRow * m_giftPages; 
    	if (stickersCount >= maximumNumberOfStickers) return maximumNumberOfStickers;
    	
    	SharedPreferences appSharedPrefs = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        stickersCount++;
    	prefsEditor.putInt(getReceivedStickersSettingsString(), stickersCount);
    	prefsEditor.putInt(getReceivedStickerIndexSettingsString(stickersCount), index);
    	prefsEditor.commit();
    	return stickersCount;
	}
    
    private String getReceivedStickerIndexSettingsString(int number) {
    	String result = new String("received_sticker_index_" + number);
    	return result;
	}

	/**
	 * Zeroes only the count; the per-slot index keys remain until overwritten by later
	 * registrations.
	 */
	private void ResetReceivedGifts()
    {
        SharedPreferences appSharedPrefs = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
    	prefsEditor.putInt(getReceivedStickersSettingsString(), 0);
    	prefsEditor.commit();
    	
	}
	
    private static String getReceivedStickersSettingsString() {
    	String result = new String("received_stickers_number");
    	return result;
    }
    
    /**
     * The image name is the prefix followed by the decimal index. The language service resolves it
     * when present; otherwise ImageService does.
     */
    private Integer GetStickerThumbId(int giftImageIndex) {
    	String imageName = m_data.m_giftPrefix + Integer.toString(giftImageIndex);

        if (m_languageService != null) {
            return m_languageService.image(imageName);
        } else {
            return ImageService.getImageThumbId(m_context, imageName);
        }
    }

    private int GetStickerThumbIdByNumber(int index) {
    	return GetStickerThumbId(GetStickerIndex(index));
	}
    
    /**
     * Reads the gift index stored for a slot number; a slot with no stored key falls back to gift
     * 1.
     */
    private int GetStickerIndex(int index) {
        return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(getReceivedStickerIndexSettingsString(index), 1);
    }

    /**
     * Static so callers can read the count without building a page; returns 0 before any sticker
     * is saved.
     */
    public static int GetReceivedStickersNumber(Activity context) {
    	return context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(getReceivedStickersSettingsString(), 0);
    }

    private void startDrag(ImageView draggedGift) {
        // The clip data is empty; the dragged view is passed as the drag's local state with no
        // flags.
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(draggedGift);
        draggedGift.startDrag(data, shadowBuilder, draggedGift, 0);
        m_dropCompleted = false;
    }
	
    /**
     * Places a fixed first frame at a random spot, sets the animation as background and casts it
     * to AnimationDrawable, so fireworkType must be an animation-list drawable. The view is
     * removed after the animation's total duration, which is returned so the caller can chain the
     * next one.
     */
    private long AddFireworks(int fireworkType) 
    {
    	int fireworkImageIndex = R.drawable.firework_blue_00000;
    	int size = GetFirworkWidth();
    	int x = getFireworkLeftMargin();
    	int y = getFireworkTopMargin();
        final ImageView image = ImageService.addImageWithWidthToLayout(fireworkImageIndex, size, m_activityMainLayout, x, y, 0, 0, -1, null);
        image.setBackgroundResource(fireworkType);
        AnimationDrawable fireworks = (AnimationDrawable) image.getBackground();
        fireworks.start();
        long dur = AnimationService.getDuration(fireworks);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		MemoryManagement.removeView(image);
		  }
        }, dur);
        
        return dur;
    }

    // Plays the first firework, then the rest one after another once each finishes.
    private void AddFireworks(final Integer[] fireworkTypes) {
        // Reads index 0 before any length check, so the array needs at least one entry. After dur
        // the remaining entries are copied into a shorter array and played the same way; the
        // starting nine entries give nine animations.
        final long dur = AddFireworks(fireworkTypes[0]);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		if (fireworkTypes.length > 1)
        		{
        	        Integer[] subTypes = new Integer[fireworkTypes.length - 1];
        	        for (int i = 1; i < fireworkTypes.length; i++) {
        	        	subTypes[i - 1] = fireworkTypes[i];
        	        }
        	        
        	        AddFireworks(subTypes);
        		}
        	}
        }, dur);
	}

    /**
     * Start ads get a 45 chance only in view-only mode, back ads 40 only when receiving, so each
     * mode has a single ad point.
     */
    int GetStartAdShowPercentage() {
        return m_data.m_isViewOnly ? 45 : 0;
    }

    int GetBackAdShowPercentage() {
        return m_data.m_isViewOnly ? 0 : 40;
    }

    /**
     * Entry point for callers; the page itself is built later by Start from
     * StickerPageStartListener.onClose.
     */
    public void Show()
    {
        m_adsMediator.randomlyLoadFullPageAd(new StickerPageStartListener(), GetStartAdShowPercentage());
    }
}
