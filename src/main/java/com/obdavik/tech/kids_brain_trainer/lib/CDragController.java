package com.obdavik.tech.kids_brain_trainer.lib;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdavik.tech.general.utils.CExamAudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Drags a picture off its stack: a copy of it follows the finger over the screen, and on release
 * it lands on the drop target under the finger. The listener hears when a drag starts and ends.
 */
public class CDragController {
	public static final int DRAG_ACTION_MOVE = 0;

	public interface DragListener {
		void onDragStart(IDragSource source, Object info, int dragAction);

		void onDragEnd(boolean success, boolean relocating);
	}

	private final Context m_context;
	private final CExamAudioPlayer m_examAudioPlayer;
	private DragListener m_listener;
	private FrameLayout m_dragLayout;
	private final ArrayList<IDropTarget> m_dropTargets = new ArrayList<IDropTarget>();
	private Map<Integer, Integer> m_dropMap = new HashMap<Integer, Integer>();
	private final HashMap<Integer, Integer> m_dropResultThumbIds = new HashMap<Integer, Integer>();
	private final HashMap<Integer, Integer[]> m_rawResources = new HashMap<Integer, Integer[]>();
	private final HashMap<Integer, Long> m_playBothSoundsDelays = new HashMap<Integer, Long>();
	private int m_dropBackgroundImageId;

	private IDragSource m_dragSource;
	private ImageView m_dragView;
	private float m_touchOffsetX, m_touchOffsetY;

	public CDragController(Context context) {
		m_context = context;
		m_examAudioPlayer = new CExamAudioPlayer(context);
	}

	public void setDragListener(DragListener listener) {
		m_listener = listener;
	}

	// The stack whose pictures are dragged.
	public void setDragLayout(FrameLayout layout) {
		m_dragLayout = layout;
	}

	public void setDropMap(Map<Integer, Integer> dropMap) {
		m_dropMap = dropMap;
	}

	// The drop id of a drag picture: its pair in the drop map, or its own id.
	public int getDropId(int dragThumbId) {
		Integer dropId = m_dropMap.get(dragThumbId);
		return dropId != null ? dropId : dragThumbId;
	}

	public void setDropResultTumbId(int dragThumbId, int resultThumbId) {
		m_dropResultThumbIds.put(dragThumbId, resultThumbId);
	}

	// The picture a target shows after a right drop: the result picture, or the dragged one.
	public int getDropResultThumbId(int dragThumbId) {
		Integer resultId = m_dropResultThumbIds.get(dragThumbId);
		return resultId != null ? resultId : dragThumbId;
	}

	public void setDropBackgroundImageId(int imageId) {
		m_dropBackgroundImageId = imageId;
	}

	public int getDropBackgroundImageId() {
		return m_dropBackgroundImageId;
	}

	public void setRawResource(int dragThumbId, Integer[] rawIds) {
		setRawResource(dragThumbId, rawIds, 0L);
	}

	// The pause, in ms, between one sound of a drag picture and the next.
	public void setRawResource(int dragThumbId, Integer[] rawIds, Long playBothSoundsDelay) {
		m_rawResources.put(dragThumbId, rawIds);
		m_playBothSoundsDelays.put(dragThumbId, playBothSoundsDelay);
	}

	// The first sound of a drag picture, 0 when it has none.
	public Integer getDropCompleteRawAudioFile(Integer dragThumbId) {
		Integer[] rawIds = m_rawResources.get(dragThumbId);
		return rawIds == null || rawIds.length == 0 ? 0 : rawIds[0];
	}

	// Plays the sounds of a drag picture one after another, with its pause between them.
	public void playDropCompletedAudio(int dragThumbId) {
		Integer[] rawIds = m_rawResources.get(dragThumbId);
		long delay = 0;
		for (final Integer rawId : rawIds == null ? new Integer[0] : rawIds) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					m_examAudioPlayer.playRawAudioFile(rawId);
				}
			}, delay);
			delay += m_examAudioPlayer.getRawFileLength(rawId) + m_playBothSoundsDelays.get(dragThumbId);
		}
	}

	public void addDropTarget(IDropTarget target) {
		m_dropTargets.add(target);
	}

	public void removeAllDropTargets() {
		m_dropTargets.clear();
	}

	public boolean isDragHandled() {
		return m_dragSource != null;
	}

	public void startDrag(View view, IDragSource source, Object info, int dragAction) {
		if (isDragHandled() || view.getParent() != m_dragLayout || !((CDragableImageView) view).m_enableDrag) {
			return;
		}
		m_dragSource = source;
		ViewGroup content = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
		int[] viewLocation = new int[2];
		int[] contentLocation = new int[2];
		view.getLocationOnScreen(viewLocation);
		content.getLocationOnScreen(contentLocation);
		m_touchOffsetX = viewLocation[0] - contentLocation[0];
		m_touchOffsetY = viewLocation[1] - contentLocation[1];
		m_dragView = new ImageView(m_context);
		m_dragView.setBackground(view.getBackground().getConstantState().newDrawable());
		content.addView(m_dragView, new FrameLayout.LayoutParams(view.getWidth(), view.getHeight()));
		m_dragView.setTranslationX(m_touchOffsetX);
		m_dragView.setTranslationY(m_touchOffsetY);
		if (m_listener != null) {
			m_listener.onDragStart(source, info, dragAction);
		}
	}

	public void cancelDrag() {
		endDrag(false);
	}

	private void endDrag(boolean success) {
		if (!isDragHandled()) {
			return;
		}
		m_dragSource = null;
		if (m_dragView != null && m_dragView.getParent() != null) {
			((ViewGroup) m_dragView.getParent()).removeView(m_dragView);
		}
		m_dragView = null;
		if (m_listener != null) {
			m_listener.onDragEnd(success, !success);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return isDragHandled();
	}

	public boolean dispatchUnhandledMove(View focused, int direction) {
		return isDragHandled();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// An up or cancel after no move comes only here, so it ends the drag here.
		int action = ev.getActionMasked();
		if (isDragHandled() && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			return onTouchEvent(ev);
		}
		return isDragHandled();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragHandled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			moveDragView(ev);
			break;
		case MotionEvent.ACTION_UP:
			moveDragView(ev);
			drop(ev.getRawX(), ev.getRawY());
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		return true;
	}

	// The copy's centre follows the finger.
	private void moveDragView(MotionEvent ev) {
		ViewGroup content = (ViewGroup) m_dragView.getParent();
		int[] contentLocation = new int[2];
		content.getLocationOnScreen(contentLocation);
		m_dragView.setTranslationX(ev.getRawX() - contentLocation[0] - m_dragView.getWidth() / 2f);
		m_dragView.setTranslationY(ev.getRawY() - contentLocation[1] - m_dragView.getHeight() / 2f);
	}

	private void drop(float x, float y) {
		IDragSource source = m_dragSource;
		for (IDropTarget target : m_dropTargets) {
			View targetView = (View) target;
			int[] location = new int[2];
			targetView.getLocationOnScreen(location);
			if (x >= location[0] && x < location[0] + targetView.getWidth() && y >= location[1]
					&& y < location[1] + targetView.getHeight()) {
				boolean accepted = target.acceptDrop(source);
				if (accepted) {
					target.onDrop(source);
				}
				source.onDropCompleted(targetView, accepted);
				endDrag(true);
				return;
			}
		}
		cancelDrag();
	}
}
