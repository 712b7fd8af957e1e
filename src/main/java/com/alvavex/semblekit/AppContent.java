package com.alvavex.semblekit;

import java.util.List;

/** A grid app as its grid.json describes it: the app info and the pages. */
public class AppContent {
    /**
     * Gson leaves fields that grid.json lacks as null.
     */
    public AppInfo appInfo;
    /**
     * Kept in grid.json order, so lookups by id or tag take the first match.
     */
    public List<Page> pages;

    public static class AppInfo {
        /** Id of the page shown first. */
        public String startPage;
    }

    /** One page: its id, its tag and its file, relative to the grid folder. */
    public static class Page {
        public String id;
        public String tag;
        public String file;
    }
}
