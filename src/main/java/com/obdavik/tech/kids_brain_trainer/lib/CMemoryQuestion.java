package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.sari.lib.R;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adapter and click listener for one memory-matching round. Cards are laid out in pairs, two open
 * cards are compared, and the lesson is told to finish once every position is matched.
 */
public class CMemoryQuestion extends BaseAdapter implements AdapterView.OnItemClickListener {
    // the following are stored as integers (resource IDs):
    private Integer[] m_gridThumbIds;
    private DisplayService m_displayService;
    private int m_cellWidth; // and (next) cell height in pixels
    private int m_cellHeight;

    private int m_overallClicksNumber;
    private RelativeLayout m_clicksLayout;
    private int m_backCardId; // this will store the image of the card covering the images!
    private int m_imageBackgroundId; // this will keep the view's background
    private int m_complexity;
    private Date m_startTime; // this will store when the question begins!

    private static CRandomService m_randomService = new CRandomService();
    /**
     * Matched positions. Clicks on them are ignored, and getView draws them face up.
     */
    private Set<Integer> m_donePositions; // this's for the game logic ...
    /**
     * Positions whose flip-back is still pending. Each delayed flip-back unlocks its own two.
     */
    private Set<Integer> m_lockedpositions;
    /**
     * -1 means no card is open. When both are set, two cards are open and further clicks are
     * ignored.
     */
    private int m_lastClickedPosition;
    private int m_prevClickedPosition;
    private CExamAudioPlayer m_examAudioPlayer;
	private AdapterView<?> m_gridView;
	private int m_questionNumber;
	private int m_lessonLevel;
	private ILesson m_lesson;
	private Map m_imageAudio;

    public CMemoryQuestion(
	    		ILesson lesson,
	    		int lessonLevel,
	    		int questionNumber,
	    		int complexity,
	    		RelativeLayout clicksLayout,
	    		int backCardId,
	    		Integer[] imageThumbIds,
	    		int imageBackgroundId,
	    		int cellW,
	    		int cellH,
	    		Map imageAudio) {
    	m_imageAudio = imageAudio;
    	m_lesson = lesson;
    	Activity context = lesson.getContext();
        m_backCardId = backCardId;
        
        m_cellWidth = cellW;
        m_cellHeight = cellH;
        
        m_complexity = complexity;
        m_imageBackgroundId = imageBackgroundId;
        m_questionNumber = questionNumber;
        m_lessonLevel = lessonLevel;
        
        m_lastClickedPosition = -1;
        m_prevClickedPosition = -1;
        m_displayService = new DisplayService(context);
        m_examAudioPlayer = new CExamAudioPlayer(context);
        m_donePositions = new HashSet<Integer>();
        m_lockedpositions = new HashSet<Integer>();
        
        // Cloned so the caller's array keeps its order.
        Integer[] shuffledImageIds = imageThumbIds.clone();
        
        // shuffle images
        m_randomService.shuffle(shuffledImageIds);
        
        // take only the first N images from the shuffled IDs, and put them
        // into the grid to create pairs
        
        int grid_length = getImageCount(complexity);
        // first, create an array of IDs which will contain pairs
        // for each image in imageThumbIds
        m_gridThumbIds = new Integer[grid_length * 2];
        // and now fill in all pairs
        int indSource = 0, indDest = 0;
        // Needs imageThumbIds to hold at least getImageCount(complexity) entries. Both slots of a
        // pair get the same Integer object, and the tag comparison in onItemClick depends on that.
        while (indSource < grid_length) {
            m_gridThumbIds[indDest++] = shuffledImageIds[indSource];
            m_gridThumbIds[indDest++] = shuffledImageIds[indSource];
            indSource++;
        }
        
        // The clicksLayout is the container layout which contains all clicks:
        m_clicksLayout = clicksLayout;
        // overall clicks so far:
        m_overallClicksNumber = 0;
        
        // draw the number of clicks into the clicks layout:
        updateClicksLayout();
        // now shuffle the array of pairs twice
        m_randomService.shuffle(m_gridThumbIds);
        m_randomService.shuffle(m_gridThumbIds);
        
        // mark the question start time for the question
        m_startTime = new Date();
    }

    /**
     * The pivot is half the cell size, e.g. a 100 x 120 cell pivots at 50, 60.
     */
    private void applyRotation(LinearLayout layout, float start, float end, final int duration, int startOffset) {
        final float centerX = m_cellWidth / 2.0f;
        final float centerY = m_cellHeight / 2.0f;

        final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
        rotation.setDuration(duration);        
        rotation.setStartOffset(startOffset);
        rotation.setInterpolator(new AccelerateInterpolator());
        layout.startAnimation(rotation);
    }
    
    /**
     * The two open cards turn face down 700 ms after this call. With the 300 ms delay in
     * onItemClick, that is about a second after the second click.
     */
    private void clearLastTwoSelections() {
        // get the two last items selected
    	final LinearLayout lastLayout = ((LinearLayout) m_gridView.getChildAt(m_lastClickedPosition));
    	final ImageView lastItem = (ImageView) lastLayout.getChildAt(0);
    	final LinearLayout prevLayout = ((LinearLayout) m_gridView.getChildAt(m_prevClickedPosition));
    	final ImageView prevItem = (ImageView)prevLayout.getChildAt(0);
    	final int lastPosition = m_lastClickedPosition, prevPosition = m_prevClickedPosition;

        // lock the two last positions (to avoid altering cards while flipping)
        m_lockedpositions.add(m_lastClickedPosition);
        m_lockedpositions.add(m_prevClickedPosition);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
           @Override
           public void run() {
               lastItem.setImageResource(m_backCardId);
               lastItem.setPadding(0, 0, 0, 0);
               prevItem.setImageResource(m_backCardId);
               prevItem.setPadding(0, 0, 0, 0);
               
               applyRotation(lastLayout, 90, 0, 300, 0);
               applyRotation(prevLayout, 90, 0, 300, 0);
               
               m_lockedpositions.remove(lastPosition);
               m_lockedpositions.remove(prevPosition);
           }
        }, 700);

        // Reset right away so other cards can be opened while these two flip back. The locks keep
        // these two from being clicked meanwhile.
        m_lastClickedPosition = -1;
        m_prevClickedPosition = -1;
    }
    
    private void throwLastTwoSelections() {

    	final LinearLayout lastLayout = ((LinearLayout) m_gridView.getChildAt(m_lastClickedPosition));
    	final LinearLayout prevLayout = ((LinearLayout) m_gridView.getChildAt(m_prevClickedPosition)); 
    	Animation growAnimation = AnimationUtils.loadAnimation(m_lesson.getContext(), R.anim.card_grow);
    	final Animation undoGrowAnimation = AnimationUtils.loadAnimation(m_lesson.getContext(), R.anim.card_undo_grow);

    	lastLayout.startAnimation(growAnimation);
    	prevLayout.startAnimation(growAnimation);

    	// The cards shrink back once they have grown.
    	new Handler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			lastLayout.startAnimation(undoGrowAnimation);
    			prevLayout.startAnimation(undoGrowAnimation);
    		}
    	}, growAnimation.getDuration());
    	
        // play the image's own audio if it has one, otherwise the generic correct sound
    	int currentId = m_gridThumbIds[m_lastClickedPosition];
    	if (m_imageAudio.containsKey(currentId)) {
    		int imageAudioId = (Integer)m_imageAudio.get(currentId);
    		m_examAudioPlayer.playRawAudioFile(imageAudioId);
    	}
    	else
    		m_examAudioPlayer.playCorrectDrop();
		
		m_lastClickedPosition = -1;
		m_prevClickedPosition = -1;
    }

    // redraw the number of clicks the user has done in the clicks layout
    private void updateClicksLayout() {
    	
    	// Runs before the digit views for the current count are added.
    	MemoryManagement.unbindDrawables(m_clicksLayout);
    	
    	Activity context = m_lesson.getContext();
    	
    	// calculate the number of images to draw in case we have a 0-9, 10-99 or 100-999 clicks number
		// first, get the three digits:
    	int firstDigit = m_overallClicksNumber % 10;
    	int secondDigit = (m_overallClicksNumber / 10) % 10;
    	int thirdDigit = (m_overallClicksNumber / 100) % 10;
    	
    	Integer[] digitsImages = null;
    	if (thirdDigit != 0){
    		digitsImages = new Integer[]{
    				R.drawable.clicks, 
    				ImageService.getNumberIcon(context, thirdDigit),
    				ImageService.getNumberIcon(context, secondDigit),
    				ImageService.getNumberIcon(context, firstDigit)};
    	}
    	else if (secondDigit != 0) {
    		Log.i("MemoryQuestion", "adding two digits click number");
    		digitsImages = new Integer[]{
    				R.drawable.clicks, 
    				ImageService.getNumberIcon(context, secondDigit),
    				ImageService.getNumberIcon(context, firstDigit)};
    	}
    	else {
    		Log.i("MemoryQuestion", "adding single digits click number");
    		digitsImages = new Integer[]{
    				R.drawable.clicks, 
    				ImageService.getNumberIcon(context, firstDigit)
    				};
    	}
    	ImageView lastItem = null;
    	for (int i = 0; i < digitsImages.length; i++) {
    		ImageView item = new ImageView(context);
    		// Fixed IDs 40, 41, ... let each image be placed RIGHT_OF the previous one.
    		item.setId(40 + i);
    		item.setImageResource(digitsImages[i]);
    		int currDigitHeight = m_clicksLayout.getLayoutParams().height; 
    		if (i > 0) {
    			// Digits are 95% of the layout height and pushed down by the difference, so all
    			// bottoms line up. A height of 100 gives 95 px digits with a 5 px top margin.
    			currDigitHeight = currDigitHeight * 95 / 100;
    		}
    		int currDigitWidth = ImageService.getScalledWidth(context, digitsImages[i], currDigitHeight);
    		int topMargin = m_clicksLayout.getLayoutParams().height - currDigitHeight;
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currDigitWidth, currDigitHeight);
    		if (lastItem != null)
    			params.addRule(RelativeLayout.RIGHT_OF, lastItem.getId());
    		params.setMargins(0, topMargin, 0, 0);
    		
    		if (i == 1)
    			Log.i("", "adding left margin " + currDigitWidth);
    		
    		m_clicksLayout.addView(item, params);

    		lastItem = item;
    	}
    }
        
    @Override
    public int getCount() {
        int len = m_gridThumbIds.length;
        return len; 
    }
    
    /**
     * Number of distinct images; the grid holds twice as many cards: 12, 20 or 30. Any complexity
     * other than 1 or 2 gets 15.
     */
    int getImageCount(int complexity) {
    	if (complexity == 1)
    		return 6;
    	if (complexity == 2)
    		return 10;
    	return 15;
    }

    public int getImageHeight() {
		return m_cellHeight;
	}

	public int getImageWidth() {
		return m_cellWidth;
	}
	
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Thresholds scale with the card count. 12 cards give 21 and 26, so up to 21 clicks earns 3
     * stars, up to 26 earns 2, and more earns 1.
     */
    int getStars() {
    	int min = m_gridThumbIds.length * 18 / 10;
    	int max = m_gridThumbIds.length * 22 / 10;
    	if (m_overallClicksNumber <= min)
    		return 3;
    	if (m_overallClicksNumber <= max)
    		return 2;
    	return 1;
    }
    
    public Date getStartTime() {
		return m_startTime;
	}

	// create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is kept only when its card holds this position's picture.
        if (convertView != null && ((LinearLayout) convertView).getChildAt(0).getTag() == m_gridThumbIds[position]) {
            LinearLayout ll = (LinearLayout)convertView;
            return ll;
        }

    	Activity context = m_lesson.getContext();

        // create an ImageView to hold the image
    	// the parameters are defined in code
        ImageView imageView = new ImageView(context);
        
        // remove the image view's background completely
        imageView.setBackgroundColor(Color.TRANSPARENT);
        
        // set image size from the cell size
        imageView.setLayoutParams(new LinearLayout.LayoutParams(m_cellWidth, m_cellHeight));

        // padding percent:
        int originalPaddingPercent = 7;
        
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // check if the image is in the donePositions set
        // if so, draw the image itself instead of the back card
        if (m_donePositions.contains(position)) {
            // 7% of the cell width, e.g. 7 px for a 100 px cell. onItemClick uses the same padding
            // when it opens a card.
            int paddingSize = m_cellWidth * originalPaddingPercent / 100;
            imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            imageView.setImageResource(m_gridThumbIds[position]);
        }
        else {
            // show the back card for all not yet matched elements
            imageView.setImageResource(m_backCardId);
            // I will tag all images with their ID so I can match them when clicked:
            imageView.setTag(m_gridThumbIds[position]);
        }
        
        // continue with creating the layout containing the image - needed in case we want to add a back background
        // to the entire view container
        LinearLayout layout = new LinearLayout(context);

        // create a standard layout params for that container:
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(m_cellWidth, m_cellHeight);
                
        layout.setLayoutParams(params);
        layout.setBackgroundResource(m_imageBackgroundId);

        // Image View itself:
        layout.addView(imageView);
        // configure layout so image view will be positioned at the HORIZONTAL and VERTICAL center:
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        
        return layout;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    	// ignore clicks on done and locked positions:
    	if (m_donePositions.contains(position) || m_lockedpositions.contains(position))
    		return;

    	Log.i("CMemoryQuestion", "Item at position " + String.valueOf(position) + " was selected!");

    	
    	LinearLayout currentLayout = (LinearLayout) parent.getChildAt(position);

    	// ignore clicks on the last clicked position, on empty positions and while two cards are open:
		if ((position == m_lastClickedPosition) 
				|| (currentLayout.getChildCount() == 0)
				|| ((m_prevClickedPosition != -1) && (m_lastClickedPosition != -1)))
    		return;

		// sounds for card flip
		m_examAudioPlayer.playCardFlip();
		// increment overall clicks number
		m_overallClicksNumber = (m_overallClicksNumber  + 1) % 1000;
		this.updateClicksLayout();
    	// Kept so the delayed callbacks can reach the cells.
    	m_gridView = parent;
    	
    	
        Handler handler = new Handler();
        ImageView itemView = (ImageView) currentLayout.getChildAt(0);
        itemView.setImageResource(m_gridThumbIds[position]);
        int paddingSize = m_cellWidth * 7 / 100;
        itemView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        applyRotation(currentLayout, -90, 0, 400, 0);
    	
        m_prevClickedPosition = m_lastClickedPosition;
        m_lastClickedPosition = position;
        
        if (m_prevClickedPosition == -1) // this's the first card selected ...
        	return;
        
        // check for matching ...
        LinearLayout prevSelected = (LinearLayout) parent.getChildAt(m_prevClickedPosition);
        ImageView prevSelectedItem = (ImageView) prevSelected.getChildAt(0);
        
        // Compares the tags by reference. This holds for the two cards of one pair because they
        // share one Integer object.
        if (prevSelectedItem.getTag() == itemView.getTag()) {
            // Marked done at once so these cards ignore clicks during the 500 ms delay. Both open
            // positions stay set until throwLastTwoSelections resets them, which also blocks other
            // clicks.
            m_donePositions.add(m_prevClickedPosition);
        	m_donePositions.add(m_lastClickedPosition);
	        handler.postDelayed(new Runnable() {
	           @Override
	           public void run() {
				   // check the question is still the current one ...
				   if (questionWasStartedAtLeastBefore(500)) {
					   throwLastTwoSelections();
				   }
	           }
	        }, 500);
        	Log.i("CMemoryQuestion", "last two tags are equal: " + itemView.getTag().toString());
	    	// The finish callback runs 1500 ms later and has no start-time check.
	    	if (m_donePositions.size() == m_gridThumbIds.length) {
		        handler.postDelayed(new Runnable() {
		           @Override
		           public void run() {
                       int stars = getStars();
		        	   m_lesson.finishQuestion(m_lessonLevel, m_questionNumber, stars);
		           }
		        }, 1500);	    		
	    	}
        }
        else {
            // During these 300 ms both positions are set, so all clicks are ignored.
            handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  // IMPORTANT - WRAPING WITH QUESTION STILL RUNNING CHECK
                  // THIS's NEEDED BOTH BECAUSE THE USER MIGHT HAVE CHANGED THE CURRENT QUESTION
                  // AND WE DON'T WANT TO MAKE ANY CHANGES TO IT
                  // AND BECAUSE THIS FUNCTION REFERES THER VIEW SPECIFIC DATA
                  if (questionWasStartedAtLeastBefore(300)) {
                      clearLastTwoSelections();
                  }
               }
            }, 300);
        }
    }

	// returns true only if the lesson's current question was started at least
	// the given number of milliseconds ago
	protected boolean questionWasStartedAtLeastBefore(int miliSeconds){
		// check when the current question was started:
		Date lastQuestionStartTime =  m_lesson.getLastQuestionStartTime();
		// True only when the lesson's last question began at least miliSeconds ago. A question
		// started during the delay fails this, so stale callbacks do nothing. E.g. a check at
		// t=800 with 500 passes for a start at t=0 but not for one at t=600. A null start time
		// gives false.
		if (lastQuestionStartTime == null)
			return false;

		// get current time and check it versus last question start time:
		long currTime = new Date().getTime();
		long lastTime = currTime - miliSeconds;
		if (lastTime >= lastQuestionStartTime.getTime())
			return true;
		return false;
	}


}
