/*
 * Only holds the list. The getter returns the live list, so callers add and clear groups on it
 * directly.
 */
package com.bratador.analysis.abtest;

import java.util.ArrayList;
import java.util.List;

/**
 * The A/B tests delivered to this user (C side): one group per test, filled from ab.fcgi by
 * SjkAgent.postABTestGetAllTestContent and applied page by page through AbTestHelper.
 */
public class ABTestConfig {

    private List<ABTestGroup> groupList = new ArrayList<ABTestGroup>();

    public List<ABTestGroup> getGroupList() {
        return groupList;
    }
}
