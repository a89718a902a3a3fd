/*
 * Serializable carrier for one marked element, passed in intents and used by the mark posters and
 * the local mark store. Its fields are public and also have plain accessors.
 */
package com.bratador.analysis;

import java.io.Serializable;

class MarkBean implements Serializable {

    public String name;
    public String url;
    /**
     * crossPage followed by realTag forms the key under which MarkDataStore keeps a mark.
     */
    public String crossPage;
    public String spotTypeId;
    /**
     * realTag starts as the full path tag. The posters replace it with the tag chosen by spot
     * type, while locationTag holds only the indexes and tagType only the class names.
     */
    public String realTag;
    public String locationTag;
    public String tagType;
    public String text;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCrossPage() {
        return crossPage;
    }

    public void setCrossPage(String crossPage) {
        this.crossPage = crossPage;
    }

    public String getSpotTypeId() {
        return spotTypeId;
    }

    public void setSpotTypeId(String spotTypeId) {
        this.spotTypeId = spotTypeId;
    }

    public String getRealTag() {
        return realTag;
    }

    public void setRealTag(String realTag) {
        this.realTag = realTag;
    }

    public String getLocationTag() {
        return locationTag;
    }

    public void setLocationTag(String locationTag) {
        this.locationTag = locationTag;
    }

    public String getTagType() {
        return tagType;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
