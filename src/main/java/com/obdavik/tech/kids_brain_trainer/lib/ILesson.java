package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;

import java.util.Date;

/**
 * A lesson screen as the lesson engine and its questions drive it. Levels and questions count
 * from 1.
 */
public interface ILesson {
    void addIncorrectTry();

    void exit();

    void finishLevel(int level);

    void finishQuestion(int level, int questionNumber, int stars);

    Activity getContext();

    int getCurrentQuestionStars();

    Date getLastQuestionStartTime();

    Integer getQuestionIcon(int level, int questionNumber);

    CApplicationController.TLessonType getType();

    void handleExitQuestion(int level);

    void handleTimeOut();

    boolean isExiting();

    boolean isNewQuestion(int level, int questionNumber);

    void loadLevelsPage(int level, boolean fromActivityStart);

    void loadQuestion(int level, int questionNumber);

    void setComplexityLevel(int complexity);
}
