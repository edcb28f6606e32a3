package com.elvero.connecteam.app_v2.info;

import java.util.Map;

/**
 * The data of an info page object: its HTML and its settings (string values, e.g.
 * nativeOkButtonDisplay, shouldCompleteOnView, stateId, type).
 */
public class InfoPageResponseData {
    private final String content;
    private final Map settings;

    public InfoPageResponseData(String content, Map settings) {
        this.content = content;
        this.settings = settings;
    }

    public String getContent() {
        return content;
    }

    public Map getSettings() {
        return settings;
    }
}
