/*
 * Pairs the page's banner list with its curricula list; either one stays null until its setter
 * runs, so callers must check it before iterating or reading its size.
 */
package com.prilavia.academy.bean;

import java.util.List;

/**
 * One page of the lessons list with its banners.
 */
public class LessonListInfo {

    private List<BannerInfo> bannerList;
    private List<CurriculaListBean> curriculaList;

    public List<BannerInfo> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerInfo> bannerList) {
        this.bannerList = bannerList;
    }

    public List<CurriculaListBean> getCurriculaList() {
        return curriculaList;
    }

    public void setCurriculaList(List<CurriculaListBean> curriculaList) {
        this.curriculaList = curriculaList;
    }
}
