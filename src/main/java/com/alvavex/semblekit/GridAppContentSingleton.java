package com.alvavex.semblekit;

import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/** Holds the grid app on show: its content, start page, screen and screen transition. */
public class GridAppContentSingleton {
    /**
     * Made on the first getInstance and kept for the life of the process.
     */
    private static GridAppContentSingleton instance;

    /** Null until {@link #load} has read a grid folder. */
    public AppContent appContent;
    public String startPage;
    public Fragment gridFragment;
    /** Enter and exit animations for the grid screen, or null for none. */
    public int[] transitionType;
    private int pdfToIssue;
    private boolean pullToRefresh;

    /**
     * Synchronized, so two threads can never each make their own instance.
     */
    public static synchronized GridAppContentSingleton getInstance() {
        if (instance == null) instance = new GridAppContentSingleton();
        return instance;
    }

    /** Reads grid.json of the grid folder into appContent; null when it can't be read. */
    public AppContent load(String gridPath) {
        try (Reader reader = new FileReader(new File(gridPath, "grid.json"))) {
            appContent = new Gson().fromJson(reader, AppContent.class);
        } catch (IOException e) {
            // The earlier grid is dropped too, so a failed load never leaves the previous app's
            // content in place.
            appContent = null;
        }
        // Same object as appContent, so callers may use either.
        return appContent;
    }

    /** 1 makes the next start-in check skip its start screen once (it is then reset to 0). */
    public int getPdfToIssue() {
        return pdfToIssue;
    }

    public void setPdfToIssue(int pdfToIssue) {
        this.pdfToIssue = pdfToIssue;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }
}
