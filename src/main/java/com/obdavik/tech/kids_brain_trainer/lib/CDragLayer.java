/*
 * Runs a drag-and-drop sorting question: images are stacked in a frame layout, and only the top
 * one is visible and draggable. Key and touch input is forwarded to a CDragController, which calls
 * back onDragStart and onDragEnd. On start, the layer records the stack size, registers the drop
 * grid's cells as targets and hides the dragged image. On end, it judges the drop by whether the
 * stack shrank, plays feedback audio and reveals the next image; once the stack is empty it
 * finishes the question after the completion clip. setDragController must precede setDragLayout,
 * and setLesson must run before any drag ends.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdavik.tech.general.utils.CExamAudioPlayer;

import java.util.Date;

public class CDragLayer extends RelativeLayout implements CDragController.DragListener 
{
    private int m_dragedImage;
	ILesson m_lesson;
	CDragController m_dragController;
	GridView m_dropGridView;
	FrameLayout m_imagesFrame;
	CExamAudioPlayer m_examAudioPlayer;
	/**
	 * Passed to the lesson's finishQuestion once the image stack is empty.
	 */
	int m_currentLevel, m_currentQuestionNumber;
	/**
	 * Stack size before the drag; a correct drop removes one child, so a smaller count afterwards
	 * means success.
	 */
	private int m_frameImagesAtDragStart;
	/**
	 * Delayed callbacks act only if the lesson's current question started before the latest drop,
	 * so a callback posted during one question does nothing in a question that started later.
	 */
	private Date m_dropTime;
	
	public CDragLayer(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// send key events to the drag controller first, if there is one
		if (m_dragController == null) 
			return super.dispatchKeyEvent(event);

		// The controller gets the first chance; the layout handles the key only if the controller
		// does not consume it.
		return m_dragController.dispatchKeyEvent(event) 
				|| super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) 
	{
		if (m_dragController == null) 
			return false;

		return m_dragController.dispatchUnhandledMove(focused, direction);
	}

	public GridView getDropGridView() 
	{
		return m_dropGridView;
	}

	@Override
	public void onDragEnd(boolean success, boolean relocating) 
	{
		// Targets are dropped here and registered again at each drag start, so the list follows
		// the grid's current children.
		m_dragController.removeAllDropTargets();
		
		m_dropTime = new Date();
		
		// correctly dropping an item to a bin decreases the number by 1
		boolean isCorrectDrop = m_frameImagesAtDragStart > m_imagesFrame.getChildCount(); 
		
		if ( !isCorrectDrop  )
			m_lesson.addIncorrectTry();
		
		// Length of the dragged image's completion clip, used both as a delay and to choose which
		// sound plays.
		long durationMillis = m_examAudioPlayer.getRawFileLength(m_dragController.getDropCompleteRawAudioFile(m_dragedImage));
		
		long revealNextImageDelay=0;
		// A wrong or relocating drop leaves the delay at 0, so the next image shows on the next
		// message-loop turn.
		if ( isCorrectDrop && !relocating )
			revealNextImageDelay = durationMillis; 
			
		
		if ( m_imagesFrame.getChildCount()>0 )
		{
			// Makes the current top child draggable and fully visible once the clip has had time
			// to play.
			Runnable r = new Runnable() 
			{		 	        
			    public void run() 
			    {
					Date questionStartTime = m_lesson.getLastQuestionStartTime();
					if ( questionStartTime!=null )
					{
						if (  questionStartTime.before( m_dropTime ))
						{
							if ( m_imagesFrame.getChildCount()>0 )
							{
								// reveal the top next image
								CDragableImageView imageV = ((CDragableImageView)m_imagesFrame.getChildAt(m_imagesFrame.getChildCount()-1));
								imageV.m_enableDrag = true;
			            		imageV.setAlpha(1f);
							}		
						}
					}				
		    	}
			};

 		    Handler h = new Handler();
		    h.postDelayed(r, revealNextImageDelay);
		}
		
		// keep the image below the top one transparent
		if ( m_imagesFrame.getChildCount()>1 )
		{
		    // Keeps the image under the top one hidden, so only one stacked image shows at a time.
		    CDragableImageView image = (CDragableImageView)m_imagesFrame.getChildAt(m_imagesFrame.getChildCount()-2);            
		    image.setAlpha(0f);
		}
		
		if ( m_examAudioPlayer==null )		
		    m_examAudioPlayer = new CExamAudioPlayer(m_lesson.getContext());		

	    // An empty stack ends the question, and finishQuestion runs after the clip's length.
	    if ( m_imagesFrame.getChildCount()==0 )
	    {
		    Handler h = new Handler();
		    
		    // The image's clip plays only for a correct drop that has a clip of nonzero length.
		    if ( isCorrectDrop && durationMillis>0 )
		    	m_dragController.playDropCompletedAudio(m_dragedImage);
		    
			Runnable r = new Runnable() 
			{		
			    public void run() 
			    {
					Date questionStartTime = m_lesson.getLastQuestionStartTime();
					if ( questionStartTime!=null )
					{
					    if ( questionStartTime.before( m_dropTime ))
					    {
							int numStars = m_lesson.getCurrentQuestionStars();				    	
						    m_lesson.finishQuestion(m_currentLevel, m_currentQuestionNumber, numStars );
					    }
					}
				}
		    };
    	
		    h.postDelayed(r, durationMillis);
	    }
	    else 
	    {
			// drop was incorrect, fire an incorrect answer peeb
			if ( !isCorrectDrop && success  )
			{
				m_examAudioPlayer.playIncorrectPeeb();
			}
			else if ( m_frameImagesAtDragStart>m_imagesFrame.getChildCount() 
					&& m_imagesFrame.getChildCount()!=0
					&& durationMillis==0
					)
			{
				m_examAudioPlayer.playCorrectDrop();
			}
			else if ( isCorrectDrop  && durationMillis>0 )
			{
			    m_dragController.playDropCompletedAudio(m_dragedImage);
			}
	    }
	}

	@Override
	public void onDragStart(IDragSource source, Object info, int dragAction) 
	{
		// Saved before any drop so that onDragEnd can compare stack sizes.
		m_frameImagesAtDragStart = m_imagesFrame.getChildCount();
				
		CDragableImageView imageV = (CDragableImageView)source;		
		m_dragedImage = imageV.getDragThumbId();
		
		if ( m_dropGridView!=null )
		{
			// Each grid cell is cast to IDropTarget, so every child of the grid must implement it.
			int numTargets = m_dropGridView.getChildCount();
			for ( int i=0; i < numTargets; ++i )
			{
				IDropTarget target = (IDropTarget)m_dropGridView.getChildAt(i);
				m_dragController.addDropTarget(target);
			}
		}

	    ((CDragableImageView)source).setAlpha(0f);
	    
	    m_imagesFrame.getChildCount();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		if (m_dragController == null) 
		return false;

		return m_dragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		if (m_dragController == null) 
		return false;

		return m_dragController.onTouchEvent(ev);
	}

	public void setCurrentQuestion( int level, int questionNumber )
	{
		m_currentLevel = level;
		m_currentQuestionNumber = questionNumber;
	}
	
	public void setDragController(CDragController controller) {
		m_dragController = controller;
	}

	public void setDragLayout(FrameLayout layout) 
	{
		m_imagesFrame = layout;
		// This dereferences the controller, so setDragController must be called first.
		m_dragController.setDragLayout(layout);		
	}

	public void setDropGridView(GridView gridView) 
	{
		m_dropGridView = gridView;
	}

	public void setLesson(ILesson lesson) 
	{
		m_lesson = lesson;
		// The audio player needs the lesson's context, so it is created here.
		m_examAudioPlayer = new CExamAudioPlayer(m_lesson.getContext());	
	}
	
	public void toast(String text) 
	{
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}


}
