/*
 * Gson fills these nested beans by field name, so each name must match the server's JSON key
 * exactly, spellings like childs and accessorys included; a key missing from the answer leaves its
 * field null, false or 0. Server data has getters only, while the client-side fields also have
 * setters, for code that changes them after parsing. Nothing is checked, so any nested bean or
 * list may be null.
 */
package com.pridato.studyplatform.entity;

import java.util.List;

/**
 * The playList answer: one chapter and its child chapters. status, statusInt, playing, filePath
 * and parentChapterTitle are client-side download and playback state, not sent by the server.
 */
public class CourseEntiy {
    /**
     * Null when the answer has no data key, so check it before calling getAllCourseChapter.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The one parent chapter the answer was fetched for.
         */
        private AllCourseChapterBean allCourseChapter;

        public AllCourseChapterBean getAllCourseChapter() {
            return allCourseChapter;
        }

        public static class AllCourseChapterBean {
            private String chapterTitle;
            /**
             * Keeps the order of the JSON array; null, not empty, when the key is absent.
             */
            private List<ChildsBean> childs;

            public String getChapterTitle() {
                return chapterTitle;
            }

            public List<ChildsBean> getChilds() {
                return childs;
            }

            public static class ChildsBean {
                private String id;
                /**
                 * Kept as a string; compared as strings, "10" sorts before "9", so parse it before
                 * ordering by it.
                 */
                private String sort;
                private String chapterTitle;
                /**
                 * False when the key is absent.
                 */
                private boolean task;
                private ResourceBean resource;
                /**
                 * Has setters, so the parsed progress can be overwritten in place.
                 */
                private LearningRecordBean learningRecord;
                private List<AccessoryBean> accessorys;
                private CourseBean course;
                /**
                 * Client-side only: with no server key, Gson leaves it false on every parse, so it
                 * resets whenever the list is fetched again.
                 */
                private boolean playing;
                private String status;
                /**
                 * Client-side numeric status, 0 after parsing until set.
                 */
                private int statusInt;
                /**
                 * Null after parsing until set, since the server gives the title only on the
                 * parent.
                 */
                private String parentChapterTitle;

                public String getId() {
                    return id;
                }

                public String getSort() {
                    return sort;
                }

                public String getChapterTitle() {
                    return chapterTitle;
                }

                public boolean isTask() {
                    return task;
                }

                public ResourceBean getResource() {
                    return resource;
                }

                public LearningRecordBean getLearningRecord() {
                    return learningRecord;
                }

                public List<AccessoryBean> getAccessorys() {
                    return accessorys;
                }

                public CourseBean getCourse() {
                    return course;
                }

                public boolean isPlaying() {
                    return playing;
                }

                public void setPlaying(boolean playing) {
                    this.playing = playing;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public int getStatusInt() {
                    return statusInt;
                }

                public void setStatusInt(int statusInt) {
                    this.statusInt = statusInt;
                }

                public String getParentChapterTitle() {
                    return parentChapterTitle;
                }

                public void setParentChapterTitle(String parentChapterTitle) {
                    this.parentChapterTitle = parentChapterTitle;
                }

                public static class ResourceBean {
                    private String id;
                    private String url;
                    private String title;
                    /**
                     * Kept as the server's string; its unit and format are not fixed here.
                     */
                    private String duration;
                    /**
                     * False when the key is absent.
                     */
                    private boolean cache;

                    public String getId() {
                        return id;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getDuration() {
                        return duration;
                    }

                    public boolean isCache() {
                        return cache;
                    }
                }

                public static class LearningRecordBean {
                    /**
                     * Held as a string, while the courseChapter post sends learningTime as
                     * seconds; convert before any arithmetic.
                     */
                    private String learningTime;
                    private String status;

                    public String getLearningTime() {
                        return learningTime;
                    }

                    public void setLearningTime(String learningTime) {
                        this.learningTime = learningTime;
                    }

                    public void setStatus(String status) {
                        this.status = status;
                    }
                }

                public static class CourseBean {
                    private String courseTitle;

                    public String getCourseTitle() {
                        return courseTitle;
                    }
                }

                public static class AccessoryBean {
                    private String id;
                    private String fileName;
                    /**
                     * The server's path for the attachment, separate from filePath.
                     */
                    private String path;
                    /**
                     * A string as sent by the server, not a byte count.
                     */
                    private String size;
                    private String status;
                    /**
                     * Client-side, 0 after parsing until set.
                     */
                    private int statusInt;
                    /**
                     * Client-side location of a local copy, null until set.
                     */
                    private String filePath;
                    private String parentChapterTitle;

                    public String getId() {
                        return id;
                    }

                    public String getFileName() {
                        return fileName;
                    }

                    public String getPath() {
                        return path;
                    }

                    public String getSize() {
                        return size;
                    }

                    public String getStatus() {
                        return status;
                    }

                    public void setStatus(String status) {
                        this.status = status;
                    }

                    public int getStatusInt() {
                        return statusInt;
                    }

                    public void setStatusInt(int statusInt) {
                        this.statusInt = statusInt;
                    }

                    public String getFilePath() {
                        return filePath;
                    }

                    public void setFilePath(String filePath) {
                        this.filePath = filePath;
                    }

                    public String getParentChapterTitle() {
                        return parentChapterTitle;
                    }

                    public void setParentChapterTitle(String parentChapterTitle) {
                        this.parentChapterTitle = parentChapterTitle;
                    }
                }
            }
        }
    }
}
