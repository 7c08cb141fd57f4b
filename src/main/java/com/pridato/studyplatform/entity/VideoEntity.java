package com.pridato.studyplatform.entity;

/**
 * Element type of VideoActivity's videoList; no member is used.
 */
public class VideoEntity {
}
