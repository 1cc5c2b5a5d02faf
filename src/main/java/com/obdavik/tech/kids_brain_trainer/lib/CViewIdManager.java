package com.obdavik.tech.kids_brain_trainer.lib;

import android.util.Log;

public class CViewIdManager {
	
	private int m_currentId;
	
	
    public CViewIdManager() {
    	reset();
    }
    
    // Generator for dynamically created views IDs
    public int getNewId(){
    	// Ids start at 1 after reset(). After a reset, earlier ids are handed out again.
    	int newId = m_currentId++;
    	Log.i("CViewIdManager","ids-check newId="+newId);
        return newId;
    }
    
    // Reset dynamic Id Counter
    public void reset(){
    	m_currentId = 1;
    }
}
