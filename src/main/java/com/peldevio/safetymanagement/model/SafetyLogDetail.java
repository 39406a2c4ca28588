/*
 * Groups one day's safety-log entries into four lists: exercise activities, safety plans, safety
 * checks and before/after-shift team meetings. Each list holds one of the nested bean types. The
 * outer class and every nested type are Serializable, so the whole day can be serialized in one
 * piece. A nested type that was not Serializable would make that fail.
 */
package com.peldevio.safetymanagement.model;

import java.io.Serializable;
import java.util.List;

/**
 * All safety-log entries of one day, in four kinds. Photo holds image URLs joined with ",".
 */
public class SafetyLogDetail implements Serializable {

    /**
     * Any of the four lists stays null when the source sent none, so callers must check each one
     * before iterating.
     */
    private List<SafeExerciseBean> SafeExercise;
    private List<SafeSolutionBean> SafeSolution;
    private List<SafeVerifyBean> SafeVerify;
    /**
     * The list is named BeforeOrAfterWorkMeeting but holds TeamMeeting items.
     */
    private List<TeamMeeting> BeforeOrAfterWorkMeeting;

    public List<SafeExerciseBean> getSafeExercise() {
        return SafeExercise;
    }

    public List<SafeSolutionBean> getSafeSolution() {
        return SafeSolution;
    }

    public List<SafeVerifyBean> getSafeVerify() {
        return SafeVerify;
    }

    public List<TeamMeeting> getBeforeOrAfterWorkMeeting() {
        return BeforeOrAfterWorkMeeting;
    }

    /**
     * 安全日活动
     */
    public static class SafeExerciseBean implements Serializable {

        private String Title;
        private String Subject;
        private String Description;
        /**
         * Split on "," to get the separate URLs. Check for null or empty first, because
         * "".split(",") yields one empty element rather than none.
         */
        private String Photo;

        public String getTitle() {
            return Title;
        }

        public String getSubject() {
            return Subject;
        }

        public String getDescription() {
            return Description;
        }

        public String getPhoto() {
            return Photo;
        }
    }

    /**
     * 安全方案
     */
    public static class SafeSolutionBean implements Serializable {

        private String Title;
        private String Description;
        private String Content;

        public String getTitle() {
            return Title;
        }

        public String getDescription() {
            return Description;
        }

        public String getContent() {
            return Content;
        }
    }

    /**
     * 安全检查
     */
    public static class SafeVerifyBean implements Serializable {

        private String Description;
        private String Target;
        private String Location;
        /**
         * Uses the same comma-joined URL format as SafeExerciseBean.Photo.
         */
        private String Photo;

        public String getDescription() {
            return Description;
        }

        public String getTarget() {
            return Target;
        }

        public String getLocation() {
            return Location;
        }

        public String getPhoto() {
            return Photo;
        }
    }

    /**
     * 班前班后会
     */
    public static class TeamMeeting implements Serializable {

        private String Team;
        private String Location;
        private String Description;
        /**
         * Uses the same comma-joined URL format as SafeExerciseBean.Photo.
         */
        private String Photo;

        public String getTeam() {
            return Team;
        }

        public String getLocation() {
            return Location;
        }

        public String getDescription() {
            return Description;
        }

        public String getPhoto() {
            return Photo;
        }
    }
}
