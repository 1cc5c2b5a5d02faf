/*
 * A TimerTask that shows the time elapsed since it was constructed in a TextView it creates
 * itself. Each run floors the elapsed milliseconds to whole seconds and formats them as m:ss. The
 * view has no parent here, so it is seen only once it is added to a layout.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;
import java.util.TimerTask;

public class CTimerTask extends TimerTask {
	    
	    private Context m_context;
	    private Date m_startTime;
	    private TextView m_timerText; 
	    
	    CTimerTask(Context context) {
	        m_context = context;
	        m_startTime = new Date();
	        m_timerText = new TextView(m_context);
	    }
	    
	    public TextView getTimerTextView() {
	        return m_timerText;
	    }
	    
	    @Override
	    public void run() {
            // get mSec from timer start:
            long currTime = (new Date()).getTime();
            long startTime =  m_startTime.getTime();
            long delta = currTime - startTime;
            // For example, 65400 ms gives 65 s and the text "1:05". Minutes keep growing past 59
            // without wrapping into hours.
            int seconds =  (int)((float)delta / 1000);
            
            int minutes = seconds / 60;
            seconds = seconds % 60;
            String timerString = new String();
            if (seconds < 10)
            	timerString = minutes + ":0" + seconds;
            else
            	timerString = minutes + ":" + seconds;
            // run() is on the Timer's thread; the text is set on the view's own thread.
            final String text = timerString;
            // Each run posts its own Runnable holding its own final copy of the text.
            m_timerText.post(new Runnable() {
            	public void run() {
            		m_timerText.setText(text);
            	}
            });
	    }
	}
