/*
 * Serializable holder for the current learning-path selection: course, section and content ids
 * plus the lpid string, taken from a map, and four position indexes that start at 0.
 */
package com.elvero.connecteam.app_v2.managers;

import java.io.Serializable;
import java.util.HashMap;

public class WorkingLearningPathManager implements Serializable {
    public int selectedCourseId;
    public int selectedSectionId;
    public int selectedContentId;
    public String selectedLpid;

    public int selectedCategoryIndex, selectedTopicIndex, selectedCourseIndex, selectedLessonIndex;

    public WorkingLearningPathManager() {
        initSelectedLearningPathIndexes();
    }

    public void initSelectedLearningPathIndexes(){
        selectedCategoryIndex = 0;
        selectedTopicIndex = 0;
        selectedCourseIndex = 0;
        selectedLessonIndex = 0;
    }

    /**
     * The map must hold Integer values under "courseId", "sectionId" and "id"; a missing key fails
     * on unboxing. "lpid" must be a String or absent, in which case it becomes null.
     */
    public void setSelectedData(HashMap additionalInfo) {
        selectedCourseId = (int) additionalInfo.get("courseId");
        selectedSectionId = (int) additionalInfo.get("sectionId");
        selectedContentId = (int) additionalInfo.get("id");
        selectedLpid = (String) additionalInfo.get("lpid");
    }
}
