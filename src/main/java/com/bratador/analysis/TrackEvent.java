/*
 * A mutable set of string fields with no defaults. Every field is null until set, and
 * ParamsBuilder drops null or empty fields, so an event carries only what its producer filled in.
 * Numeric facts such as duration and loading time are stored as text. PlaybackRecord extends this
 * class.
 */
package com.bratador.analysis;

/**
 * One event for the collector. type is the kind ("view", "behave", "click", "error", "playback");
 * eventName names a custom or client event ("startapp", "abtest", or the app's own event id).
 * ParamsBuilder sends the fields that are set.
 */
class TrackEvent {

    /**
     * Sent as "type" by both ParamsBuilder.build and buildEventParams.
     */
    private String type;

    /**
     * Sent as "event_name". Custom events carry the app's own id here.
     */
    private String eventName;

    /**
     * Kept as text and sent as given. There is no unit conversion here.
     */
    private String duration;

    private String pageLoadingTime;

    /**
     * Sent as "coordinates" exactly as formatted by the producer.
     */
    private String coordinates;

    private String tagId;

    /**
     * Sent as abtest_tag_id alongside tag_id, so an element can be reported under both ids.
     */
    private String abTestTagId;

    private String tagLocationId;

    private String tagTypeId;

    /**
     * Sent as "error_info". Crash events fill this.
     */
    private String errorInfo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPageLoadingTime() {
        return pageLoadingTime;
    }

    public void setPageLoadingTime(String pageLoadingTime) {
        this.pageLoadingTime = pageLoadingTime;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getAbTestTagId() {
        return abTestTagId;
    }

    public void setAbTestTagId(String abTestTagId) {
        this.abTestTagId = abTestTagId;
    }

    public String getTagLocationId() {
        return tagLocationId;
    }

    public void setTagLocationId(String tagLocationId) {
        this.tagLocationId = tagLocationId;
    }

    public String getTagTypeId() {
        return tagTypeId;
    }

    public void setTagTypeId(String tagTypeId) {
        this.tagTypeId = tagTypeId;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
